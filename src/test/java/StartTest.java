/*
 * Starting on an empty store must get past the splash and land on the main menu with its four
 * items.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

  @Test
  public void splashGivesWayToTheMainMenu() {
    bdog midlet = Phone.startFresh();
    assertSame(midlet.menuList, Phone.current());
    assertArrayEquals(new String[] {"New Game", "Info", "Sound", "About Us"}, Phone.items());
  }
}
