/*
 * Checks the level manager. A round played to its end raises the stored level and shows a rating
 * dialog at level 10. The level sets the number length bound and the dead tiles, the achievements'
 * flags persist across boots, and a table in an older layout is updated at boot.
 */
package com.daldefen.nom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}


	@Test
	public void aLevelPlayedToTimeUpGoesUpForGoodAndLevelTenAsksForARating() throws Exception {
		// Starts at level 9 with the tutorial done, so finishing this one round reaches level 10,
		// where the rating dialog appears.
		Phone.storeProgress(9);
		MainActivity act = phone.boot();
		act.findViewById(R.id.startnew).performClick();
		phone.run(33500);
		assertTrue(act.onHoldForNextLevel);
		// the bars mix, a step a frame, then the completion sign shows
		for (int t = 0; t < 100 && !act.bnMapView.rgbShowCompletion; t++) {
			phone.run(100);
		}
		assertTrue(act.bnMapView.rgbShowCompletion);
		phone.savePng("level-complete");
		phone.run(4000);
		assertEquals("CONGRATULATIONS!", Phone.text(act, R.id.menu_avatar_header));
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_stat_score).getVisibility());
		assertEquals("10", Phone.text(act, R.id.stat_level_c2));
		// The new level is both shown and written to row 3, which is why the boot at the end still
		// shows 10.
		assertEquals("10", MainActivity.bnMapView.sNoDb.getRowAsArray(3).get(1));

		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("AWESOME!", shadowOf(rate).getTitle().toString());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.run(100);
		Intent store = phone.started.get(phone.started.size() - 1);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The rating button opens the address in the nom.store.url property, followed by the app's
		// package; Phone sets that property so that no real store is reached.
		assertEquals(System.getProperty("nom.store.url") + "com.daldefen.nom&hl=en", store.getDataString());

		act = phone.boot();
		assertEquals("10", Phone.text(act, R.id.stat_level_c2));
	}

	@Test
	public void theLevelSetsTheLengthOfTheNumbersAndTheDeadTiles() {
		MainActivity act = phone.boot();
		LManager lm = act.bnMapView.lvlManager;
		NumbersBmp n = act.ct.numbersBmp;
		int[] difs = new int[31];
		int[] dead = new int[31];
		for (int level = 1; level <= 30; level++) {
			lm.setCurLevel(level);
			// getCurLevelDif gives 2 + (level - 1) / 2, capped at 8, so level 3 gives 3, level 13
			// gives 2 + 6 = 8, and level 30 stays at 8.
			difs[level] = lm.getCurLevelDif();
			n.initNumTilesVal(0, BnMap.ROW_CNT);
			lm.setDeadTilesPatt(n);
			for (int j = 0; j < BnMap.COL_CNT; j++) {
				// The sum counts dead tiles only because a dead mark is 1, which the column 0
				// check confirms. Level 5 gives (5 - 1) / 2 = 2, and level 30 gives min(29 / 2, 6)
				// = 6.
				dead[level] += n.onDrawNumTilesDead[BnMap.ROW_CNT - 1][j];
			}
		}
		assertEquals(2, difs[1]);
		assertEquals(2, difs[2]);
		assertEquals(3, difs[3]);
		assertEquals(8, difs[13]);
		assertEquals(8, difs[30]);
		assertEquals(0, dead[2]);
		assertEquals(2, dead[5]);
		assertEquals(1, n.onDrawNumTilesDead[BnMap.ROW_CNT - 1][0]);
		assertEquals(6, dead[30]);
		// a dead tile holds a value, so that it is drawn
		assertEquals(0, n.onDrawNumTilesValCur[BnMap.ROW_CNT - 1][BnMap.COL_CNT - 1]);
		// setCurLevel writes every level it is given, so row 3 keeps the last one, 30.
		assertEquals("30", MainActivity.bnMapView.sNoDb.getRowAsArray(3).get(1));
	}

	@Test
	public void theHiddenAchievementsAreMarkedRevealedOnce() {
		LManager lm = phone.boot().bnMapView.lvlManager;
		assertFalse(lm.isHiddenRevealed());
		// A first run leaves row 4 unrevealed, with a last synced level of 1.
		assertEquals(1, lm.getLastSyncedLevel());
		lm.setRevealed();
		lm.setLastSyncedLevel(7);
		lm = phone.boot().bnMapView.lvlManager;
		assertTrue(lm.isHiddenRevealed());
		assertEquals(7, lm.getLastSyncedLevel());
	}

	@Test
	public void anOldDatabaseIsUpdatedAtBoot() {
		FbSnoMgr db = new FbSnoMgr(org.robolectric.RuntimeEnvironment.getApplication());
		// These four rows differ from the layout Phone.storeProgress writes. The boot must report
		// the update, show a best of 120 and level 1, and set row 1 to 9999.
		db.addRow("120", "3");
		db.addRow("1", "13");
		db.addRow("7", "1");
		db.addRow("0", "1");
		MainActivity act = phone.boot();
		assertTrue(ShadowToast.showedToast("Successfully updated DB"));
		assertEquals("1", Phone.text(act, R.id.stat_level_c2));
		assertEquals("120", Phone.text(act, R.id.stat_best_c2));
		assertEquals("9999", MainActivity.bnMapView.sNoDb.getRowAsArray(1).get(2));

		// a round on the updated table ends the update; the next start keeps the level played
		act.findViewById(R.id.startnew).performClick();
		phone.run(38000);
		assertEquals("2", MainActivity.bnMapView.sNoDb.getRowAsArray(3).get(1));
		ShadowToast.reset();
		act = phone.boot();
		assertFalse(ShadowToast.showedToast("Successfully updated DB"));
		assertEquals("2", Phone.text(act, R.id.stat_level_c2));
		assertEquals("1", MainActivity.bnMapView.sNoDb.getRowAsArray(2).get(1));
	}
}
