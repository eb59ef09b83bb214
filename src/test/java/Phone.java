import java.util.Arrays;
import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Runs bdog in MicroEmulator's headless host and presses the phone's buttons as its window does. */
final class Phone {

  interface Check {
    boolean holds();
  }

  static bdog midlet;

  /** Starts bdog on an empty record store and waits for the main menu after the splash. */
  static bdog startFresh() {
    try {
      RecordStore.deleteRecordStore("Carrom");
    } catch (Exception none) {
    }
    return start();
  }

  /** Starts bdog as the phone does, in a new VM: the first time as Headless.main does. */
  static bdog start() {
    if (MIDletBridge.getMicroEmulator() == null) {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "bdog"});
    } else {
      bdog.isStartInstanceRunning = false;
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
    await("the main menu", () -> MIDletBridge.getCurrentMIDlet() instanceof bdog
        && (midlet = (bdog) MIDletBridge.getCurrentMIDlet()).menuList != null
        && current() == midlet.menuList && midlet.currentScreen == 1);
    return midlet;
  }

  static Displayable current() {
    return midlet.display.getCurrent();
  }

  static void press(String name) {
    J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
      J2SEButton button = (J2SEButton) e.nextElement();
      if (button.getName().equals(name)) {
        input.buttonPressed(button, '\0');
        input.buttonReleased(button, '\0');
        return;
      }
    }
    throw new AssertionError("no button " + name);
  }

  /** Presses a button and waits until the phone shows the given screen code. */
  static void press(String name, int screen) {
    press(name);
    await("screen " + screen, () -> midlet.currentScreen == screen);
  }

  /** Moves the menu selection down to the item and opens it with SELECT. */
  static void open(String item, int screen) {
    for (int i = 0; !item.equals(midlet.menuList.items[midlet.menuList.getSelectedIndex()]); i++) {
      if (i > 20) {
        throw new AssertionError("no menu item " + item);
      }
      int before = midlet.menuList.getSelectedIndex();
      press("DOWN");
      await("the selection to move", () -> midlet.menuList.getSelectedIndex() != before);
    }
    press("SELECT", screen);
  }

  /** The items the menu shows now. */
  static String[] items() {
    return Arrays.copyOf(midlet.menuList.items, midlet.menuList.size());
  }

  /** True where a text line fits the width TextScreen wraps to. */
  static boolean fits(TextScreen screen, String line) {
    return screen.font.stringWidth(line) <= 128 - screen.font.stringWidth("M") - 10;
  }

  /** Presses a game key and waits for the dog to move. */
  static void key(String name, Check moved) {
    press(name);
    await("the dog to move on " + name, moved);
  }

  /** Puts the dog just below the homes and steps up into the row. */
  static void stepHome(GameStorage s, int x) {
    place(() -> {
      s.viewOffset = 256;
      s.dogX = x;
      s.dogY = 8;
    }, () -> s.dogY == 8 && s.viewOffset == 256 && s.dogX == x);
    press("2");
    await("the dog in the home row", () -> s.playState != 1);
  }

  /** Starts a new game from the main menu and moves the cars and ants far off the road. */
  static GameStorage newGame() {
    open("New Game", 11);
    GameStorage state = midlet.gameState;
    await("the game", () -> current() == midlet.playScreen && !state.dirty);
    place(() -> {
      for (int i = 0; i < 4; i++) {
        state.carX[i][0] = state.carX[i][1] = i % 2 == 0 ? -1000 : 1000;
      }
      for (int i = 0; i < 2; i++) {
        state.antX[i][0] = state.antX[i][1] = i == 0 ? -1000 : 1000;
      }
    }, () -> state.carX[0][0] < -900 && state.carX[1][1] > 900 && state.carX[2][1] < -900
        && state.carX[3][0] > 900 && state.antX[0][1] < -900 && state.antX[1][0] > 900);
    return state;
  }

  /** Sets fields the game loop also moves, again until a loop tick has not undone them. */
  static void place(Runnable set, Check placed) {
    await("the pieces placed", () -> {
      set.run();
      sleep(40);
      return placed.holds();
    });
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  static void await(String what, Check check) {
    long end = System.currentTimeMillis() + 20000;
    while (!check.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      sleep(20);
    }
  }
}
