/*
 * Runs a launcher menu whose full-screen loading image lies under START and SOCIAL buttons, all
 * built in code by setCont. Taps fade a button and post delayed messages to UiHandler. Message 1
 * either opens a key dialog or calls startDGame, which hides the buttons and posts message 3 to
 * start MainActivity and finish. Message 2 shows a notice. Because onCreate sets tester and
 * savedKey starts unequal to TESTER_KEY, the first START always opens the dialog, whose OK
 * listener stores the typed text and then starts the game or restores the button. The static
 * saveFlag is set and cleared through static helpers and checked at creation.
 */
package com.daldefen.nom;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import unnamed.LogCatBroadcaster;

public class MainMenu extends Activity {
	//
	public static Button startBtn, socialBtn;

	private Activity me = this;

	public boolean createParent = false;
	
	protected CheckUp cu=new CheckUp(this);
	/**
	 * SOCIAL taps show the integer returned by mp.doEval in a toast.
	 */
	protected MachPerf mp=new MachPerf();

	//
	private AlertDialog.Builder builder1;
	private EditText editTxt;
	/**
	 * createCHILD true means a START tap is accepted; the tap clears it, and cancelTester,
	 * onResume and setCont set it again, so repeated taps before the dialog or launch are ignored.
	 */
	private boolean createCHILD, tester = false;
	private Handler UIThandler;
	private static String TESTER_KEY = "09";
	/**
	 * Holds the last text entered in the key dialog; once it equals TESTER_KEY, message 1 skips
	 * the dialog.
	 */
	private String savedKey = "qqq";
	private DialogInterface.OnCancelListener dialogCancelListener = new CancelListener();
	private RelativeLayout rlMain;
	private Paint mPaint = new Paint();

	// check if we need loading img
	private boolean loading;
	// hide the loading img
	private Bitmap hiderBmp;
	/**
	 * Display size in pixels, stored by setCont.
	 */
	private int wid, hyt;
	private LinearLayout llMain;

	private static final String BUNDLE_KEY = "MainMenu";
	/**
	 * Set in onResume and cleared in onCreate and startDGame.
	 */
	private boolean justResumed;
	
	// 9: app created, 10: re-created while the flag was set, 0: cleared
	public static int saveFlag = 0;

	public static int replayFlag = 0;

	@Override
	public void onCreate(Bundle icicle) {
		LogCatBroadcaster.start(this);
		// re-created while the flag is set: mark as re-created
		if (MainMenu.saveFlag == 9 || MainMenu.saveFlag == 10) {
			MainMenu.saveFlag = 10;
			// The overridden onBackPressed below only resets saveFlag to 0; it does not finish the
			// activity, so creation continues.
			onBackPressed();
		}
		super.onCreate(icicle);
		justResumed = false;
		
		ActivityManager am = (ActivityManager) 
			getSystemService(ACTIVITY_SERVICE);
		//
		this.tester=true;
		// setCont creates startBtn and socialBtn, so it must run before the listeners are attached
		// or those fields would still be null on first launch.
		setCont();
		startBtn.setOnClickListener(new StartClickListener());
		socialBtn.setOnClickListener(new SocialClickListener());

		startBtn.setAlpha(1f);
		socialBtn.setAlpha(1f);

		// The handler exists before the content can be tapped, so every post from a listener has a
		// target.
		UIThandler = new UiHandler();
		myToast(this, "created");

	}  // onCreate

	////////////////////////////////////////
	// main button click listener
	////////////////////////////////////////
	class StartClickListener implements View.OnClickListener {
		private final MainMenu menu = MainMenu.this;

		public void onClick(View v) {
			// Only the first tap after a reset is handled: the button fades to 0.45 and message 1
			// follows 150 ms later.
			if (menu.createCHILD) {
				startBtn.setAlpha(0.45f);
				UIThandler.sendEmptyMessageDelayed(1, 150);
				menu.createCHILD = false;
			}
		}
	}

	class SocialClickListener implements View.OnClickListener {
		private final MainMenu menu = MainMenu.this;

		public void onClick(View v) {
			socialBtn.setAlpha(0.45f);
			myToast(menu,Integer.toString(menu.mp.doEval()));
			// Message 2, 250 ms later, shows the notice and restores full alpha.
			UIThandler.sendEmptyMessageDelayed(2, 250);
		}
	}

	////////////////////////////////////////
	// dialog cancel listener
	////////////////////////////////////////
	class CancelListener implements DialogInterface.OnCancelListener {
		private final MainMenu menu = MainMenu.this;

		@Override
		public void onCancel(DialogInterface dialog) {
			menu.cancelTester();
		}

	};

	////////////////////////////////////////
	// dialog OK listener
	////////////////////////////////////////
	class TesterDialogListener implements DialogInterface.OnClickListener {
		private final MainMenu menu = MainMenu.this;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String cont = menu.editTxt.getText().toString();
			// The game starts only on an exact match; any other text, including empty, restores
			// START through cancelTester.
			if (cont.equals(MainMenu.TESTER_KEY)) {
				startDGame();
			}
			else {
				cancelTester();
			}
			// Stored even when wrong, so a later START compares it again and reopens the dialog.
			menu.savedKey = cont;
		}
	};

	////////////////////////////////////////
	// handling delayed UI messages
	////////////////////////////////////////
	class UiHandler extends Handler {
		private final MainMenu menu = MainMenu.this;

		/**
		 * Message 1 asks for the key or starts the game, 2 shows the social notice and 3 launches
		 * MainActivity and finishes this activity.
		 */
		public void handleMessage(Message msg) {

			switch(msg.what) {
			case 1:
				// With tester set and no matching saved key, the dialog is shown and the game is
				// not started.
				if (menu.tester) {
					if (!menu.savedKey.equals(MainMenu.TESTER_KEY)) {
						// ask for the key first
						showTesterMsg();
						break;
					}
				}
				startDGame();
				break;
			case 2:
				abMsg("SOCIAL","To be released, soon.");
				socialBtn.setAlpha(1f);
				break;
			case 3:
				// The loop runs once; a failed start only shows a toast, and finish runs either
				// way before falling into the default branch.
				int rtry = 1;  // max retry
				for (int cnt = 0; cnt < rtry; cnt++) {
					try {
						Intent intent = new Intent(
								menu.me, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						menu.startActivity(intent);
						break;
					}
					catch(Exception ex) {
						myToast(menu.me, "failed! Trying again...");
					}
				}
				menu.finish();
			default:
				break;
			}
		}
	}

	////////////////////////////////////////
	// view showing the loading image
	////////////////////////////////////////
	public class MainView extends View {
		//
		private Context c;

		public MainView(Context ctx) {
			super(ctx);
			c = ctx;
		}

		public MainView(Context ctx, AttributeSet attrs) {
			super(ctx, attrs);
			c = ctx;
		}

		public MainView(Context ctx, AttributeSet attrs, int defStyle) {
			super(ctx, attrs, defStyle);
			c = ctx;
		}

		public void onSizeChanged(int pw, int ph, int poldw, int poldh) {
			Resources rsrc = c.getResources();

			// Renders loading1 into a bitmap the size of the view and asks for a redraw that shows
			// it.
			loading = false;
			Drawable d = rsrc.getDrawable(R.drawable.loading1);
			hiderBmp = getBmp(d, pw, ph);
			showLoading();
		}

		/**
		 * * Hide the loading by switching the boolean check and * invalidating
		 * the view so the screen gets re-drawn.
		 */
		// loading activate = false
		// onDraw: hide
		protected void hide() {
			loading = false;
			invalidate();
		}

		// loading activate = true
		// onDraw: show
		protected void showLoading() {
			loading = true;
			invalidate();
		}

		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (loading) {
				// The flag is cleared while drawing, so the image is painted only on the first
				// draw after showLoading; later redraws leave the view blank.
				loading = false;
				canvas.drawBitmap(hiderBmp, 0, 0, mPaint);

				return;
			}
		}
	}

	private void setCont() {
		createCHILD = true;

		// returns the application context for all activities running in a
		// process
		Context context = getApplicationContext();
		// returns application resources for the application package
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		//
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// Example with h = 1000: yA = 847, yB = 553, dYAB = 294, then 88 after scaling by 0.3, so
		// each button is w/2 wide and 88 px tall, stacked from 553 px down.
		int yA = (int) (h * 0.847);
		int yB = (int) (h * 0.553);
		int dYAB = yA - yB;

		wid = w;
		hyt = h;
		dYAB = (int)(dYAB * 0.3);

		// the loading image behind, START and SOCIAL on it between yB and yA
		rlMain = new RelativeLayout(this);
		// Added first so the loading view lies below the button column.
		rlMain.addView(new MainView(this), w, h);
		llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setGravity(Gravity.CENTER_HORIZONTAL);
		llMain.setPadding(0, yB, 0, 0);
		startBtn = new Button(this);
		startBtn.setText("START");
		socialBtn = new Button(this);
		socialBtn.setText("SOCIAL");
		llMain.addView(startBtn, new LinearLayout.LayoutParams(w / 2, dYAB));
		llMain.addView(socialBtn, new LinearLayout.LayoutParams(w / 2, dYAB));
		rlMain.addView(llMain, w, h);
		setContentView(rlMain);
	}

	// hide the buttons and start the game shortly after
	private void startDGame() {
		startBtn.setVisibility(View.INVISIBLE);
		socialBtn.setVisibility(View.INVISIBLE);
		justResumed=false;
		// Both buttons stay hidden until onResume shows them again; message 3 follows 350 ms
		// later.
		UIThandler.sendEmptyMessageDelayed(3, 350);
	}

	private void showTesterMsg() {
		if (tester) {
			StringBuffer sb = new StringBuffer();

			sb
			.append("Thank you for visiting our APP.\n\n")
			.append("We regret to inform some users that only ")
			.append("those who are invited, for our experiments, are able to play.\n\n")
			.append("we will soon publish the full version.\n\n")
			.append("Please enter the KEY:");

			testerMsg("ACME GAMES", sb.toString());
		}
	}

	private void cancelTester() {
		// Fades START back in and re-arms it so another tap can retry.
		MainMenu.myToast(this, "We are sorry for some users. we'll upate you soon.");
		startBtn.setAlpha(1f);
		createCHILD = true;
	}

	private void testerMsg(String title, String message) {
		editTxt = new EditText(this);
		editTxt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editTxt.setSingleLine();

		builder1 = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT).setTitle(title);
		builder1.setPositiveButton("OK", new TesterDialogListener());
		// Cancelling the dialog with BACK takes the same path as a wrong key.
		builder1.setOnCancelListener(dialogCancelListener);
		builder1.setView(editTxt);
		builder1.setMessage(message);
		builder1.show();
	}

	public void abMsg(String title, String msg) {
		AlertDialog.Builder builder2;

		builder2 = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
		.setTitle(title);
		builder2.setCancelable(true);
		// The later call wins, so this notice closes only through OK.
		builder2.setCancelable(false);
		builder2.setPositiveButton("OK", null);
		builder2.setMessage(msg);
		builder2.show();
		
	}
    
    public static void myToast (Context ctx, String str) {
       Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
    	// Replaces the default BACK handling, which would finish the activity; only the flag is
    	// reset.
    	saveFlag = 0;
    }

    // BACK key goes to the home screen
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On BACK release the home screen is started, and the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	Intent intent = new Intent();  
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);  
        }
        return super.onKeyUp(keyCode, event);
    }
    
    public static void setCreatedAppFlag () {
       // Marks the app as created; onCreate then turns 9 into 10.
       saveFlag = 9;	
    }
    public static void clearCreatedAppFlag () {
       saveFlag = 0;	
    }

    @Override
	protected void onPause() { 
		super.onPause(); 
	} 

	@Override 
	protected void onStop() { 
		super.onStop();
	} 

	@Override
	public void onResume() {
		super.onResume();
		justResumed=true;
		// Undoes startDGame and any fading so a return to this activity shows a usable menu.
		startBtn.setVisibility(View.VISIBLE);
		socialBtn.setVisibility(View.VISIBLE);
		startBtn.setAlpha(1f);
		socialBtn.setAlpha(1f);
		createCHILD = true;
		myToast(this, "resumed");
	}

	/**
	 * Produces an ARGB_8888 bitmap of the given size with the drawable stretched to fill it.
	 */
	private Bitmap getBmp(Drawable drawable, int fWid, int fHyt) {
		Bitmap bmp;
		Canvas canvas;
		//
		bmp = Bitmap.createBitmap(fWid, fHyt, Bitmap.Config.ARGB_8888);
		//
		canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, fWid, fHyt);
		drawable.draw(canvas);
		return bmp;
	}
	
	private void destNow() {
		// Clears the creation flag, then calls finalize and prints anything it throws.
		MainMenu.saveFlag = 0;
       try {
    	   finalize();
          
       } catch (Throwable e) {
          if (e != null)
          e.printStackTrace();
       }
	}

}
