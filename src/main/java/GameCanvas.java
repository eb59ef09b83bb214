/*
 * Runs a lane-crossing game on a 128 by 128 canvas, where a dog must pass ants, cars and a river
 * of moving logs to fill three home slots per stage over three stages. A thread started by the
 * constructor moves everything, counts down time and steps a state machine held in
 * state.playState. keyPressed moves the dog and runs the same hit, water and home checks. All game
 * data sits in the shared GameStorage: its dirty flag idles the loop, and together with
 * resetPending it makes the loop save and return to the main menu. Positions use world y, mapped
 * to the screen through viewOffset, and paint draws each frame into backBuffer first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * The back buffer is created with these sizes in the constructor, so changing them later does
	 * not resize it.
	 */
	int screenWidth = 128;
	int screenHeight = 128;
	/**
	 * Seconds allowed per stage, indexed by stage - 1; run lowers timeLeft once per elapsed 1000
	 * ms, and the time bar and time bonus are both measured against these values.
	 */
	final int[] stageTimes = { 600, 600, 600 };
	/**
	 * Row i gives the two x values for lane i, column 0 and column 1; startNewGame copies it into
	 * both carX and woodX.
	 */
	final int[][] startPositions = { { 10, -50 }, { 120, 50 }, { 80, 0 }, { 10, 120 } };
	/**
	 * Only rows 0 and 1 are read: row 0 ants move right and row 1 ants move left.
	 */
	final int[][] antStartPositions = { { 10, 80 }, { 50, 100 }, { 20, 90 }, { 40, 120 } };
	/**
	 * World y of each car lane's top edge; findCarHit treats each car as 41 wide and 20 tall,
	 * lanes 0 and 2 move right and lanes 1 and 3 move left.
	 */
	final int[] carLaneY = { 141, 164, 188, 212 };
	/**
	 * World y of each log row; findWoodUnder treats a log as 25 wide and 20 tall.
	 */
	final int[] woodLaneY = { 27, 49, 71, 93 };
	Image backBuffer = null;
	/**
	 * Row 0 sits in the bottom grass strip drawn at world 233, and row 1 sits in the middle strip
	 * drawn at world 116.
	 */
	final int[] antLaneY = { 238, 121 };
	Image carLeftImage,carRightImage, treeImage, grass1Image, grass2Image, grass3Image, redCrossImage,
			dogImage, bonImage, woodImage;
	Image[] waterImages = new Image[2];
	Image[] blastImages = new Image[3];
	Image[] dogPaniImages = new Image[2];
	Image[] antLeftImages = new Image[2];
	Image[] antRightImages = new Image[2];
	Image boardImage, crossImage;
	/**
	 * Receives the playMidi, stopMusic and showMainMenu calls made from this canvas.
	 */
	bdog game;
	/** Mutable runtime state. */
	GameStorage state;
	/**
	 * Advanced in 1000 ms steps rather than set to now, so timeLeft loses one unit per real second
	 * without drift; showNotify and stage starts set it to the current time.
	 */
	long lastSecondTime = System.currentTimeMillis();
	Thread gameThread;
	/**
	 * Set by pause and pauseAndHide, then consumed once by the run loop to save and show the main
	 * menu.
	 */
	boolean resetPending = false;
	/**
	 * Canvas-side flag that makes paint draw "Pause"; resetPositions sets it and drawOverlay
	 * clears it, and it is separate from state.paused.
	 */
	boolean paused;
	long lastCheckTime = 0;
	/**
	 * Cycles 0 to 3, advanced every 100 ms in drawScene; ants and water use animFrame % 2, and the
	 * cross sprite shows only when animFrame % 3 is 0.
	 */
	int animFrame = 0;
	long lastFrameTime = System.currentTimeMillis();

	/**
	 * Puts the dog at x 64, world y 233, with viewOffset 128, so toScreenY(233) = 128 + 233 - 256
	 * = 105 and the dog's 23-pixel height ends at the screen bottom; cars, logs, lives and score
	 * are left as they are.
	 */
	private void resetPositions() {

		state.viewOffset = this.screenHeight;
		state.dogX = screenWidth / 2;
		state.dogY = 233;

		paused = true;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				state.antX[i][j] = antStartPositions[i][j];

			}
		}
	}

	// Pause Game
	public final void pause() {
		// Acts only while the game is running; dirty stops the loop from advancing, and
		// resetPending makes it save and open the main menu; repeat calls while dirty do nothing.
		if (!state.dirty) {
			resetPending = true;
			state.dirty = true;
		}
	}

	/**
	 * Same as pause but also clears state.paused; run calls it once an end screen has shown for 15
	 * ticks.
	 */
	private void pauseAndHide() {

		if (!state.dirty) {
			state.paused = false;
			resetPending = true;
			state.dirty = true;
		}
	}

	/**
	 * stage must be set before stageTimes is indexed with stage - 1. The final dirty = false
	 * is what lets the loop start advancing.
	 */
	public final void startNewGame() {
		state.paused = true;
		state.stage = 1;
		this.resetPositions();
		// Cars and logs start from the same x table.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 2; j++) {
				state.carX[i][j] = startPositions[i][j];
				state.woodX[i][j] = startPositions[i][j];
			}
		}
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				state.antX[i][j] = antStartPositions[i][j];
			}
		}
		// playState 1 is normal play, and woodUnderDog -1 means the dog is on no log.
		state.stateTicks = 0;
		state.playState = 1;
		state.woodUnderDog = -1;
		state.lives = 3;
		state.score = 0;
		state.timeLeft = stageTimes[state.stage - 1];
		for (int i = 0; i < 3; i++) {
			state.homesFilled[i] = false;
		}
		state.dirty = false;
	}

	/**
	 * The dog is 11 wide and 23 tall, with x in dogX and world y in dogY. Sideways
	 * moves are 4 pixels and vertical moves one 23-pixel row. A dog overlapping a car at its
	 * current spot cannot move except down.
	 */
	private void movePlayer(int keyCode) {
		switch (keyCode) {
		// Key code -3 and KEY_NUM4 move left; the car check tests the dog where it stands now,
		// before the move.
		case -3:
		case 52: // KEY_NUM4 left
			if (state.dogX - 4 >= 0
					&& checkTreeSpot(state.dogX - 4, state.dogY) == -1) {
				if (findCarHit() == -1)
					this.state.dogX -= 4;
			}
			break;
		case -4:
		case 54: // KEY_NUM6 right
			if (state.dogX + 4 + 11 <= screenWidth) {
				if (checkTreeSpot(state.dogX + 4, state.dogY) == -1) {
					if (findCarHit() == -1)
						this.state.dogX += 4;
				}
			}

			break;
		case -1:
		case 50: // KEY_NUM2 up
			// If the row above would put the dog's top above screen y 4, under the time bar, the
			// dog snaps to screen y 4; with viewOffset 256 and dogY 20, toScreenY(-3) = -3, so
			// dogY becomes toWorldY(4) = 4, low enough for checkHomeSlot.
			if (this.toScreenY(state.dogY - 23) >= 4) {
				if (findCarHit() == -1)
					state.dogY -= 23;
			} else {
				if (findCarHit() == -1)
					state.dogY = this.toWorldY(4);
			}
			break;
		case -2:
		case 56: // KEY_NUM8 down
			// Moves one row down only if no tree is there and the dog's bottom stays on screen;
			// otherwise it snaps to the last full row, so at viewOffset 128 and dogY 233 the
			// target toWorldY(105) = 233 leaves it in place.
			if (checkTreeSpot(state.dogX, state.dogY + 23) == -1
					&& this.toScreenY(state.dogY + 23 + 23) <= this.screenHeight) {
				this.state.dogY += 23;
			} else if (checkTreeSpot(state.dogX, this.toWorldY(this.screenHeight - 23)) == -1) {
				this.state.dogY = this.toWorldY(this.screenHeight - 23);
			}

		}
		this.repaint();

	}

	private boolean allHomesFilled() {
		for (int i = 0; i < 3; i++) {
			if (!state.homesFilled[i])
				return false;
		}
		return true;
	}

	public final void keyPressed(int keyCode) {

		// Moves are taken only in play state and while the loop is running; the soft key check
		// below is reached in every state.
		if (this.state.playState == 1) {
			if (!state.dirty) {
				switch (keyCode) {
				case -4:
				case -3:
				case -2:
				case -1:
				case 50:
				case 52:
				// KEY_NUM5 has no case in movePlayer, so it only reruns the checks below at the
				// current spot.
				case 53:
				case 54:
				case 56:
					if (this.state.playState != 1) {
						return;
					}

					this.movePlayer(keyCode);
					if (findAntHit() != -1) {
						this.setState(3);
						return;
					}
					// Refreshed right after the move so a dog stepping off a log into water is
					// caught at once instead of on the next loop tick.
					this.state.woodUnderDog = findWoodUnder();

					if (this.state.woodUnderDog == -1) {
						if (this.isInWater())
							this.setState(2);
					}

					int homeResult;
					// checkHomeSlot gives 1 for a newly filled slot, 2 for landing on a cross
					// square and -1 when the dog is not at the top row.
					if ((homeResult = this.checkHomeSlot()) != -1) {
						int nextState;
						GameCanvas instance;
						if (homeResult == 1) {
							this.addStepBonus();
							if (this.allHomesFilled()) {
								this.state.stage++;
								// Adds timeLeft * 10 before the next stage resets the clock, so
								// 450 seconds left gives 4500 points.
								this.addTimeBonus();
								// Stage 4 means all three stages are done, giving state 5;
								// otherwise state 4 starts the next stage.
								if (this.state.stage > 3) {
									instance = this;
									nextState = 5;
								} else {
									instance = this;
									nextState = 4;
								}
							} else {
								instance = this;
								nextState = 7;
							}
						} else {
							instance = this;
							// State 31 costs a life like a crash or a drowning.
							nextState = 31;
						}

						instance.setState(nextState);
						return;
					}
					break;
				default:
					break;
				}
			}
		}
		// Key code -7 calls pause in any play state, even while a death or end screen runs.
		if (keyCode == -7) {
		     pause();    
		}
	}

	public final void keyReleased(int keyCode) {
	}

	/**
	 * highScore keeps the highest score value reached.
	 */
	private void addStepBonus() {
		this.state.score = this.state.score + 1000;
		if (this.state.highScore < this.state.score) {
			this.state.highScore = this.state.score;
		}

	}

	private void addTimeBonus() {
		// Every spare second is worth 10 points, and highScore follows the score the same way as
		// in addStepBonus.
		this.state.score = this.state.score + this.state.timeLeft * 10;
		if (this.state.highScore < this.state.score) {
			this.state.highScore = this.state.score;
		}

	}

	/**
	 * Setting a state restarts its tick counter in stateTicks. Only the listed states start a
	 * track; states 1 and 7 return before playMidi.
	 */
	private void setState(int newState) {
		this.state.stateTicks = 0;
		// playState is a byte, so state codes must stay within the byte range; 31 fits.
		this.state.playState = (byte) newState;
		int track;
		bdog target;
		switch (this.state.playState) {
		case 2:
		case 3:
		case 31:
			// States 2, 3 and 31 all lose a life and share track 2.
			target = this.game;
			track = 2;
			break;
		case 4:
			target = this.game;
			track = 3;
			break;
		case 5:
			target = this.game;
			track = 4;
			break;
		case 6:
			target = this.game;
			track = 5;
			break;
		default:
			return;
		}

		target.playMidi(track);
	}

	public GameCanvas(bdog game, GameStorage state) {

		this.game = game;
		setFullScreenMode(true);
		this.backBuffer = Image.createImage(screenWidth, screenHeight);
		this.state = state;
		// Keeps the loop idle until startNewGame or showNotify clears dirty.
		this.state.dirty = true;
		// Any failed load ends the block, so the images after it stay null.
		try {
			carLeftImage = Image.createImage("/car_left.png");
			carRightImage = Image.createImage("/car_right.png");
			
			treeImage = Image.createImage("/tree.png");
			grass1Image = Image.createImage("/grass_1.png");
			grass2Image = Image.createImage("/grass_2.png");
			grass3Image = Image.createImage("/grass_3.png");
			dogImage = Image.createImage("/dog.png");
			woodImage = Image.createImage("/wood.png");
			bonImage = Image.createImage("/bon.png");
			redCrossImage = Image.createImage("/red_cross.png");
			waterImages[0] = Image.createImage("/water1.png");
			waterImages[1] = Image.createImage("/water2.png");
			antLeftImages[0] = Image.createImage("/antl1.png");
			antLeftImages[1]= Image.createImage("/antl2.png");
			antRightImages[0] = Image.createImage("/antr1.png");
			antRightImages[1]= Image.createImage("/antr2.png");
			// Loads blast1, blast2, dog_pani1 and dog_pani2; the third blast frame is loaded after
			// the loop.
			int i = 0;
			do {
				this.blastImages[i] = Image.createImage("/blast" + (i + 1) + ".png");
				dogPaniImages[i] = Image.createImage("/dog_pani" + (i + 1)+".png");
			} while (++i < 2);

			blastImages[2] = Image.createImage("/blast3.png");
			this.boardImage = Image.createImage("/board.png");
			this.crossImage = Image.createImage("/crros.png");
		} catch (Exception e) {
		}
		// Start the game loop.
		this.gameThread = new Thread(this);
		gameThread.start();
	}

	public final void showNotify() {
		// Restarting the second timer keeps time spent hidden from counting against timeLeft.
		this.lastSecondTime = System.currentTimeMillis();
		this.state.dirty = false;
	}

	public final void hideNotify() {
		game.stopMusic();
		pause();
	}

	/**
	 * World y is 0 at the homes and grows downward; viewOffset scrolls the view. At viewOffset 256
	 * screen and world y match, and at viewOffset 128 world 256 maps to screen 128.
	 */
	private int toScreenY(int worldY) {
		return this.state.viewOffset + worldY - 256;
	}

	private int toWorldY(int screenY) {
		// Inverse of toScreenY: toWorldY(toScreenY(y)) == y for any viewOffset.
		return 256 - this.state.viewOffset + screenY;
	}

	private static void sleep(int millis) {
		// Interruption is swallowed, so the sleep may end early without notice.
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}

	}

	public final void run() {
		Thread current = Thread.currentThread();
		// The loop ends only when gameThread points at another thread.
		while (current == this.gameThread) {
			if (!this.state.dirty) {
				switch (this.state.playState) {
				case 1:
					this.moveCars();
					this.moveAnts();
					// Read before moveWoods so a dog standing on a log at the start of the tick is
					// carried with it.
					this.state.woodUnderDog = this.findWoodUnder();
					this.moveWoods();
					if (this.state.woodUnderDog == -1 && this.isInWater()) {
						this.setState(2);
					}
					// Tick length falls with the stage: 150 ms at stage 1, 100 ms at stage 2 and
					// 50 ms at stage 3.
					sleep(200 - this.state.stage * 50);
					// Scrolls the view 4 pixels while the dog's top is above screen y 41 (half the
					// screen less a row). Stops at viewOffset 256, where the homes reach the top.
					if (this.state.viewOffset - 256 + this.state.dogY < screenHeight / 2 - 23
							&& this.state.viewOffset + 4 < 260) {
						this.state.viewOffset += 4;
					}
					if (System.currentTimeMillis() - this.lastSecondTime >= 1000L) {
						this.state.timeLeft--;
						this.lastSecondTime += 1000L;
					}
					this.repaint();

					// Collisions are tested after the move, scroll and repaint, so a hit frame is
					// drawn before the state changes.
					if (this.checkCarHit() != -1 || this.findAntHit() != -1) {
						this.setState(3);
					}
					if (this.state.timeLeft <= 0) {
						this.setState(6);
					}
					break;
				case 2:
				case 3:
				case 31:
					// Shows the life-loss animation for 10 ticks of 200 ms, about 2 seconds,
					// before taking a life.
					if (this.state.stateTicks < 10) {
						this.repaint();
						++this.state.stateTicks;
						sleep(200);
						continue;
					}

					--this.state.lives;
					// Lives start at 3, so the fourth loss takes lives from 0 to -1 and ends the
					// game with state 6.
					if (this.state.lives < 0) {
						this.setState(6);
					} else {
						this.resetPositions();
						this.setState(1);
					}
					break;
				case 4:
					// Shows the stage-clear screen for 15 ticks, about 3 seconds, then restarts
					// the clock and empties all homes for the new stage.
					if (this.state.stateTicks < 15) {
						this.repaint();
						++this.state.stateTicks;
						sleep(200);
						continue;
					}
					this.resetPositions();
					this.state.timeLeft = this.stageTimes[this.state.stage - 1];
					this.lastSecondTime = System.currentTimeMillis();

					for (int i = 0; i < 3; i++) {
						this.state.homesFilled[i] = false;
					}
					this.setState(1);
					break;
				case 5:
				case 6:
					if (this.state.stateTicks < 15) {
						this.repaint();
						++this.state.stateTicks;
						sleep(200);
						continue;
					}

					// After 3 seconds the end screen hands over to the dirty branch below, which
					// saves and returns to the menu.
					this.pauseAndHide();
					break;
				case 7:
					// A filled home pauses play for 5 ticks, about one second, before the dog
					// returns to the start.
					if (this.state.stateTicks < 5) {
						this.repaint();
						++this.state.stateTicks;
						sleep(200);
						continue;
					}

					this.resetPositions();
					this.setState(1);
				}
			} else if (this.resetPending) {
				// Runs once per pause because resetPending is cleared right after.
				this.state.saveFull();
				this.game.showMainMenu();
				this.resetPending = false;
			} else if (System.currentTimeMillis() - this.lastCheckTime >= 2000L) {
				this.lastCheckTime = System.currentTimeMillis();
			} else {
				// Idle branch while dirty: waits up to 200 ms per pass instead of spinning.
				synchronized (this) {
					try {
						this.wait(200L);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	// Ant
	private void drawAnts(Graphics g) {
		// Column 0 of each ant row is drawn with the left-facing frames and column 1 with the
		// right-facing ones.
		for (int i = 0; i < 2; i++) {
			g.drawImage(antLeftImages[animFrame % 2], this.state.antX[i][0], this.toScreenY(antLaneY[i]),
					Graphics.TOP | Graphics.LEFT);
		}

		for (int i = 0; i < 2; i++) {
			g.drawImage(antRightImages[animFrame % 2], this.state.antX[i][1], this.toScreenY(antLaneY[i]),
					Graphics.TOP | Graphics.LEFT);
		}

	}

	// Car
	private void drawCars(Graphics g) {
		// Lanes 0 and 2 use carLeftImage and lanes 1 and 3 use carRightImage.
		for (int i = 0; i < 3; i += 2) {
			g.drawImage(carLeftImage, this.state.carX[i][0], this.toScreenY(carLaneY[i]),
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(carLeftImage, this.state.carX[i][1], this.toScreenY(carLaneY[i]),
					Graphics.TOP | Graphics.LEFT);
		}

		for (int i = 1; i < 4; i += 2) {
			g.drawImage(carRightImage, this.state.carX[i][0], this.toScreenY(carLaneY[i]),
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(carRightImage, this.state.carX[i][1], this.toScreenY(carLaneY[i]),
					Graphics.TOP | Graphics.LEFT);
			
		}
	}

	private int checkCarHit() {
		return this.findCarHit();
	}

	private byte findWoodUnder() {
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 2; col++) {
				// Both sides of the dog's box are inset by 5 pixels, so a dog overlapping a log
				// edge by 5 pixels or less counts as off it.
				if (state.dogY + 5 < woodLaneY[row] + 20&&state.dogY+23-5>woodLaneY[row]
						&& state.dogX + 5 < this.state.woodX[row][col] + 25
						&& state.dogX + 11 - 5 > state.woodX[row][col]) {
					// Encodes the log as row + 10 * col, so row 2, column 1 gives 12; moveWoods
					// decodes it with / 10 and % 10.
					return (byte) (row + 10 * col);
				}
			}
		}

		return -1;
	}

	private int checkHomeSlot() {
		// Only a dog at world y 5 or above is at the home row.
		if (this.state.dogY > 5) {
			return -1;
		}

		for (int i = 0; i < 3; i++) {
			if (!state.homesFilled[i]) {
				// Home slot i spans x 20 + 38i over 19 pixels, at 20, 58 and 96; a dog at x 60
				// overlaps slot 1 and fills it.
				int x = ((i)*19*2)+19+1;
				if (state.dogX < x + 19 && state.dogX + 11 > x) {
					state.homesFilled[i] = true;
					return 1;
				}
			}
		}

		for (int i = 0; i < 4; i++) {
			// Cross squares sit at x 0, 38, 76 and 114, each 19 wide; a dog over a filled slot
			// touching no cross, such as x 60 once slot 1 is filled, gets -1.
			int homeStartX = ((i)*19*2);
			if (state.dogX < homeStartX + 19 && state.dogX + 11 > homeStartX) {
				return 2;
			}
		}

		return -1;
	}

	private static int checkTreeSpot(int dogX, int dogY) {
		// Trees only matter in the bottom row: the dog's bottom less 3 must be below world 230.
		if (dogY + 23 - 3 <= 230)
			return -1;
		// Returns 1 for the left tree at x 1 to 27 and 2 for the right tree at x 99 to 125.
		if (dogX < 28 && dogX + 11 > 1) {
			return 1;
		}
		if (dogX < 126 && dogX + 11 > 99) {
			return 2;
		}
		return -1;
	}

	private boolean isInWater() {
		// True for dogY from 13 to 103, the span where the dog's middle lies over the river
		// between world 23 and 116.
		return ((this.state.dogY + 11 > 23) && (this.state.dogY + 23 - 11 < 116));

	}

	private int findCarHit() {
		int lane = 0;
		do {
			int col = 0;
			do {
				// Uses the dog's full 11 by 23 box with no inset, against a 41 by 20 car box.
				if (state.dogY < carLaneY[lane] + 20
						&& state.dogY + 23 > carLaneY[lane] && state.dogX < state.carX[lane][col] + 41
						&& state.dogX + 11 > state.carX[lane][col]) {

					return lane + 10 * col;
				}
			} while (++col < 2);
		} while (++lane < 4);

		return -1;
	}

	private int findAntHit() {
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 2; col++) {
				if (state.dogY < antLaneY[row] + 7 &&
						state.dogY + 23 > antLaneY[row] &&
						state.dogX < (state.antX[row][col]) + 10
						&& state.dogX + 11 > (state.antX[row][col])) {
					return row + 10 * col;
				}
			}
		}
		return -1;
	}

	private void moveCars() {
		try {
			// go right
			for (int r = 0; r < 3; r += 2) {
				for (int c = 0; c < 2; c++) {

					// Cars move 2 + stage pixels per tick, so 3 at stage 1 and 5 at stage 3.
					this.state.carX[r][c] += 2 + state.stage;
					if (this.state.carX[r][c] >= screenWidth + carRightImage.getWidth()) {
						// Respawns off the left edge with 0 to 9 extra pixels taken from the clock
						// so cars in a lane drift apart.
						this.state.carX[r][c] = (int) (-carRightImage.getWidth() - System.currentTimeMillis() % 10L);
					}
				}
			}

			// go left
			for (int r = 1; r < 4; r += 2) {
				for (int c = 0; c < 2; c++) {
					state.carX[r][c] -= 2 + this.state.stage;
					if (state.carX[r][c] <= -carLeftImage.getWidth() - 5) {
						state.carX[r][c] = (int) (screenWidth + carLeftImage.getWidth() + System.currentTimeMillis() % 10L);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void moveAnts() {
		try {
//  right
			for (int pos = 0; pos < 2; pos++) {
				// Ants move one pixel per tick at every stage, and wrap the same way as cars.
				this.state.antX[0][pos]++;

				if (this.state.antX[0][pos] >= screenWidth + antRightImages[animFrame % 2].getWidth()) {
					this.state.antX[0][pos] = (int) (-antRightImages[animFrame % 2].getWidth() - System.currentTimeMillis() % 10L);
				}
			}

//Left
			for (int pos = 0; pos < 2; pos++) {
				this.state.antX[1][pos]--;
				if (this.state.antX[1][pos] <= -antLeftImages[animFrame % 2].getWidth() - 5) {
					this.state.antX[1][pos] = (int) (screenWidth + antLeftImages[animFrame % 2].getWidth() + System.currentTimeMillis() % 10L);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Wood
	private void drawWoods(Graphics g) {
		for (int i = 0; i < 4; i++) {
			g.drawImage(woodImage, this.state.woodX[i][0], this.toScreenY(woodLaneY[i]), Graphics.TOP | Graphics.LEFT);
			g.drawImage(woodImage, this.state.woodX[i][1], this.toScreenY(woodLaneY[i]), Graphics.TOP | Graphics.LEFT);

		}

	}

	private void moveWoods() {
		try {
			// go right
			for (int r = 0; r < 3; r += 2) {
				for (int c = 0; c < 2; c++) {
					this.state.woodX[r][c] += 2;
					// woodUnderDog -1 gives col 0 and row -1 in Java, so it never matches a log
					// row.
					if (this.state.woodUnderDog / 10 == c && this.state.woodUnderDog % 10 == r
							&& state.dogX + 11 + 2 <= screenWidth) {
						state.dogX += 2;
					}
					if (state.woodX[r][c] >= screenWidth + woodImage.getWidth()) {
						state.woodX[r][c] = (int) (-woodImage.getWidth() - System.currentTimeMillis() % 10L);
					}
				}
			}

			// go left
			for (int r = 1; r < 4; r += 2) {
				for (int c = 0; c < 2; c++) {
					state.woodX[r][c] -= 2;
					if (this.state.woodUnderDog / 10 == c && this.state.woodUnderDog % 10 == r
							&& state.dogX - 2 >= 0) {
						state.dogX -= 2;
					}
					if (this.state.woodX[r][c] <= -woodImage.getWidth() - 5) {
						this.state.woodX[r][c] = (int) (screenWidth + woodImage.getWidth()
								+ System.currentTimeMillis() % 10L);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void paint(Graphics g) {
		// Each frame is drawn whole into backBuffer and then copied in one draw call.
		this.renderBuffer(backBuffer.getGraphics());
		g.drawImage(backBuffer, 0, 0, 0);
		if (paused) {

			g.setColor(255, 255, 255);
			g.drawString("Pause", screenWidth - 6, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);

		}

	}

	private void renderBuffer(Graphics g) {
		try {
			this.drawStatePanel(g);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ground
	private void drawScene(Graphics g) {
		g.getFont().getHeight();

		// animFrame changes by time, not by tick, so animation speed is the same at every stage.
		if (System.currentTimeMillis() - lastFrameTime > 100) {
			animFrame = (animFrame + 1) % 4;
			lastFrameTime = System.currentTimeMillis();
		}
		// top row of home
		int tileW = grass3Image.getWidth();
		int pos = 0;

		// Uses <= so one extra tile covers any gap at the right edge when the tile width does not
		// divide 128.
		while (pos <= screenWidth / tileW) {
			g.drawImage(grass3Image, pos * tileW, this.toScreenY(0), Graphics.TOP | Graphics.LEFT);
			pos++;
		}
		for (int i = 0; i < 4; i++) {
			g.drawImage(redCrossImage, ((i)*19*2), this.toScreenY(0), Graphics.TOP | Graphics.LEFT);
			if (animFrame % 3 == 0) {
				g.drawImage(crossImage, 3+((i)*19*2), this.toScreenY(3), Graphics.TOP | Graphics.LEFT);
			}

		}
		for (pos = 0; pos < 3; pos++) {
			if (!this.state.homesFilled[pos]) {
				g.drawImage(bonImage, ((pos)*19*2)+19+1, this.toScreenY(4), Graphics.TOP | Graphics.LEFT);

			}
		}

		// water
		int animWaterFrame = (animFrame) % 2;
		g.drawImage(waterImages[animWaterFrame], 0, this.toScreenY(23), Graphics.TOP | Graphics.LEFT);
		// wood
		drawWoods(g);

		// middle row
		int width2 = grass2Image.getWidth();
		for (pos = 0; pos < screenWidth / width2; pos++) {
			g.drawImage(grass2Image, width2 * pos, this.toScreenY(116), Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(160, 160, 160);
		// The road covers world y 140 to 231, with lane lines every 23 pixels at 140, 163, 186 and
		// 209.
		g.fillRect(0, this.toScreenY(140), screenWidth, 92);

		g.setColor(255, 255, 255);
		// draw lines
		for (int row = 0; row < 4; row++) {
			int rowY = 140 + (23* row)  ;
			g.drawLine(0, this.toScreenY(rowY), screenWidth, this.toScreenY(rowY));
		}

		drawCars(g);

		pos = 0;

		int width1 = grass1Image.getWidth();
		while (pos <= screenWidth / width1) {
			g.drawImage(grass1Image, pos * width1, this.toScreenY(230 + 3), Graphics.TOP | Graphics.LEFT);
			pos++;
		}
		drawAnts(g);

		// Drawn at the same x ranges that checkTreeSpot blocks.
		g.drawImage(treeImage, 1, this.toScreenY(230), Graphics.TOP | Graphics.LEFT);
		g.drawImage(treeImage, 99, this.toScreenY(230), Graphics.TOP | Graphics.LEFT);

		// HUD
		g.setColor(255, 255, 255);
		// The 4-pixel strip at the screen top holds the time bar, which is why movePlayer stops
		// the dog at screen y 4.
		g.fillRect(0, 0, screenWidth, 4);
		g.setColor(255, 0, 0);
		// stage reaches 4 after the last stage, so it is capped to keep the index at 2.
		byte stageIdx = this.state.stage <= 3 ? this.state.stage : 3;
		// With timeLeft 300 at stage 1 the bar is 126 * 300 / 600 = 63 pixels long.
		int timeBarWidth = (screenWidth - 2) * this.state.timeLeft / this.stageTimes[stageIdx - 1];
		g.fillRect(1, 1, timeBarWidth, 2);
	}

	private static void drawImageAt(Graphics g, String path, int x, int y, int anchor) {
		// Loads the image from its path on each call; a failed load just skips the drawing.
		try {
			g.drawImage(Image.createImage(path), x, y, anchor);
		} catch (Exception e) {
		}

	}

	private void drawOverlay(Graphics g, String statImage, String statText) {
		g.getFont().getHeight();
		// Any overlay hides the "Pause" text that resetPositions turned on.
		paused = false;
		// Base board
		g.drawImage(boardImage, screenWidth / 2, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);

		// Stats sprite
		int boardY = (screenHeight - boardImage.getHeight()) - 8;
		drawImageAt(g, statImage, screenWidth / 2, boardY, Graphics.BOTTOM | Graphics.HCENTER);

		// score text
		g.setColor(0, 0, 0);
		g.drawString(statText, screenWidth / 2, screenHeight - 18, Graphics.BOTTOM | Graphics.HCENTER);

	}

	private void drawStatePanel(Graphics g) {

		byte currentState = this.state.playState;

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		g.setColor(0,0,0);
		
		drawScene(g);
		// Asks for track 6 on every repaint during play.
		if(state.playState==1) {	game.playMidi(6);}
		switch (currentState) {
		case 1:

			g.drawImage(dogImage, state.dogX, this.toScreenY(state.dogY), Graphics.TOP | Graphics.LEFT);
			break;
		case 2:

			// Ticks 0 to 3 show the two drowning frames, two ticks each, and the overlay appears
			// from tick 6.
			if (this.state.stateTicks < 4) {
				g.drawImage(dogPaniImages[this.state.stateTicks / 2], state.dogX, this.toScreenY(state.dogY),
						Graphics.TOP | Graphics.LEFT);
			}

			if (this.state.stateTicks > 5) {
				drawOverlay(g, "/lifelose.png", "Life : " + this.state.lives);
			}
			break;
		case 3:

			// Ticks 0 to 5 show the three blast frames, two ticks each.
			if (this.state.stateTicks < 6) {
				g.drawImage(blastImages[this.state.stateTicks / 2], state.dogX, this.toScreenY(state.dogY),
						Graphics.TOP | Graphics.LEFT);
			}
			if (this.state.stateTicks > 5) {
				drawOverlay(g, "/lifelose.png", "Life : " + this.state.lives);
			}
			break;
		case 4:

			g.drawImage(dogImage, state.dogX, this.toScreenY(state.dogY), Graphics.TOP | Graphics.LEFT);

			drawOverlay(g, "/stageclear.png", "Score: " + this.state.score);
			break;
		case 5:

			drawOverlay(g, "/congratulations.png", "Score: " + this.state.score);
			break;
		case 6:

			drawOverlay(g, "/gameover.png", "Score: " + this.state.score);
			break;
		case 7:
			g.drawImage(dogImage, this.state.dogX, this.toScreenY(this.state.dogY),
					Graphics.TOP | Graphics.LEFT);
			break;
		// The dog is not drawn here, and the overlay appears from tick 5.
		case 31:
			if (this.state.stateTicks > 4) {
				drawOverlay(g, "/lifelose.png", "Life : " + this.state.lives);
			}
			break;

		}

	}

}
