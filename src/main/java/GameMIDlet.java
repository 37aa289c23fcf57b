/*
 * startApp creates the canvas only on its first call, so a resume after pauseApp keeps the running
 * game.
 */
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

  GameCanvas canvas;

  protected void startApp() {
    if (canvas == null) {
      canvas = new GameCanvas(this);
    }
  }

  protected void pauseApp() {
    canvas.hideNotify();
  }

  protected void destroyApp(boolean unconditional) {
    GameCanvas.audio.stopAll();
  }
}
