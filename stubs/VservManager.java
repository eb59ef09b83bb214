/*
 * Stand-in for the ad service's manager. It shows no ad: where the real one would show an ad
 * screen and hand over to the MIDlet when that screen closes, this hands over at once.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

  private final MIDlet midlet;

  public VservManager(MIDlet midlet, Hashtable config) {
    this.midlet = midlet;
  }

  /** Starts the game, as the start ad does when it closes. */
  public void showAtStart() {
    ((bdog) midlet).constructorMainApp();
    ((bdog) midlet).startMainApp();
  }

  /** Ends the MIDlet, as the exit ad does when it closes. */
  public void showAtEnd() {
    midlet.notifyDestroyed();
  }
}
