/*
 * Drives the game board through the Phone helper in two ways. One test types digits on the live
 * screen. The others write tiles straight into the NumbersBmp arrays with setBoard and fire a shot
 * with fire through BnMap.checkMatchNumbers1. Each test stores progress before booting, then reads
 * the score counters and the tile arrays. The board text used to find a run comes from
 * TutorialTest.board.
 */
package com.daldefen.nom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	/**
	 * Subtracts '0' from each char, so "45" gives {4, 5}.
	 */
	private static int[] digits(String run) {
		int[] d = new int[run.length()];
		for (int i = 0; i < d.length; i++) {
			d[i] = run.charAt(i) - '0';
		}
		return d;
	}

	@Test
	public void aTypedRunThatStandsOnTheBoardIsTakenAndScored() {
		Phone.storeProgress(1);
		MainActivity act = phone.boot();
		act.findViewById(R.id.startnew).performClick();
		Matcher run = Pattern.compile("\\d+").matcher("");
		do {
			phone.run(500);
			// Lines holding a dead tile are blanked first, so the first run found lies on a row
			// with no '#'. The board is polled every 500 ms until any digit run shows.
			run.reset(TutorialTest.board(act).replaceAll("(?m)^.*#.*$", ""));
		} while (!run.find());
		long rem = act.remTime;
		// The first entry must differ from the run and must score 0: it is "10", or "98" when the
		// run itself is "10".
		phone.type(digits("10".equals(run.group()) ? "98" : "10"));
		phone.run(500);
		assertEquals(0, BnMap.scoreViewBmp.curScore);

		phone.type(digits(run.group()));
		phone.run(1000);
		assertTrue(BnMap.scoreViewBmp.curScore > 0);
		assertTrue(act.remTime < rem);
		phone.savePng("round");
	}

	/** The board cleared, the digits of each row string set, '#' a dead tile. */
	private static void setBoard(NumbersBmp n, String... rows) {
		n.initNumTilesVal(0, BnMap.ROW_CNT);
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < rows[i].length(); j++) {
				char c = rows[i].charAt(j);
				if (c != '.') {
					// A '#' stores the value 7 and sets the dead flag; a '.' leaves the cleared
					// cell untouched.
					n.onDrawNumTilesValCur[i][j] = c == '#' ? 7 : c - '0';
					n.onDrawNumTilesValPrev[i][j] = n.onDrawNumTilesValCur[i][j];
					n.onDrawNumTilesDead[i][j] = c == '#' ? 1 : 0;
				}
			}
		}
	}

	/** Fires the digits at the board of the game's loop, as a shot does; gives the score it earned. */
	private static int fire(CoreTask ct, int... digits) {
		ct.keyPreviewBmp.mReset();
		for (int d : digits) {
			// Maps a digit to its key index: 1 gives key 0, 9 gives key 8 and 0 gives key 9. So
			// fire(ct, 4, 5) sets keys 3 and 4.
			ct.keyPreviewBmp.setCurKey(d == 0 ? 9 : d - 1);
		}
		// Zeroed first, so the returned count is this shot's score alone.
		ct.scoreViewBmp.incrementCnt = 0;
		BnMap.checkMatchNumbers1(BnMap.KEY_FIRE1, ct);
		return ct.scoreViewBmp.incrementCnt;
	}

	@Test
	public void aRunIsTakenOnlyWhenNoLiveDigitStandsBesideIt() {
		Phone.storeProgress(1);
		CoreTask ct = phone.boot().ct;
		// Rows 5 and 6 each hold "45" with a live digit beside it (6, then 3). The "45" on row 7
		// ends at a dead tile, and the "45" on row 8 stands alone. Per the asserts below, only
		// those last two runs are taken, leaving -1.
		String[] rows = { "", "", "", "", "", "..456.........", ".345..........", "..45#.........", ".45..........." };
		setBoard(ct.numbersBmp, rows);
		// the two runs without a live digit beside them, and the bonus of two runs at once
		assertEquals(2 * 10 * (1 * 2 + 2) + 10 * 1 * 2, fire(ct, 4, 5));
		int[][] b = ct.numbersBmp.getArr();
		assertEquals(4, b[5][2]);
		assertEquals(4, b[6][2]);
		assertEquals(-1, b[7][2]);
		assertEquals(-1, b[8][1]);

		// the end of one row and the start of the next make no run
		setBoard(ct.numbersBmp, "", "", "", "", "", ".............1", "2.............");
		assertEquals(0, fire(ct, 1, 2));
		assertEquals(1, b[5][13]);
		assertEquals(2, b[6][0]);
	}

	@Test
	public void topRowsAndSeveralRunsAtOnceScoreMore() {
		Phone.storeProgress(1);
		MainActivity act = phone.boot();
		CoreTask ct = act.ct;
		// With Multiplier 3, one two-digit run on row 5 scores 10 * (3 * 2 + 2) = 80.
		ct.Multiplier = 3;
		setBoard(ct.numbersBmp, "", "..", "", "", "", "..12..........");
		assertEquals(10 * (3 * 2 + 2), fire(ct, 1, 2));
		setBoard(ct.numbersBmp, "", "..12..........");
		// The same run on row 1 earns 10 * 3 * 2 = 60 on top: 80 + 60 = 140.
		assertEquals(10 * (3 * 2 + 2) + 10 * 3 * 2, fire(ct, 1, 2));
		setBoard(ct.numbersBmp, "", "", "", "..12..........", "", "..12..........");
		// Two runs, on rows 3 and 5, give 2 * 80 plus a 60 bonus = 220.
		assertEquals(2 * 10 * (3 * 2 + 2) + 10 * 3 * 2, fire(ct, 1, 2));
		// Runs the work posted to the main looper, so showBonus is set before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.bnMapView.showBonus);
	}

	@Test
	public void tilesStackOnDeadTilesAndTheRestFall() {
		Phone.storeProgress(1);
		CoreTask ct = phone.boot().ct;
		NumbersBmp n = ct.numbersBmp;
		String[] rows = new String[BnMap.ROW_CNT];
		java.util.Arrays.fill(rows, "");
		rows[5] = "........2.....";
		rows[10] = "...7..........";
		rows[11] = "...#..........";
		setBoard(n, rows);
		// Per the asserts, moveDownTiles then drops the 2 from row 5 to row 6 as a live tile. The
		// 7 resting on the dead tile of row 11 stays on row 10 and becomes dead itself.
		n.baseY = n.moveYmax;
		n.moveDownTiles(ct, ct.bnMap1);
		int[][] b = n.onDrawNumTilesValCur;
		assertEquals(1, n.onDrawNumTilesDead[10][3]);
		assertEquals(7, b[10][3]);
		assertEquals(-1, b[5][8]);
		assertEquals(2, b[6][8]);
		assertEquals(0, n.onDrawNumTilesDead[6][8]);
	}
}
