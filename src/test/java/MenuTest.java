/*
 * JUnit tests that drive the menus through Phone, which runs the game in MicroEmulator with the
 * given JAD settings. Each test has English as its only language and waits for the main menu. It
 * then clears the recorded platform requests, so only requests made during the test are checked.
 * The tests cover high-score entry, level select, the trial end screen, the buy item, exit under
 * different BuySetup values, the about text and the sound item. choose reaches a main-menu item by
 * its string id.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.After;
import org.junit.Test;

public class MenuTest {

  /**
   * The buy URL; each test appends its own BuySetup value.
   */
  static final String BUY = "HO-URL-en-GB: http://localhost:8080/buy\nHO-BuySetup: ";

  Phone phone;

  @After
  public void close() throws Exception {
    // Ends the MIDlet after each test so the next one starts a new game.
    phone.close();
  }

  void start(String settings) throws Exception {
    phone = new Phone("HO-LangList: en-GB\n" + settings);
    phone.waitFor(() -> phone.screen() == 1);
    Phone.requests.clear();
  }

  // Chooses the main menu's item with this string id.
  void choose(int item) throws Exception {
    // rows[cursor] is read again on every pass. The cursor wraps, so the bound of 8 makes a
    // missing item fail instead of looping forever.
    for (int i = 0; ((int[]) phone.get(phone.menu(), "rows"))[(Integer) phone.get(phone.menu(), "cursor")] != item; ++i) {
      assertTrue(i < 8);
      phone.press(Phone.DOWN);
    }
    phone.press(Phone.FIRE);
  }

  @Test
  public void aHighScoreGetsANameAndShowsInTheTable() throws Exception {
    start("");
    Object level = phone.play();
    // 2700 falls between the default 3000 and 2500, so it should take table index 3.
    phone.set("GameCanvas", "score", 2700);
    phone.rideToTheEnd(level, true);
    phone.waitFor(() -> phone.screen() == 16);
    assertEquals(3, phone.get("GameCanvas", "insertIndex"));
    // UP turns the first A into B, RIGHT moves to the second letter and DOWN turns it into Z,
    // giving BZA.
    phone.press(Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.FIRE);
    assertEquals(17, phone.screen());
    String[] names = (String[]) phone.get("GameCanvas", "highScoreNames");
    int[] scores = (int[]) phone.get("GameCanvas", "highScores");
    assertEquals("BZA", names[3]);
    assertEquals(2700, scores[3]);
    // DAN moves down from index 3 to 4; the last score becomes 1000 because the old 500 drops off.
    assertEquals("DAN", names[4]);
    assertEquals(1000, scores[7]);
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(1, phone.screen());
    choose(16);
    assertEquals(17, phone.screen());
  }

  @Test
  public void levelSelectPlaysAReachedLevelOnceThenReturnsWithNoHighScore() throws Exception {
    start("");
    // bestLevel 1 offers levels 0 and 1; DOWN then FIRE picks level 1.
    phone.set("GameCanvas", "bestLevel", 1);
    choose(15);
    assertEquals(2, phone.get(phone.menu(), "rowCount"));
    phone.press(Phone.DOWN, Phone.FIRE);
    assertEquals("BURNING BRIDGE", phone.get("GameCanvas", "titleText"));
    // Even this top score leads back to the main menu, not to name entry, after a level chosen
    // from the list.
    phone.set("GameCanvas", "score", 9999);
    phone.rideToTheEnd(phone.riding(), true);
    phone.waitFor(() -> phone.screen() == 1);
    assertEquals(1, phone.get("GameCanvas", "currentIndex"));
    // The level played from the list does not change currentLevel.
    assertEquals(0, phone.get("GameCanvas", "currentLevel"));
  }

  @Test
  public void trialEndOffersTheUrlAndGoesBackToTheMenu() throws Exception {
    // With BuySetup menu, the trial end screen shows the buy label, and the left soft key sends
    // the URL.
    start(BUY + "menu\n");
    phone.rideToTheEnd(phone.play(), false);
    assertEquals(60, phone.screen());
    assertEquals("BUY NOW", phone.get(phone.canvas, "leftLabel"));
    assertTrue(((Vector<?>) phone.get("GameCanvas", "wrappedLines")).size() > 1);
    phone.press(Phone.LEFT_SOFT);
    phone.waitFor(() -> Phone.requests.toString().contains("http://localhost:8080/buy"));
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(1, phone.screen());
  }

  @Test
  public void buyMenuItemShowsTheJadLabelAndOpensTheUrl() throws Exception {
    // The value is Menu in a different case, and the label's escape is expected to come out as the
    // accented character.
    start(BUY + "Menu\nHO-Label-en-GB: Buy \\u00E9 now\n");
    assertEquals("Buy \u00E9 now", phone.call(phone.menu(), "rowText", 25));
    choose(25);
    phone.waitFor(() -> Phone.requests.toString().contains("http://localhost:8080/buy"));
    assertEquals(1, phone.screen());
  }

  @Test
  public void exitOnlyModeShowsBuyAndExitDuringTheCountdown() throws Exception {
    // With BuySetup exit, there is no buy item; exit goes to screen state 31 with BUY and EXIT
    // labels, and BUY opens the URL before the MIDlet ends.
    start(BUY + "exit\n");
    assertEquals(false, phone.get("GameCanvas", "menuAvailable"));
    choose(13);
    assertEquals(31, phone.get("GameCanvas", "screenState"));
    assertEquals("BUY", phone.get(phone.canvas, "leftLabel"));
    assertEquals("EXIT", phone.get(phone.canvas, "rightLabel"));
    phone.press(Phone.LEFT_SOFT);
    phone.waitFor(() -> phone.ended());
    assertTrue(Phone.requests.toString().contains("http://localhost:8080/buy"));
  }

  @Test
  public void withoutAUrlThereIsNothingToBuy() throws Exception {
    // Without a URL, menu exit still gives no buy item, and exit goes to state 30.
    start("HO-BuySetup: menu exit\n");
    assertEquals(false, phone.get("GameCanvas", "menuAvailable"));
    assertEquals(false, phone.get("GameCanvas", "hasUrl"));
    choose(13);
    assertEquals(30, phone.get("GameCanvas", "screenState"));
  }

  @Test
  public void aboutWrapsTheCreditsToTheScreenAndScrolls() throws Exception {
    start("");
    choose(21);
    assertEquals(3, phone.screen());
    Font font = (Font) phone.get(((Object[]) phone.get("GameCanvas", "fonts"))[2], "font");
    for (Object line : (Vector<?>) phone.get("GameCanvas", "wrappedLines")) {
      // Each wrapped line must fit the 200 pixels passed to wrapText in the large bold font.
      assertTrue(font.stringWidth((String) line) <= 200);
    }
    phone.press(Phone.DOWN, Phone.DOWN);
    assertEquals(2, phone.get(phone.menu(), "scroll"));
    phone.press(Phone.UP);
    assertEquals(1, phone.get(phone.menu(), "scroll"));
    assertEquals("v: 0.0.5", phone.get(phone.canvas, "versionText"));
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(1, phone.screen());
  }

  @Test
  public void soundItemTurnsSoundAndMusicOffAndOnAndTheMusicLoops() throws Exception {
    start("");
    Object audio = phone.get("GameCanvas", "audio");
    Object callback = phone.get("GameCanvas", "callback");
    // Index 15 is taken as the music slot, MUSIC_SLOT.
    Player music = (Player) ((Object[]) phone.get(audio, "players"))[15];
    assertEquals(Player.STARTED, music.getState());
    choose(17);
    assertEquals(false, phone.get(audio, "soundEnabled"));
    assertEquals(false, phone.get(audio, "musicEnabled"));
    assertEquals("SOUND: OFF", phone.call(phone.menu(), "rowText", 17));
    // With music off, the end of the track does not restart it.
    phone.call(callback, "playerUpdate", music, PlayerListener.END_OF_MEDIA, null);
    assertTrue(music.getState() != Player.STARTED);
    // FIRE on the same row turns both flags back on and starts the music again.
    phone.press(Phone.FIRE);
    assertEquals(true, phone.get(audio, "soundEnabled"));
    assertEquals(true, phone.get(audio, "musicEnabled"));
    assertEquals(Player.STARTED, music.getState());
    music.stop();
    // With music on, the end of the track starts it again.
    phone.call(callback, "playerUpdate", music, PlayerListener.END_OF_MEDIA, null);
    assertEquals(Player.STARTED, music.getState());
  }
}
