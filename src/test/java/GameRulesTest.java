/*
 * Checks game rules end to end by driving the running MIDlet through Phone: tests pin pieces with
 * Phone.place, press keys, then poll GameStorage fields that the game loop updates until the
 * expected play state or position appears. Every test begins on an empty record store, and the
 * last two tests call GameStorage's save and load directly rather than going through the game
 * loop.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class GameRulesTest {

  /**
   * Deleting the store before each test keeps a saved game or high score from one test out of the
   * next.
   */
  @Before
  public void start() {
    Phone.startFresh();
  }

  @Test
  public void aLogCarriesTheDogAndOpenWaterDrownsIt() {
    GameStorage s = Phone.newGame();
    Phone.place(() -> {
      // Log 0 of lane 0 sits near the left while the other logs are parked a thousand pixels off,
      // so only one log can be under the dog; the check allows the log to drift a few pixels
      // before it is read.
      s.woodX[0][0] = 30;
      s.woodX[0][1] = -1000;
      s.woodX[1][0] = s.woodX[1][1] = 1000;
    }, () -> s.woodX[0][0] < 40 && s.woodX[0][1] < -900 && s.woodX[1][0] > 900 && s.woodX[1][1] > 900);
    Phone.place(() -> {
      s.viewOffset = 256;
      // The dog stands six pixels in from the log's left end at dogY 26, and the check waits until
      // the game has registered it as standing on log 0.
      s.dogX = s.woodX[0][0] + 6;
      s.dogY = 26;
    }, () -> s.woodUnderDog == 0 && s.dogY == 26);
    int x = s.dogX;
    // The dog's x grows by at least six with no key pressed, so the log's motion is passed on to
    // the dog.
    Phone.await("the log to carry the dog", () -> s.dogX >= x + 6);
    assertEquals(1, s.playState);
    // Key 8 steps one 23-pixel row down, from 26 to 49, onto water with no log under the dog.
    Phone.press("8");
    Phone.await("the dog to drown", () -> s.playState == 2);
    assertEquals(49, s.dogY);
  }

  @Test
  public void treesBlockTheDog() {
    GameStorage s = Phone.newGame();
    Phone.place(() -> s.dogX = 32, () -> s.dogX == 32);
    // Each left step moves the dog 4 pixels, so 32 becomes 28; the LEFT press after it is expected
    // to be blocked there.
    Phone.key("4", () -> s.dogX == 28);
    Phone.press("LEFT");
    // Keys are handled in order: had LEFT moved the dog, 6 would now bring it to 28.
    Phone.key("6", () -> s.dogX == 32);
  }

  @Test
  public void theStepUnderTheTimeBarStopsAtItsEdgeAndACrossCostsALife() {
    GameStorage s = Phone.newGame();
    // Stepping into the home row at x 64 fills the middle home, and the step up from dogY 8 ends
    // at 4 rather than a full row higher.
    Phone.stepHome(s, 64);
    assertEquals(4, s.dogY);
    assertArrayEquals(new boolean[] {false, true, false}, s.homesFilled);
    Phone.await("the dog back at the bottom", () -> s.playState == 1);
    // At x 0 there is no home, so play state 31 follows and the score stays 1000; back at the
    // bottom, one life is gone while the middle home stays filled.
    Phone.stepHome(s, 0);
    assertEquals(31, s.playState);
    assertEquals(1000, s.score);
    Phone.await("the dog back at the bottom", () -> s.playState == 1);
    assertEquals(2, s.lives);
    assertArrayEquals(new boolean[] {false, true, false}, s.homesFilled);
  }

  @Test
  public void runningOutOfTimeEndsTheGame() {
    GameStorage s = Phone.newGame();
    // The check also accepts game over, because the clock may reach zero during the 40 ms pause
    // inside place.
    Phone.place(() -> s.timeLeft = 1, () -> s.timeLeft <= 1 || s.playState == 6);
    Phone.await("game over", () -> s.playState == 6);
  }

  @Test
  public void aSavedGameReadsBackFieldForField() {
    GameStorage saved = new GameStorage();
    saved.highScore = 4321;
    saved.paused = saved.effectsMuted = true;
    // Each field gets a distinct value so that a swapped or misread field fails; antX has two
    // rows, so i / 2 writes each cell twice and its rows end up holding 101+j and 103+j.
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 2; j++) {
        saved.carX[i][j] = 10 * i + j;
        saved.woodX[i][j] = -10 * i - j;
        saved.antX[i / 2][j] = 100 + i + j;
      }
    }
    saved.viewOffset = 1;
    saved.dogX = 2;
    saved.dogY = 3;
    saved.timeLeft = 4;
    saved.stateTicks = 5;
    saved.score = 6;
    saved.playState = 7;
    saved.stage = 8;
    saved.lives = 9;
    // A negative byte checks that the sign survives the round trip.
    saved.woodUnderDog = -1;
    saved.homesFilled[1] = true;
    saved.saveFull();

    GameStorage read = new GameStorage();
    read.load();
    assertEquals(4321, read.highScore);
    assertTrue(read.paused && read.effectsMuted && !read.soundMuted);
    assertArrayEquals(saved.carX, read.carX);
    assertArrayEquals(saved.woodX, read.woodX);
    assertArrayEquals(saved.antX, read.antX);
    assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6},
        new int[] {read.viewOffset, read.dogX, read.dogY, read.timeLeft, read.stateTicks, read.score});
    assertArrayEquals(new byte[] {7, 8, 9, -1}, new byte[] {read.playState, read.stage, read.lives, read.woodUnderDog});
    assertArrayEquals(new boolean[] {false, true, false}, read.homesFilled);
  }

  @Test
  public void aNewStoreGetsItsDefaults() throws Exception {
    // After the delete, load finds no store; it is expected to reset the preset high score and
    // flags to their defaults and write three records, with record 1 starting with 1, the byte the
    // Sound menu sets to 0.
    RecordStore.deleteRecordStore("Carrom");
    GameStorage fresh = new GameStorage();
    fresh.highScore = 5;
    fresh.paused = fresh.soundMuted = true;
    fresh.load();
    assertEquals(0, fresh.highScore);
    assertFalse(fresh.paused || fresh.soundMuted);
    RecordStore store = RecordStore.openRecordStore("Carrom", false);
    assertEquals(3, store.getNumRecords());
    assertEquals(1, store.getRecord(1)[0]);
    store.closeRecordStore();
  }
}
