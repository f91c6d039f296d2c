/*
 * Checks sign-in and the game-services calls against the GoogleApiClient and Games stubs.
 * GoogleApiClient.failWith makes each connect fail with that code, and the Games static
 * collections record unlocks, reveals and submitted scores for the asserts. failWith is static, so
 * close puts it back to 0 after each test. Otherwise a failure setting would carry into the next
 * test.
 */
package com.daldefen.nom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {
	/**
	 * The leading and trailing spaces are part of the toast text being matched.
	 */
	private static final String NO_CONNECTION = " Please check your internet connection ";
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
		GoogleApiClient.failWith = 0;
	}

	private static boolean shown(MainActivity act, int id) {
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void signOutAndInFromTheMenuBarsCountingFailures() {
		MainActivity act = phone.boot();
		assertTrue(shown(act, R.id.sign_out_bar));
		act.findViewById(R.id.sign_out_button).performClick();
		assertTrue(shown(act, R.id.sign_in_bar));

		GoogleApiClient.failWith = 7;
		act.findViewById(R.id.sign_in_button).performClick();
		// Running the phone lets the connect result, posted to the main looper, reach its
		// listener. The first failure shows no toast; only the second does.
		phone.run(100);
		assertFalse(ShadowToast.showedToast(NO_CONNECTION));
		act.findViewById(R.id.sign_in_button).performClick();
		phone.run(100);
		assertTrue(ShadowToast.showedToast(NO_CONNECTION));
		assertTrue(shown(act, R.id.sign_in_bar));

		GoogleApiClient.failWith = 0;
		act.findViewById(R.id.sign_in_button).performClick();
		phone.run(100);
		assertTrue(shown(act, R.id.sign_out_bar));
	}

	@Test
	public void achievementsFollowTheLevelAndLeaderboardsTheBestScore() {
		Phone.storeProgress(8);
		// Stores a best score of "250" in row 1 before boot. The leaderboard assert below finds it
		// under leaderboard_hard.
		new FbSnoMgr(org.robolectric.RuntimeEnvironment.getApplication()).updateRow(1, "250", null);
		MainActivity act = phone.boot();
		act.findViewById(R.id.show_achievements_button).performClick();
		act.findViewById(R.id.show_achievements_button).performClick();
		phone.run(100);
		// unlocked is compared as a set, so its order is not checked. revealed is a List, so its
		// order is.
		assertEquals(new LinkedHashSet<String>(Arrays.asList("achievement_thinker1", "achievement_thinker2",
				"achievement_thinker3", "achievement_thinker4")), Games.Achievements.unlocked);
		assertEquals(Arrays.asList("achievement_thinker1", "achievement_prof_thinker2",
				"achievement_prof_thinker3", "achievement_prof_thinker4"), Games.Achievements.revealed);
		assertEquals(7, act.bnMapView.lvlManager.getLastSyncedLevel());
		// Index 0 is the first intent the phone started, which here is the achievements screen.
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", phone.started.get(0).getAction());

		act.findViewById(R.id.show_leaderboards_button).performClick();
		phone.run(100);
		// scores keeps the last value submitted for each leaderboard id.
		assertEquals(Long.valueOf(250), Games.Leaderboards.scores.get("leaderboard_hard"));
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS",
				phone.started.get(phone.started.size() - 1).getAction());
	}
}
