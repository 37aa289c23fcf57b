/*
 * JUnit tests that play levels through Phone in MicroEmulator. Each starts from the main menu with
 * English as the only language and ends the MIDlet afterward. They check loading progress,
 * steering, firing and scoring, losing lives, the level script past the trial gate, the pause
 * menu's three actions and a pause sent by the emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayTest {

  Phone phone;

  @Before
  public void start() throws Exception {
    phone = new Phone("HO-LangList: en-GB\n");
    phone.waitFor(() -> phone.screen() == 1);
  }

  @After
  public void close() throws Exception {
    phone.close();
  }

  @Test
  public void playLoadsTheLevelThenSteersFiresScoresAndReachesTheEndInTheTrial() throws Exception {
    Object level = phone.play();
    // Level 0 has 8 demons, so loading takes 8 steps.
    assertEquals(8, phone.get("GameCanvas", "progressMax"));
    assertEquals(8, phone.get("GameCanvas", "progress"));
    assertEquals(8, phone.get(phone.canvas, "rightLabelId"));
    int x = (Integer) phone.get(level, "riderX");
    phone.press(Phone.RIGHT);
    assertTrue((Integer) phone.get(level, "riderX") > x);

    // A demon 80 units ahead in the rider's lane; a shot starts 10 ahead and flies up into it for
    // 100 points.
    phone.demonAhead(level, 80);
    phone.press(Phone.FIRE);
    phone.waitFor(() -> phone.get("GameCanvas", "score").equals(100));
    assertEquals(0, ((int[]) phone.get(level, "demonY"))[0]);

    // With two lives, one crash leaves one, and the level goes on in screen state 24.
    phone.set("GameCanvas", "lifeCount", 2);
    phone.set(level, "lives", 2);
    phone.demonAhead(level, 20);
    phone.waitFor(() -> phone.get(level, "lives").equals(1));
    assertEquals(24, phone.get("GameCanvas", "screenState"));

    // Reaching the end of level 0 with the default settings shows the trial end screen, and
    // bestLevel stays 0.
    phone.rideToTheEnd(level, false);
    assertEquals(60, phone.screen());
    assertEquals(0, phone.get("GameCanvas", "bestLevel"));
  }

  @Test
  public void behindTheGateTheScriptGoesOnToTheNextLevelAndEndsTheGame() throws Exception {
    // Past the gate, level 1's script goes on to level 2 with 8 + 4 * 2 = 16 demons. At the end of
    // level 2 the game ends, with bestLevel 2 and currentLevel back at 0.
    phone.set("GameCanvas", "isFullVersion", false);
    phone.set("GameCanvas", "currentLevel", 1);
    phone.rideToTheEnd(phone.play(), false);
    assertEquals(1, phone.get("GameCanvas", "bestLevel"));
    Object level = phone.riding();
    assertEquals(2, phone.get("GameCanvas", "currentIndex"));
    assertEquals(16, ((int[]) phone.get(level, "demonX")).length);
    phone.rideToTheEnd(level, false);
    phone.waitFor(() -> phone.screen() == 1);
    assertEquals(2, phone.get("GameCanvas", "bestLevel"));
    assertEquals(0, phone.get("GameCanvas", "currentLevel"));
  }

  @Test
  public void theLastLifeLostReturnsToTheMenu() throws Exception {
    // One crash on a fresh ride returns to the menu in screen state 11.
    phone.rideToTheEnd(phone.play(), true);
    phone.waitFor(() -> phone.screen() == 1);
    assertEquals(11, phone.get("GameCanvas", "screenState"));
  }

  @Test
  public void pauseMenuOpensClosesRestartsSkipsAndLeaves() throws Exception {
    Object level = phone.play();
    // The right soft key opens the pause menu with two rows and right label 9; pressing it again
    // closes the menu and brings back label 8.
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(5, phone.screen());
    assertEquals(2, phone.get(phone.menu(), "rowCount"));
    assertEquals(9, phone.get(phone.canvas, "rightLabelId"));
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(false, phone.get(phone.canvas, "inMenu"));
    assertEquals(8, phone.get(phone.canvas, "rightLabelId"));

    // FIRE on the first row restarts the level as a new PlayScreen at the same index.
    phone.press(Phone.RIGHT_SOFT, Phone.FIRE);
    Object restarted = phone.riding();
    assertTrue(restarted != level);
    assertEquals(0, phone.get("GameCanvas", "currentIndex"));

    phone.set("GameCanvas", "isFullVersion", false);
    // With the skip row shown, DOWN then FIRE skips to index 1.
    phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
    phone.riding();
    assertEquals(1, phone.get("GameCanvas", "currentIndex"));

    // UP from the first row wraps to MAIN MENU, which leaves the level and clears playScreen.
    phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
    phone.waitFor(() -> phone.screen() == 1);
    assertEquals(null, phone.get("GameCanvas", "playScreen"));
  }

  @Test
  public void pausingShowsTheSuspendedScreenAndAnyKeyResumes() throws Exception {
    Object level = phone.play();
    // Pausing shows state 1 with no right label and stops the ride; a key resumes it, and
    // inputDelay starts again before the riding goes on.
    org.microemu.MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
    assertEquals(1, phone.get(phone.canvas, "state"));
    assertEquals(0, phone.get(phone.canvas, "rightLabelId"));
    int distance = (Integer) phone.get(level, "distance");
    Thread.sleep(300);
    assertEquals(distance, phone.get(level, "distance"));
    phone.press(Phone.DOWN);
    phone.waitFor(() -> phone.get(phone.canvas, "state").equals(0));
    assertEquals(8, phone.get(phone.canvas, "rightLabelId"));
    assertTrue((Integer) phone.get(level, "inputDelay") > 0);
    phone.waitFor(() -> (Integer) phone.get(level, "inputDelay") <= 0);
    assertTrue((Integer) phone.get(level, "distance") > distance);
  }
}
