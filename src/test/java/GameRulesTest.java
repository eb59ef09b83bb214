import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class GameRulesTest {

  @Before
  public void start() {
    Phone.startFresh();
  }

  @Test
  public void aLogCarriesTheDogAndOpenWaterDrownsIt() {
    GameStorage s = Phone.newGame();
    Phone.place(() -> {
      s.pieceY[0][0] = 30;
      s.pieceY[0][1] = -1000;
      s.pieceY[1][0] = s.pieceY[1][1] = 1000;
    }, () -> s.pieceY[0][0] < 40 && s.pieceY[0][1] < -900 && s.pieceY[1][0] > 900 && s.pieceY[1][1] > 900);
    Phone.place(() -> {
      s.turn = 256;
      s.pocketedCount = s.pieceY[0][0] + 6;
      s.foulCount = 26;
    }, () -> s.settingD == 0 && s.foulCount == 26);
    int x = s.pocketedCount;
    Phone.await("the log to carry the dog", () -> s.pocketedCount >= x + 6);
    assertEquals(1, s.settingA);
    Phone.press("8");
    Phone.await("the dog to drown", () -> s.settingA == 2);
    assertEquals(49, s.foulCount);
  }

  @Test
  public void treesBlockTheDog() {
    GameStorage s = Phone.newGame();
    Phone.place(() -> s.pocketedCount = 32, () -> s.pocketedCount == 32);
    Phone.key("4", () -> s.pocketedCount == 28);
    Phone.press("LEFT");
    // Keys are handled in order: had LEFT moved the dog, 6 would now bring it to 28.
    Phone.key("6", () -> s.pocketedCount == 32);
  }

  @Test
  public void theStepUnderTheTimeBarStopsAtItsEdgeAndACrossCostsALife() {
    GameStorage s = Phone.newGame();
    Phone.stepHome(s, 64);
    assertEquals(4, s.foulCount);
    assertArrayEquals(new boolean[] {false, true, false}, s.flags);
    Phone.await("the dog back at the bottom", () -> s.settingA == 1);
    Phone.stepHome(s, 0);
    assertEquals(31, s.settingA);
    assertEquals(1000, s.timer);
    Phone.await("the dog back at the bottom", () -> s.settingA == 1);
    assertEquals(2, s.settingC);
    assertArrayEquals(new boolean[] {false, true, false}, s.flags);
  }

  @Test
  public void runningOutOfTimeEndsTheGame() {
    GameStorage s = Phone.newGame();
    Phone.place(() -> s.mode = 1, () -> s.mode <= 1 || s.settingA == 6);
    Phone.await("game over", () -> s.settingA == 6);
  }

  @Test
  public void aSavedGameReadsBackFieldForField() {
    GameStorage saved = new GameStorage();
    saved.score = 4321;
    saved.paused = saved.effectsMuted = true;
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 2; j++) {
        saved.pieceX[i][j] = 10 * i + j;
        saved.pieceY[i][j] = -10 * i - j;
        saved.pieceInfo[i / 2][j] = 100 + i + j;
      }
    }
    saved.turn = 1;
    saved.pocketedCount = 2;
    saved.foulCount = 3;
    saved.mode = 4;
    saved.level = 5;
    saved.timer = 6;
    saved.settingA = 7;
    saved.settingB = 8;
    saved.settingC = 9;
    saved.settingD = -1;
    saved.flags[1] = true;
    saved.saveFull();

    GameStorage read = new GameStorage();
    read.load();
    assertEquals(4321, read.score);
    assertTrue(read.paused && read.effectsMuted && !read.soundMuted);
    assertArrayEquals(saved.pieceX, read.pieceX);
    assertArrayEquals(saved.pieceY, read.pieceY);
    assertArrayEquals(saved.pieceInfo, read.pieceInfo);
    assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6},
        new int[] {read.turn, read.pocketedCount, read.foulCount, read.mode, read.level, read.timer});
    assertArrayEquals(new byte[] {7, 8, 9, -1}, new byte[] {read.settingA, read.settingB, read.settingC, read.settingD});
    assertArrayEquals(new boolean[] {false, true, false}, read.flags);
  }

  @Test
  public void aNewStoreGetsItsDefaults() throws Exception {
    RecordStore.deleteRecordStore("Carrom");
    GameStorage fresh = new GameStorage();
    fresh.score = 5;
    fresh.paused = fresh.soundMuted = true;
    fresh.load();
    assertEquals(0, fresh.score);
    assertFalse(fresh.paused || fresh.soundMuted);
    RecordStore store = RecordStore.openRecordStore("Carrom", false);
    assertEquals(3, store.getNumRecords());
    assertEquals(1, store.getRecord(1)[0]);
    store.closeRecordStore();
  }
}
