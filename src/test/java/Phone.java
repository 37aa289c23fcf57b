import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the game in MicroEmulator as the emulator does, with the given JAD settings, presses its
 * keys and reads its state. The game's classes come from the emulator's MIDlet class loader, so
 * they are reached by name.
 */
class Phone {

  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  // What the phone was asked to open (platformRequest): the headless emulator reports it as a message.
  static final List<String> requests = new Vector<String>();

  static {
    Message.addListener((level, title, text, error) -> requests.add(text));
  }

  MIDlet midlet;

  Object canvas;

  Phone(String settings) throws Exception {
    File jad = File.createTempFile("game", ".jad");
    jad.deleteOnExit();
    FileOutputStream out = new FileOutputStream(jad);
    out.write(settings.getBytes("UTF-8"));
    out.close();
    Headless.main(new String[] { "--resizableDevice", "208", "208", "--appclasspath", "target/classes",
        "GameMIDlet", "--propertiesjad", jad.getPath() });
    midlet = MIDletBridge.getCurrentMIDlet();
    canvas = get(midlet, "canvas");
    waitFor(() -> get("GameCanvas", "menuScreen") != null);
  }

  // A static field when the owner is a class name, else a field of the object.
  Object get(Object owner, String name) throws Exception {
    return field(owner, name).get(owner instanceof String ? null : owner);
  }

  void set(Object owner, String name, Object value) throws Exception {
    field(owner, name).set(owner instanceof String ? null : owner, value);
  }

  Class<?> type(Object owner) throws Exception {
    return owner instanceof String ? midlet.getClass().getClassLoader().loadClass((String) owner) : owner.getClass();
  }

  Field field(Object owner, String name) throws Exception {
    Class<?> type = type(owner);
    while (true) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (NoSuchFieldException ex) {
        type = type.getSuperclass();
      }
    }
  }

  Object call(Object owner, String name, Object... args) throws Exception {
    Class<?> type = type(owner);
    for (Method method : type.getDeclaredMethods()) {
      if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
        method.setAccessible(true);
        return method.invoke(owner instanceof String ? null : owner, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  Object menu() throws Exception {
    return get("GameCanvas", "menuScreen");
  }

  int screen() throws Exception {
    return (Integer) get(menu(), "screen");
  }

  String text(int id) throws Exception {
    return (String) call("GameCanvas", "getString", id);
  }

  // PLAY from the main menu; returns the level once it is loaded and its title gone.
  Object play() throws Exception {
    press(FIRE);
    return riding();
  }

  Object riding() throws Exception {
    waitFor(() -> get("GameCanvas", "screenState").equals(24) && get("GameCanvas", "playScreen") != null);
    Object level = get("GameCanvas", "playScreen");
    waitFor(() -> (Integer) get(level, "inputDelay") <= 0);
    return level;
  }

  // Puts demon 0 on the road ahead of the rider.
  void demonAhead(Object level, int ahead) throws Exception {
    ((int[]) get(level, "demonX"))[0] = (Integer) get(level, "riderX");
    ((int[]) get(level, "demonY"))[0] = (Integer) get(level, "distance") + ahead;
  }

  // Moves the rider to the end of the road, or into a demon, until the level is left.
  void rideToTheEnd(Object level, boolean crash) throws Exception {
    waitFor(() -> {
      if (crash) {
        demonAhead(level, 5);
      } else {
        set(level, "distance", get(level, "roadLength"));
      }
      return get("GameCanvas", "playScreen") != level;
    });
  }

  // Held for a few frames: a key pressed and released within one frame never shows.
  void press(int... keys) throws Exception {
    DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    for (int key : keys) {
      display.keyPressed(key);
      Thread.sleep(150);
      display.keyReleased(key);
      Thread.sleep(150);
    }
  }

  void waitFor(Callable<Boolean> condition) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(50)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
    }
  }

  // The emulator's launcher takes over once the MIDlet has ended.
  boolean ended() {
    return MIDletBridge.getCurrentMIDlet() != midlet;
  }

  // Ends the MIDlet the way the game's exit does; a key resumes a paused game's frame loop first.
  void close() throws Exception {
    if (!ended()) {
      set(canvas, "exitRequested", true);
      press(FIRE);
    }
    waitFor(() -> ended());
  }
}
