/*
 * Walks the menus of a freshly started MIDlet by pressing phone buttons and waiting on the screen
 * code: main menu 1, Info 12, Help 121, Sound 13, About Us 14, and the text screens under them. It
 * checks selection wrap, soft-key navigation, and the wrapped text screens against the MIDlet's
 * text table. It also checks that switching sound off is stored in record 1 of the Carrom store
 * and survives a restart.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class MenuTest {

  bdog midlet;

  @Before
  public void start() {
    midlet = Phone.startFresh();
  }

  @Test
  public void selectionWrapsAndSoftKeysOpenAndGoBack() {
    Phone.press("UP");
    // UP on the first of four items wraps the selection to index 3.
    Phone.await("wrap to the last item", () -> midlet.menuList.getSelectedIndex() == 3);
    Phone.press("DOWN");
    Phone.await("wrap to the first item", () -> midlet.menuList.getSelectedIndex() == 0);
    Phone.open("Info", 12);
    assertArrayEquals(new String[] {"High Score", "Help", "Disclaimer"}, Phone.items());
    Phone.press("DOWN");
    Phone.await("Help selected", () -> midlet.menuList.getSelectedIndex() == 1);
    // SOFT1 opens the selected item the way SELECT does, and each SOFT2 press goes back one level,
    // from 121 to 12 and then to 1.
    Phone.press("SOFT1", 121);
    assertEquals("Help", midlet.menuList.title);
    assertArrayEquals(new String[] {"Theme", "To Play", "Keys", "Scoring"}, Phone.items());
    Phone.press("SOFT2", 12);
    Phone.press("SOFT2", 1);
    assertArrayEquals(new String[] {"New Game", "Info", "Sound", "About Us"}, Phone.items());
  }

  @Test
  public void highScoreShowsTheKeptScore() {
    Phone.open("Info", 12);
    Phone.open("High Score", 120);
    assertSame(midlet.highScoreScreen, Phone.current());
    assertEquals("High Score", midlet.highScoreScreen.title);
    // A fresh store holds a high score of 0; lines carry a trailing space, hence the trim.
    assertEquals("0", midlet.highScoreScreen.lines[0].trim());
    Phone.press("SOFT1", 12);
    assertSame(midlet.menuList, Phone.current());
  }

  /** Opens a text screen and checks its title, its text from cdog.txt and the 128-pixel wrap. */
  void read(String item, int screen, String title, String key, int back, boolean scroll) {
    Phone.open(item, screen);
    // Every text is shown in the same TextScreen instance that the high score uses.
    TextScreen text = midlet.highScoreScreen;
    assertSame(text, Phone.current());
    assertEquals(title, text.title);
    String shown = "";
    for (int i = 0; i < text.lineCount; i++) {
      // Each wrapped line must fit the width Phone.fits computes, and joined together the lines
      // must give the table's text plus the single trailing space the wrap adds after the last
      // word.
      assertTrue(text.lines[i], Phone.fits(text, text.lines[i]));
      shown += text.lines[i];
    }
    assertNotNull(midlet.textTable.get(key));
    assertEquals(midlet.textTable.get(key) + " ", shown);
    if (scroll) {
      scrollsAndStops(text);
    }
    Phone.press("SOFT1", back);
  }

  /** Keys are handled in order, so the answer to the second press shows what the first did. */
  void scrollsAndStops(TextScreen text) {
    // Each DOWN moves at most one line, so lineCount presses are enough to reach the end.
    int lines = text.lineCount;
    for (int i = 0; i < lines; i++) {
      Phone.press("DOWN");
    }
    // At the end, the last visible line equals lineCount and the top line has moved, so the text
    // is longer than one screen.
    Phone.await("the last line", () -> text.lastVisibleLine == lines && text.topLine > 0);
    int end = text.topLine;
    // An overshoot by this DOWN would leave the following UP at end rather than end - 1.
    Phone.press("DOWN");
    Phone.press("UP");
    Phone.await("one line up from the end", () -> text.topLine == end - 1);
    for (int i = 0; i < lines; i++) {
      Phone.press("UP");
    }
    Phone.await("the first line", () -> text.topLine == 0);
    Phone.press("UP");
    Phone.press("DOWN");
    Phone.await("one line down from the top", () -> text.topLine == 1);
  }

  @Test
  public void textScreensShowTheirTextsAndReturn() {
    // About Us (14) returns to the main menu, Disclaimer (122) to Info, and the Help texts (1210
    // to 1213) to Help; only To Play is long enough to scroll.
    read("About Us", 14, "About Us", "About Us", 1, false);
    Phone.open("Info", 12);
    read("Disclaimer", 122, "Disclaimer", "Disclaimer", 12, false);
    Phone.open("Help", 121);
    read("Theme", 1210, "Theme", "Theme", 121, false);
    read("To Play", 1211, "To play", "To play", 121, true);
    read("Keys", 1212, "Keys", "Keys", 121, false);
    read("Scoring", 1213, "Scoring", "Scoring", 121, false);
  }

  @Test
  public void soundOffIsKeptAndSilencesTheGame() throws Exception {
    // Sound starts on, so a player was created for the first tune.
    assertNotNull("a tune was asked for while on", midlet.players[0]);
    Phone.open("Sound", 13);
    // The Sound screen selects the current setting, with On at index 0 and Off at index 1.
    assertEquals(0, midlet.menuList.getSelectedIndex());
    Phone.open("Off", 1);
    assertArrayEquals(new String[] {"New Game", "Info", "Sound", "About Us"}, Phone.items());
    RecordStore store = RecordStore.openRecordStore("Carrom", false);
    // Choosing Off writes 0 into the first byte of record 1.
    assertEquals(0, store.getRecord(1)[0]);
    store.closeRecordStore();
    Phone.open("Sound", 13);
    assertEquals(1, midlet.menuList.getSelectedIndex());

    // After a restart the setting is read back, and no player is created at all.
    midlet = Phone.start();
    Phone.open("Sound", 13);
    assertEquals(1, midlet.menuList.getSelectedIndex());
    for (int i = 0; i < midlet.players.length; i++) {
      assertNull(midlet.players[i]);
    }
  }

  @Test
  public void exitEndsTheMidlet() {
    // SOFT2 on the main menu exits, handing control back to the emulator's launcher.
    Phone.press("SOFT2");
    Phone.await("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
  }
}
