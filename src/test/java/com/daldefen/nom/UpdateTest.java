/*
 * Serves an app version from a local StorePage. The static block creates the page once for the
 * class and points the nom.store.url system property at it before any test boots the app. The
 * tests check that a newer version draws the update banner and that a tap opens the store. They
 * check how CheckUp compares versions and treats failures, and that the package-replaced broadcast
 * gives the restart toast.
 */
package com.daldefen.nom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import store.StorePage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {
	private static final StorePage STORE;

	static {
		try {
			STORE = new StorePage(0, "3.1");
		} catch (java.io.IOException e) {
			// A static initializer cannot throw a checked exception, so the IOException is
			// wrapped.
			throw new IllegalStateException(e);
		}
		System.setProperty("nom.store.url", STORE.url());
	}

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void aNewerVersionShowsTheUpdateBannerAndATapAboveTheDashboardOpensTheStore() {
		STORE.setVersion("3.2");
		Phone.storeProgress(1);
		MainActivity act = phone.boot();
		act.findViewById(R.id.startnew).performClick();
		phone.run(2000);
		BnMap map = act.bnMapView;
		// Samples the pixel two pixels inside the banner's top-left corner. The no-update test
		// expects a different color there.
		assertEquals(0xFFF44336, phone.pixel(map.myBAX + 2, map.myBAY + 2));
		// Taps in the banner's column, two pixels above dbY.
		phone.tap(map.myBAX + 2, map.dbY - 2);
		assertEquals("Updating...", ShadowToast.getTextOfLatestToast());
		Intent store = phone.started.get(phone.started.size() - 1);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent's data is the store URL followed by the package id and "&hl=en".
		assertEquals(STORE.url() + "com.daldefen.nom&hl=en", store.getDataString());
	}

	private static int check(String storeVersion) {
		STORE.setVersion(storeVersion);
		new CheckUp(RuntimeEnvironment.getApplication()).checkUpAndInform();
		return CheckUp.updateStat;
	}

	@Test
	public void theSameOrAnOlderVersionOrNoStoreMeansNoUpdate() {
		STORE.setVersion("3.1");
		Phone.storeProgress(1);
		MainActivity act = phone.boot();
		act.findViewById(R.id.startnew).performClick();
		phone.run(2000);
		assertEquals(BnMap.READY, act.bnMapView.getGameState());
		// the game's own banner, not the update's
		assertEquals(0xFF9C27B0, phone.pixel(act.bnMapView.myBAX + 2, act.bnMapView.myBAY + 2));

		assertEquals(CheckUp.NO_UPDATE, check("3.1"));
		assertEquals(CheckUp.NO_UPDATE, check("3.0"));
		assertEquals(CheckUp.NO_UPDATE, check("2.9"));
		// "3.10" counts as newer than "3.1", so the two strings are not compared as one decimal
		// number, under which they would be equal.
		assertEquals(CheckUp.NEW_UPDATE, check("3.10"));
		// A version that cannot be read gives ERROR_UPDATE, not NO_UPDATE.
		assertEquals(CheckUp.ERROR_UPDATE, check("soon"));
		STORE.stop();
		// With the page stopped, a newer version can't be fetched, which also gives ERROR_UPDATE.
		assertEquals(CheckUp.ERROR_UPDATE, check("3.2"));
	}

	@Test
	public void theReceiverRestartsThePackageWhenItIsReplaced() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage("com.daldefen.nom"));
		// Idling the main looper runs the receiver before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("restarting package", ShadowToast.getTextOfLatestToast());
	}
}
