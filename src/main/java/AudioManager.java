/*
 * Keeps one Player for each sound slot and one more for music, created on the first play of a slot
 * and reused after that. playSound and playMusic check their enabled flag and get the slot and
 * resource path from AudioResources. play then creates and realizes the player if needed and
 * restarts it from time zero. The listener from setCallback is added only when a player is
 * created, so players created before that call never get it. Turning either flag off stops every
 * player, sounds and music alike.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class AudioManager {

  // The sounds take the slots AudioResources gives them; the music takes the one after them.
  static final int MUSIC_SLOT = AudioResources.soundPaths.length;

  AudioResources resources = new AudioResources();

  /**
   * One entry more than the sound paths, so index MUSIC_SLOT is valid.
   */
  Player[] players = new Player[MUSIC_SLOT + 1];

  PlayerListener listener;

  boolean soundEnabled;

  boolean musicEnabled;

  void setCallback(PlayerListener listener) {
    this.listener = listener;
  }

  void setSoundEnabled(boolean enabled) {
    soundEnabled = enabled;
    if (!enabled) {
      stopAll();
    }
  }

  void setMusicEnabled(boolean enabled) {
    musicEnabled = enabled;
    if (!enabled) {
      stopAll();
    }
  }

  void playSound(int soundType) {
    // A negative slot means the type has no sound, and nothing plays.
    int slot = resources.getSoundSlot(soundType);
    if (soundEnabled && slot >= 0) {
      play(slot, resources.getSoundPath(soundType));
    }
  }

  void playMusic(int musicType) {
    if (musicEnabled) {
      play(MUSIC_SLOT, resources.getMusicPath(musicType));
    }
  }

  void play(int slot, String path) {
    try {
      if (players[slot] == null) {
        // Files ending in .wav play as WAV; any other path is treated as MIDI.
        players[slot] = Manager.createPlayer(getClass().getResourceAsStream(path),
            path.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
        players[slot].addPlayerListener(listener);
        players[slot].realize();
      }
      // A player that is still running is left alone; one that has finished or stopped is rewound
      // to the start.
      if (players[slot].getState() != Player.STARTED) {
        players[slot].setMediaTime(0);
        players[slot].start();
      }
    } catch (Exception ex) {
      // No sound device: the game goes on silent.
      players[slot] = null;
    }
  }

  void stopAll() {
    for (int i = 0; i < players.length; ++i) {
      // Each stop has its own try, so one failing player does not keep the rest from stopping.
      try {
        if (players[i] != null) {
          players[i].stop();
        }
      } catch (Exception ex) {
      }
    }
  }

  void release() {
    for (int i = 0; i < players.length; ++i) {
      if (players[i] != null) {
        players[i].close();
        players[i] = null;
      }
    }
  }
}
