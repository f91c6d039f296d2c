/*
 * Drives the launcher menu on its own, without Phone. START opens a key dialog, and the key the
 * code holds starts the game and finishes the menu. Any other key, the empty one included, only
 * shows a toast and starts nothing. Social shows a number as a toast and then a notice dialog.
 */
package com.daldefen.nom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * setup() creates, starts and resumes the menu before each test; no frames are drawn here, and
	 * only the main looper is advanced.
	 */
	private final MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

	private void idle(long ms) {
		// Moves the main looper's clock on by ms and runs each posted task that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps START and answers the key dialog with the key given. */
	private AlertDialog enterKey(String key) {
		MainMenu.startBtn.performClick();
		idle(200);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(key);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(400);
		return dialog;
	}

	@Test
	public void theKeyTheCodeHoldsOpensTheGame() {
		enterKey("09");
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void aWrongOrEmptyKeyIsRefusedAndStartWorksAgain() {
		AlertDialog first = enterKey("12");
		assertEquals("We are sorry for some users. we'll upate you soon.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		AlertDialog second = enterKey("");
		// A refused key leaves START working: the second tap builds a new dialog instead of
		// showing the first again.
		assertNotSame(first, second);
		assertEquals("We are sorry for some users. we'll upate you soon.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void socialToastsTheSpeedThenTheNotice() {
		MainMenu.socialBtn.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().matches("\\d+"));
		idle(300);
		assertEquals("To be released, soon.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
