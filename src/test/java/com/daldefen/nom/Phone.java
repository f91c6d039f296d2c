package com.daldefen.nom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's part for the app under Robolectric: it draws the window every frame while
 * the main looper runs, tells MediaPlayer how long the clips are, launches the app's activities
 * that an intent asks for and keeps the other intents, and touches the screen as a finger would.
 */
public class Phone {
	/**
	 * run advances in these steps and always rounds up, so run(100) is 7 frames, 112 ms.
	 */
	static final int FRAME_MS = 16;
	/** Both clips in res/raw last a minute. */
	static final int CLIP_MS = 60000;

	Activity activity;
	ActivityController<? extends Activity> controller;
	final List<Intent> started = new ArrayList<Intent>();
	private Bitmap screen;

	Phone() {
		// Set before any activity is built, for screenshots of the hardware-accelerated window.
		System.setProperty("robolectric.screenshot.hwrdr.native", "true");
		// no store is reached from here unless a test serves one
		if (System.getProperty("nom.store.url") == null) {
			System.setProperty("nom.store.url", "http://127.0.0.1:9/store?id=");
		}
		// Every data source reports CLIP_MS, so ShadowMediaPlayer can prepare the app's clips.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
	}

	<T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
	}

	<T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume until it is visible.
		controller = Robolectric.buildActivity(cls, intent).setup();
		activity = controller.get();
		return cls.cast(activity);
	}

	/** Writes the progress rows a first run writes, with the tutorial done and the given level. */
	static void storeProgress(int level) {
		// The app reads the rows by number, so they must be added in this order, rows 1 to 4.
		FbSnoMgr db = new FbSnoMgr(org.robolectric.RuntimeEnvironment.getApplication());
		// Row 1 holds the first-run avatar, row 2 the tutorial flag and VERSION, row 3 the level,
		// and row 4 the revealed flag and the last synced level.
		db.addRow("0", "9999");
		db.addRow("1", MainActivity.VERSION);
		db.addRow(Integer.toString(level), "1");
		db.addRow("0", "1");
	}

	/**
	 * Starts the game behind the launcher's key check and lets it boot to its menu. The app starts
	 * anew, as in a fresh process: the game loop of an earlier start ends and the boot sequence
	 * starts over.
	 */
	MainActivity boot() {
		// Ends the earlier game loop before a new one starts.
		close();
		// Static, so it outlives an activity; resetting it reruns the boot sequence.
		MainActivity.initSeq = 0;
		MainActivity act = launch(MainActivity.class);
		// 3 s for the boot to reach the menu.
		run(3000);
		return act;
	}

	/** Ends the game loop of the running game, as the end of its process would. */
	void close() {
		if (activity instanceof MainActivity && ((MainActivity) activity).ct != null) {
			((MainActivity) activity).ct.kill();
		}
	}

	/** Swipes over the keys of the digits and lets go, slowly enough for the game loop. */
	void type(int... digits) {
		int[] xy = new int[2];
		for (int i = 0; i < digits.length; i++) {
			// Digit d uses key d - 1, and 0 uses key 9, the last key.
			MainActivity.bnMapView.keyPadBmp.getKeyPts(digits[i] == 0 ? 9 : digits[i] - 1, xy);
			// One stroke: down on the first key, then moves over the rest.
			touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[0], xy[1]);
			run(200);
		}
		touch(MotionEvent.ACTION_UP, xy[0], xy[1]);
		run(200);
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(100);
		touch(MotionEvent.ACTION_UP, x, y);
		run(100);
	}

	/** Lets the app run for ms milliseconds of its clock, a frame at a time. */
	void run(long ms) {
		for (long t = 0; t < ms; t += FRAME_MS) {
			frame();
		}
	}

	@SuppressWarnings("unchecked")
	void frame() {
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			// The app's own activities are launched so flows between them run; outside intents are
			// only kept.
			if (next.getComponent() != null && next.getComponent().getPackageName().equals("com.daldefen.nom")) {
				try {
					launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			} else {
				started.add(next);
			}
		}
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() > 0) {
			// The bitmap is rebuilt only when the window size changes.
			if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight()) {
				screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			}
			// the phone's display is hardware accelerated, as the app asks its window to be
			PixelCopy.request(activity.getWindow(), screen, result -> { }, new Handler(Looper.getMainLooper()));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		// the game loop's thread works while the frame shows, as on the phone
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// Runs what the game thread posted during its sleep, at the same clock time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The game-over panel's place and size, {x, y, width, height}, as BnMap lays it out from the
	 * screen; the settings board stands in the same place.
	 */
	static int[] panel(BnMap map) {
		int w = (int) (BnMap.actualW * 0.8);
		int h = (int) (BnMap.actualH * 0.7);
		// Centres the panel in the actualW-wide area, which is itself centred in origW.
		int x = (map.origW - BnMap.actualW) / 2 + (BnMap.actualW - w) / 2;
		// Divides before doubling: actualH 1000 gives h = 700 and y = 300 / 3 × 2 = 200.
		return new int[] { x, (BnMap.actualH - h) / 3 * 2, w, h };
	}

	/** The text a view of the activity shows. */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The colour of a pixel of the screen as it was last shown. */
	int pixel(int x, int y) {
		return screen.getPixel(x, y);
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal, so each event stands alone with no earlier history.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Writes the screen as it was last shown to target/NAME.png. */
	void savePng(String name) {
		try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
			// Needs a frame that drew the window at a real size, and the target directory must
			// exist.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
