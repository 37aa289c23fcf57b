/*
 * Runs a MIDlet game loop on a full-screen canvas. The constructor schedules run through
 * Display.callSerially, and each run call times the frame, turns queued key events into per-frame
 * masks, advances a screen state machine (menu 11, loading 23, play 24, end states 30/31),
 * repaints, sleeps toward a 50 ms frame and reschedules itself unless paused or exiting. Key
 * callbacks only record pending bits, which updateInput consumes once per frame. Level flow is
 * driven by a per-level byte script read by runScript, with beginLoad switching to loading and
 * showMenu returning to the menu and inserting high scores. Helpers wrap text into a shared
 * Vector, ease values through a fixed-point table, read JAD properties for locale and buy options,
 * and fetch strings from built-in arrays or a loaded indexed text file.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends FullCanvas implements Runnable,CommandListener,GameData {

  //мидлет приложения
  private MIDlet midlet;

  //отображаем экран
  public Display display;

  //состояние: 0 - работа, 1 - пауза, 3 - возобновление
  int state;

  //время возобновления после паузы
  long resumeTime;

  
  long startTime;

  //пройденное время
  long elapsed;

  
  /**
   * True while the pause menu sits over gameplay. run then polls menuScreen actions instead of
   * updating playScreen, and paint overlays the menu and soft labels.
   */
  boolean inMenu;

  //время последнего кадра
  static int frameDelta = 50;

  

  /**
   * Sum of every frameDelta since construction, in milliseconds.
   */
  int totalTime = 0;


  long lastFrameTime = 0L;

  
  long frameCount = 0L;

  
  boolean debugMode = false;

  
  boolean exitRequested = false;

  
  static int speedScale = 1; 
  
  
  static int volumeLevel = 1; 

  
  static int lifeCount = 1;

  
  static int stageCount = 1;

  
  /**
   * Level the menu offers next: advanceLevel sets it past the finished level and resetProgress
   * returns it to 0.
   */
  static int currentLevel = 0;

  //лучший уровень
  static int bestLevel = 0;

 //сохраняемая память
  static byte[] saveBuffer = new byte[16];


  //таблица лучших счетов: имена и очки
  static String highScoreNames[] = new String[8];

  
  /**
   * Parallel to highScoreNames and kept in descending order by the insertion in showMenu.
   */
  static int highScores[] = new int[8];

 //показ игровой сцены
  static PlayScreen playScreen;

  //показ экрана меню
  static MenuScreen menuScreen;

  // переменные, реализованные в работе нескольких классов 
  static int score;  //показатель успешности
  
  /**
   * Slot where showMenu placed the latest score, left for other classes to read after showMenu
   * returns.
   */
  static int insertIndex;  


  /**
   * Slot 1 draws the soft-key labels and slot 2 is used by wrapText, so both must be filled before
   * paint or wrapping runs.
   */
  public static FontRenderer[] fonts = new FontRenderer[3];  //стандартные шрифты 
  
  
  static AudioManager audio = new AudioManager();

  
  static SoundCallback callback = new SoundCallback();

  
  String versionText;

  public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  
  static final int INITIAL_START = 0;

  static final int TITLE = 0xa;

  
  static final int PLAY = 0xd;

  
  static final int EXIT = 99;

  /**
   * Selects the update branch in run: 0 creates the menu, 11 menu, 23 loading, 24 play, 30 and 31
   * end countdown, EXIT has no branch and only waits for the exit at the end of run.
   */
  static int screenState = 0;

  /**
   * Selects what paint draws: TITLE the menu, 11 the loading bar, PLAY the game with an optional
   * pause menu.
   */
  static int drawState = 0;

  /**
   * Milliseconds left in the end state. run subtracts frameDelta, clamps at 0, and the left soft
   * key zeroes it at once.
   */
  static int countdown = 0;

  static int currentIndex; 

  static int scriptPos; //скрипт

  
  /**
   * Set through setPendingAction while playing. Any non-zero value makes run dispose the play
   * screen, then 1 or 6 count as completion and 2 or 3 return to the menu.
   */
  static int pendingAction; // действие до запуска

  static boolean busy;

  /**
   * Marks the current level as completed, which advanceLevel requires before moving currentLevel
   * forward.
   */
  static boolean finished;

  static boolean waiting;

  /**
   * Non-zero only when startRetry asked for a retry at a non-zero level. It makes script op 6
   * reload the level and makes beginLoad use levelCode 68.
   */
  static int retryIndex;

  static int progressMax;

  static int progress;

  static int loadLevel;

 //код загрузки уровня
  static int levelCode;

  /**
   * Byte program for the level being played, taken from GameData.LEVEL_SCRIPTS and read at
   * scriptPos by runScript.
   */
  static byte[] script; //скрипт для действий

  static int titleIndex; //набор для заголовка

  static String titleText;  //заголовок

  /**
   * Set by startRetry. It makes runScript go straight back to the menu, and it suppresses the
   * high-score check when a retried level ends.
   */
  boolean isRetry = false;

  //задают состояние ввода 
  public int keyState = 0;

  /**
   * keyState as it was before the latest updateInput, used to find keys that went down this frame.
   */
  public int prevKeyState = 0;

  /**
   * Bits set only on the frame a key went down; holding a key does not repeat them.
   */
  public int pressedKeys = 0;

  /**
   * Bits that keyPressed ORs in between frames, folded into keyState and cleared by updateInput.
   */
  protected int pendingPressed = 0;

  protected int pendingReleased = 0;

  /**
   * Soft-key label ids, where 0 hides the label and id n shows string n+11.
   */
  int leftLabelId = 0;

  int rightLabelId = 0;

  /**
   * Labels saved when the pause menu opens, restored when toggleMenu closes it.
   */
  int savedLeftId;

  int savedRightId;

  /**
   * Labels saved by hideNotify and restored when run resumes from state 3.
   */
  int hiddenLeftId;

  int hiddenRightId;

  String leftLabel;

  String rightLabel;

  
  private static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  
  /**
   * Output of wrapTextWidth: each element is one trimmed line, and lines from successive calls
   * accumulate until clearLines.
   */
  public static Vector wrappedLines = new Vector();

  
  /**
   * Thirty-three entries rising from 0 to 1024, one per 32 units of a 0–1024 input, so easeLookup
   * can interpolate between neighbours and an input of 1024 lands exactly on the last entry.
   */
  static final int[] easeTable = { 0, 50, 100, 150, 200, 249, 
		  297, 345, 392, 438, 483, 526, 
		  569, 610, 650, 688, 724, 
		  759, 792, 822, 851, 
		  878, 903, 926, 946, 
		  964, 980, 993, 1004, 
		  1013, 1019, 1023, 1024 };

  
  /**
   * The low four bits of interpolate's flags pick the curve, and any value other than 2, 3 or 4
   * leaves it linear.
   */
  public static final int TWEEN_EASE_MASK = 15;

  
  public static final int TWEEN_EASE_IN_PARABOLIC = 2;

  
  public static final int TWEEN_EASE_OUT_PARABOLIC = 3;

  
  public static final int TWEEN_EASE_OUT_IN_PARABOLIC = 4;

  
  /**
   * Flips the fraction to 1024 minus itself before the curve is applied, so the tween runs
   * backwards.
   */
  public static final int TWEEN_EASE_INVERT = 16;


  /**
   * True when readBuySetup found a URL and the buy setup names a menu or exit placement.
   */
  public static boolean buyEnabled = false;

  
  public static boolean menuAvailable = false;

  
  public static boolean exitOnlyMode = false;

  
  public static boolean isFullVersion = false;

  
  public static boolean hasUrl = false;

  
  public static String url;

  
  public static String buyLabel;

  /**
   * One flag per entry of localeCodes, filled by detectLanguages.
   */
  boolean[] langEnabled;

  /**
   * Body of the loaded text file, after its leading length int.
   */
  static byte[] textData;

  /**
   * Column used in localizedStrings and position in localeCodes; set by setLabels and
   * loadTextFile.
   */
  static byte languageIndex = 0;

  
  /**
   * Wraps textData; getString resets it before every lookup so offsets are always counted from the
   * start of the data.
   */
  protected static DataInputStream textStream;

  /**
   * Order must match the columns of localizedStrings and the suffixes of the text files.
   */
  public static final String[] localeCodes = { "en-GB", "fr-FR", "de-DE", "it-IT", "es-ES" };

  // Текстовая строка
  static String[] strings = {
      "(c) 2007",
      "Example Studio",
      "www.publisher.example",
      "/ghostrider",
      "Example Publisher, Ghost Rider the character, the Hell Cycle, the Hell Chain, Blackheart, Gressil, Abigor, Wallow and The Hidden characters: TM & \u00A9 2007 Example Publisher Characters, Inc.\n" + "All rights reserved.\n" + "www.publisher.example\n" + "Ghost Rider, Motion Picture Artwork Copyright 2007 Example Pictures Industries, Inc.\n" + "All Rights Reserved.\n" + "TM & \u00A9 2007 Example Studio, Inc. \n" + "All rights reserved.\n" + "\n" + "TM & \u00A9 2007 EXAMPLE PUBLISHER. Copyright 2007 Example Pictures Industries, Inc. \n" + "TM & \u00A9 2007 Example Studio, Inc. \n" + "All rights reserved.\n" + "\n" + "Developed by Example Studio, Inc.\n" + "\n" + "www.studio.example\n" + "\n" + "help@studio.example",
      "v",
  };

  // LOCALIZED
  static final String[][] localizedStrings = { //LANGUAGE-names as they should appear in the language select screen
      { "ENGLISH", "FRANÇAIS", "DEUTSCH", "ITALIANO", "ESPAÑOL" }, //Loading
      { "Loading", "Chargement...", "Lädt", "Caricamento", "Cargando" }, //Game Paused 
      { "GAME SUSPENDED", "Partie arrêtée", "Spiel unterbr.", "PARTITA SOSPESA", "JUEGO EN PAUSA" }, //more shared strings
      { "PRESS ANY KEY", "Appuyer 1 touche", "Taste drücken", "PREMI UN TASTO", "PULSA UNA TECLA" }, { "TO CONTINUE", "POUR CONTINUER", "UM FORTZUFAHREN", "PER CONTINUARE", "PARA CONTINUAR" },
      { "Tap Screen", "appuie sur l'écran", "Display antippen", "Premi Schermo", "TOCA LA PANTALLA" }, { "SELECT", "SELECT.", "WÄHLEN", "SELEZ.", "ELEGIR" }, { "EXIT", "QUITTER", "BEENDEN", "ESCI", "SALIR" } };

  // конструктор GameCanvas 
  public GameCanvas(MIDlet midlet) {
    // A negative state still counts as running, so the first run call reaches INITIAL_START, which
    // sets state to 0.
    state = -1;
    this.midlet = midlet;

    display = Display.getDisplay(this.midlet);
    audio.setCallback(callback);
    audio.setSoundEnabled(true);
    audio.setMusicEnabled(true);
    // Seeds all 8 high-score slots from the defaults so showMenu always has a full table to
    // compare against.
    for (int i = 0; i < 8; ++i) { //начальная таблица рекордов
      highScoreNames[i] = GameData.DEFAULT_SCORE_NAMES[i];
      highScores[i] = GameData.DEFAULT_SCORES[i];
    }
    screenState = 0;
    display.setCurrent(this);
    // Starts the loop; run then keeps re-queuing itself through callSerially until it pauses or
    // exits.
    display.callSerially(this);

    lastFrameTime = System.currentTimeMillis();
    // String id 5 comes from the built-in strings, so this needs no text file loaded yet.
    this.versionText = getString(5) + ": " + "0.0.5";
    clearInput();
  }

  protected void hideNotify() {
    // Acts only while running, so a second hide while already paused changes nothing. Moving state
    // to 1 stops run from rescheduling itself after its current frame.
    if (state == 0) {
      state = 1;

      audio.stopAll();

      audio.release();

      // Keeps the current soft labels so the resume branch in run can put them back after they are
      // blanked here.
      hiddenLeftId = leftLabelId;
      hiddenRightId = rightLabelId;

      updateLabels(0, 0);

      if (playScreen != null) {
        PlayScreen.pauseFlag = 1;
      }
    }
  }

  protected void showNotify() {
  }

  /**
   * Hook called at the start of every frame; empty here.
   */
  void onUpdate() {
  }

  public void run() {

    onUpdate();

    long currentTimeMillis = System.currentTimeMillis();
    // Wall-clock time since the previous frame began; the first frame measures from the
    // constructor.
    frameDelta = (int) (currentTimeMillis - lastFrameTime);
    lastFrameTime = currentTimeMillis;
    totalTime += frameDelta;
    ++frameCount;
    updateInput();
    // Only the countdown used by the end states; the left soft key (bit 0x20000) skips whatever
    // time remains.
    if (countdown > 0) {
      countdown -= frameDelta;
      if ((pressedKeys & 0x20000) != 0) {
        countdown = 0;
      }
      if (countdown < 0) {
        countdown = 0;
      }
    }

    // While paused, only state 3 does anything: it returns to running and restores labels. A frame
    // in state 1 only repaints and, since state stays above 0, the loop stops at the end of run
    // until resumeGame queues it again.
    if (state > 0) {

      if(state==3) {
                    
          state = 0;
          resumeTime = System.currentTimeMillis();
          this.elapsed = System.currentTimeMillis() - startTime;
          startTime = 0;
          updateLabels(hiddenLeftId, hiddenRightId);
      }
    }else {

    	//через секунду после возобновления
      if ((resumeTime != 0L) && (System.currentTimeMillis() - resumeTime > 1000L)) {
        resumeTime = 0L;
        menuScreen.onResume();
        if (playScreen != null) {
          playScreen.inputDelay = 0;
        }
      }

      switch (screenState) {

        case INITIAL_START: //0
          state = 0;
          menuScreen=new MenuScreen(this);
          screenState = 11;
          drawState = TITLE;
          break;
          
        case 11:
            menuScreen.update(frameDelta);
            break;
            
        // Loading is spread over frames: the first frame creates the play screen and takes its
        // step count from startLoading, then each frame runs one loadStep so paint can show
        // progress in between.
        case 23:
            //запуск игры
          if (playScreen == null) {
            playScreen = new PlayScreen(this);
           
            progressMax = playScreen.startLoading(loadLevel);
          }
          progress = playScreen.loadStep();
          if (progress >= progressMax) {
            screenState = 24;
            drawState = PLAY;
            inMenu = false;
            playScreen.start();
          }
          break;
          
        case 24:
          
          // The right soft key toggles the pause menu, and toggleMenu only acts when the matching
          // label is shown.
          if ((pressedKeys & 0x40000) != 0) {
            toggleMenu(5); 
          }
          
          if (inMenu) {
            // Each menu action disposes the play screen and clears the reference first, so the
            // next load builds a new one: 0x70 reloads the same level, 0x71 marks it finished and
            // continues the script, 0x72 advances progress and shows the menu.
            switch (menuScreen.getAction()) {
              case 0x70: 
                playScreen.dispose();
                playScreen = null;
                beginLoad(currentIndex);
                break;
                
              case 0x71: 
                playScreen.dispose();
                playScreen = null;
                finished = true;
                runScript();
                break;
                
              case 0x72: 
                playScreen.dispose();
                playScreen = null;
                advanceLevel();
                showMenu(false);
                break;
            }
          }else {
        	  
            playScreen.update(frameDelta);
            if (pendingAction != 0) {
              
              playScreen.dispose();
              playScreen = null;
              switch (pendingAction) {
                
                case 1: 
                case 6: 
                  // Complete
                  if (isFullVersion) {

                    screenState = 11;
                    drawState = TITLE;
                    menuScreen.setActive(false);

                    menuScreen.showScreen(60);
                  } else {

                    if (currentIndex > bestLevel) {
                        bestLevel = currentIndex;
                    }
                    finished = true;
                    runScript();
                  }
                  break;
                  
                case 2: 
                    // A level that ended on 2 or 3 checks for a high score unless it was a retry.
                    showMenu(!isRetry);
                  break;
                case 3: 
                    showMenu(!isRetry);  
                  break;
              }
            }
          }
          break;

        // In exit-only mode the left soft key opens the buy URL and the right one exits. With
        // neither pressed, control falls into case 30, so the countdown can also end the game.
        case 31:
          
          if ((pressedKeys & 0x20000) != 0) {
            
            openUrl();
            exitRequested = true;
            screenState = EXIT; 
            break;
          }
          //выход
          if ((pressedKeys & 0x40000) != 0) {
            exitRequested = true;
            screenState = EXIT;
            break;
          }
          case 30: 
            if (countdown == 0)
            {
              
              //запрос на выход
              exitRequested = true;
              screenState = EXIT;
            }
            break;
      }

      // Pauses even when no hideNotify callback arrived, so a hidden canvas does not keep running
      // the loop.
      if (!isShown()) {
    	  //экран скрыт - пауза
        hideNotify();
      }
    }

    //перерисовка
    repaint();

    // Forces paint to finish now, so the sleep below is measured after drawing.
    serviceRepaints();

    // Time spent on this frame so far; the sleep tops it up to 50 ms, e.g. a 30 ms frame sleeps 20
    // ms. States 23 and 21 skip sleeping so loading steps run back to back.
    long frameTime = System.currentTimeMillis() - lastFrameTime;
    try {
      long sleepTime = 50L - frameTime;
      if ((screenState == 0x17) || (screenState == 0x15)) {
        sleepTime = 0L;
      }
      if (sleepTime > 1L) {
        Thread.sleep(sleepTime);
      } else {
        Thread.yield();
      }
    } catch (Exception ex) {
    }

    //выход или следующий кадр
    if (exitRequested) {
      // Audio is released before notifyDestroyed so the MIDlet ends without active players.
      audio.stopAll();
      audio.release();
      this.midlet.notifyDestroyed();
    } else if (state <= 0) {
    	//заново,пока не пауза
      display.callSerially(this);
    }
  }
  
  //включение и выключение игрового меню  состояния паузы
  void toggleMenu(int menuIndex) {
    // Opening needs right label 8 and closing needs right label 9, so the toggle only responds
    // when the matching pause label is on screen. Closing restores the labels saved on opening.
    if (!inMenu) {
      if (rightLabelId == 8) {
        inMenu = true;
        savedLeftId = leftLabelId;
        savedRightId = rightLabelId;
        audio.stopAll();
        menuScreen.openPauseMenu(menuIndex);
      }
    } else if (rightLabelId == 9) {
    
      inMenu = false;
      updateLabels(savedLeftId, savedRightId);
    }
  }

   
  public void startGame(int level) {
    waiting = false;
    busy = false;
    enterLevel(level);
  }

  
  /**
   * Sets both indexes, loads the level's title and script, rewinds the script and clears retry and
   * finished flags before running the first opcode.
   */
  void enterLevel(int level) {
    currentIndex = level;
    currentLevel=level;
    menuScreen.resetMenu();
    setTitle(GameData.LEVEL_TITLE_IDS[currentIndex]);
    script = GameData.LEVEL_SCRIPTS[level];
    scriptPos = 0;
    retryIndex = 0;
    finished = false;
    runScript();
  }

  
  /**
   * Each call consumes one script byte and either starts an action or recurses to the next byte.
   * 98 enters the next level, 6 reloads the current level when a retry index is set, 100 clears
   * progress and returns to the menu with a high-score check, and other values under 10 load that
   * level. Example: for script {2, 100}, the first call loads level 2, and the call after
   * completion reads 100.
   */
  void runScript() {
    if (isRetry) {
      showMenu(false);
      return;
    }
    
    /**Ход игры начинается с того,что считывается значение данных*/
    byte op = script[scriptPos++];
   
    switch (op) {

      case 98:
    	  //следующий уровень
    	  enterLevel(currentIndex+1);
    	break;
    	
      case 6:
        if (retryIndex != 0) {
          beginLoad(currentIndex);
          break;
        }
        runScript();
          break;
      case 100: //конец скрипта
        resetProgress(false);
        showMenu(true);
          break;
      default:
    	//загружаем уровни
        if (op < 10) {  
          beginLoad(op);  
          break;
        }
        runScript();
          break;
      }
  }

  
  void advanceLevel() {
    // Moves forward only after a non-retry completion. Passing the last script wraps currentLevel
    // to 0 and keeps bestLevel.
    if (finished && !isRetry) {
      currentLevel = currentIndex + 1;
      if (currentLevel >= GameData.LEVEL_SCRIPTS.length) {
        resetProgress(false);
      }

      menuScreen.resetMenu();
    }
  }

  
  void resetProgress(boolean clearBest) {
	  
    currentLevel = 0;
    for (int i = 0; i < 16; ++i) {
      saveBuffer[i] = 0;
    }
    // Only a true argument also clears bestLevel; the level and the 16 save bytes are always
    // cleared.
    if (clearBest) {
      bestLevel = 0;
    }
  }

  
  /**
   * Switches run and paint to the loading state; progressMax 100 only fills the bar until run
   * replaces it with the step count from startLoading.
   */
  void beginLoad(int level) {
	  
    menuScreen.setLoading(true);
    waiting = false;
    loadLevel = level;
    progress = 0;
    progressMax = 100;
    pendingAction = 0;
    busy = false;
    screenState = 23;
    drawState = 11;
    // A plain load uses 62 plus the level index, e.g. currentIndex 2 gives 64, while any retry
    // uses 68.
    levelCode = retryIndex == 0 ? 63 + currentIndex - 1 : 68;
    // Hides both soft labels while loading.
    updateLabels(0, 0);
  }

  
  void setPendingAction(int action){
    pendingAction = action;
  }

  void setTitle(int index) {
  
    titleIndex = index;
    titleText =GameData.TITLES[titleIndex];
  }

  //возврат в меню, при новом рекорде - вставка в таблицу
  void showMenu(boolean highScore) {
    isRetry = false;
    screenState = 11;
    drawState = TITLE;
    menuScreen.setActive(false);
    // Scans from the top for the first score that the new one beats strictly, so ties rank below
    // older entries. Example: scores 500, 400, 300 with a new score of 450 give insertIndex 1,
    // move 400 and the entries below it down one slot and drop the last slot. The name at
    // insertIndex is not changed here and still holds the displaced entry's name. If no slot is
    // beaten, screen 1 is shown.
    if (highScore) {
      for (int i = 0; i < 8; ++i) {
        if (score > highScores[i]) {
          insertIndex = i;
          for (int j = 7; j > insertIndex; --j) {
            highScores[j] = highScores[j - 1];
            highScoreNames[j] = highScoreNames[j - 1];
          }
          highScores[insertIndex] = score;
          menuScreen.showScreen(16);
          return;
        }
      }
    }
    menuScreen.showScreen(1);
  }

  void startRetry(int level, boolean retry) {
    // Clears the score before the reload. retryIndex stays 0 for level 0 even when retry is true,
    // so a retry at level 0 loads like a plain load.
    score = 0;
    isRetry = true;
    currentIndex = level;
    if (retry) {
      retryIndex = level;
    } else {
      retryIndex = 0;
    }
    beginLoad(level);
  }

  
  public void paint(Graphics graphics) {
	  
    try{
    	
    // While paused, the 208x208 screen is cleared to black. State 1 centres the two pause lines
    // (string ids 8 and 9) one and a half line heights above and below the middle. Any other
    // positive state becomes 3 so the next run call resumes.
    if (state > 0) {
        //заливка одноцветом
        graphics.setColor(0);
        graphics.setClip(0, 0, 208, 208);
        graphics.fillRect(0, 0, 208, 208);
        if (state == 1) {
          graphics.setColor(16777215);
          graphics.setFont(largeFont);
          int height = largeFont.getHeight();
          graphics.drawString(getString(8), 104, 104 - height - height / 2, 17);
          graphics.drawString(getString(9), 104, 104 + height + height / 2, 17);
        } else {
          state = 3;
        }
        
    }else {
    	
      switch (drawState) {
        case TITLE: //10
          menuScreen.paint(graphics);
          break;

        case 11: 
          //зависит от подготовки уровня
        	menuScreen.paintLoading(graphics, progress, progressMax);
          break;

        case PLAY: 
          
          playScreen.paint(graphics);
          if (inMenu) {
            menuScreen.paintPauseMenu(graphics);
          }
          break;
      }
    }
    
    // Soft labels are drawn over every screen except active gameplay without the pause menu.
    if (!(drawState == PLAY && !inMenu)) {
 
      paintLabels(graphics);
    } 
    }catch (Exception ex) {
        // Exceptions are printed and swallowed so one failed draw does not escape paint.
        ex.printStackTrace();
       }
  }

  public void commandAction(Command command, Displayable disp){
  }

  void resumeGame() {
    // Restarts the loop only if it is paused and visible. Input is cleared in every case so the
    // key that woke the game is not read as a press.
    if (state == 1 && isShown()) {
      state = 3;
      display.callSerially(this);
    }
    clearInput();
  }
  
  void updateInput() {
    // A key pressed and released between two frames sets and clears its bit in the same call, so
    // it never shows in keyState or pressedKeys.
    prevKeyState = keyState;
    keyState |= pendingPressed; 
    keyState &= ~pendingReleased; 
    pressedKeys = keyState & ~prevKeyState;	//только что нажатые

    //инициации по умолчанию
    pendingPressed = 0;
    pendingReleased = 0;
  }

 //очистка состояния ввода
  void clearInput() {
    pendingReleased = 0;
    pendingPressed = 0;
    prevKeyState = 0;
    pressedKeys = 0;
    keyState = 0;
  }

 
  int keyToMask(int keyCode) {
	  //маска для игрового действия

    int mask = 0; //по умолчанию

    // Digit keys map to bits 0–9, e.g. KEY_NUM5 gives 1 << 5 = 32.
    if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9)) {
      return 1 << (keyCode - KEY_NUM0);
    }

    // Soft keys are matched by raw code before getGameAction is asked, giving 0x40000 for the
    // right key and 0x20000 for the left.
    switch (keyCode) {
    	//Right Key
    	case -7:
    		return 262144;
    	//Left key
    	case -6:
    		return 131072;	
    }

    int gameAction = getGameAction(keyCode);

    // When no game action is mapped, the raw code is tried against the action constants. Unmatched
    // keys return 0.
    if (gameAction == 0) {
      gameAction = keyCode;
    }
    
    switch (gameAction) {
    	case UP:
    		mask = 8192;
    		break;
    	case LEFT:
    		mask = 65536;
    		break;
    	case RIGHT:
    		mask = 16384;
    		break;
    	case DOWN:
    		mask = 32768;
    		break;
    	case FIRE:
    		mask = 4096;
    		break;
    }
    return mask;
  }

  

  protected void keyPressed(int keyCode) {
    // While paused or hidden, any key only resumes and is not recorded.
    if ((state > 0) || (!isShown())) {
    	resumeGame();
      return;
    }
    //нажатие кнопки совершается
    pendingPressed |= keyToMask(keyCode);
    
    if (playScreen != null) {
      // Mask 0x1020 covers key 5 (bit 32) and FIRE (4096), so either one adds to the shared press
      // counter.
      if ((keyToMask(keyCode) & 0x1020) != 0) {
        PlayScreen.firePresses++;
      }
    }
  }

  protected void keyReleased(int keyCode) {
	  //код спуска клавиши
    pendingReleased |= keyToMask(keyCode);
  }

  public void setLabels(int labelIndex, int rightId) {
    // A non-negative argument also selects the language and always puts string id 1 on the left. A
    // negative one clears both ids, so paintLabels draws nothing.
    if (labelIndex >= 0) {
      languageIndex = (byte) labelIndex;

      leftLabelId = 1;
      this.rightLabelId = rightId;

      setLeftLabel(leftLabelId);
      setRightLabel(this.rightLabelId);
    } else {
      leftLabelId = 0;
      this.rightLabelId = 0;
      leftLabel = null;
      rightLabel = null;
    }
  }

  public void updateLabels(int leftId, int rightId) {
    // Only a side whose id changes is looked up again.
    if (leftLabelId != leftId)
      setLeftLabel(leftId);
    if (rightLabelId != rightId)
      setRightLabel(rightId);
  }

   /**подпись для левой метки*/
  public void setLeftLabel(int id) {
    leftLabelId = id;
    // Label ids 1 and 2 read the localized strings 12 and 13. Ids from 3 up give string ids of 14
    // and above, which come from the loaded text file.
    if (leftLabelId > 0) {
      leftLabel = getString(this.leftLabelId + 12 - 1);
    } else {
      leftLabel = "";
    }
  }

  /**подпись для правой метки*/
  public void setRightLabel(int id) {
    rightLabelId = id;
    if (rightLabelId > 0) {
      rightLabel = getString(this.rightLabelId + 12 - 1);
    } else {
      rightLabel = "";
    }
  }

  public void paintLabels(Graphics graphics) {
	  
    // Returns early when both ids are 0, so labels set to null by setLabels are never drawn.
    if ((leftLabelId | rightLabelId) == 0) {
      return;
    }
    
    fonts[1].setColor(0);
    
    if (leftLabelId > 0) { 
    	// Text sits at y 206 near the bottom of the 208-pixel screen, with anchors equal to
    	// Graphics LEFT|BOTTOM (68) and RIGHT|BOTTOM (72).
    	fonts[1].drawString(graphics, leftLabel, 2, 206, 68);
    }
    if (rightLabelId > 0) {
    	//на игровом экране,на правом нижнем углу постоянная надпись)
    	fonts[1].drawString(graphics, rightLabel, 206, 206, 72);
    }
  }

   
  public void enterEndState() {

    // Exit-only mode shows the buy and exit labels and uses the key-driven state 31. Otherwise
    // state 30 exits when the countdown ends.
    if (exitOnlyMode) {
      screenState = 31;
      updateLabels(14, 2);  
    } else {
      screenState = 30;
      updateLabels(0, 0);
    }

    // 3 sec count down
    countdown = 3000;
  }

  
  public static void clearLines() {
	  
    wrappedLines.removeAllElements();
  }

   
  public static void wrapText(String text, int maxWidth) {
	  
    wrapTextWidth(text, 2, maxWidth);
  }

  
  /**
   * Break points are characters at or below a space. Characters under a space, such as newline,
   * force a break, and spaces at a line start are skipped. At each break point the text since
   * lineStart is measured, and while it is too wide the line is emitted up to the last break point
   * that fitted. A word with no earlier break point is emitted whole even if it overflows.
   * Example: for "aa bb cc" with room for five characters, the tail check emits "aa bb" and then
   * "cc".
   */
  public static void wrapTextWidth(String text, int fontIndex, int maxWidth) {  
	  
    int lineStart = 0; 
    int lastBreak = 0;
    int pos = 0;
    int forceBreak = 0;

    while (pos < text.length()) {

      char ch = text.charAt(pos);
      
      // фиксация возможного разрыва строк
      if (ch <= 32) {

        // принудительный разрыв строки
        if (ch < 32) {

          forceBreak = 1;
          
        //пробел в начале строки пропускается
        } else if (pos == lineStart) {
        	
          lastBreak = ++pos; 
          lineStart = pos; 

          continue; 
        }

      
       
        int savedPos = pos;

        
        int width = measureLine(text, fontIndex, lineStart, pos);

       
        while (width > maxWidth) {
        
          // With no break point since lineStart, the line ends at the current break point.
          if (lineStart == lastBreak) {
        	  
            lastBreak = pos;
          }

          addLine(text, lineStart, lastBreak);
          
          // Plus one skips the break character itself.
          lineStart = lastBreak+1;
          
          lastBreak = pos;
          
          width = pos>lineStart?measureLine(text, fontIndex, lineStart, pos):0;
          
          // Nothing is left after the emitted line, so a pending forced break is dropped rather
          // than adding an empty line.
          if(width == 0) {
              forceBreak = 0;
          }
        }

       
        lastBreak = savedPos;

       
        if (forceBreak != 0) {

          addLine(text, lineStart, pos);
          forceBreak = 0;
          lastBreak = pos+1;
          lineStart = pos+1;
        }
      }

      ++pos;
    }

    // The text after the last break point is handled here: if it is too wide, it is split once at
    // the last break point before the rest is emitted.
    if (pos > lineStart) {

      int width = measureLine(text, fontIndex, lineStart, pos);

    
      if ((width > maxWidth) && (lineStart < lastBreak)) {

        addLine(text, lineStart, lastBreak);
       
        lineStart=lastBreak+1;
      }

      addLine(text, lineStart, pos);
    }
  }

  public static int measureLine(String text, int fontIndex, int start, int end) {
    // Width of the characters from start up to but not including end.
    return fonts[fontIndex].substringWidth(text, start, end - start);
  }

  
  private static void addLine(String text, int start, int end) {
	  //создание строки объект String
    // Lines are trimmed, so the spaces at the ends do not count once they are stored.
    wrappedLines.addElement(text.substring(start, end).trim());
  }

  /**
   * Clamps value to 0..maximum and scales it to a fraction in 1/1024 units. maximum must be
   * positive or the division throws. Example: from 0 to 200 at value 50 of 100 gives fraction 512:
   * linear returns 100, and ease-out reads easeTable[16] = 724, giving 200 * 724 >> 10 = 141.
   */
  static int interpolate(int from, int to, int value, int maximum, int flags) {

    int span = to - from;

    if (value < 0) {
      value = 0;
    }
    if (value > maximum) {
      value = maximum;
    }
   
    int fraction = (value << 10) / maximum;
    if ((flags & TWEEN_EASE_INVERT) > 0) {
      fraction = 1024 - fraction;
    }
    switch (flags & TWEEN_EASE_MASK) {

      case TWEEN_EASE_IN_PARABOLIC: //2
        // Ease-in mirrors the ease-out table about both axes.
        fraction = 1024 - easeLookup(1024 - fraction);
        break;
        
      case TWEEN_EASE_OUT_PARABOLIC: //3
        fraction = easeLookup(fraction);
        break;
        
      case TWEEN_EASE_OUT_IN_PARABOLIC: //4   
        // Each half uses the curve scaled to half range around the midpoint 512.
        if (fraction >= 512) {
          fraction = 512 + easeLookup((fraction - 512) * 2) / 2;
        } else {
          fraction = 512 - easeLookup((512 - fraction) * 2) / 2;
        }
        break;
    }
    return from + (span * fraction >> 10);
  }

  
  static int easeLookup(int index) {

    // The top bits choose a table cell of 32 input units and the low five bits the position inside
    // it. Example: 40 gives cell 1 and position 8, so 50 + (100 - 50) * 8 >> 5 = 62. An input of
    // 1024 reads cell 32 with no interpolation, so no entry past the table is read.
    int cell = index >> 5;    
    int frac = index & 0x1F;   

    int base = easeTable[cell];

    if (frac > 0) {
      base += (easeTable[cell + 1] - base) * frac >> 5;
    }

    return base;
  }


  
  void checkDemo(){
    // Full version unless the demo property's trimmed hash equals the fixed constant.
    isFullVersion = true;
    String demoProp = midlet.getAppProperty("HO-Demo");
    if( demoProp != null && demoProp.trim().hashCode() == -1747175931 ) {
      isFullVersion = false;
    }
    if( isFullVersion ) {
      hasUrl = loadUrl();
      buyLabel = loadLabel(31);
    }
  }

  void readBuySetup() {
    // Does nothing without a URL for the current language. Keywords are matched case-insensitively
    // anywhere in the property, and flags set earlier are never cleared here.
    if (!loadUrl()) {
        return;
    }
    
    String buySetup = midlet.getAppProperty("HO-BuySetup");
    if( buySetup != null ) {
      buySetup = buySetup.toLowerCase();
      if (buySetup.indexOf("menu") >= 0) {
        menuAvailable = true;
      }
      if (buySetup.indexOf("exit") >= 0) {
        exitOnlyMode = true;
      }
    }
    buyEnabled = menuAvailable || exitOnlyMode; 

    buyLabel = loadLabel(32);
  }
  
  boolean loadUrl() {
    // The property name depends on languageIndex, so the language has to be chosen before this is
    // called.
    url = midlet.getAppProperty("HO-URL-" + localeCodes[languageIndex]); //get locale specific URL
    if( url == null ) {
      url = "";
    }
    return url.length() > 0;
  }
  
  String loadLabel(int stringId) {
    String label = getString(stringId);
    //get locale specific BUY label
    String labelProp = midlet.getAppProperty("HO-Label-" + localeCodes[languageIndex]);
    if( labelProp != null && labelProp.length() > 0 ) {
      label = labelProp;

      // loads BUY label from JadFile with unicode symbols encoded
      if (label.indexOf("\\u") >= 0) {
        StringBuffer buffer = new StringBuffer( label );
        int pos = 0;
        char[] hexCode = new char[4];
        for( ; ; ) { 
          if( buffer.charAt( pos++ ) == '\\' && buffer.charAt( pos ) == 'u' ) {
            buffer.getChars( pos + 1, pos + 5, hexCode, 0 );
            buffer.setCharAt( pos - 1, (char) Integer.parseInt( new String( hexCode ), 16 ) );
            buffer.delete( pos, pos + 5 );
          }
          if( pos >= buffer.length() ) {
            break;
          }
        }
        label = buffer.toString();
      }
    }
    return label;
  }

  boolean openUrl() {
    boolean mustExit = false;
    audio.stopAll();
    audio.release();
    try{
      // platformRequest reports whether the MIDlet must exit for the request to go ahead.
      mustExit = midlet.platformRequest(url);
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return mustExit;
  }

  
  int detectLanguages() {
   
    int localeFileCount = localeCodes.length;
    langEnabled = new boolean[localeFileCount];
    int count = 0;
    int firstLang = -1;

    
    String langList = midlet.getAppProperty("HO-LangList");
    if (langList != null) {
      for (int i = 0; i < localeFileCount; ++i) {
        // Codes are matched as substrings of the property, in any order or separator.
        if (langList.indexOf(localeCodes[i]) >= 0) {
          System.out.println(localeCodes[i]);
          langEnabled[i] = true;
          firstLang = i;
          ++count;
        }
      }
    }
    
    // Exactly one listed language is returned so a caller can skip choosing. With none listed or
    // no property, every language is enabled, and -1 means more than one is available.
    if (count == 1) {
    	  //только языковой выбор
        return firstLang;
    } else if (count == 0) {
    	
      for (int i = 0; i < localeFileCount; ++i) {
        langEnabled[i] = true;
      }
     
    }
    return -1;
  }

  public static int localeIndex(String locale) {
    int index = -1;
    ///получения одного из поддерживаемых языков в MIDletSuite
    try {
      // A null argument falls back to the device locale property.
      if (locale == null) {
        locale = System.getProperty("microedition.locale"); //найти локальный,например,"en-Us"
      }
    } catch (Exception e) {
        locale = null;
    }
    if (locale != null) {
    	
      for (int i = 0; i < localeCodes.length; ++i) {
    	
        if (localeCodes[i].toLowerCase().compareTo(locale.toLowerCase()) == 0) {
          index = i;
          break;
        }
      }
      
      // Without an exact match, the first language whose first two letters match is returned with
      // bit 0x8000 set to mark a partial match, e.g. "en-US" gives 0 | 0x8000. loadTextFile masks
      // that bit off.
      if (index == -1) {
    	  
		    for (int i = 0; i < localeCodes.length; ++i) {
		            	
		                if (localeCodes[i].toLowerCase().substring(0, 2).
		                    compareTo(locale.toLowerCase().substring(0, 2)) == 0) {
		                	index = i | 0x8000;
		                	break;	                   
		                }
		    }	
        return index;
      }
    }
    
    return index;
  }

  
  public static void loadTextFile(String filePrefix, String fallbackLocale, int index) {
	  
    try {
      // A negative index asks for locale detection, and index 0 is used when nothing matches.
      if (index < 0) {
        index = localeIndex(fallbackLocale);  
        if (index == -1) {
          index = 0; 
        }
      }
      languageIndex = (byte) (index & 0x7FFF);

    
      DataInputStream dataInput = new DataInputStream(Runtime.getRuntime().getClass()
          .getResourceAsStream(filePrefix + "." + localeCodes[languageIndex]));

      // The file starts with a big-endian int giving the body length, followed by that many bytes.
      int fileSize = dataInput.readInt();
      
      textData = new byte[fileSize];
     
      int bytesRead = 0;
      // read may return fewer bytes than asked, so reading repeats until the whole body is in
      // textData.
      while (true) {
        bytesRead += dataInput.read(textData, bytesRead, fileSize - bytesRead);
        if(bytesRead >= fileSize){
          break; 
        }
      }
      dataInput.close();
    } catch (IOException ex) {
    	System.out.println("ERROR: Couldn't load babble file." + ex);
    }
    // Built even after a failed load; the byte-array stream rewinds to the start on reset, which
    // getString depends on.
    textStream = new DataInputStream(new ByteArrayInputStream(textData)); 
  }

   
  public static String getString(int index) {
    try {
    	
      // Ids 0–5 are fixed strings and 6–13 follow languageIndex. Only ids from 14 up need the text
      // file.
      if (index <=5) {
        //общие строки
        return strings[index];
      } else if (index <= 13) {
        //локализованные строки
        return localizedStrings[index-6][languageIndex];
      }
      // The file body starts with a table of 4-byte entries. The entry for id n sits at (n - 14) *
      // 4 and holds a distance to skip from just past it. Example: id 16 skips 8 bytes, reads the
      // int at bytes 8–11, skips that many bytes plus 2 more, then reads a UTF string.
      index -= 14;
      textStream.reset();
      textStream.skip(index << 2);             
      textStream.skip(textStream.readInt());        
      textStream.skip(2);
      return textStream.readUTF();              
    } catch (IOException e) {
      // The printed index is the already reduced one, i.e. the id minus 14.
      System.out.println("Couldn't find word " + index + " " + e);
      return null;
    }
  }
}
