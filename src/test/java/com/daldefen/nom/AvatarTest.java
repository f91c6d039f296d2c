/*
 * Checks the avatar chooser on the menu. A tap on the avatar opens the chooser behind a loading
 * screen, and a chosen avatar is written to row 1 of the database and shown again after a new
 * boot. Done returns to the menu and leaves the stored value as a first run wrote it.
 */
package com.daldefen.nom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	/**
	 * Reads which drawable the avatar's background was made from, so the shown avatar is compared
	 * by resource id and not by pixels.
	 */
	private int shownAvatar(MainActivity act) {
		return shadowOf(act.findViewById(R.id.avatar).getBackground()).getCreatedFromResId();
	}

	/** Taps the avatar, sees the loading screen, then the chooser after its delay. */
	private void openChooser(MainActivity act) {
		act.findViewById(R.id.avatar).performClick();
		phone.run(200);
		// At 200 ms the chooser's Done button is not there yet, and after 1600 ms more it is, so a
		// test that shortens either wait sees the loading screen instead.
		assertNull(act.findViewById(R.id.btn_done));
		phone.run(1600);
		assertNotNull(act.findViewById(R.id.btn_done));
	}

	@Test
	public void aChosenFemaleAvatarIsStoredAndShownAfterANewStart() {
		MainActivity act = phone.boot();
		openChooser(act);
		act.findViewById(R.id.btn_av6).performClick();
		assertEquals("We'll add more in future releases", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.btn_av2a).performClick();
		phone.run(500);
		// Choosing av2a writes 7 as row 1's second value and shows av12, and the later boot must
		// show av12 from that row alone.
		assertEquals("7", MainActivity.bnMapView.sNoDb.getRowAsArray(1).get(2));
		assertEquals(R.drawable.av12, shownAvatar(act));

		act = phone.boot();
		assertEquals(R.drawable.av12, shownAvatar(act));
	}

	@Test
	public void doneReturnsToTheMenuUnsaved() {
		MainActivity act = phone.boot();
		openChooser(act);
		act.findViewById(R.id.btn_done).performClick();
		phone.run(500);
		assertNotNull(act.findViewById(R.id.startnew));
		assertEquals("9999", MainActivity.bnMapView.sNoDb.getRowAsArray(1).get(2));
	}
}
