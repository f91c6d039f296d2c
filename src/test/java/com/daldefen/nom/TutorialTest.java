/*
 * Plays the tutorial on a new game. It checks the first prompt's tiles on the board, types the two
 * numbers it asks for, then checks the tutorial flags, a stored row and the refilled clock. A
 * second boot checks that the tutorial stays off. board also serves RoundTest.
 */
package com.daldefen.nom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	/** The board as text, a row a line: a digit, '.' for no tile, '#' for a dead tile. */
	static String board(MainActivity act) {
		NumbersBmp n = act.ct.numbersBmp;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < BnMap.ROW_CNT; i++) {
			for (int j = 0; j < BnMap.COL_CNT; j++) {
				int v = n.onDrawNumTilesValCur[i][j];
				// The dead flag is checked first, so a dead tile prints '#' whatever its value; a
				// negative value prints '.'.
				sb.append(n.onDrawNumTilesDead[i][j] == 1 ? "#" : v < 0 ? "." : String.valueOf(v));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void takingTheTwoNumbersEndsTheTutorialForGood() throws Exception {
		MainActivity act = phone.boot();
		act.findViewById(R.id.startnew).performClick();
		phone.run(3000);
		assertTrue(BnMap.tutOn);
		// The board text is the assert message, so a failure prints the whole board.
		assertTrue(board(act), board(act).contains(".123..87"));
		phone.savePng("tutorial");

		phone.type(1, 2, 3);
		phone.run(300);
		// the hand moves on to 8 and 7
		assertEquals(1, CoreTask.tutCnt);
		assertTrue(BnMap.tutOn);
		phone.type(8, 7);
		phone.run(300);
		assertFalse(BnMap.tutOn);
		assertEquals("1", MainActivity.bnMapView.sNoDb.getRowAsArray(2).get(1));
		// the clock is refilled, and counts down again
		long rem = act.remTime;
		// Allows up to a second to have passed since the refill.
		assertTrue(rem >= MainActivity.REM_TIME - 1000);
		phone.run(2100);
		assertTrue(act.remTime < rem);

		// Booting again acts as a restart, and tutOn must stay false.
		phone.boot();
		assertFalse(BnMap.tutOn);
	}
}
