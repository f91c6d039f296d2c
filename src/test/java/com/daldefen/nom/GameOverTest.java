package com.daldefen.nom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameOverTest {
	private final Phone phone = new Phone();
	private MainActivity act;

	@After
	public void close() {
		phone.close();
	}

	/** Plays a round on a board stacked to one row below the top, so the next row ends it. */
	private void playToGameOver() {
		// Level 1 with the tutorial done, so this is a plain round.
		Phone.storeProgress(1);
		act = phone.boot();
		NumbersBmp n = act.ct.numbersBmp;
		// Row 0 stays empty and every lower row is full and dead, so the next row to come ends the
		// round.
		for (int i = 1; i < BnMap.ROW_CNT; i++) {
			for (int j = 0; j < BnMap.COL_CNT; j++) {
				n.onDrawNumTilesValCur[i][j] = n.onDrawNumTilesValPrev[i][j] = 5;
				n.onDrawNumTilesDead[i][j] = BnMap.DEAD_TILE;
			}
		}
		assertEquals(View.GONE, banner().getVisibility());
		act.findViewById(R.id.startnew).performClick();
		phone.run(1000);
		assertEquals(View.GONE, banner().getVisibility());
		// the game loop's thread ends the round; the "game over" text follows
		for (int t = 0; t < 200 && !act.bnMapView.preGoShow; t++) {
			phone.run(100);
		}
		assertEquals(BnMap.GAME_OVER, act.bnMapView.getGameState());
		phone.savePng("game-over-text");
		// The text shows for about four seconds, and then the panel and the banner appear.
		phone.run(4000);
		assertFalse(act.bnMapView.preGoShow);
		assertEquals(BnMap.GAME_OVER_OVER, act.bnMapView.getGameState());
		assertEquals(View.VISIBLE, banner().getVisibility());
		phone.savePng("game-over");
	}

	/** The banner ad, loaded at the start and kept hidden until it may show. */
	private View banner() {
		return ((ViewGroup) act.findViewById(R.id.adlayout)).getChildAt(0);
	}

	/** Taps the game-over panel at the given fractions of its width and height. */
	private void tapPanel(double fx, double fy) {
		int[] p = Phone.panel(act.bnMapView);
		phone.tap(p[0] + (int) (p[2] * fx), p[1] + (int) (p[3] * fy));
	}

	@Test
	public void aStackedBoardEndsTheRoundAndTheRankGoesToTheMenu() {
		playToGameOver();
		// Fractions of the panel: 0.61 is share, 0.75 the main menu and 0.93 restart.
		tapPanel(0.5, 0.61);
		Intent chooser = phone.started.get(phone.started.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

		tapPanel(0.5, 0.75);
		phone.run(500);
		assertEquals("CONGRATULATIONS!", Phone.text(act, R.id.menu_avatar_header));
		// Losing leaves the level at 1.
		assertEquals("1", Phone.text(act, R.id.stat_level_c2));
	}

	@Test
	public void restartStartsANewRound() {
		playToGameOver();
		tapPanel(0.5, 0.93);
		phone.run(3000);
		assertEquals(BnMap.READY, act.bnMapView.getGameState());
		assertEquals(1, act.ct.gameState);
		// The restarted board holds none of the stacked 5s.
		assertFalse(TutorialTest.board(act).contains("5"));
	}
}
