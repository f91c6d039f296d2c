/*
 * Checks pausing and the in-round settings board. Back pauses the round and freezes its clock, and
 * a return to the app comes back paused with a fresh music player. The main menu is refused while
 * the tutorial runs. The settings board switches sound and music, opens help and closes on a tap
 * beside it, and the hand icon moves the key pad.
 */
package com.daldefen.nom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseSettingsTest {
	private final Phone phone = new Phone();
	private MainActivity act;

	@After
	public void close() {
		phone.close();
	}

	/**
	 * Without stored progress the boot is a first run, so the round starts in the tutorial.
	 */
	private void startRound(boolean tutorialDone) {
		if (tutorialDone) {
			Phone.storeProgress(1);
		}
		act = phone.boot();
		act.findViewById(R.id.startnew).performClick();
		phone.run(2500);
	}

	/** The music players: the round's track and the menu's. */
	private MediaPlayer[] players() {
		// The players are read from private fields because the test must tell whether each one was
		// replaced.
		return new MediaPlayer[] { ReflectionHelpers.getField(act.ct.audioMgr, "mPlayer"),
				ReflectionHelpers.getField(act.ct.audioMgr, "mPlayer1") };
	}

	/** The player of the given index was replaced, and the one replaced was released. */
	private void assertReleased(MediaPlayer[] before, int i) {
		assertNotSame(before[i], players()[i]);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before[i]).getState());
	}

	private AlertDialog pausedDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("PAUSED", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		assertEquals(BnMap.PAUSE, act.bnMapView.getGameState());
		return dialog;
	}

	@Test
	public void backPausesAndResumesAndTheAppComesBackPaused() {
		startRound(true);
		act.onBackPressed();
		phone.run(100);
		AlertDialog paused = pausedDialog();
		long rem = act.remTime;
		phone.run(2000);
		// remTime does not change over 2 s paused, so the round's clock stops under the dialog.
		assertEquals(rem, act.remTime);

		paused.onBackPressed();
		phone.run(2100);
		assertEquals(BnMap.READY, act.bnMapView.getGameState());
		assertTrue(act.remTime < rem);

		// Stops and restarts the activity as a trip away from the app would. The round's player is
		// then replaced, the old one is released, and the round is shown paused again.
		phone.controller.pause().stop();
		MediaPlayer[] playing = players();
		phone.controller.restart().start().resume();
		phone.run(100);
		assertReleased(playing, 0);
		playing = players();
		// Choosing the main menu from the paused dialog replaces the menu's player and returns to
		// the menu.
		pausedDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.run(500);
		assertReleased(playing, 1);
		assertEquals("TAKEN Numbers", Phone.text(act, R.id.menu_avatar_header));
	}

	@Test
	public void theMainMenuIsRefusedInTheTutorial() {
		startRound(false);
		act.onBackPressed();
		phone.run(100);
		pausedDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.run(100);
		assertEquals("Please follow the simple tutorial..", ShadowToast.getTextOfLatestToast());
		assertEquals(BnMap.READY, act.bnMapView.getGameState());
	}

	@Test
	public void theSettingsBoardSwitchesSoundAndMusicAndHelpsAndTheHandMovesTheKeys() {
		startRound(true);
		BnMap map = act.bnMapView;
		AudioMgr audio = act.ct.audioMgr;
		phone.tap(map.dbOptX + map.dbOptW / 2, map.dbY + map.dbH / 2);
		assertTrue(map.settingOn);
		assertEquals(BnMap.PAUSE, map.getGameState());

		// the board: the goPanel's place and width, rows in 660ths of its height, columns in 639ths
		int[] p = Phone.panel(map);
		int x = p[0], y = p[1], w = p[2];
		// The board's height comes from its width at 639 to 660, not from the panel's own height,
		// so a width of 660 gives a height of about 639.
		int h = (int) (w * 639.01 / 660.01);
		int on = x + w * 320 / 639, off = x + w * 550 / 639;
		int sound = y + h * 220 / 660, music = y + h * 400 / 660;
		phone.tap(off, sound);
		assertFalse(audio.arePlayersOn0());
		phone.tap(on, sound);
		assertTrue(audio.arePlayersOn0());
		phone.tap(off, music);
		assertFalse(audio.arePlayersOn());
		phone.savePng("settings");
		MediaPlayer[] stopped = players();
		phone.tap(on, music);
		assertTrue(audio.arePlayersOn());
		// Turning music back on replaces the round's player, and the stopped one is released.
		assertReleased(stopped, 0);
		phone.tap(x + w / 2, y + h * 600 / 660);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains(act.getString(R.string.GM)));
		assertTrue(map.settingOn);
		// A tap at half the board's left margin falls outside the board, which closes it and
		// resumes the round.
		phone.tap(x / 2, y + h / 2);
		assertFalse(map.settingOn);
		assertEquals(BnMap.READY, map.getGameState());

		int[] before = new int[2], after = new int[2];
		map.keyPadBmp.getKeyPts(0, before);
		// Tapping the hand switches to left-handed and moves the first key sideways.
		phone.tap(map.handX + 2, map.handY + 2);
		map.keyPadBmp.getKeyPts(0, after);
		assertFalse(map.rightHanded);
		assertNotEquals(before[0], after[0]);
	}
}
