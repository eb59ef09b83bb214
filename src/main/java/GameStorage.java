/*
 * Stores two mute settings and an in-progress game in a record store as three records. Records 1
 * and 2 each hold one flag byte, and record 3 holds the board state packed by serialize. save
 * writes only the two flag records, and saveFull also writes record 3. Both go through saveData,
 * which sets firstRun so saveRecord knows whether to append or overwrite. load reads all three
 * back, or resets and calls saveFull when the store holds fewer than three. Every storage
 * exception is caught and dropped, so callers see no failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameStorage {
    public int highScore;
    public boolean soundMuted;
    public boolean effectsMuted;
    public boolean dirty = true;
    public boolean paused;

    /**
     * These array sizes fix how many ints serialize writes and deserialize reads, so resizing any
     * of them changes the layout of record 3.
     */
    int[][] carX = new int[4][2];
    int[][] woodX = new int[4][2];
    int[][] antX = new int[2][2];
    int viewOffset;
    int dogX;
    int dogY;
    int stateTicks;
    int score;
    int timeLeft;
    byte playState;
    byte stage;
    byte lives;
    byte woodUnderDog;
    boolean[] homesFilled = new boolean[]{false, false, false};
    /**
     * saveData sets this when the store has fewer than three records, and saveRecord may append
     * only while it is true.
     */
    boolean firstRun;

    /**
     * Writes a fixed order: the high score int, the pause boolean, 16 car and wood ints
     * interleaved per position, 4 ant ints, six ints, four bytes and three home flags, 116 bytes
     * in all (4+1+64+16+24+4+3). If a write throws before toByteArray, the method returns null.
     */
    private byte[] serialize() {
        DataOutputStream fullRecordStream = null;
        byte[] fullRecordData = null;
        ByteArrayOutputStream fullRecordBytes = null;
        try {
            fullRecordBytes = new ByteArrayOutputStream();
            fullRecordStream = new DataOutputStream(fullRecordBytes);
            fullRecordStream.writeInt(this.highScore);
            fullRecordStream.writeBoolean(this.paused);
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 2; j++) {
                    fullRecordStream.writeInt(this.carX[i][j]);
                    fullRecordStream.writeInt(this.woodX[i][j]);
                }
            }

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    fullRecordStream.writeInt(this.antX[i][j]);
                }
            }

            fullRecordStream.writeInt(this.viewOffset);
            fullRecordStream.writeInt(this.dogX);
            fullRecordStream.writeInt(this.dogY);
            fullRecordStream.writeInt(this.timeLeft);
            fullRecordStream.writeInt(this.stateTicks);
            fullRecordStream.writeInt(this.score);
            fullRecordStream.writeByte(this.playState);
            fullRecordStream.writeByte(this.stage);
            fullRecordStream.writeByte(this.lives);
            fullRecordStream.writeByte(this.woodUnderDog);
            for (int i = 0; i < 3; i++) {
                fullRecordStream.writeBoolean(this.homesFilled[i]);
            }

            fullRecordData = fullRecordBytes.toByteArray();
        } catch (Exception e) {
        } finally {
            try {
                fullRecordStream.close();
            } catch (Exception e) {
            }

            try {
                fullRecordBytes.close();
            } catch (Exception e) {
            }
        }
        return fullRecordData;
    }

    /**
     * Reads the same fields in the same order as serialize. If the record is shorter than that
     * layout, reading stops at the first exception, which is dropped, so the fields read so far
     * hold new values and the rest keep their old ones.
     */
    private void deserialize(byte[] data) {
        DataInputStream recordStream = null;
        try {
            recordStream = new DataInputStream(new ByteArrayInputStream(data));
            this.highScore = recordStream.readInt();
            this.paused = recordStream.readBoolean();
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 2; j++) {
                    this.carX[i][j] = recordStream.readInt();
                    this.woodX[i][j] = recordStream.readInt();
                }
            }

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    this.antX[i][j] = recordStream.readInt();
                }
            }

            this.viewOffset = recordStream.readInt();
            this.dogX = recordStream.readInt();
            this.dogY = recordStream.readInt();
            this.timeLeft = recordStream.readInt();
            this.stateTicks = recordStream.readInt();
            this.score = recordStream.readInt();
            this.playState = recordStream.readByte();
            this.stage = recordStream.readByte();
            this.lives = recordStream.readByte();
            this.woodUnderDog = recordStream.readByte();
            for (int i = 0; i < 3; i++) {
                this.homesFilled[i] = recordStream.readBoolean();
            }
        } catch (Exception e) {
        } finally {
            try {
                recordStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * On a store with fewer than three records, a record the store does not hold yet is appended.
     * The store numbers new records in the order they are added, starting at 1.
     */
    private void saveRecord(RecordStore store, byte[] data, int index) {
        try {
            // On an empty store, index 1 finds 0 < 1 and appends record 1, then index 2 finds 1 <
            // 2 and appends record 2. The appended IDs match the indices only when indices are
            // saved in ascending order.
            if (this.firstRun && store.getNumRecords() < index) {
                store.addRecord(data, 0, data.length);
                return;
            }
            // Once the store holds at least index records, or firstRun is false, the record with
            // that ID is overwritten.
            store.setRecord(index, data, 0, data.length);
            return;
        } catch (RecordStoreNotFoundException ignored) {
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void save() {
        saveData(false);
    }

    public final void saveFull() {
        saveData(true);
    }

    private void saveData(boolean isFullSave) {
        byte[] flagBuffer = new byte[1];
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Carrom", true);
            int recordCount = recordStore.getNumRecords();
            // A plain save on an empty store creates only records 1 and 2, so the next call still
            // sees firstRun true until a full save adds record 3.
            this.firstRun = recordCount < 3;
            // Records 1 and 2 hold 1 when the option is on, 0 when muted
            flagBuffer[0] = (byte) (this.soundMuted ? 0 : 1);
            saveRecord(recordStore, flagBuffer, 1);
            flagBuffer[0] = (byte) (this.effectsMuted ? 0 : 1);
            saveRecord(recordStore, flagBuffer, 2);
            if (isFullSave) {
                // Written after the two flag records so that on a new store it is appended third
                // and gets ID 3.
                saveRecord(recordStore, serialize(), 3);
            }
            recordStore.closeRecordStore();
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void load() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Carrom", true);
            int recordCount = recordStore.getNumRecords();
            // Fewer than three records means no full save has finished. reset followed by saveFull
            // writes all three records, so the next load takes the branch below.
            if (recordCount < 3) {
                recordStore.closeRecordStore();
                reset();
                saveFull();
                return;
            }
            byte[] soundRecord = recordStore.getRecord(1);
            // Any byte other than 1 counts as muted, which matches the 0 that saveData writes for
            // a muted option.
            this.soundMuted = soundRecord[0] != 1;
            byte[] bgmRecord = recordStore.getRecord(2);
            this.effectsMuted = bgmRecord[0] != 1;
            deserialize(recordStore.getRecord(3));
            recordStore.closeRecordStore();
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void markDirty() {
        this.dirty = true;
    }

    /**
     * Only the high score, pause and mute state are cleared here. The board fields keep their current
     * values, and the following saveFull writes them.
     */
    private void reset() {
        markDirty();
        this.paused = false;
        System.out.println("initParam");
        this.highScore = 0;
        this.soundMuted = false;
        this.effectsMuted = false;
    }
}
