/*
 * Hosts the game screen: it binds the BnMap view, records the screen size, sets phoneConfig, and
 * creates the static UIThandler through which other classes post numbered requests to run on the
 * UI thread. Message 0 drives a staged start-up: it builds the game helpers, calibrates timing
 * with perfCal and starts coreThread, then moves the main menu step by step while initSeq stays 1,
 * and at any later stage initialises the game core. Pause and stop park the game and stop music,
 * and resume restores them. Destroy ends the whole process.
 */
package com.daldefen.nom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.LogCatBroadcaster;

public class BnStartGame extends FragmentActivity {

	private static final String BUNDLE_KEY = "NumbersMind";

	public static final int AS_INIT = 0, AS_CREATE = 1, AS_ONDRAW = 2;
	public static final int MAINMENU_MOVE_DIVISOR = 16;

	protected GameCore gameCore1;
	public static BnMap bnMapView;
	/**
	 * Lets the anonymous handler reach this activity, because this inside the handler refers to
	 * the Handler.
	 */
	private BnStartGame Me = this;

	private static String TESTER_KEY = "09";
	protected static String VERSION = "13";
	private String savedKey = "qqq";
	private EditText editTxt;
	private AlertDialog.Builder builder1;
	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			cancelTester();
		}
	};
	private int pp = 0;
	protected Paint mPaint1 = new Paint();
	/**
	 * Created in onCreate with no looper argument, so it binds to the UI thread and its messages
	 * run there.
	 */
	public static Handler UIThandler;
	public static int W, H;

	/**
	 * While true, back pauses the game or closes settings; back never finishes the activity either
	 * way.
	 */
	public boolean backIsLock = true;

	/**
	 * onStopOrPause is set by pauseNow and cleared by onStart or onResume, and back is ignored
	 * while it is set. justCreated stays true until the first pause, stop or final start-up stage,
	 * so onResume skips the first start.
	 */
	protected boolean hwAccelerated, justResume = false, backPressed = false,
			justCreated = true, onStopOrPause = false;
	public static boolean phoneConfig = true;

	protected RefreshHandler refreshHandler1;
	protected CoreThread coreThread;

	protected NumbersBmp numbersBmp, numbersBmp1, numbersBmp2;
	protected KeyPreviewBmp keyPreviewBmp2;

	/**
	 * Sets the milliseconds between main-menu move steps in start-up stage 1, and perfCal may
	 * shrink it.
	 */
	private long MainMenuMoveDelay = 50;
	private MachPerf mp = new MachPerf();
	protected double perfRatio;

	protected CoreTask ct;
	/**
	 * initSeq is the start-up stage read by message 0; initSeqT holds a time before stage 1 and a
	 * step counter during it.
	 */
	protected static int initSeq = 0;
	protected static long initSeqT = 0;
	protected MainMenu mParent;

	// auto update status
	protected int updateStat = 2;
	protected int updateStatInfo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		mParent = (MainMenu) getParent();
		backIsLock = true;
		onStopOrPause = backPressed = false;
		setContentView(R.layout.game);
		bnMapView = (BnMap) findViewById(R.id.bn_game);

		DisplayMetrics d = getApplicationContext().getResources()
				.getDisplayMetrics();
		W = d.widthPixels;
		H = d.heightPixels;

		// A throwaway WebView exposes the default user agent, and a "Mobile" token selects the
		// phone config.
		WebView wv = new WebView(this);
		if (wv.getSettings().getUserAgentString().contains("Mobile"))
			phoneConfig = true;
		else
			phoneConfig = false;

		UIThandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// init
					if (initSeq == 0) {
						keyPreviewBmp2 = new KeyPreviewBmp(bnMapView, mPaint1);
						refreshHandler1 = new RefreshHandler(bnMapView);
						gameCore1 = new GameCore(bnMapView, refreshHandler1);
						bnMapView.createOthers();
						perfCal();

						coreThread.start();
						coreThread.interrupt();

						initSeq = 1;

						// The delay aims to start stage 1 about 2000 ms after the time held in
						// initSeqT. If that time was 300 ms ago, the delay is 1700; 2000 ms or
						// more gives 1, and under 1 ms gives 500.
						initSeqT = SystemClock.uptimeMillis() - initSeqT;
						if (initSeqT < 1) {
							initSeqT = 500;
						} else {
							initSeqT = 2000 - initSeqT;
							if (initSeqT < 1)
								initSeqT = 1;
						}

						// Dropping pending 0 messages first keeps a single start-up chain, so two
						// chains never move the menu at once.
						removeMessages(0);
						sendEmptyMessageDelayed(0, initSeqT);
						initSeqT = 0;

						bnMapView.introShown = false;

					} else {
						// Reschedules itself every MainMenuMoveDelay ms while initSeq stays 1,
						// counting the steps in initSeqT.
						if (initSeq == 1) {
							bnMapView.moveMain();
							initSeqT++;
							removeMessages(0);
							sendEmptyMessageDelayed(0, MainMenuMoveDelay);
							bnMapView.invalidate();
						} else {
							BnMap.gameCore.init();

							justCreated = false;
							bnMapView.touchLocked = false;
							bnMapView.invalidate();
						}
					}
					break;
				case 1:
					bnMapView.postInitGame();
					break;
				case 6:// tut hand move
					bnMapView.createTutHandMovePath1();
					break;
				case 7: // tut done
					// Stores 1 under row SDB_R2 with VERSION, then turns the tutorial off and
					// resizes the banner.
					bnMapView.sNoDb.updateRow(Finals.SDB_R2, Integer.toString(1), VERSION); // tutOver

					BnMap.tutOn = false;

					BnMap.myBannerAd.initDim();

					bnMapView.invalidateAll();

					break;
				case 8:
					bnMapView.loading = false;
					bnMapView.invalidateAll();
					break;
				case 9:
					ct.onProgressUpdate1();

					// Updates progress here, then passes the same tick on to CoreTask's own
					// handler.
					CoreTask.cHandler.sendEmptyMessage(9);
					break;

				case 10:
					bnMapView.exitAfterUpdate();
					break;

				case 11:
					onBackPressed();
					break;
				case 13:
					myToast(Me, "got it");
					break;

				case 14:
					bnMapView.invalidateAll();
					break;

				case 15:
					bnMapView.reInitGame();
					break;

				case 16:// update check
					// updateStat 0 stops coreThread, 2 asks its handler for message 1 after 100
					// ms, and 1 does nothing. Messages 30 to 32 set these values, starting from 2.
					if (updateStat == 0) {
						if (coreThread != null && coreThread.isAlive()) {
							coreThread.setRunnable(false);
							coreThread.interrupt();
						}
					} else if (updateStat == 2) {
						coreThread.handler.sendEmptyMessageDelayed(1, 100);
					}
					break;

				case 30:
					updateStat = 0;
					updateStatInfo = 1;
					break;

				case 31:
					updateStat = 1;
					break;

				case 32:
					updateStat = 2;
					break;
				}
			}
		};

		hwAccelerated = false;
		try {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			// Reached only if setting the window flag throws nothing; otherwise hwAccelerated
			// stays false.
			hwAccelerated = true;
		} catch (Exception e) {
		}

		if (!phoneConfig) {
			myToast(this, "Tablet config is used");
		}

		coreThread.setRunnable(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		onStopOrPause = false;

	}

	@Override
	protected void onResume() {
		int curState = bnMapView.getGameState();

		super.onResume();

		if (!justCreated && curState != -3) {
			backPressed = false;
			onStopOrPause = false;
			bnMapView.howIsIt.initSpeedDataLock();
			justResume = true;
			bnMapView.invalidateAll();

			// State 4 switches the music to bgm through pausePlayer. Any other state pauses the
			// game unless settings are open or backIsLock is off, switches to canonfree and resets
			// the current time.
			if (curState == 4) {
				ct.audioMgr.pausePlayer();
				justResume = false;
			} else {
				if (backIsLock && !bnMapView.settingOn)
					bnMapView.pausedGame();

				ct.audioMgr.startPlayer1();
				ct.resetCurTime();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		justCreated = false;
		// onPause and onStop both call pauseNow, so it can run twice when the app goes to the
		// background.
		pauseNow();
	}

	@Override
	protected void onStop() {
		super.onStop();
		justCreated = false;
		pauseNow();
	}

	private void pauseNow() { // called when pause or stop
		int curState = bnMapView.getGameState();

		// State -3 is left untouched. Any other state stops the music, and every state except 4 is
		// also forced to PAUSE with its current time saved as an offset.
		if (curState != -3) {
			onStopOrPause = true;
			if (curState != 4) {
				bnMapView.setGameState(BnMap.PAUSE);
				ct.saveCurTimeAsOffset();
			}

			ct.audioMgr.stopPlayer();
		}
	}

	protected void killBgThread() {
		// Keeps requesting a stop until the thread has exited, blocking the caller meanwhile, so
		// callers go on only once the thread is gone.
		while (coreThread.isAlive()) {
			coreThread.setRunnable(false);
			coreThread.interrupt();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Ending the process means static fields such as initSeq, bnMapView and UIThandler start
		// fresh on the next launch.
		System.exit(0);
	}

	@Override
	public void onBackPressed() {
		// Nothing happens while paused or stopped, or when there is neither a real back press nor
		// backIsLock; super is never called.
		if (!onStopOrPause) {
			if (bnMapView.isBackPressedReal() || backIsLock) {
				if (backIsLock) {
					if (bnMapView.settingOn)
						bnMapView.settingWindowHide();
					else
						bnMapView.pausedGame();
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	protected void destNow() {
		bnMapView.setGameState(BnMap.GAME_OVER_OVER);
		ct.audioMgr.stopPlayer();
		killBgThread();

		ct.kill();
		// Cancels ct repeatedly until it reports itself cancelled.
		while (!ct.isCancelled())
			ct.cancel(true);
	}

	private void testerMsg(String msg1, String msg2) {
		editTxt = new EditText(this);
		editTxt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editTxt.setSingleLine();
		// The side padding is a tenth of BnMap.actualW, so a width of 720 gives 72 px.
		int t1 = BnMap.actualW / 10;
		editTxt.setPadding(t1, 0, t1, 0);

		builder1 = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(msg1);

		builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Text that matches the fixed key clears mmFlag and posts message 1, which runs
				// postInitGame after 500 ms. Any other text shows the apology toast, and savedKey
				// keeps the text either way.
				String t = editTxt.getText().toString();
				if (t.equals("09")) {
					bnMapView.mmFlag = false;

					UIThandler.sendEmptyMessageDelayed(1, 500);
					bnMapView.invalidate();
				} else {
					cancelTester();
				}
				savedKey = t;
			}
		});

		// Dismissing the dialog without pressing OK also shows the apology toast.
		builder1.setOnCancelListener(dialogCancelListener);
		builder1.setView(editTxt);
		builder1.setMessage(msg2);
		builder1.show();

	}

	protected void showTesterMsg() {
		String t1 = "EXAMPLESOFT", t2 = "";
		t2 += "Thank you for visiting our APP.\n\n";
		t2 += "We regret to inform some users that only ";
		t2 += "those who are invited, for our experiments, are able to play.\n\n";
		t2 += "we will soon publish the full version.\n\n";
		t2 += "Please enter the KEY:";

		testerMsg(t1, t2);

	}

	public static void myToast(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}

	protected void perfCal() {
		int c = mp.doEvalSmart();
		perfRatio = 1.0;
		// Counts above 20 scale perfRatio and the menu and panel timings by 20/c. For example, c =
		// 40 gives a ratio of 0.5 and turns MainMenuMoveDelay 50 into 25, multiplying before
		// dividing.
		if (c > 20) {
			perfRatio = 20.0 / c;// interval is greater
			MainMenuMoveDelay = MainMenuMoveDelay * 20 / c;
			BnMap.goYAnimT = BnMap.goYAnimT * 20 / c;
			BnMap.goPanelAnimT = BnMap.goPanelAnimT * 20 / c;
		}
	}

	private void cancelTester() {
		myToast(this, "We are sorry for some users. we'll upate you soon.");
	}

	protected static final String SHARE_PATH = "/nom_screenshot.jpeg";

	public void shareHs(Bitmap bm) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");

		Bitmap cs_Bitmap = bm;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		cs_Bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

		// Create a new File object - for temporary screenshots
		File f = new File(Environment.getExternalStorageDirectory()
				+ SHARE_PATH);
		// The file has a fixed name on the external storage root, so each share overwrites the
		// previous one. An IOException prints the trace and skips sharing.
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// This option lets you select how you want to share your picture
		shareIntent
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		startActivity(Intent.createChooser(
				shareIntent,
				"Numbers Of Mind"));
	}

	/**
	 * Without the super call nothing is saved, not even view state, so a recreated activity starts
	 * from its onCreate defaults.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

}
