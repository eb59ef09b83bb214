/*
 * Plays the game through the menu of a freshly started MIDlet and checks movement, the clock,
 * collisions, lives, homes, stages and pausing, polling GameStorage and the MIDlet's screen code
 * until each state appears. Phone.newGame first parks cars and ants far off the road, so only the
 * pieces a test places can reach the dog. Pausing writes the game to the record store, and the
 * restart in the pause test reads it back.
 */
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

  /**
   * Reassigned after Phone.start so that later checks read the restarted MIDlet and its screens.
   */
  bdog midlet;

  @Before
  public void start() {
    midlet = Phone.startFresh();
  }

  @Test
  public void newGameMovesTheDogAndRunsTheClock() {
    GameStorage s = Phone.newGame();
    assertEquals(3, s.lives);
    // The bound of 599 allows the clock to have counted down once before the check.
    assertTrue(s.timeLeft >= 599);
    assertArrayEquals(new boolean[3], s.homesFilled);
    assertEquals(64, s.dogX);
    assertEquals(233, s.dogY);
    int time = s.timeLeft, wood = s.woodX[0][0], car = s.carX[0][0], ant = s.antX[0][0];
    // Key 4 moves the dog 4 pixels left and RIGHT moves it 4 back; 2 and UP move it one 23-pixel
    // row up and 8 one row down, so 233 becomes 210, 187 and then 164.
    Phone.key("4", () -> s.dogX == 60);
    Phone.key("RIGHT", () -> s.dogX == 64);
    Phone.key("2", () -> s.dogY == 210);
    Phone.key("8", () -> s.dogY == 233);
    Phone.key("UP", () -> s.dogY == 210);
    Phone.key("2", () -> s.dogY == 187);
    Phone.key("2", () -> s.dogY == 164);
    // Climbing three rows is expected to scroll the view past offset 128.
    Phone.await("the view to scroll", () -> s.viewOffset > 128);
    Phone.await("a second to pass", () -> s.timeLeft < time);
    // newGame parked the cars and ants off the road, yet they must still be moving.
    assertNotEquals(wood, s.woodX[0][0]);
    assertNotEquals(car, s.carX[0][0]);
    assertNotEquals(ant, s.antX[0][0]);
    assertEquals(1, s.playState);
  }

  /** Drives the dog up into a car in the lowest lane. */
  static void hitCar(GameStorage s) {
    // The car is set at x 60 in lane 3 and may move before the check, so any x from 41 to 60 is
    // accepted, still close enough to the dog at x 64 for the step up to hit it.
    Phone.place(() -> s.carX[3][0] = 60, () -> s.carX[3][0] > 40 && s.carX[3][0] <= 60);
    Phone.press("2");
    Phone.await("the blast", () -> s.playState == 3);
  }

  @Test
  public void aCarCostsALifeAndTheLastLifeEndsTheGame() throws Exception {
    GameStorage s = Phone.newGame();
    hitCar(s);
    // After the blast the dog returns to the start at 64 and 233, with one of its three lives
    // gone.
    Phone.await("the dog back at the bottom", () -> s.playState == 1);
    assertEquals(2, s.lives);
    assertEquals(233, s.dogY);
    assertEquals(64, s.dogX);

    // With no lives left, the next hit ends the game.
    s.lives = 0;
    hitCar(s);
    Phone.await("game over", () -> s.playState == 6);
    // After game over the menu offers New Game rather than Resume, and the stored game records
    // state 6, unpaused.
    Phone.await("the main menu", () -> midlet.currentScreen == 1);
    assertEquals("New Game", midlet.menuList.items[0]);
    GameStorage saved = new GameStorage();
    saved.load();
    assertEquals(6, saved.playState);
    assertFalse(saved.paused);
  }

  @Test
  public void homesFillAndClearTheStages() {
    GameStorage s = Phone.newGame();
    // The homes at x 64, 20 and 96 fill one at a time; the first gives state 7 and 1000 points.
    Phone.stepHome(s, 64);
    assertEquals(7, s.playState);
    assertEquals(1000, s.score);
    Phone.await("the dog back at the bottom", () -> s.playState == 1 && s.dogY == 233);
    Phone.stepHome(s, 20);
    Phone.await("the dog back at the bottom", () -> s.playState == 1 && s.dogY == 233);
    Phone.stepHome(s, 96);
    // The third home clears the stage: state 4, stage 2, and a score of 3000 plus 10 points for
    // each remaining time unit.
    assertEquals(4, s.playState);
    assertEquals(2, s.stage);
    assertEquals(3000 + 10 * s.timeLeft, s.score);
    Phone.await("the next stage", () -> s.playState == 1);
    int car = s.carX[1][0];
    // The lane-1 car moving at least 10 pixels left shows that the next stage is running; by then
    // the clock is back at 600 and the homes are empty.
    Phone.await("a few ticks of the next stage", () -> car - s.carX[1][0] >= 10);
    assertEquals(600, s.timeLeft);
    assertArrayEquals(new boolean[3], s.homesFilled);

    // Jumping to stage 3 with two homes filled makes the next home end the whole game with state
    // 5, and the high score is then set to the score.
    s.stage = 3;
    s.homesFilled[0] = s.homesFilled[1] = true;
    Phone.stepHome(s, 96);
    assertEquals(5, s.playState);
    Phone.await("the main menu", () -> midlet.currentScreen == 1);
    assertEquals("New Game", midlet.menuList.items[0]);
    Phone.open("Info", 12);
    Phone.open("High Score", 120);
    assertEquals(s.score, s.highScore);
    assertEquals(String.valueOf(s.highScore), midlet.highScoreScreen.lines[0].trim());
  }

  @Test
  public void pauseSavesTheGameAndResumeGoesOn() {
    GameStorage s = Phone.newGame();
    Phone.key("4", () -> s.dogX == 60);
    // SOFT2 during play opens the main menu, screen 1, whose first item becomes Resume.
    Phone.press("SOFT2", 1);
    assertEquals("Resume", midlet.menuList.items[0]);
    int time = s.timeLeft, car = s.carX[0][0];
    Phone.open("Resume", 10);
    assertSame(midlet.playScreen, Phone.current());
    assertEquals(60, s.dogX);
    Phone.await("the game to go on", () -> s.carX[0][0] != car);
    Phone.press("SOFT2", 1);

    GameStorage before = s;
    // Restarting the MIDlet builds a new GameStorage from the record store; every compared field
    // must match the paused game, and the time can only have gone down.
    midlet = Phone.start();
    GameStorage after = midlet.gameState;
    assertEquals("Resume", midlet.menuList.items[0]);
    assertEquals(before.dogX, after.dogX);
    assertEquals(before.dogY, after.dogY);
    assertEquals(before.lives, after.lives);
    assertEquals(before.timeLeft, after.timeLeft);
    assertTrue(after.timeLeft <= time);
    assertArrayEquals(before.carX, after.carX);
    Phone.open("Resume", 10);
    assertSame(midlet.playScreen, Phone.current());
    // dirty is expected to clear once play resumes, and the cars must move again.
    Phone.await("the game to go on", () -> !after.dirty && after.carX[0][0] != before.carX[0][0]);
  }

  @Test
  public void thePhonePausingTheMidletPausesTheGame() throws Exception {
    Phone.newGame();
    // pauseApp is called the way the phone's host calls it.
    MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
    host.pauseApp();
    Phone.await("the main menu", () -> midlet.currentScreen == 1 && Phone.current() == midlet.menuList);
    assertEquals("Resume", midlet.menuList.items[0]);
    // startApp after a pause keeps the menu up instead of jumping back into play.
    host.startApp();
    assertSame(midlet.menuList, Phone.current());
    Phone.open("Resume", 10);
  }
}
