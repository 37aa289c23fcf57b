/*
 * Runs the menus. The screen id decides what rows holds: language indexes, level numbers, or
 * string ids of menu items. Each frame, update reads the keys pressed in GameCanvas.pressedKeys.
 * It moves the cursor, scrolls wrapped text or edits a three-letter name, and hands the selected
 * row to choose. showScreen resets the cursor and scroll, fills the rows and sets the soft labels.
 * The pause menu puts its choice in action, and getAction returns that choice once. Drawing covers
 * a fixed 208 by 208 area with the shared GameCanvas.fonts, which the constructor creates.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class MenuScreen {

  // Key masks from GameCanvas.keyToMask: game action or digit key (2, 8, 4, 6, 5), and the soft keys.
  static final int KEY_UP = 0x2004;

  /**
   * Masks are tested with &, so any one key bit in a mask triggers it.
   */
  static final int KEY_DOWN = 0x8100;

  static final int KEY_LEFT = 0x10010;

  static final int KEY_RIGHT = 0x4040;

  static final int KEY_SELECT = 0x21020;

  static final int KEY_BACK = 0x40000;

  // Screens: 0 languages, 1 main menu, 2 level select, 3 about, 5 pause menu, 16 name entry,
  // 17 high scores, 60 end of the trial.
  int screen;

  // The items of a list screen: languages, levels, or the string ids of the menu items.
  int[] rows = new int[8];

  /**
   * Number of valid entries in rows; the main menu uses at most seven of the eight.
   */
  int rowCount;

  /**
   * Index into rows, or the letter being edited (0 to 2) on name entry.
   */
  int cursor;

  /**
   * First wrapped line drawn on the about and trial-end screens.
   */
  int scroll;

  /**
   * Zero when nothing is chosen; choose sets it to 0x70 to 0x72 from the pause menu.
   */
  int action;

  // The pause menu is open and takes the keys.
  boolean active;

  char[] name;

  GameCanvas canvas;

  MenuScreen(GameCanvas canvas) {
    this.canvas = canvas;
    // Index 0 is small, 1 is medium and 2 is large bold; everything that draws text depends on
    // these being set here.
    GameCanvas.fonts[0] = new FontRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    GameCanvas.fonts[1] = new FontRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    GameCanvas.fonts[2] = new FontRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    // A non-negative result is used as the language at once, and the language list is skipped.
    int language = canvas.detectLanguages();
    if (language >= 0) {
      chooseLanguage(language);
      return;
    }
    // The enabled languages, the cursor on the phone's own when it is one of them.
    int phoneLanguage = GameCanvas.localeIndex(null) & 0x7FFF;
    for (int i = 0; i < GameCanvas.localeCodes.length; ++i) {
      if (canvas.langEnabled[i]) {
        if (i == phoneLanguage) {
          // rowCount has not yet been incremented, so it is the position this language is about to
          // take.
          cursor = rowCount;
        }
        rows[rowCount++] = i;
      }
    }
    canvas.setLabels(rows[cursor], 0);
  }

  /**
   * The language's text is loaded before the demo check, the buy setup and the labels, which come
   * after it; the main menu is built last.
   */
  void chooseLanguage(int language) {
    GameCanvas.loadTextFile(GameCanvas.strings[3], null, language);
    canvas.checkDemo();
    canvas.readBuySetup();
    canvas.setLabels(language, 2);
    showScreen(1);
  }

  /**
   * By default the right label is id 9, the one update accepts for going back to the main menu;
   * the main menu uses 2 and name entry uses 0, so BACK does not leave them that way.
   */
  void showScreen(int id) {
    screen = id;
    rowCount = 0;
    cursor = 0;
    scroll = 0;
    int leftId = 1;
    int rightId = 9;
    switch (id) {
      case 1:
        // String ids: 14 play, 15 level select, 16 high scores, 17 sound, 21 about; 25 buy is
        // optional and 13 exit is always last.
        addRows(new int[] { 14, 15, 16, 17, 21 });
        if (GameCanvas.menuAvailable) {
          rows[rowCount++] = 25;
        }
        rows[rowCount++] = 13;
        rightId = 2;
        GameCanvas.audio.playMusic(0);
        break;
      case 2:
        // Every level from 0 to bestLevel is offered; for example, bestLevel 1 gives two rows.
        for (int i = 0; i <= GameCanvas.bestLevel; ++i) {
          rows[rowCount++] = i;
        }
        break;
      case 5:
        // choose maps rows 22, 23 and 24 to actions 0x70, 0x71 and 0x72. Without row 23, row 24
        // still gives 0x70 + 24 - 22 = 0x72.
        rows[rowCount++] = 22;
        // Skipping is offered only behind the trial gate.
        if (!GameCanvas.isFullVersion) {
          rows[rowCount++] = 23;
        }
        rows[rowCount++] = 24;
        active = true;
        break;
      case 16:
        // Every name entry starts again from AAA.
        name = "AAA".toCharArray();
        rightId = 0;
        break;
      case 3:
      case 60:
        GameCanvas.clearLines();
        // The old lines are cleared first, and the credits or string 26 are wrapped to 200 pixels.
        GameCanvas.wrapText(id == 3 ? GameCanvas.strings[4] : GameCanvas.getString(26), 200);
        // The left label becomes id 14 only on the trial end screen when there is a URL to open.
        leftId = id == 60 && GameCanvas.hasUrl ? 14 : 0;
        break;
      default:
        leftId = 0;
    }
    canvas.updateLabels(leftId, rightId);
    if (leftId == 14) {
      // This is set after updateLabels, so the buy text replaces whatever id 14 gave.
      canvas.leftLabel = GameCanvas.buyLabel;
    }
  }

  void addRows(int[] items) {
    for (int i = 0; i < items.length; ++i) {
      rows[rowCount++] = items[i];
    }
  }

  void update(int frameDelta) {
    int keys = canvas.pressedKeys;
    // +1 for down, -1 for up, and 0 when neither or both are held.
    int step = ((keys & KEY_DOWN) != 0 ? 1 : 0) - ((keys & KEY_UP) != 0 ? 1 : 0);
    if (screen == 16) {
      // Three letters: LEFT / RIGHT pick one, UP / DOWN change it.
      cursor = (cursor + ((keys & KEY_RIGHT) != 0 ? 1 : 0) + ((keys & KEY_LEFT) != 0 ? 2 : 0)) % 3;
      // UP moves forward through the alphabet and DOWN moves back, both wrapping. For example,
      // DOWN on A gives (0 + 26 + 1 - 1 - 1) % 26 = 25, which is Z.
      name[cursor] = (char) ('A' + (name[cursor] - 'A' + 26 - step) % 26);
    } else if (rowCount > 0) {
      // Adding rowCount keeps the sum non-negative, so UP on row 0 of three rows gives (0 - 1 + 3)
      // % 3 = 2.
      cursor = (cursor + step + rowCount) % rowCount;
    } else {
      // Clamped to the wrapped lines; with no lines, min gives -1 and max turns it into 0.
      scroll = Math.max(0, Math.min(scroll + step, GameCanvas.wrappedLines.size() - 1));
    }
    if (screen == 0 && step != 0) {
      // The labels follow the highlighted language as the cursor moves.
      canvas.setLabels(rows[cursor], 0);
    }
    // While the pause menu is active, BACK is not handled here. On the main menu it ends the app;
    // on other screens it goes back only when the right label is id 9.
    if ((keys & KEY_BACK) != 0 && !active) {
      if (screen == 1) {
        canvas.enterEndState();
      } else if (canvas.rightLabelId == 9) {
        showScreen(1);
      }
    } else if ((keys & KEY_SELECT) != 0) {
      // On name entry and the trial end screen, choose does not use the row.
      choose(rows[cursor]);
    }
  }

  void choose(int row) {
    switch (screen) {
      case 0:
        chooseLanguage(row);
        break;
      case 2:
        canvas.setTitle(GameData.LEVEL_TITLE_IDS[row]);
        canvas.startRetry(row, false);
        break;
      case 5:
        // RESTART LEVEL, SKIP LEVEL and MAIN MENU are 0x70, 0x71 and 0x72.
        action = 0x70 + row - 22;
        active = false;
        break;
      case 16:
        GameCanvas.highScoreNames[GameCanvas.insertIndex] = new String(name);
        showScreen(17);
        break;
      case 60:
        if (GameCanvas.hasUrl) {
          canvas.openUrl();
        }
        break;
      case 1:
        switch (row) {
          case 14:
            // PLAY starts from currentLevel with the score reset.
            GameCanvas.score = 0;
            canvas.startGame(GameCanvas.currentLevel);
            break;
          case 15:
            showScreen(2);
            break;
          case 16:
            showScreen(17);
            break;
          case 17:
            // A single item switches sound and music together, following the sound flag. When
            // music is turned off, playMusic does nothing because musicEnabled is false.
            boolean on = !GameCanvas.audio.soundEnabled;
            GameCanvas.audio.setSoundEnabled(on);
            GameCanvas.audio.setMusicEnabled(on);
            GameCanvas.audio.playMusic(0);
            break;
          case 21:
            showScreen(3);
            break;
          case 25:
            canvas.openUrl();
            break;
          case 13:
            canvas.enterEndState();
            break;
        }
    }
  }

  /**
   * When this is polled each frame, the open pause menu reads its own keys here; the chosen action
   * is returned once and then cleared.
   */
  int getAction() {
    if (active) {
      update(GameCanvas.frameDelta);
    }
    int chosen = action;
    action = 0;
    return chosen;
  }

  void openPauseMenu(int menuIndex) {
    showScreen(menuIndex);
  }

  void setActive(boolean active) {
    this.active = active;
  }

  void setLoading(boolean loading) {
    if (loading) {
      GameCanvas.audio.stopAll();
    }
  }

  void resetMenu() {
    cursor = 0;
  }

  void onResume() {
    // The music comes back where the menu shows.
    if (GameCanvas.drawState == GameCanvas.TITLE && GameCanvas.screenState == 11 && screen != 0) {
      GameCanvas.audio.playMusic(0);
    }
  }

  String rowText(int row) {
    if (screen == 0) {
      // Each language is listed under its own name.
      return GameCanvas.localizedStrings[0][row];
    }
    if (screen == 2) {
      return GameData.TITLES[GameData.LEVEL_TITLE_IDS[row]];
    }
    if (row == 25) {
      return GameCanvas.buyLabel;
    }
    // When sound is off, the sound item shows string 18 in place of 17.
    return GameCanvas.getString(row == 17 && !GameCanvas.audio.soundEnabled ? 18 : row);
  }

  void paint(Graphics g) {
    // The clip is reset to the full screen because the text screens narrow it.
    g.setClip(0, 0, 208, 208);
    g.setColor(0x300000);
    g.fillRect(0, 0, 208, 208);
    paintLabelBar(g);
    FontRenderer font = GameCanvas.fonts[1];
    font.setColor(0xFFFFFF);
    GameCanvas.fonts[2].setColor(0xFFFFFF);
    // From screen state 30 up, only string 28 is drawn over the background and label bar.
    if (GameCanvas.screenState >= 30) {
      font.drawString(g, GameCanvas.getString(28), 104, 90, 17);
      return;
    }
    switch (screen) {
      case 1:
        // Blank placeholder for the missing title art.
        g.setColor(0x802000);
        g.fillRect(44, 4, 120, 22);
        paintRows(g, 30);
        GameCanvas.fonts[0].setColor(0xC0C0C0);
        for (int i = 0; i < 3; ++i) {
          // Three lines are stacked upward, the last one ending at y 188, just above the label bar
          // at 190.
          int y = 188 - (3 - i) * GameCanvas.fonts[0].font.getHeight();
          GameCanvas.fonts[0].drawString(g, GameCanvas.strings[i], 104, y, 17);
        }
        break;
      case 16:
        GameCanvas.fonts[2].drawString(g, GameCanvas.getString(27), 104, 30, 17);
        font.drawString(g, "" + GameCanvas.score, 104, 70, 17);
        for (int i = 0; i < 3; ++i) {
          GameCanvas.fonts[2].drawString(g, "" + name[i], 74 + i * 30, 110, 17);
          if (i == cursor) {
            // The underline sits under the letter at the cursor; letters are centred 30 pixels
            // apart from x 74.
            g.fillRect(64 + i * 30, 140, 20, 3);
          }
        }
        break;
      case 17:
        GameCanvas.fonts[2].drawString(g, GameCanvas.getString(16), 104, 4, 17);
        for (int i = 0; i < 8; ++i) {
          // Names are left-aligned at x 30 and scores right-aligned at x 178, 19 pixels a row.
          font.drawString(g, GameCanvas.highScoreNames[i], 30, 30 + i * 19, 20);
          font.drawString(g, "" + GameCanvas.highScores[i], 178, 30 + i * 19, 24);
        }
        break;
      case 3:
      case 60:
        Vector lines = GameCanvas.wrappedLines;
        int lineHeight = GameCanvas.fonts[2].font.getHeight();
        // Scrolled text is clipped above y 172, so it stays clear of the version line and the
        // label bar.
        g.setClip(0, 0, 208, 172);
        for (int i = scroll; i < lines.size(); ++i) {
          GameCanvas.fonts[2].drawString(g, (String) lines.elementAt(i), 104, 4 + (i - scroll) * lineHeight, 17);
        }
        g.setClip(0, 0, 208, 208);
        if (screen == 3) {
          // Anchored by its bottom at y 188, just above the label bar.
          GameCanvas.fonts[0].drawString(g, canvas.versionText, 104, 188, 33);
        }
        break;
      default:
        paintRows(g, 50);
    }
  }

  void paintRows(Graphics g, int top) {
    FontRenderer font = GameCanvas.fonts[1];
    int height = font.font.getHeight();
    for (int i = 0; i < rowCount; ++i) {
      // The highlight bar is drawn behind the row under the cursor before its text.
      if (i == cursor) {
        g.setColor(0xC04000);
        g.fillRect(20, top + i * height, 168, height);
      }
      font.setColor(0xFFFFFF);
      font.drawString(g, rowText(rows[i]), 104, top + i * height + 1, 17);
    }
  }

  // The soft labels are drawn in black, on this light bar.
  void paintLabelBar(Graphics g) {
    g.setColor(0xC0C0C0);
    g.fillRect(0, 190, 208, 18);
  }

  void paintPauseMenu(Graphics g) {
    g.setColor(0x300000);
    g.fillRect(16, 60, 176, 88);
    paintRows(g, 70);
    paintLabelBar(g);
  }

  void paintLoading(Graphics g, int progress, int max) {
    g.setColor(0);
    g.fillRect(0, 0, 208, 208);
    GameCanvas.fonts[2].setColor(0xFFFFFF);
    GameCanvas.fonts[2].drawString(g, GameCanvas.titleText, 104, 70, 17);
    GameCanvas.fonts[1].setColor(0xC0C0C0);
    GameCanvas.fonts[1].drawString(g, GameCanvas.getString(7), 104, 110, 17);
    g.setColor(0x808080);
    g.drawRect(24, 140, 160, 10);
    g.setColor(0xFF6000);
    // The orange fill width is GameCanvas.interpolate's result inside the 160-pixel frame.
    g.fillRect(24, 140, GameCanvas.interpolate(0, 160, progress, max, 0), 10);
  }
}
