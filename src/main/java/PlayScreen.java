/*
 * Plays one level of the ride. startLoading seeds the Random with the level number, so each level
 * places its demons the same way every time. It returns how many loadStep calls are needed, one
 * per demon. start sets the lives and the opening key delay. update advances the ride by frame
 * time, moves the shots and checks hits and crashes. It tells the canvas 1 when the road ends and
 * 2 when the last life is lost. All y values are road distances; paint places one on screen at
 * RIDER_Y - y + distance.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

class PlayScreen {

  // Set by GameCanvas.hideNotify; update takes it and keeps the keys off again.
  static int pauseFlag;

  // FIRE or 5 presses counted by GameCanvas.keyPressed; each throws one shot.
  static int firePresses;

  // Milliseconds the keys stay off while the level's title shows.
  int inputDelay;

  /**
   * The screen row of the rider; a road position equal to distance is drawn here.
   */
  static final int RIDER_Y = 170;

  GameCanvas canvas;

  Random random;

  int roadLength;

  // Road positions count up the road from the start; 0 marks a demon or a shot that is gone.
  int[] demonX;

  int[] demonY;

  /**
   * Demons placed so far; each loadStep writes the next one, so at most demonX.length calls fit.
   */
  int placed;

  /**
   * Six slots, so at most six shots are in flight at once.
   */
  int[] shotX = new int[6];

  int[] shotY = new int[6];

  int riderX = 104;

  int distance;

  int lives;

  PlayScreen(GameCanvas canvas) {
    this.canvas = canvas;
  }

  int startLoading(int level) {
    random = new Random(level);
    // Level 0 has 1800 units of road and 8 demons; level 2 has 3600 and 16.
    roadLength = 1800 + 900 * level;
    demonX = new int[8 + 4 * level];
    demonY = new int[demonX.length];
    return demonX.length;
  }

  // One demon a step, spread along the road.
  int loadStep() {
    demonX[placed] = 52 + random.nextInt(105);
    // Demons are spread evenly from 400 over roadLength - 500, plus up to 59. In level 0, demon 3
    // lands at 400 + 3 * 1300 / 8 = 887, plus that random amount. x is 52 to 156, the rider's
    // range.
    demonY[placed] = 400 + placed * (roadLength - 500) / demonX.length + random.nextInt(60);
    return ++placed;
  }

  void start() {
    lives = GameCanvas.lifeCount;
    firePresses = 0;
    inputDelay = 1500;
    canvas.updateLabels(0, 8);
  }

  void update(int frameDelta) {
    if (pauseFlag != 0) {
      pauseFlag = 0;
      // After a pause, the keys stay off for another 1500 ms.
      inputDelay = 1500;
    }
    if (inputDelay > 0) {
      inputDelay -= frameDelta;
      firePresses = 0;
      return;
    }
    int keys = canvas.keyState;
    if ((keys & MenuScreen.KEY_LEFT) != 0) {
      riderX = Math.max(52, riderX - frameDelta / 5);
    }
    if ((keys & MenuScreen.KEY_RIGHT) != 0) {
      riderX = Math.min(156, riderX + frameDelta / 5);
    }
    // 3/25 of a unit per millisecond, so a 50 ms frame rides 6 units.
    distance += frameDelta * 3 / 25;
    for (int i = 0; i < shotY.length; ++i) {
      // Each press fills the first free slot; presses with no free slot are dropped when the count
      // is reset below.
      if (firePresses > 0 && shotY[i] == 0) {
        --firePresses;
        shotX[i] = riderX;
        shotY[i] = distance + 10;
        GameCanvas.audio.playSound(12);
      } else if (shotY[i] != 0) {
        shotY[i] += frameDelta * 3 / 10;
        // A shot that is more than RIDER_Y ahead has passed the top of the screen and is removed.
        if (shotY[i] > distance + RIDER_Y) {
          shotY[i] = 0;
        }
      }
    }
    firePresses = 0;
    for (int d = 0; d < demonX.length; ++d) {
      // The inner loop stops once the demon is gone, so only one shot can hit it.
      for (int i = 0; i < shotY.length && demonY[d] != 0; ++i) {
        if (shotY[i] != 0 && Math.abs(shotY[i] - demonY[d]) < 10 && Math.abs(shotX[i] - demonX[d]) < 14) {
          demonY[d] = 0;
          shotY[i] = 0;
          GameCanvas.score += 100;
          GameCanvas.audio.playSound(3);
        }
      }
      // A demon within 12 units along the road and 18 across hits the rider.
      if (demonY[d] != 0 && Math.abs(demonY[d] - distance) < 12 && Math.abs(demonX[d] - riderX) < 18) {
        demonY[d] = 0;
        --lives;
        GameCanvas.audio.playSound(14);
        if (lives <= 0) {
          // Returning here keeps a lost last life from also being reported as the end of the road.
          canvas.setPendingAction(2);
          return;
        }
      }
    }
    if (distance >= roadLength) {
      canvas.setPendingAction(1);
    }
  }

  void paint(Graphics g) {
    g.setClip(0, 0, 208, 208);
    g.setColor(0x302010);
    g.fillRect(0, 0, 208, 208);
    g.setColor(0x606060);
    g.fillRect(40, 0, 128, 208);
    g.setColor(0xFFFFFF);
    // The centre dashes repeat every 40 pixels and shift with distance, so the road seems to move.
    for (int y = distance % 40 - 40; y < 208; y += 40) {
      g.fillRect(102, y, 4, 20);
    }
    // The end of the road.
    g.fillRect(40, RIDER_Y - roadLength + distance, 128, 4);
    g.setColor(0xC00000);
    for (int d = 0; d < demonX.length; ++d) {
      if (demonY[d] != 0) {
        g.fillArc(demonX[d] - 10, RIDER_Y - demonY[d] + distance - 10, 20, 20, 0, 360);
      }
    }
    g.setColor(0xFFFF00);
    for (int i = 0; i < shotY.length; ++i) {
      if (shotY[i] != 0) {
        g.fillRect(shotX[i] - 2, RIDER_Y - shotY[i] + distance - 4, 4, 8);
      }
    }
    g.setColor(0xFF8000);
    g.fillRect(riderX - 6, RIDER_Y - 12, 12, 24);
    g.fillArc(riderX - 6, RIDER_Y - 22, 12, 12, 0, 360);
    FontRenderer font = GameCanvas.fonts[0];
    font.setColor(0xFFFFFF);
    font.drawString(g, GameCanvas.getString(29) + " " + GameCanvas.score, 2, 2, 20);
    font.drawString(g, GameCanvas.getString(30) + " " + lives, 206, 2, 24);
    if (inputDelay > 0) {
      GameCanvas.fonts[2].setColor(0xFFFFFF);
      GameCanvas.fonts[2].drawString(g, GameCanvas.titleText, 104, 80, 17);
    }
  }

  void dispose() {
    GameCanvas.audio.stopAll();
  }
}
