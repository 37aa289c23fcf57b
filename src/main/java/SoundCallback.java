import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class SoundCallback implements PlayerListener {

  public void playerUpdate(Player player, String event, Object data) {
    // The music loops: at its end it starts again while music is on.
    if (END_OF_MEDIA.equals(event) && player == GameCanvas.audio.players[AudioManager.MUSIC_SLOT]) {
      GameCanvas.audio.playMusic(0);
    }
  }
}
