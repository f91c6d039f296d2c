/*
 * Drives one game's timing and number-row generation on top of a RefreshHandler message loop. The
 * constructor wires in the BnMap views and allocates the arrays. init then resets every counter,
 * registers the invalidate and game-over-hold callbacks under the Msg_* ids, seeds the score and
 * timer, and builds a fresh number row. While the game is READY, the per-tick callback from
 * moveBrickersMC advances the scroll, multiplier, score drain, fire sprite and blink counters.
 * GameOverHoldCallback moves the game-over states one step each time gameOverHoldInMilliSec posts
 * it, and genRandomValues lays out alternating gaps and numbers that gen_row_nummbers turns into
 * number tiles.
 */
package com.daldefen.nom;

public class GameCore {
	protected final static int ONE_SEC = 40;
	protected final static int TWO_MIN = 2400;
	/**
	 * GP_MIN_8 works out to 2400 * 4 + 40 * 10 = 10000, and GP_MIN_2 to 40 * 45 = 1800.
	 */
	protected final static int GP_MIN_8 = (TWO_MIN * 4) + (ONE_SEC * 10);
	protected final static int GP_MIN_2 = ONE_SEC * 45;
	protected final static int MAX_BRICKER_PER_ROW = 4;
	protected final static int SCROLL_DELTA = 1;
	protected final static int SHIFT_DELTA = 1;
	// control the babble bar-code effect speed - more, the slower it is.
	protected static int SCROLL_CNT = 0;
	// control how long it should wait, before starting the shifting
	protected final static int SHIFT_SLOWEST_CNT = 64;
	// control how long it should wait, before starting the shifting
	protected final static int SHIFT_FASTEST_CNT = 24;
	protected static final int BLINK_MS = 8;
	/**
	 * 12 * 3 + 4 = 40.
	 */
	protected final static int MAX_ACTIVE_BRICKER = 12 * 3 + 4;
	protected MessageCallback callbacks[];
	private Bricker br = new Bricker();
	/**
	 * Sized BnMap.ROW_CNT by MAX_BRICKER_PER_ROW (4) in the constructor; every cell starts as
	 * null.
	 */
	protected Bricker rowBrickers[][];
	// utility brick
	protected Bricker bricker1;
	/**
	 * Msg[0] holds a step code that checkMsg hands out once and then resets to 0.
	 */
	protected int Msg[];
	protected BnMap bnMap;
	private NumbersBmp numbersBmp;
	private NumbersBmp numbersBmp1;
	protected RefreshHandler refHdl;
	protected int sCtr;
	protected int blinkCtr;
	protected int shiftCnt;
	protected int shiftPauseCnt;
	protected int rawDelay;
	protected int curTimeCtr;
	protected int scrollCnt;
	protected int divider;
	protected int statusDelay;
	protected int RanCnt;
	protected int Multiplier;

	public GameCore(BnMap bnMap, RefreshHandler refHdl) {
		this.bnMap = bnMap;
		this.numbersBmp = this.bnMap.numbersBmp;
		this.numbersBmp1 = this.bnMap.numbersBmp1;
		this.refHdl = refHdl;
		this.callbacks = new MessageCallback[RefreshHandler.MSG_TYPE_CNT];
		this.rowBrickers = new Bricker[BnMap.ROW_CNT][MAX_BRICKER_PER_ROW];
		this.bricker1 = new Bricker();
		this.Msg = new int[5];
		this.sCtr = 0;
		this.statusDelay = 300;
		// Starts at 1 rather than 0, so the multiplier test in the tick callback does not fire on
		// the first tick (1 % 2400 != 0).
		this.curTimeCtr = 1;
	}

	protected void init() {
		NumbersBmp numbersBmp = this.bnMap.numbersBmp;
		ScoreViewBmp scBmp = this.bnMap.scoreViewBmp;
		this.refHdl.setMessageCallback(invMC(), Msg_Inv);
		this.refHdl.setMessageCallback(gameOverHoldMC(), Msg_gameOverHold);
		// shiftCnt starts at the slowest wait, 64 READY ticks, before scrolling begins.
		this.shiftCnt = SHIFT_SLOWEST_CNT;
		// RanCnt must be set before gen_row_nummbers, because genRandomValues reads it for number
		// widths and the gap limit; with 4, every number is 3 digits wide and every gap is under
		// 5.
		this.RanCnt = 4;
		this.shiftPauseCnt = 0;
		this.scrollCnt = 0;
		this.curTimeCtr = 1;
		this.rawDelay = 0;
		// SCROLL_CNT is static, so this reset applies to every GameCore instance.
		GameCore.SCROLL_CNT = 0;
		this.blinkCtr = 0;
		this.divider = 0;
		scBmp.addScore(0, ScoreViewBmp.SCORE_CUR); //Initial score
		scBmp.addScore(32, ScoreViewBmp.TIMER);
		this.Multiplier = 1;
		this.gen_row_nummbers(numbersBmp);
		numbersBmp.invalidateNumArea();
		// Empty here and run last in init; being protected, it can be overridden.
		this.initiateCallbacks();
	}

	protected final static int Msg_Inv = 0;
	protected final static int Msg_gameOverHold = 1;
	protected final static int MoveBricker_callback = 2;

	protected MessageCallback moveBrickersMC() {
		return new MessageCallback() {
			public void exec(RefreshHandler hdl, BnMap bnMap) {
				GameCore.this.Msg[0] = 9; // Test Only - Step.No
				if (GameCore.this.Msg[0] == 9) {
				}
				NumbersBmp numbersBmp = bnMap.numbersBmp;
				// divider counts every tick, whatever the game state.
				GameCore.this.divider++;
				if (bnMap.getGameState() == BnMap.READY) {
					GameCore.this.shiftPauseCnt++;
					// Scrolling waits until more than shiftCnt READY ticks have passed; scrollCnt
					// then cycles 0..SCROLL_CNT, so with SCROLL_CNT at 0 it is reset on each tick.
					if (GameCore.this.shiftPauseCnt > GameCore.this.shiftCnt) {
						GameCore.this.scrollCnt++;
						if (GameCore.this.scrollCnt > GameCore.SCROLL_CNT)
							GameCore.this.scrollCnt = 0;
					}
					ScoreViewBmp svb = BnMap.scoreViewBmp;
					// raise the multiplier every TWO_MIN ticks
					if (GameCore.this.curTime() % (GameCore.TWO_MIN) == 0) {
						// The first step jumps from 1 to 5 and later ones add 5: ticks 2400, 4800
						// and 7200 give 5, 10 and 15.
						if (GameCore.this.Multiplier == 1)
							GameCore.this.Multiplier = 5;
						else
							GameCore.this.Multiplier += 5;
					}

					// Pending points in incrementCnt drain into the current score one per tick, so
					// a 10-point award shows over 10 ticks.
					if (svb.incrementCnt != 0) {
						svb.addScore(1, ScoreViewBmp.SCORE_CUR);
						svb.incrementCnt = svb.incrementCnt - 1;
					}
					numbersBmp.invalidateNumArea();
					GameCore.this.sCtr++;
					// The sprite advances on every third READY tick (sCtr 1, 2, 3, then reset);
					// the fire-only branch below advances it every second tick.
					if (GameCore.this.sCtr > 2) {
						GameCore.this.sCtr = 0;
						bnMap.fireEffect.changeSprite();
					}
					GameCore.this.blinkCtr++;
					// blinkCtr resets at 8, so the numbers blink once per 8 READY ticks.
					if (GameCore.this.blinkCtr % BLINK_MS == 0) {
						GameCore.this.blinkCtr = 0;
						numbersBmp.blink();
					}
					// curTimeCtr advances only while READY, so ticks in other states do not count
					// toward the multiplier.
					GameCore.this.curTimeCtr++;
				} else if (bnMap.fireEffect.active()) {
					GameCore.this.sCtr++;
					if (GameCore.this.sCtr > 1) {
						GameCore.this.sCtr = 0;
						bnMap.fireEffect.changeSprite();
					}
					numbersBmp.invalidateNumArea();
				}
			}
		};
	}

	protected int curTime() {
		return this.curTimeCtr;
	}

	protected MessageCallback gameOverHoldMC() {
		return new GameOverHoldCallback();
	}

	/**
	 * CallBack - gameOverHold: moves the game-over states forward, redraws all views and
	 * shows the game-over dialog.
	 */
	protected class GameOverHoldCallback implements MessageCallback {
		public void exec(RefreshHandler hdl, BnMap bnMap) {
			int cState = bnMap.getGameState();
			// GAME_OVER is the first stage: it moves this map to GAME_OVER_OVER1 and the map at
			// BnMap.bn1 straight to GAME_OVER_OVER before showing the dialog.
			if (cState == BnMap.GAME_OVER) {
				bnMap.setGameState(BnMap.GAME_OVER_OVER1);
				BnMap.bn1.ct.gameState = BnMap.GAME_OVER_OVER;
				bnMap.numbersBmp.redraw();
				bnMap.keyPadBmp.redraw();
				BnMap.dashboard.redraw();
				BnMap.scoreViewBmp.redraw();
				GameCore.this.bnMap.showGameOverDialog();
				GameCore.this.bnMap.invalidate();
			} else if (cState == BnMap.GAME_OVER_OVER1 || cState == BnMap.READY1) {
				if (cState == BnMap.GAME_OVER_OVER1) {
					BnMap.bn1.showBanner();
				} else {
					BnMap.bn1.hideBanner();
				}
				bnMap.numbersBmp.redraw();
				bnMap.keyPadBmp.redraw();
				BnMap.dashboard.redraw();
				BnMap.scoreViewBmp.redraw();
				bnMap.invalidate();
			} else if (cState == BnMap.GAME_OVER_OVER2) {
				// Scores are synced and the speed stat set first, so both are in goStat before the
				// dialog below is shown.
				GameCore.this.syncScores();
				GameCore.this.bnMap.goStat.setTypeNums(GameOverStat.TYPE_SPEED, GameCore.this.bnMap.howIsIt.getSpeedRate());
				bnMap.setGameState(BnMap.GAME_OVER_OVER);
				GameCore.this.bnMap.numbersBmp.redraw();
				GameCore.this.bnMap.keyPadBmp.redraw();
				BnMap.dashboard.redraw();
				BnMap.scoreViewBmp.redraw();
				// show the Final-Stat board once redrawn
				GameCore.this.bnMap.showGameOverDialog();
				GameCore.this.bnMap.invalidate();
			} else if (cState == BnMap.READY) {
				// Re-Initiate the game
				bnMap.reInitGame();
			}
		}
	}

	class FireEffectCallback implements MessageCallback {
		public void exec(RefreshHandler hdl, BnMap bnMap) {
			bnMap.fireEffect.changeSprite();
			// Schedules message id 2, the same value as MoveBricker_callback, after a delay of
			// 150.
			hdl.runCallbackDelayed(2, 150);
		}
	}

	protected MessageCallback fireEffectMC() {
		return new FireEffectCallback();
	}

	protected MessageCallback invMC() {
		return new InvCallback();
	}

	private class InvCallback implements MessageCallback {
		public void exec(RefreshHandler hdl, BnMap bnMap) {
			bnMap.numbersBmp.redraw();
			bnMap.invalidate();
		}
	}

	protected void gameOverHoldInMilliSec(int ms) {
		// ms is passed through as the delay before the game-over-hold callback runs; each call
		// posts one more step of that state machine.
		this.refHdl.runCallbackDelayed(Msg_gameOverHold, ms);
	}

	/**
	 * Puts the scores and the accuracy into the game-over stats and stores a new top score.
	 */
	protected boolean syncScores() {
		boolean newScoreFlag = false;
		ScoreViewBmp scBmp = this.bnMap.scoreViewBmp;
		// Points the tick callback has not yet drained are added at once, so the stat shows the
		// full score.
		if (scBmp.incrementCnt > 0) {
			scBmp.addScore(scBmp.incrementCnt, ScoreViewBmp.SCORE_CUR);
		}
		this.bnMap.goStat.setTypeNums(GameOverStat.TYPE_SCORE, scBmp.curScore);
		// Only a strictly higher score counts: on a tie the flag stays false and nothing is
		// written to sNoDb.
		if (scBmp.curScore > scBmp.highestScore) {
			scBmp.highestScore = scBmp.curScore;
			newScoreFlag = true;
			this.bnMap.sNoDb.updateRow(Finals.SDB_R1, Integer.toString(scBmp.curScore), null);
		}
		this.bnMap.goStat.setTypeNums(GameOverStat.TYPE_BEST, scBmp.highestScore);
		// The accuracy total of the map at BnMap.bn1 is added into this one before the rate is
		// taken with that map's correct count.
		this.bnMap.howIsIt.accuracyAll += BnMap.bn1.ct.howIsIt.accuracyAll;
		int accRate = this.bnMap.howIsIt.getAccuracyRate(BnMap.bn1.ct.howIsIt.accuracyCorrect);
		this.bnMap.goStat.setTypeNums(GameOverStat.TYPE_ACCURACY, accRate);
		return newScoreFlag;
	}

	protected void gen_row_nummbers(NumbersBmp numbersBmp) {
		int oddMin = 0;
		numbersBmp.initNumTilesValPrev(oddMin, 1);
		int rnd[][] = genRandomValues(this.RanCnt);
		// rnd[0][0] holds the last used index. Odd entries are gaps and even ones are numbers, and
		// x sums every width so each number sits after everything before it; widths 2, 3, 4, 3, 1,
		// 1 place numbers at x = 2, 9 and 13.
		for (int i = 1, x = 0; i <= rnd[0][0]; i++) {
			if (i % 2 == 0) {
				this.bricker1.setVal(rnd[i][1], 0, x);
				numbersBmp.setNumTileRowVal(this.bricker1);
			}
			x = x + rnd[i][0];
		}
	}

	protected int[][] genRandomValues(int RanCnt) {
		// first codeGen on odd n. - jmp to next even n
		int MaxOdd = 5; // Max walking distance of none-coordinated lines (none-insert-n-lines)
		// Row 0 holds the count, and rows 1 to 7 hold each entry's width plus, for even rows, its
		// value.
		int[][] rndA = new int[10][2];
		// A smaller RanCnt allows longer gaps: below 4 up to 5, at 4 up to 4, at 5 or 6 up to 3,
		// and from 7 up to 2, since a gap is the floor of random times MaxOdd.
		if (RanCnt < 4) {
			MaxOdd = 6;
		} else if (RanCnt < 5) {
			MaxOdd = 5;
		} else if (RanCnt < 7) {
			MaxOdd = 4;
		} else {
			MaxOdd = 3;
		}

		int totalSize = 0;
		int jmpSize = 0;
		int x = 1;
		for (; x < 8; x++) {
			// Numbers draw from 0..RanCnt-1, and anything under 3 becomes 3, so widths run from 3
			// to RanCnt-1, or are always 3 when RanCnt is 4 or less.
			if (x % 2 == 0) {
				// numbers are at least 3 digits long
				do {
					jmpSize = (int) Math.floor(Math.random() * RanCnt);
					if (jmpSize < 3) {
						jmpSize = 3;
						break;
					}
				} while (jmpSize == 0);
			} else {
				jmpSize = (int) Math.floor(Math.random() * MaxOdd);
				// A zero gap is allowed only for the first entry, so a row may start with a number
				// but two numbers never touch.
				if (jmpSize == 0 && x != 1)
					jmpSize = 1; // No continuous jump
			}
			// cal for total number length of current codes
			totalSize = totalSize + jmpSize;
			if (totalSize < 14) {
				rndA[x][0] = jmpSize;
				if (x % 2 == 0)
					rndA[x][1] = genRandomInt(jmpSize);
			} else {
				// cut the last entry so the row ends at 14
				jmpSize = jmpSize - (totalSize - 14);
				// The trimmed width equals 14 minus the previous total, so it is at least 1; for
				// example, a total of 13 plus a draw of 3 leaves a last width of 1.
				rndA[x][0] = jmpSize;
				if (x % 2 == 0) {
					// A number only one wide gets the value 0 instead of a random value.
					if (jmpSize == 1) {
						rndA[x][1] = 0;
					} else
						rndA[x][1] = genRandomInt(jmpSize);
				}
				break;
			}
		}
		// x is the index of the trimmed entry, or 8 if the loop ended before the total reached 14.
		rndA[0][0] = x;
		return rndA;
	}

	protected int genRandomInt(int digs) {
		int totalI = 0;
		// i is the position of the most significant digit.
		int i = digs - 1;
		for (int j = 0; j < digs; j++) {
			int k = (int) Math.floor(Math.random() * 10);
			if (k == 10)
				k = 0;
			// the leading digit is never zero
			if (k == 0 && j == i) {
				k = (int) Math.floor(Math.random() * 8) + 1;
			}
			// Digits are built least significant first: for digs 3, draws 4, 0, 0 give 4, then the
			// top zero is redrawn as 1..8, yielding a value such as 504.
			totalI = totalI + (int) (k * Math.pow(10, j));
		}
		if (totalI == 69)
			totalI = 67;
		return totalI;
	}

	protected void removeAllMessages() {
		// These ids are removed from bnMap.refreshHandler and cover the three ids this class posts
		// or registers.
		this.bnMap.refreshHandler.removeMessages(Msg_Inv);
		this.bnMap.refreshHandler.removeMessages(Msg_gameOverHold);
		this.bnMap.refreshHandler.removeMessages(MoveBricker_callback);
	}

	public int checkMsg() {
		// Reading clears the slot, so each value is returned once and later calls give 0 until it
		// is set again.
		int msg = this.Msg[0];
		this.Msg[0] = 0;
		return msg;
	}

	public void main2() {
		this.br.setVal(143143, 5, 0);
	}

	protected void initiateCallbacks() {
	}
}
