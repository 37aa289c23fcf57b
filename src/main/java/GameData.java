interface GameData {

  String[] DEFAULT_SCORE_NAMES = { "ACE", "BOB", "CAT", "DAN", "EVE", "FOX", "GUS", "HAL" };

  int[] DEFAULT_SCORES = { 4000, 3500, 3000, 2500, 2000, 1500, 1000, 500 };

  // One script a level: a number below 10 loads that level, 98 enters the next one, 100 ends the game.
  byte[][] LEVEL_SCRIPTS = { { 0, 98 }, { 1, 98 }, { 2, 100 } };

  int[] LEVEL_TITLE_IDS = { 0, 1, 2 };

  String[] TITLES = { "DESERT ROAD", "BURNING BRIDGE", "HIDDEN CITY" };
}
