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
