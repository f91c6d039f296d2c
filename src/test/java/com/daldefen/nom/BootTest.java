/*
 * Boots the game as on a first run and checks the menu's first texts, the notice dialog and the
 * progress rows it writes. It then checks that Share writes a picture of the menu and hands it to
 * a chooser.
 */
package com.daldefen.nom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BootTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}


	@Test
	public void aFirstRunBootsToTheMenuWithItsFirstValues() throws Exception {
		MainActivity act = phone.boot();
		assertEquals("TAKEN Numbers", Phone.text(act, R.id.menu_avatar_header));
		assertEquals("THINKER I", Phone.text(act, R.id.ranking));
		assertEquals("1", Phone.text(act, R.id.stat_level_c2));
		assertEquals("0", Phone.text(act, R.id.stat_best_c2));
		assertEquals(View.GONE, act.findViewById(R.id.ll_stat_score).getVisibility());
		assertEquals(act.getString(R.string.CA),
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// the progress rows of a first run, the tutorial on
		FbSnoMgr db = MainActivity.bnMapView.sNoDb;
		// Row 1 holds 9999 and row 3 holds level 1. Row 2's first value is 0, where
		// Phone.storeProgress writes 1 for a finished tutorial, and this matches BnMap.tutOn being
		// set.
		assertEquals("9999", db.getRowAsArray(1).get(2));
		assertEquals("0", db.getRowAsArray(2).get(1));
		assertEquals("1", db.getRowAsArray(3).get(1));
		assertTrue(BnMap.tutOn);
		phone.savePng("menu");
	}

	@Test
	public void shareWritesTheMenuAndStartsTheChooser() {
		MainActivity act = phone.boot();
		act.findViewById(R.id.sharebtn).performClick();
		phone.run(100);
		// After 100 ms the share picture must exist at MainActivity.SHARE_PATH on external storage
		// and hold data.
		File shot = new File(Environment.getExternalStorageDirectory() + MainActivity.SHARE_PATH);
		assertTrue(shot.length() > 0);
		// Phone.frame keeps intents aimed outside the app's package in started, so the last one is
		// the chooser. The intent it wraps carries a JPEG type and the written file's URI.
		Intent chooser = phone.started.get(phone.started.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.fromFile(shot), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
