/*
 * Checks the screen classes and the text table outside the menus: ScrollingListCanvas selection
 * and scroll window, TextScreen wrapping and painting, and ResourceTable lookups. The MIDlet is
 * started once for the whole class and serves as the list's callback.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenRulesTest {

  static bdog midlet;

  @BeforeClass
  public static void start() {
    midlet = Phone.startFresh();
  }

  @Test
  public void listWrapsBothWaysAndRefillsAfterClearing() {
    ScrollingListCanvas list = new ScrollingListCanvas("List", null, null, null);
    list.callback = midlet;
    // Two more items than fit keep the window scrolling; with 5 visible rows, for example, 7 items
    // put the window at rows 2 to 6 after the selection wraps to the last item.
    int count = list.visibleRows + 2;
    for (int i = 0; i < count; i++) {
      list.append("Item " + i);
    }
    // Key code -1 moves the selection up, wrapping from 0 to the last item, and -2 moves it down,
    // wrapping back to 0.
    list.keyPressed(-1);
    assertEquals(count - 1, list.getSelectedIndex());
    assertEquals(count - 1, list.lastVisible);
    assertEquals(count - list.visibleRows, list.firstVisible);
    list.keyPressed(-2);
    assertEquals(0, list.getSelectedIndex());
    assertEquals(0, list.firstVisible);

    // Clearing the list while the last item is selected must reset the selection and window, so
    // new items start again at 0.
    list.keyPressed(-1);
    for (int i = list.size(); i > 0; i--) {
      list.removeItem(0);
    }
    assertEquals(0, list.size());
    list.append("A");
    list.append("B");
    assertEquals(0, list.getSelectedIndex());
    assertEquals(0, list.firstVisible);
    assertEquals(1, list.lastVisible);
  }

  @Test
  public void textSplitsLongWordsAndBreaksAtNewlines() {
    TextScreen screen = new TextScreen("Text", null, null);
    String word = "";
    // The word is at least 300 pixels wide, far past the 128-pixel wrap, so it has to be split
    // within itself.
    while (screen.font.stringWidth(word) < 300) {
      word += "w";
    }
    screen.setText(word + "\nend");
    String shown = "";
    for (int i = 0; i < screen.lineCount - 1; i++) {
      assertTrue(screen.lines[i], Phone.fits(screen, screen.lines[i]));
      shown += screen.lines[i];
    }
    assertTrue(screen.lineCount > 3);
    // The newline stays at the end of the line it ends, and "end" starts a new line that gets the
    // trailing space.
    assertEquals(word + "\n", shown);
    assertEquals("end ", screen.lines[screen.lineCount - 1]);
  }

  @Test
  public void aSingleLineIsDrawnInBlackOnTheWhiteBackground() {
    TextScreen screen = new TextScreen("Text", null, null);
    screen.setText("0");
    screen.paint(Image.createImage(128, 128).getGraphics());
    int[] pixels = new int[128 * 128];
    // paint draws into the screen's own buffer, where pixels with a blue byte under 0x80 count as
    // dark against the white background.
    screen.buffer.getRGB(pixels, 0, 128, 0, 0, 128, 128);
    int dark = 0;
    for (int i = 0; i < pixels.length; i++) {
      dark += (pixels[i] & 0xFF) < 0x80 ? 1 : 0;
    }
    assertNotEquals(0, dark);
  }

  @Test
  public void tableKeysAreTrimmedAndFoundInAnyCase() {
    ResourceTable table = new ResourceTable("/table.txt");
    // Keys are trimmed and matched without regard to case, values keep non-ASCII Latin-1 letters,
    // and unknown or null keys give null.
    assertEquals("a value", table.get("mixed key"));
    assertEquals("a value", table.get("MIXED KEY"));
    assertEquals("caf\u00e9 \u00ff", table.get("latin"));
    assertEquals("x", table.get("Other"));
    assertNull(table.get("not an entry"));
    assertNull(table.get(null));
  }
}
