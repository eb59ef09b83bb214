import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameTest {

  bdog midlet;

  @Before
  public void start() {
    midlet = Phone.startFresh();
  }

  @Test
  public void newGameMovesTheDogAndRunsTheClock() {
    GameStorage s = Phone.newGame();
    assertEquals(3, s.settingC);
    assertTrue(s.mode >= 599);
    assertArrayEquals(new boolean[3], s.flags);
    assertEquals(64, s.pocketedCount);
    assertEquals(233, s.foulCount);
    int time = s.mode, wood = s.pieceY[0][0], car = s.pieceX[0][0], ant = s.pieceInfo[0][0];
    Phone.key("4", () -> s.pocketedCount == 60);
    Phone.key("RIGHT", () -> s.pocketedCount == 64);
    Phone.key("2", () -> s.foulCount == 210);
    Phone.key("8", () -> s.foulCount == 233);
    Phone.key("UP", () -> s.foulCount == 210);
    Phone.key("2", () -> s.foulCount == 187);
    Phone.key("2", () -> s.foulCount == 164);
    Phone.await("the view to scroll", () -> s.turn > 128);
    Phone.await("a second to pass", () -> s.mode < time);
    assertNotEquals(wood, s.pieceY[0][0]);
    assertNotEquals(car, s.pieceX[0][0]);
    assertNotEquals(ant, s.pieceInfo[0][0]);
    assertEquals(1, s.settingA);
  }

  /** Drives the dog up into a car in the lowest lane. */
  static void hitCar(GameStorage s) {
    Phone.place(() -> s.pieceX[3][0] = 60, () -> s.pieceX[3][0] > 40 && s.pieceX[3][0] <= 60);
    Phone.press("2");
    Phone.await("the blast", () -> s.settingA == 3);
  }

  @Test
  public void aCarCostsALifeAndTheLastLifeEndsTheGame() throws Exception {
    GameStorage s = Phone.newGame();
    hitCar(s);
    Phone.await("the dog back at the bottom", () -> s.settingA == 1);
    assertEquals(2, s.settingC);
    assertEquals(233, s.foulCount);
    assertEquals(64, s.pocketedCount);

    s.settingC = 0;
    hitCar(s);
    Phone.await("game over", () -> s.settingA == 6);
    Phone.await("the main menu", () -> midlet.currentScreen == 1);
    assertEquals("New Game", midlet.menuList.items[0]);
    GameStorage saved = new GameStorage();
    saved.load();
    assertEquals(6, saved.settingA);
    assertFalse(saved.paused);
  }

  @Test
  public void homesFillAndClearTheStages() {
    GameStorage s = Phone.newGame();
    Phone.stepHome(s, 64);
    assertEquals(7, s.settingA);
    assertEquals(1000, s.timer);
    Phone.await("the dog back at the bottom", () -> s.settingA == 1 && s.foulCount == 233);
    Phone.stepHome(s, 20);
    Phone.await("the dog back at the bottom", () -> s.settingA == 1 && s.foulCount == 233);
    Phone.stepHome(s, 96);
    assertEquals(4, s.settingA);
    assertEquals(2, s.settingB);
    assertEquals(3000 + 10 * s.mode, s.timer);
    Phone.await("the next stage", () -> s.settingA == 1);
    int car = s.pieceX[1][0];
    Phone.await("a few ticks of the next stage", () -> car - s.pieceX[1][0] >= 10);
    assertEquals(600, s.mode);
    assertArrayEquals(new boolean[3], s.flags);

    s.settingB = 3;
    s.flags[0] = s.flags[1] = true;
    Phone.stepHome(s, 96);
    assertEquals(5, s.settingA);
    Phone.await("the main menu", () -> midlet.currentScreen == 1);
    assertEquals("New Game", midlet.menuList.items[0]);
    Phone.open("Info", 12);
    Phone.open("High Score", 120);
    assertEquals(s.timer, s.score);
    assertEquals(String.valueOf(s.score), midlet.highScoreScreen.lines[0].trim());
  }

  @Test
  public void pauseSavesTheGameAndResumeGoesOn() {
    GameStorage s = Phone.newGame();
    Phone.key("4", () -> s.pocketedCount == 60);
    Phone.press("SOFT2", 1);
    assertEquals("Resume", midlet.menuList.items[0]);
    int time = s.mode, car = s.pieceX[0][0];
    Phone.open("Resume", 10);
    assertSame(midlet.playScreen, Phone.current());
    assertEquals(60, s.pocketedCount);
    Phone.await("the game to go on", () -> s.pieceX[0][0] != car);
    Phone.press("SOFT2", 1);

    GameStorage before = s;
    midlet = Phone.start();
    GameStorage after = midlet.gameState;
    assertEquals("Resume", midlet.menuList.items[0]);
    assertEquals(before.pocketedCount, after.pocketedCount);
    assertEquals(before.foulCount, after.foulCount);
    assertEquals(before.settingC, after.settingC);
    assertEquals(before.mode, after.mode);
    assertTrue(after.mode <= time);
    assertArrayEquals(before.pieceX, after.pieceX);
    Phone.open("Resume", 10);
    assertSame(midlet.playScreen, Phone.current());
    Phone.await("the game to go on", () -> !after.dirty && after.pieceX[0][0] != before.pieceX[0][0]);
  }

  @Test
  public void thePhonePausingTheMidletPausesTheGame() throws Exception {
    Phone.newGame();
    MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
    host.pauseApp();
    Phone.await("the main menu", () -> midlet.currentScreen == 1 && Phone.current() == midlet.menuList);
    assertEquals("Resume", midlet.menuList.items[0]);
    host.startApp();
    assertSame(midlet.menuList, Phone.current());
    Phone.open("Resume", 10);
  }
}
