/*
 * Each test builds a Phone from manifest-style attribute lines, drives it with key presses and
 * checks the screen index and fields or text read back by name. Every test stores its Phone in the
 * shared field so that close runs after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class StartTest {

  Phone phone;

  @After
  public void close() throws Exception {
    phone.close();
  }

  @Test
  public void languageScreenListsEnabledLanguagesWithTheCursorOnThePhonesOwn() throws Exception {
    // The Phone is built under GERMANY and the default then changes to UK, yet "WÄHLEN" is
    // expected, so the label follows the locale at construction. The cursor 2 is de-DE, the third
    // listed tag.
    Locale.setDefault(Locale.GERMANY);
    phone = new Phone("HO-LangList: en-GB fr-FR de-DE\n");
    Locale.setDefault(Locale.UK);
    assertEquals(0, phone.screen());
    assertEquals(3, phone.get(phone.menu(), "rowCount"));
    assertEquals(2, phone.get(phone.menu(), "cursor"));
    assertEquals("WÄHLEN", phone.get(phone.canvas, "leftLabel"));
    // From row 2 of 3, DOWN followed by English labels means the cursor is expected to wrap to
    // en-GB at row 0.
    phone.press(Phone.DOWN, Phone.FIRE);
    phone.waitFor(() -> phone.screen() == 1);
    assertEquals("PLAY", phone.text(14));
    assertEquals("SELECT", phone.get(phone.canvas, "leftLabel"));
    assertEquals("EXIT", phone.get(phone.canvas, "rightLabel"));
  }

  @Test
  public void oneListedLanguageIsUsedAtOnceAndEachLanguageHasItsOwnText() throws Exception {
    phone = new Phone("HO-LangList: it-IT\n");
    phone.waitFor(() -> phone.screen() == 1);
    assertEquals("GIOCA", phone.text(14));
    assertEquals("ESCI", phone.get(phone.canvas, "rightLabel"));
    Set<String> words = new HashSet<String>();
    for (int i = 0; i < 5; ++i) {
      phone.call("GameCanvas", "loadTextFile", "/ghostrider", null, i);
      words.add(phone.text(14));
      assertTrue(phone.text(32).length() > 0);
    }
    assertEquals(5, words.size());
  }

  @Test
  public void trialGateStaysWithoutTheKey() throws Exception {
    phone = new Phone("HO-LangList: en-GB\nHO-Demo: anything\n");
    phone.waitFor(() -> phone.screen() == 1);
    // isFullVersion is expected true although HO-Demo is present.
    assertEquals(true, phone.get("GameCanvas", "isFullVersion"));
  }

  @Test
  public void exitEndsTheMidletAfterTheCountdownOrAtTheLeftSoftKey() throws Exception {
    phone = new Phone("HO-LangList: en-GB\n");
    phone.waitFor(() -> phone.screen() == 1);
    phone.press(Phone.UP, Phone.FIRE);
    assertEquals(30, phone.get("GameCanvas", "screenState"));
    // After 1.5 s on screen state 30 the midlet must still be running.
    Thread.sleep(1500);
    assertTrue(!phone.ended());
    // The first Phone is closed here because the @After method closes only the second.
    phone.close();

    phone = new Phone("HO-LangList: en-GB\n");
    phone.waitFor(() -> phone.screen() == 1);
    phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
    Thread.sleep(300);
    assertTrue(phone.ended());
  }
}
