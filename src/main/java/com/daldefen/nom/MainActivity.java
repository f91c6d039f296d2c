/*
 * Runs the game screen and everything around it: the BnMap game view, the menu, avatar and loading
 * fragments, an AdMob banner, Google Play Games sign-in with achievements and leaderboards, and
 * real-time multiplayer rooms. Game flow is driven by integer codes posted to the static
 * UIThandler, which steps start-up through repeated message 0, counts down the level clock on 40
 * and ends a level on 41, while codes such as 19, 23, 101 and 102 go out to CoreTask.cHandler.
 * Multiplayer runs from the lobby to a room and its waiting room, then an election of the host
 * from participant ids, the host's data broadcast and its acknowledgement, periodic score
 * broadcasts and a ranked results dialog. W, H, bnMapView and the handlers are public static and
 * are filled by createMe before anything here reads them.
 */
package com.daldefen.nom;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolix.BaseGameActivity;
import com.telnolix.GameHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.LogCatBroadcaster;

/**
 * main game activity: hosts the game view, the menu fragments, the ads and the multiplayer rooms
 */
public class MainActivity  extends BaseGameActivity implements 
MainMenuFragment.Listener, SelectAvatarFragment.Listener, LoadingFragment.Listener,
View.OnClickListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener, OnInvitationReceivedListener {

	//var for game control and config
	protected MyTimer myTimer;
	private int pp=0;

	//flags used for lifecycle and back key handling
	protected boolean isMain;
	/**
	 * Set when onResume redraws a paused game, and cleared again when that game is over or waiting
	 * for the next level.
	 */
	protected boolean justResume=false;
	/**
	 * While true, the back key during play pauses the game (or first closes the settings window)
	 * instead of doing nothing.
	 */
	public boolean backIsLock = true;
	protected boolean backPressed=false;
	/**
	 * Stays true until the first onPause or onStop, or until the last start-up step finishes;
	 * while it is true onResume skips its pause handling, so a fresh launch never lands on the
	 * pause screen.
	 */
	protected boolean justCreated=true;
	/**
	 * Set by pauseNow and cleared in onStart and onResume; onBackPressed only pauses the game
	 * while it is false.
	 */
	protected boolean onStopOrPause = false;
	

	//Game screen resolution and views
	public static int W , H ;
	protected NumbersBmp numbersBmp;
	protected NumbersBmp numbersBmp1;
	protected NumbersBmp numbersBmp2;

	private static final String BUNDLE_KEY = "NumbersMind";
	protected Paint mPaint1 = new Paint();
	protected KeyPreviewBmp keyPreviewBmp2;
	protected boolean hwAccelerated;

	
	//game specific variables
	protected double perfRatio;
	/**
	 * Milliseconds between the main-menu movement steps of start-up message 0; perfCal shrinks it
	 * on slow devices, for example from 10 to 5 when the evaluation returns 40.
	 */
	private long MainMenuMoveDelay = 10;
	public static final int MAINMENU_MOVE_DIVISOR = 10;
	/**
	 * Length of one level in milliseconds; message 42 shows it as 32 on the clock (32000/1000),
	 * and message 41 refills remTime with it during the tutorial.
	 */
	protected static final long REM_TIME=32000;
	/**
	 * Milliseconds left in the current level: each message 40 takes 1000 off, the back-key pause
	 * adds 1000, and resumeTimer builds the next timer from it.
	 */
	protected long remTime;

	/**
	 * Appended to the external storage directory to give the file that shareHs writes and shares.
	 */
	protected static final String SHARE_PATH = "/nom_screenshot.jpeg";
	private static String TESTER_KEY = "09";
	/**
	 * Written into the SDB_R2 row of sNoDb by messages 7 and 42.
	 */
	protected static String VERSION = "31";	
	
	
	//init sequence state
	protected static int initSeq = 0;
	/**
	 * Delay for the first repost of message 0 (1 ms), then reset to 0 and counted up once per
	 * main-menu movement step.
	 */
	protected static long initSeqT = 0;
	/**
	 * True when a throwaway WebView's user agent contains "Mobile"; false makes createMe announce
	 * the tablet configuration.
	 */
	public static boolean phoneConfig = true;

	
	//get machine performance
	private MachPerf mp = new MachPerf();
	
	//thread paramaters
	protected int updateStat=2;
	/**
	 * Set to 1 with each AS_INIT report on either handler.
	 */
	protected int updateStatInfo=0;
	/**
	 * State codes for updateStat: UIThandler1 takes them directly as message codes, UIThandler
	 * takes them as 30, 31 and 32, and message 16 only stops the core thread while the state is
	 * AS_INIT.
	 */
	public static final int AS_INIT=0, AS_CREATE=1, AS_ONDRAW=2;

	
	//the following variables are related to admob
	protected static AdRequest adRequest;
	/**
	 * Null when construction failed in onCreate; the lifecycle methods check noAD first, while
	 * showAds and hideAds catch any exception instead.
	 */
	private AdView adView;
	private RelativeLayout.LayoutParams bannerParameters;
	private RelativeLayout mainLayout;
	private LinearLayout gameLayout;
	protected int startAppAdCtr = 0;
	protected boolean bannerLoaded = false;
	
	//the following contants related to google ad unit id
	private static String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	//the following constat is used to count game played
	protected int gamePlayedCnt =0;
    
	//the following classes are used for thread and its tasks
	protected CoreThread coreThread;
    protected RefreshHandler refreshHandler1;
	protected GameCore gameCore1;
	protected CoreTask ct;
	protected MainMenu mParent;

	//the following variables are related to G + play service
	final int RC_RESOLVE = 5000;
	/**
	 * Request code for the achievements and leaderboards screens; onActivityResult has no case for
	 * it, so their results are ignored.
	 */
	final int RC_UNUSED = 5001;
	/**
	 * Main-thread handler for the game's integer message codes; static so it is reached through
	 * the class, and replaced on each createMe.
	 */
	public static Handler UIThandler;
	/**
	 * Receives only the three AS_ state codes and mirrors them into updateStat.
	 */
	public static Handler UIThandler1;
	/**
	 * While true, onBackPressed returns before any pause handling: set from the end of a
	 * single-player level until message 43, and while the loading fragment replaces the menu.
	 */
	private boolean isBackAtMainDisabled = false;
	protected boolean onBoot = true;
	/**
	 * True from the end of a single-player level until message 44 or a new game clears it;
	 * onResume then skips the pause screen and keeps the audio paused.
	 */
	protected boolean onHoldForNextLevel = false;
	boolean mHardMode = false;
	protected MainMenuFragment mMainMenuFragment;
	protected SelectAvatarFragment mSelectAvatarFragment;
	private LoadingFragment mLoadingFragment;
	/**
	 * Play Games achievement string ids; syncDataToCloud unlocks index i once the current level
	 * reaches 2i+1, capped at the last index 20.
	 */
	private int achieveIDs[];
	/**
	 * Remembers what the user asked for before sign-in started (a REASON_ code, 0 for none) so
	 * onSignInSucceeded can finish that request.
	 */
	private int signInReason=0;
	/**
	 * Starts at -99 and takes GameHelper.EC after a failed sign-in; onPause ends the process while
	 * it equals 2.
	 */
	private int gServiceStat = -99;
	/**
	 * True from switchToMultiplayer_s1 until back leaves the lobby; it moves the timer, back key,
	 * banner and new-game handling onto their multiplayer paths.
	 */
	protected boolean multiplayer = false;
	private int signInFail=0;
	private boolean send = false;
	private boolean multiplayerLoading = true;
	private boolean justDoneMultiplayerGame = false;
	/**
	 * Counts timer ticks in multiplayer so the score is broadcast on every fourth tick.
	 */
	private int interval =0;
    protected AlertDialog.Builder startMultiBuilder;
    private boolean adLoaded =false;
	private AlertDialog.Builder multiPlayerDialog;
	public static BnMap bnMapView;
	/**
	 * Number of other participants in the room, the participant list size minus one.
	 */
	protected int mConnectedPlayerCnt =2;
	/**
	 * Latest score per joined opponent, indexed through mScoreIndex; allocated with
	 * AppMultiplayerScore.MAX_OPPONENT slots.
	 */
	protected int[] mScoringValue;
	protected boolean multiplayerOnGame = false;
	final boolean ENABLE_DEBUG = true;
	final static String TAG = "AppMulti";
	
	/**
	 * Set from the room by syncFromRoom; null outside a room, which makes leaveRoom go straight to
	 * the lobby screen.
	 */
	String mRoomId = null ;
	/**
	 * Participant id that won the host election; only set on devices that are not the host, and
	 * the target of the host-data acknowledgement.
	 */
	String hostId = null ;
	boolean mMultiplayer = false ;
	String mMyId = null ;
	String mIncomingInvitationId = null ;
	Set<String> mFinishedParticipants;
	/**
	 * Final scores by participant id, including this player's own, ranked by multiplayerScores for
	 * the results dialog.
	 */
	TreeMap<String,Integer> mParticipantScore;
	/**
	 * Maps each joined opponent's participant id to its slot in mScoringValue; filled in
	 * participant order by syncFromRoom.
	 */
	Map<String,Integer> mScoreIndex;
	/**
	 * Latest participant list from the room; the broadcast methods send to every joined entry
	 * except this player.
	 */
	ArrayList<Participant> mParticipants;
	byte[] mMsgBuf = new byte[2];
	
	protected int multiplayerState;
	private Dialog dialog;
	static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_INVITATION_INBOX = 10001;
    static final int RC_WAITING_ROOM = 10002;
	protected static final int MULTIPLAYER_MAX_ROW = 61;

	/**
	 * Layout ids toggled by switchToScreen, which shows exactly one of them.
	 */
	final static int[] SCREENS = {
		        R.id.screen_main, R.id.screen_wait
		};
	/**
	 * Id last passed to switchToScreen; -1 before the first switch.
	 */
	int mCurScreen = -1;
	/**
	 * Game data built by the host through CoreTask.genMultiplayerData; broadcastData overwrites
	 * its first byte with the message type before sending.
	 */
	protected static byte[] serializedData = null; 
	private Button mmDiagDone;
	private FrameLayout multiLayout;
	/**
	 * Lobby buttons that get this activity as click listener each time the multiplayer layout is
	 * shown.
	 */
	final static int[] CLICKABLES = {
		        R.id.button_invite_players, R.id.button_quick_game, R.id.button_see_invitations
		};
    /**
     * multiplayerState goes from 0 (not started) to STATE_SYNCING_MULTIPLAYER_DATA while host data
     * is exchanged, then to STATE_START, which lets startNewGame launch the round.
     */
    protected static final int STATE_SYNCING_MULTIPLAYER_DATA = 1;
    protected static final int STATE_SYNCING_START = 2;
	protected static final int STATE_START = 3;
	private int failedCnt =0;
	/**
	 * Latest room from the Play Games callbacks, kept so syncFromRoom can read it again when the
	 * game starts.
	 */
	private Room mRoom;

	
	
	/**
	 * start a timer for remtime, remtime is decreased each sec
	 */
	public void resumeTimer() {
		// In tutorial mode no timer is created. Otherwise a new timer is built from remTime in
		// 1000 ms steps, so after a pause it starts from what was left rather than from REM_TIME.
		if( BnMap.tutOn == false ) {
			myTimer = new MyTimer(this,remTime,1000);
			myTimer.start();
		}
	}
	
	/**
	 * stop the game timer if it is running
	 */
	protected void stopTimer() {
		// The null check lets it be called repeatedly, as the pause, time-up and new-level paths
		// all do.
		if( myTimer != null ) {
			myTimer.cancel();
			myTimer = null;
		}
	  }

	public void displayInterstitial() {}

	/**
	 * display the banner ads of the AdMob
	 */
	protected void showBanner() {
		// No banner is requested while multiplayer is set.
		if( !noAD && !multiplayer )
			showAds();
	}
	
    /**
     * hide the banner of the AdMob
     */
    protected void hideBanner() {
    	// a show still waiting for the ad to load is dropped
    	UIThandler.removeMessages(150);
    	if( !noAD )
    	 hideAds();
    }

	protected void showAds() {
		try {
			// Until the AdListener marks the ad loaded, the show is retried through message 150
			// every 80 ms; removing pending 150 messages first keeps at most one retry queued.
			if( adLoaded ) {
	    		adView.setVisibility(View.VISIBLE);
	    		adView.bringToFront();
	    	} else {
	    		UIThandler.removeMessages(150);
	    		UIThandler.sendEmptyMessageDelayed(150, 80);
	    	}
		} catch(Exception e) {}
    }

	protected void hideAds() {
		try {
			adView.setVisibility(View.GONE);
		} catch(Exception e) {}
    }

	/**
	 * Set in onCreate when building the AdView throws; the banner and lifecycle ad calls check it
	 * before touching adView.
	 */
	private boolean noAD = false;
	
  	@Override
	public void onCreate(Bundle savedInstanceState) {
  		LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
	    
	    // createMe sets the content view, W, H, bnMapView and both handlers, so it has to run
	    // before the layouts are looked up below.
	    createMe();
	    
	    multiPlayerDialog = myDialog(this, "MULTIPLAYER", getString(R.string.MP));
	    
	    // Set the root layout.
	    mainLayout = (RelativeLayout) findViewById(R.id.bn_main);
	    gameLayout = (LinearLayout) findViewById(R.id.game_layout);
	    multiLayout = (FrameLayout) findViewById(R.id.multi_layout);

		// Create the ad.
		try {
			noAD = false;
			adView = new AdView(this);
		    adView.setAdSize(AdSize.BANNER);
		    adView.setAdUnitId(AD_UNIT_ID);	
		} catch (Exception e) {
			noAD = true;
			// without an ad view there is nothing to add or load
			return;
		}

		// Add the ad to the layout.
		LinearLayout ll = (LinearLayout) findViewById(R.id.adlayout);
		// The AdView is placed in the adlayout container before loading starts.
		ll.addView(adView);
		// Create ad request.
		 adRequest = new AdRequest.Builder().build();
		// Start loading the ad.
		 adView.loadAd(adRequest);
		 // A loaded banner is hidden at once and only marked ready; showAds is what makes it
		 // visible.
		 adView.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	            	hideAds();
	            	adLoaded = true;
	            }
	        });
	}
  	
  	@Override
  	protected void onRestart() {
  	    super.onRestart();
  	  }
  	
  	@Override
  	public void onSaveInstanceState(Bundle d) {
  	
  	}
  	
	/**
	 * the main routine to set up the game and timer
	 */
	private void createMe() {

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.game);
		
		//initialize the var for control
		backIsLock = true;
		onStopOrPause = false;
		backPressed = false;
		
		// A WebView is created only to read its user-agent string.
		WebView myWebView = new WebView(this);
		String ustr = myWebView.getSettings().getUserAgentString();	
		if( ustr.contains("Mobile")) {
			phoneConfig = true;
		} else {
			phoneConfig = false;
		}
		
		// Static, so the game view is shared through the class rather than this instance.
		bnMapView = (BnMap) findViewById(R.id.bn_game);
        
	    // Full display size in pixels, used for the fragments, the results dialog and the lobby
	    // layout.
	    W = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels ;
	    H = this.getApplicationContext().getResources().getDisplayMetrics().heightPixels ;
		
	    // Needs W and H from just above to size the results table.
	    multiplayerInitDialog();
	    
        //create a handler to receive the update state of the background thread
 		UIThandler1 = new Handler() {
 	        // Runs on the main thread and only records which phase the background work reported.
 	        public void handleMessage(Message msg) {            
 	            switch (msg.what)
 				{
 	            case AS_INIT: 
 	            	updateStat = AS_INIT;
 	            	updateStatInfo = 1;
 	            	break;
 	            case AS_CREATE: 
 	            	updateStat = AS_CREATE;
 	            	break;
 	            case AS_ONDRAW: 
 	            	updateStat = AS_ONDRAW;
 	            	break;
 				}
 	        }
		};
			
        //create a handler to receive the UI messages of the game
 		UIThandler = new Handler() {
 			
 	        // Dispatches the game's integer codes on the main thread: 40 to 46 belong to the level
 	        // clock and level changes, 0 to 2 to start-up, and the rest to single screen or state
 	        // updates.
 	        public void handleMessage(Message msg) {            
 	            switch (msg.what)
 				{
				case 40:
					// timer tick: one second less remaining time while the game runs
					if( bnMapView.getGameState() == BnMap.READY ) {
						// Only ticks while the game is running (READY); a paused game keeps its
						// remTime and clock.
						remTime -= 1000;
						BnMap.scoreViewBmp.addScore(-1,ScoreViewBmp.TIMER);
		 				if( multiplayer ) {
							// Example: ticks one to three only count; the fourth resets interval
							// to 0 and broadcasts, so opponents see this score every four ticks.
							interval++;
							if( interval > 3 ) {
								interval = 0;
								broadcastScore(BnMap.scoreViewBmp.curScore);
							}
						}
					}
					break;
	            case 41:
	            	// time is up
	            	stopTimer();
	            	// Tutorial levels never end on time: the clock is refilled to REM_TIME and
	            	// restarted.
	            	if( BnMap.tutOn ) {
	            		remTime= REM_TIME;
	            		resumeTimer();
	            		break;
	            	}
	            	
	            	// Drops any further time-up messages already queued so the level ends once.
	            	removeMessages(41);
	            	ct.audioMgr.pausePlayer();
	            	bnMapView.touchLocked = true;
	            	// Multiplayer round end: CoreTask is told with code 23, the game is paused and
	            	// cleaned up, the lobby layout returns, any pending score increment is added,
	            	// and the final score is broadcast before the wait screen shows.
	            	if( multiplayer ) {
	            		CoreTask.cHandler.sendEmptyMessage(23);
	            		bnMapView.setGameState(BnMap.PAUSE);
	            		bnMapView.doCleanUp();
	            		switchToMultiplayer_s3();
	            		ScoreViewBmp sp = BnMap.scoreViewBmp;
	            		if( sp.incrementCnt > 0 ) sp.addScore( sp.incrementCnt, ScoreViewBmp.SCORE_CUR );
	            		broadcastScore(BnMap.scoreViewBmp.curScore);
	            		switchToScreen(R.id.screen_wait);
	            		// Message 110 shows the results after 700 ms, so score messages that
	            		// arrive in between are already in mParticipantScore.
	            		UIThandler.sendEmptyMessageDelayed(110, 700);
	            	} else {
	            		// Single player: only a running game ends here; the level is held, back is
	            		// blocked until message 43, the banner is shown and CoreTask gets code 19.
	            		if( bnMapView.getGameState() == BnMap.READY ) {
	            			onHoldForNextLevel = true;
	            			isBackAtMainDisabled = true;
	            			UIThandler.sendEmptyMessageDelayed(150, 1);
	            			CoreTask.cHandler.sendEmptyMessageDelayed(19, 1);
	            		} 
	            	}
	            	// Runs on both paths: a score of -9999 or lower sets the clock display to
	            	// zero.
	            	BnMap.scoreViewBmp.addScore(-9999,ScoreViewBmp.TIMER);
	            	break;
	            // Ends the tutorial: the bonus display is reset, the clock is filled to REM_TIME
	            // (32 shown), the SDB_R2 row is written with VERSION, and a fresh timer starts.
	            case 42:
	    			BnMap.tutOn = false;
	    			bnMapView.showBonus = false; bnMapView.curBonusCtr = 0; bnMapView.curBonusIdx = 0;
					remTime = REM_TIME; BnMap.scoreViewBmp.addScore((int) (REM_TIME/1000),ScoreViewBmp.TIMER);
	            	bnMapView.sNoDb.updateRow(Finals.SDB_R2, Integer.toString(1), VERSION);
	            	
	        		BnMap.myBannerAd.initDim();
	        		bnMapView.invalidateAll();
	            	
	            	stopTimer();
	            	resumeTimer();
	            	break;
	            case 43:
	            	bnMapView.doCleanUp();
	            	isBackAtMainDisabled = false;
	            	// syncScores reports whether a new best score was reached; that triggers an
	            	// achievement sync once the menu is shown.
	            	newBestScore = BnMap.gameCore.syncScores();
	            	// A game that is completely over stays on its level; otherwise the level
	            	// manager advances before the menu is synced.
	            	if( bnMapView.getGameState() != BnMap.GAME_OVER_OVER )
	            		bnMapView.lvlManager.goToNextLevel();
	            	
	            	mMainMenuFragment.syncData(bnMapView.lvlManager.getCurLevel(), 
	            			BnMap.scoreViewBmp.curScore, BnMap.scoreViewBmp.highestScore );
	            	nextLevel();
	            	if( newBestScore ){
	            		newBestScore = false;
	            		syncDataToCloud(false);
	            	}
	            	
		            break;
	            case 44:
	            //resume the remaining of the current level
	            	ct.resetCurTime();
	        		stopTimer();
	            	bnMapView.reInitGame();
	            	onHoldForNextLevel = false;
	            	break;
	            case 45:
					bnMapView.showBonus = true;
    				break;
	            case 46:
		            bnMapView.preGoShow = false;
		            BnMap.gameCore.gameOverHoldInMilliSec(100); 
	            	break;
	            // Same state updates as UIThandler1, offset by 30.
	            case 30:
	   	        	updateStat = AS_INIT;
	   	        	updateStatInfo = 1;
	   	        	break;
	            case 31:
	   	        	updateStat = AS_CREATE;
	   	        	break;
	            case 32:
	   	        	updateStat = AS_ONDRAW;
	   	        	break;
	            // Start-up runs as a chain of message 0 posts. Step initSeq 0 builds the bitmaps,
	            // game core and CoreTask, calibrates with perfCal and starts the core thread; step
	            // 1 moves the main menu and reposts itself every MainMenuMoveDelay ms for as long
	            // as initSeq stays 1, which this handler never changes; any other value finishes
	            // start-up and posts message 2.
	            case 0:
	            	
	            	if( initSeq == 0 ) {
	            		numbersBmp = new NumbersBmp(  MainActivity.this, mPaint1 );
	            		numbersBmp1 = new NumbersBmp(  MainActivity.this, mPaint1 );
	            		numbersBmp2 = new NumbersBmp(  MainActivity.this, mPaint1 );

						keyPreviewBmp2 = new KeyPreviewBmp(  bnMapView, mPaint1 );
						
						refreshHandler1 = new RefreshHandler( bnMapView );

						// create the game core (ie game loop)
						gameCore1 = new GameCore( bnMapView, refreshHandler1);
						
						ct = new CoreTask(  MainActivity.this );

						bnMapView.createOthers();
						// perfCal runs before the core thread is started, so BnMap's animation
						// times are already scaled when it runs.
						perfCal();
						coreThread.start();
	            	
						initSeq = 1;
						
					 	// initSeqT is 1 only for this first repost, then reset to 0 so step 1 can
					 	// count its moves.
					 	initSeqT = 1;
						UIThandler.removeMessages(0);
						UIThandler.sendEmptyMessageDelayed( 0, initSeqT );
						initSeqT = 0;
						bnMapView.introShown = false;
	            	} else if( initSeq == 1){ 
	            		
	            		bnMapView.moveMain();
	            		initSeqT += 1;
	            		UIThandler.removeMessages(0);
	            		UIThandler.sendEmptyMessageDelayed( 0, MainMenuMoveDelay );
	            		bnMapView.invalidate();
	            	} else {
	            		// Final step: the game core is initialised, the menu gets level and
	            		// scores, touch is unlocked and message 2 follows after 500 ms.
	            		BnMap.gameCore.init();
	            			mMainMenuFragment.syncData(bnMapView.lvlManager.getCurLevel(), 
	    	            			BnMap.scoreViewBmp.curScore, BnMap.scoreViewBmp.highestScore );
	            		justCreated = false;
	            		bnMapView.touchLocked = false;
						bnMapView.invalidate();
						
					    	// A tutorial on a screen under 700 pixels high gets the same warning
					    	// queued twice, so it stays up for two long toasts.
					    	if( BnMap.tutOn && H < 700 ) {
						    		myToast( MainActivity.this,"The screen size is not fully supported but it may work.");
					    		myToast( MainActivity.this,"The screen size is not fully supported but it may work.");
					      	}
						
					   	UIThandler.removeMessages(0);
				        UIThandler.sendEmptyMessageDelayed( 2, 500 );
	            	}
	            	break;
	            // Posted by startNewGame and by the input dialog to run the game's
	            // post-initialisation.
	            case 1:
	            	bnMapView.postInitGame();
	            	break;
	            // Last start-up message: the menu switches to its social layout and is added over
	            // the hidden game view.
	            case 2:
	            	mMainMenuFragment.setUIAsSocial();
	        	 	switchToFragment(false);
					break;
				case 10:	
	                bnMapView.exitAfterUpdate();
					break;
				case 11:
					// will invoke onBackpressed
					onBackPressed();
					break;
				case 14:
					bnMapView.invalidateAll();
					break;
				case 15:
					bnMapView.reInitGame();
					break;
				// Follows a multiplayer time-up after 700 ms: back to the lobby screen and the
				// ranked results dialog.
				case 110:
					switchToScreen(R.id.screen_main);
					multiplayerEndGame();
					break;
				case 9:
					ct.onProgressUpdate1();
					break;
				case 13:
					myToast(MainActivity.this, "got it");
					break;
				// Ends the tutorial like message 42 but leaves the clock and timer alone.
				case 7:
					bnMapView.showBonus = false; bnMapView.curBonusCtr = 0; bnMapView.curBonusIdx = 0;
	            	bnMapView.sNoDb.updateRow(Finals.SDB_R2, Integer.toString(1), VERSION);

			 		BnMap.tutOn = false;	
	            	BnMap.myBannerAd.initDim();
	        		bnMapView.invalidateAll();
	        		break;
				// Loading finished: the clock is filled to REM_TIME and a timer started.
				case 8:
					bnMapView.loading = false;
					bnMapView.invalidateAll();
					remTime= REM_TIME;
	            	resumeTimer();
					break;
				// startNewGame reposts 100 while multiplayer data is syncing; clearing pending
				// copies first keeps one poll in flight.
				case 100:
					UIThandler.removeMessages(100);
					startNewGame();
					break;
				// Posted 20 ms after a device that is not the host receives and acknowledges the
				// host data; the next message 100 then starts the round.
				case 101:
					multiplayerState = STATE_START;
					break;
				case 6:
					bnMapView.createTutHandMovePath1();
					break;
	            case 16://important to kill the threads and its resources
	            	// The core thread is only stopped while the background work reports AS_INIT;
	            	// in the other states this message has no effect.
	            	if( updateStat == AS_INIT ) {
						if( coreThread != null && coreThread.isAlive() ) {
							coreThread.setRunnable(false);
							coreThread.interrupt();
						}
	            	} else if ( updateStat == AS_ONDRAW ) {
	            		
	            	}
	            	break;
	            case 150:
	            	showAds();
	            	break;
	            
 				}
 	        }
		};
		bnMapView.initNewGame( 0, 0, this );
		hwAccelerated = false;
		// hwAccelerated only becomes true when setting the window flag did not throw.
		try {
			getWindow()
						.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
								WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
					hwAccelerated = true;
		} catch (Exception e) {
		}

		if( phoneConfig == false ) {
			myToast( this,"Tablet config is used");
		} 
		
		// Created here but started later by start-up step initSeq 0, after the game core and
		// CoreTask exist.
		coreThread = new CoreThread( this, null );
		coreThread.setRunnable(true);
		
		// All three fragments get the screen size and report back through this activity's Listener
		// implementations.
		mMainMenuFragment = new MainMenuFragment(this, W, H);
		mSelectAvatarFragment = new SelectAvatarFragment(this, W, H);
		mLoadingFragment = new LoadingFragment(this, W, H);
		mMainMenuFragment.setListener(this);
		mSelectAvatarFragment.setListener(this);	
		mLoadingFragment.setListener(this);
		
		// Twenty-one ids in level order; the index arithmetic in syncDataToCloud and revealHidden
		// depends on this order.
		achieveIDs = new int[] {
				R.string.thinker1,
				R.string.thinker2,
				R.string.thinker3,
				R.string.thinker4,
				R.string.prof_thinker1, 
				R.string.prof_thinker2, 
				R.string.prof_thinker3,
				R.string.prof_thinker4,
				R.string.expert1,
				R.string.expert2,
				R.string.expert3,
				R.string.expert4,
				R.string.great1,
				R.string.great2,
				R.string.great3,
				R.string.great4,
				R.string.aston1,
				R.string.aston2,
				R.string.aston3,
				R.string.aston4,
				R.string.alien
		};

	}


/**
 * Long toast used for every user message in this class.
 */
public static void myToast( Context myContext, String msg ){
	Toast toast = Toast.makeText(myContext, msg, Toast.LENGTH_LONG);
	toast.show();
}

/**
 * Not cancelable; the OK button has no listener and only closes the dialog.
 */
public static AlertDialog.Builder myDialog( Context myContext, String title, String msg ){
	return new AlertDialog.Builder(myContext, AlertDialog.THEME_HOLO_LIGHT)
    .setTitle(title)
    .setCancelable(false)
    .setPositiveButton("OK", null)
    .setMessage(msg);
}

protected void perfCal() {
	int evalMs = mp.doEvalSmart();
	perfRatio = 1.0;
	// slow devices (evaluation above 20) get their animation timings scaled down
	if( evalMs  > 20 ) { 
		// Example: an evaluation of 40 gives perfRatio 0.5 and halves the delays,
		// MainMenuMoveDelay going from 10 to 5; at 25 it becomes 10*20/25 = 8, the integer
		// division rounding down.
		perfRatio = 20./evalMs;
		MainMenuMoveDelay = MainMenuMoveDelay*20/evalMs;
		BnMap.goYAnimT = BnMap.goYAnimT*20/evalMs;
		BnMap.goPanelAnimT = BnMap.goPanelAnimT*20/evalMs;
	}
}


/**
 * set pausemygame when lifecycle
 */
private void pauseNow() {
	// Nothing is paused on the main menu.
	int gs = bnMapView.getGameState();
	if(  gs == BnMap.MAINMENU ) {
		return;
	}
	onStopOrPause = true;
	// A finished game keeps its state; any other game is set to PAUSE and CoreTask stores the
	// current time as an offset. The music is stopped in every case.
	if( gs != BnMap.GAME_OVER_OVER ) {
		bnMapView.setGameState( BnMap.PAUSE ); // if paused then no action in the logical loop
		ct.saveCurTimeAsOffset();
	}
	ct.audioMgr.stopPlayer();
}


/**
 * Repeats the stop request and interrupt until the thread has died, so the caller blocks until it
 * exits.
 */
protected void killBgThread() {
	while( coreThread.isAlive() ) {
		coreThread.setRunnable(false);
		coreThread.interrupt();
	}
}


/**
 * destruct now
 */
protected void destNow() {
	// The state is set to GAME_OVER_OVER first, then audio, the core thread and the task are
	// stopped in that order; the final loop repeats cancel until the task reports cancelled.
	bnMapView.setGameState( BnMap.GAME_OVER_OVER );
	ct.audioMgr.stopPlayer();
	killBgThread();
	ct.kill(); 
	while( ct.isCancelled() == false ) {
		ct.cancel(true);
	}
}

/**
 * Set by message 43 from syncScores and cleared once the achievement sync has been requested.
 */
protected boolean newBestScore = false;

/**
 * Called after a level ends and before the menu shows; level 10 asks for a rating, and odd levels
 * of a game that is not fully over call displayInterstitial.
 */
protected void nextLevel() {
	int cl =  bnMapView.lvlManager.getCurLevel();
	
 	if( cl == 10 ) {
 		String tmpString;
 		tmpString ="What a nice play..\n\n";
 		tmpString += "Please rate us in order to improve your experience. Thanks!";
 		AlertDialog.Builder actuDig = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT)
 		    .setTitle("AWESOME!")
 		    .setCancelable(false)
 		    .setPositiveButton("GOT IT", new DialogInterface.OnClickListener() {
 			
 			public void onClick(DialogInterface dialog, int which) {
 				CheckUp.rateUs(MainActivity.this);
 			}
 		})
 		    .setMessage(tmpString);
 		    	    
	 	    	    actuDig .show();

 		} else if( bnMapView.getGameState()!=BnMap.GAME_OVER_OVER ) {
 			// Example: reaching level 3 calls displayInterstitial, level 4 does not.
 			if(cl % 2 != 0)
 				displayInterstitial(); 
 		}
 		
 		// Either way the menu shows its congratulation layout over the hidden game view.
 		mMainMenuFragment.setUIAsCongratulate();
 		switchToFragment(false);
}
		
		/**
		 * Builds a single-line input dialog each time it is called, replacing editTxt and
		 * builder1.
		 */
		private void testerMsg( String title, String msg ){
			editTxt = new EditText(this);
			editTxt.setImeOptions(EditorInfo.IME_ACTION_DONE); 
			editTxt.setSingleLine();
			editTxt.setPadding(BnMap.actualW/10, 0,BnMap.actualW/10, 0);
			
			builder1 = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT)
						    .setTitle(title); 
						    	    
		    	    builder1.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			// Text equal to the literal clears mmFlag and posts message 1 after 500 ms; anything
			// else shows the apology toast.
			String st = editTxt.getText().toString();
			if( st.equals("09") ) {
				bnMapView.mmFlag = false;
				UIThandler.sendEmptyMessageDelayed( 1, 500 );
				bnMapView.invalidate();
			} else {
				cancelTester();
			}
			// The entered text is kept whether it matched or not.
			savedKey = st;
			}
		});
		    	 	
					builder1.setOnCancelListener(dialogCancelListener);
			        builder1.setView(editTxt);	
			        builder1.setMessage(msg);
			        
			        AlertDialog alert11 = builder1.create();
					alert11.show();
				}
		
		/**
		 * Cancelling the input dialog is handled like a wrong entry.
		 */
		private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancelTester();
			}
		};
		private EditText editTxt;
		private AlertDialog.Builder builder1;
		private String savedKey = "qqq";
		
		/**
		 * Single player schedules message 1 after one second. Multiplayer starts in state 0: the
		 * state becomes syncing, CoreTask is switched to multiplayer, and only the host builds and
		 * broadcasts the game data; message 100 then re-enters this method every millisecond until
		 * a host-data message (on other devices) or an acknowledgement (on the host) sets
		 * STATE_START. Example: the host broadcasts, the first acknowledgement from any player
		 * sets STATE_START, and the next poll starts the round.
		 */
		protected void startNewGame() {
				bnMapView.mmFlag = false;
				if( multiplayer ) {
					// Once started, the first multiplayer round goes through the full start of
					// message 1 and later rounds only reinitialise the game.
					if( multiplayerState == STATE_START ) {
						if( gamePlayedCnt == 0 ) {
							gamePlayedCnt ++;
							UIThandler.sendEmptyMessageDelayed( 1, 1000 );
						} else {
							bnMapView.reInitGame();
						}
					} else {
						// Only the first poll does the set-up; later polls just wait.
						if( multiplayerState == 0 ) {
							multiplayerState = STATE_SYNCING_MULTIPLAYER_DATA;
							CoreTask.multiplayer = true;
							if( iHost ) {
								serializedData = CoreTask.genMultiplayerData();
								broadcastData();
							}
						}
						UIThandler.sendEmptyMessageDelayed( 100, 1 );
						bnMapView.invalidate();
					}
				} else {
					// init the game includes initializing bitmaps and other resources 
					UIThandler.sendEmptyMessageDelayed( 1, 1000 );
					bnMapView.invalidate();
				}
		}
		
		
		
		private void cancelTester() {
			myToast( this, "We are sorry for some users. we'll upate you soon.");
		}

		/**
		 * The screenshot is written twice to the same external-storage path, first at JPEG quality
		 * 90 and then at 100. The share intent points at that file, and nothing is shared when the
		 * file cannot be written.
		 */
		public void shareHs(Bitmap bitmap) {
			
			// First write: the bitmap goes straight to the file as a quality-90 JPEG; failures
			// here are ignored.
			File file = new File(Environment.getExternalStorageDirectory()+ SHARE_PATH);
			try {
			   FileOutputStream fos = new FileOutputStream(file);
			   try {
			      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			      fos.flush();
			   } finally {
			      fos.close();
			   }
			 } catch (FileNotFoundException e) {
				 
			 } catch (IOException e){
				 
			 }
			
			 Intent share = new Intent(Intent.ACTION_SEND);
			 share.setType("image/jpeg");

			 // Second encoding at quality 100 into memory; these bytes overwrite the file written
			 // above.
			 ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			
			File f = new File(Environment.getExternalStorageDirectory() + SHARE_PATH);
			try {
			    // createNewFile does nothing when the file already exists; the stream below
			    // truncates it either way.
			    f.createNewFile();
			    FileOutputStream fo = new FileOutputStream(f);
			    try {
			        fo.write(bytes.toByteArray());
			    } finally {
			        fo.close();
			    }
			} catch (IOException e) {
			    e.printStackTrace();
			    // If the second write fails, the chooser is not opened.
			    return;
			}
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			startActivity(Intent.createChooser(share, "Taken Numbers"));
		}
		
		
		///********************************************************************
		/// This is for G service only
		///********************************************************************/
    

	
    private static final int REASON_LEADERBOARD = 1;
    private static final int REASON_ACHIEVEMENT = 2;
    private static final int REASON_MULTIPLAYER = 3;
    
	/**
	 * The AdView exists only when noAD is false.
	 */
	@Override
    protected void onDestroy() {
  	    if( !noAD )
  	    	adView.destroy();
	    super.onDestroy();
	}

	/**
	 * onBackPressed, we've adapt this paused only manner.
	 */
	@Override
	public void onBackPressed() {
		
		// During an active multiplayer round the back key is ignored.
		if( multiplayerOnGame ) {
			return;
		}
		
		// In the multiplayer lobby, back tells CoreTask with code 101, leaves multiplayer mode and
		// shows the menu again.
		if( multiplayer ) {
			CoreTask.cHandler.sendEmptyMessage(101);
			multiplayer = false;
			switchToScreen(R.id.screen_wait);
			switchToFragment(false);
			return;
		} else if( mSelectAvatarFragment.currentDisplay ) {
			onSelectAvatarDone();
			return;
		}
		
		if( isBackAtMainDisabled ) return;
		
		// During a running game or with the game view showing, back pauses; elsewhere bnMapView's
		// own dialog builder is shown.
		if( bnMapView.getGameState()==BnMap.READY || isMain ) { //run or main
			//let's check if it is in pause mode
			if( onStopOrPause == false ) {
				if( bnMapView.isBackPressedReal() == false ) {
				}
				// An open settings window is closed first; a second back press then pauses.
				if( backIsLock ) {
					if( bnMapView.settingOn ) {
						bnMapView.settingWindowHide();
						return;
					}
					// Pausing stops the timer and gives back one second. Example: remTime 15000
					// becomes 16000 and the clock shows one more, so the next resumeTimer is built
					// from 16000.
					stopTimer();
					remTime += 1000;
					BnMap.scoreViewBmp.addScore(1,ScoreViewBmp.TIMER);
					bnMapView.pausedGame();
				}
			}
		} else {
			bnMapView.builder1.show();
		}
	} 

	

	@Override
	public void onStart() {
		super.onStart();
		
		try {
			onStopOrPause = false;
			
			// bind to advise the mainmenufrag for live fragmentManager
			if( onBoot ) {
				// The menu fragment is added on each start until onBootSeq clears onBoot.
				getSupportFragmentManager().beginTransaction().add
				(R.id.bn_main, mMainMenuFragment).commit();
			}
			
		    // The sign-in button is shown only when isSignedIn reports false at this point.
		    mHelper.onStart(this);
		    if (isSignedIn()) {
	        	mMainMenuFragment.setShowSignInButton(false);
	        } else {
	        	mMainMenuFragment.setShowSignInButton(true);
	        }
		} catch (Exception e) {
			// Any failure during start ends the process.
			java.lang.System.exit(0);
		}
	}

	/**
	 * onResume, we've adapt this paused only manner.
	 */
	@Override
	protected void onResume() {
		super.onResume();	
		if( !noAD )
			adView.resume();

		try {
			int gs = bnMapView.getGameState();
			// A fresh launch and the main menu need no resume handling.
			if( justCreated || gs == BnMap.MAINMENU ) {
				return;
			}
			backPressed = false;
			onStopOrPause = false;
			
			bnMapView.howIsIt.initSpeedDataLock();
			justResume = true;
			bnMapView.invalidateAll();
			// A finished game, or one waiting for the next level, keeps the music paused and shows
			// no pause screen.
			if( gs == BnMap.GAME_OVER_OVER || onHoldForNextLevel ) {
				ct.audioMgr.pausePlayer();
				justResume = false;
				return;
			}
			// A single-player game resumes into the pause screen unless the settings window is
			// open or back is unlocked.
			if( !multiplayer && !onHoldForNextLevel && backIsLock && !bnMapView.settingOn ) {
				bnMapView.pausedGame();
			}
			
			// Music restarts and CoreTask's clock reference is reset.
			ct.audioMgr.startPlayer1();
			ct.resetCurTime();

		} catch (Exception e) {
			java.lang.System.exit(0);
		}
	}
	
	

	/**
	 * onPause, we've adapt this paused only manner.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if( !noAD )
			adView.pause();
		// Leaving during a multiplayer round finishes the activity and ends the process.
		if( multiplayerOnGame ) {
			finish();
			java.lang.System.exit(0);
			return;
		} else if( 2 == gServiceStat ) {
			java.lang.System.exit(0);
			return;
		} 
		

		// From now on onResume takes its full path.
		justCreated = false;
		// pause current game by setting its state to paused
		pauseNow();
		

		// The timer is dropped, but remTime keeps its value for resumeTimer.
		stopTimer();
	}

	
	/**
	 * onStop, we've adapt this paused only manner.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if( !noAD )
			adView.pause();
		
		justCreated = false;
		// Pauses again; a second pauseNow sets the same state and stores the offset again.
		pauseNow();
		
	}
	
	/**
	 * true shows the game view and removes the menu fragment; false hides the game view and adds
	 * the menu over it. The add branch expects the fragment to be detached at that moment and the
	 * remove branch expects it attached, so callers must keep the two in step.
	 */
	public void switchToFragment( boolean flag ) {
			isMain = flag;
			if( isMain ) {
				bnMapView.beVisible();
						getSupportFragmentManager().beginTransaction().remove
						( mMainMenuFragment ).commit();
			} else {
				bnMapView.beInvisible();
				getSupportFragmentManager().beginTransaction().add
				(R.id.bn_main, mMainMenuFragment).commit();
			}
		
	}
	
	
	/**
	 * Shows the game view group in place of the multiplayer lobby.
	 */
	protected void showGameLayout() {
		multiLayout.setVisibility(View.GONE);
		gameLayout.setVisibility(View.VISIBLE);
	}
	
	//////fragment calls///////////////////
	@Override
	public void onStartNewGame() {
		// Touch and the next-level hold are released before either path starts a game.
		bnMapView.touchLocked = false;
		onHoldForNextLevel = false;
		// In multiplayer only startNewGame runs; the layouts are set by switchToMultiplayer_s2.
		if( multiplayer ) {
			startNewGame();
		} else {
			switchToFragment(true);
					
			// The first game from the social menu goes through the full start in startNewGame;
			// later games restart the music and reuse the loaded game with reInitGame.
			if( mMainMenuFragment.social && gamePlayedCnt == 0 ) {
				showGameLayout();
				startNewGame();
			} else {
				ct.audioMgr.startPlayer1();
				showGameLayout();
				bnMapView.reInitGame();
			}

			hideBanner();
		}
	}
	
	@Override
	public void onStartMultiGame() {

		// Multiplayer needs a finished tutorial. The dialog's button starts a single-player game
		// if none was played yet and otherwise ends the process.
		if( BnMap.tutOn ) {
			new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT)
	    	    .setTitle("WELCOME")
	    	    .setMessage("Please complete the tutorial level before you play multiplayer game.")
	    	    .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if( gamePlayedCnt == 0 ) {
						multiplayer = false;
						onStartNewGame();
					} else {
						finish();
						java.lang.System.exit(0);
					}
				}
			})
	    	    .setCancelable(false) 
	    	    .show();
			
			
			return;
		}
		// Without sign-in the request is remembered in signInReason and the lobby opens from
		// onSignInSucceeded.
		hideBanner();
		if (isSignedIn()) {
			switchToMultiplayer_s1();
		} else {
			signInReason = REASON_MULTIPLAYER;
            beginUserInitiatedSignIn();
        }
	}

    /**
     * Swaps the avatar selection fragment in place of whatever occupies bn_main.
     */
    public void onLoadSeq(){
        getSupportFragmentManager().beginTransaction().replace
        (R.id.bn_main, mSelectAvatarFragment).commit();
     }
    /**
     * onBootSeq1() is when the main fregm added
     */
    public void onBootSeq1(){
    	getSupportFragmentManager().beginTransaction().replace
    	(R.id.bn_main, mMainMenuFragment).commit();
    }
	
    /**
     * onBootSeq() is when the main fregm removed
     */
    public void onBootSeq(){
    	// Clearing onBoot stops onStart from adding the menu again.
    	getSupportFragmentManager().beginTransaction().remove
    	( mMainMenuFragment ).commit();
    	onBoot = false;
     }
	
    
    @Override
    public void onSelectAvatarDone() {
       // Returns from the avatar screen and re-enables back at the main menu.
       isBackAtMainDisabled = false;
       mSelectAvatarFragment.currentDisplay = false;
       getSupportFragmentManager().beginTransaction().replace
       (R.id.bn_main, mMainMenuFragment).commit();
      }
    
    @Override
    public void onChangeAvatar() {
    	// Back stays disabled while the loading fragment is shown, until onSelectAvatarDone.
    	isBackAtMainDisabled = true;
      getSupportFragmentManager().beginTransaction().replace
      (R.id.bn_main, mLoadingFragment).commit();
     }

    @Override
    public void onSelectAvatar() {
    }
    
    //******************************************
    // Implementations of the various callbacks
    //******************************************
    @Override
    public void onShowAchievementsRequested() {
        // Earned achievements are pushed and hidden ones revealed before the list opens; without
        // sign-in the request waits for onSignInSucceeded.
        if (isSignedIn()) {
        	syncDataToCloud(false);
        	revealHidden();
        	startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
                    RC_UNUSED);
        } else {
        	signInReason = REASON_ACHIEVEMENT;
        	startGCloudeService();
        }
    }

    @Override
    public void onShowLeaderboardsRequested() {

        // The best score is submitted before the leaderboard list opens.
        if (isSignedIn()) {
        	syncDataToCloud(true);
        	startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),
                    RC_UNUSED);
        } else {
        	signInReason = REASON_LEADERBOARD;
        	startGCloudeService();
        }
    }

    @Override
    public void onSignInButtonClicked() {
    	signInReason = 0;
        startGCloudeService();
    }
    
    /**
     * Only starts sign-in when not already signed in.
     */
    private void startGCloudeService() {
    	if( !isSignedIn() ) {
			beginUserInitiatedSignIn();
		}
    }

    /**
     * true submits the highest score to the hard leaderboard; false unlocks the achievements
     * between the last synced level and the current one. Nothing is sent when not signed in.
     */
    void syncDataToCloud( boolean isLeaderBordReq ) {
    	
    	int mI = 0, mJ = 20, eLvlAchved = 0;
    	if( isLeaderBordReq ) {
	    	if( isSignedIn() ){
	    		Games.Leaderboards.submitScore(getApiClient(),
	    	        	getString(R.string.leaderboard_hard), BnMap.scoreViewBmp.highestScore);
	    	}
    	} else {
    		if( isSignedIn() ) {
    		    // mI is the first achievement index still to send and mJ the last one earned, both
    		    // capped at 20. Example: last synced level 5 and current level 10 give mI 2,
    		    // eLvlAchved 9 and mJ 4, so indices 2 to 4 are unlocked and the last synced level
    		    // ends at 9.
    		    mI = (bnMapView.lvlManager.getLastSyncedLevel()-1)/2; //last synced achievement
    		    eLvlAchved = bnMapView.lvlManager.getCurLevel()-1; //current Level Achved
            	if( mI > 20 ) mI = 20;
            	if( eLvlAchved/2 <= 20 ) mJ = eLvlAchved/2;

            	
            	// Index 0 is unlocked whenever mI is 0, as with a last synced level of 0, 1 or 2
            	// ((0-1)/2 is 0 in integer division); mI was read before the setter, so the loop
            	// range does not change. Example: from nothing at level 7, index 0 is unlocked,
            	// then indices 0 to 3, leaving last synced 7.
            	if( mI == 0 ) {
                	Games.Achievements.unlock( getApiClient(),
            	            getString(achieveIDs[0]));
            	    	bnMapView.lvlManager.setLastSyncedLevel(eLvlAchved);
            	}
            	// Equal indices mean nothing new has been earned since the last sync.
            	if( mI != mJ ) {
            		for( int i = mI; i <= mJ; i++ ) {
                    	Games.Achievements.unlock( getApiClient(),
                	            getString(achieveIDs[i]));
                    	 bnMapView.lvlManager.setLastSyncedLevel(i * 2 + 1);
            	
                }
            }
    		}
    	}
    }
    
    
    /**
     * Reveals achievement indices 0, 5, 6 and 7 once; the level manager records that it happened.
     */
    private void revealHidden() {
    		if( bnMapView.lvlManager.isHiddenRevealed() == false ) {
    		Games.Achievements.reveal( getApiClient(),
    			            getString(achieveIDs[0]));
    		Games.Achievements.reveal( getApiClient(),
    	            getString(achieveIDs[5]));
    		Games.Achievements.reveal( getApiClient(),
    	            getString(achieveIDs[6]));
    		Games.Achievements.reveal( getApiClient(),
    	            getString(achieveIDs[7]));
    		
    		bnMapView.lvlManager.setRevealed();
    		}
    }

	@Override
	public void onSignInFailed() {
	        gServiceStat = GameHelper.EC;
	        signInFail++;
	        
	       // The connection hint only appears from the second failure on.
	       if( signInFail > 1 ) {
	           myToast (this, " Please check your internet connection ");
	       }
	}

	@Override
	public void onSignInSucceeded() {
		// Invitations reach onInvitationReceived from now on.
		Games.Invitations.registerInvitationListener(getApiClient(), this);
		// Show sign-out button on main menu
		mMainMenuFragment.setShowSignInButton(false);
		// Completes the request that needed sign-in and clears the reason so it runs only once.
		if( signInReason == REASON_LEADERBOARD ) {
			signInReason = 0;
			syncDataToCloud(true);
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
		} else if( signInReason == REASON_ACHIEVEMENT ) {
			signInReason = 0;
			syncDataToCloud(false);
			revealHidden();
        	startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
                    RC_UNUSED);
        } else if( signInReason == REASON_MULTIPLAYER ) {
        	signInReason = 0;
        	switchToMultiplayer_s1();
        }
	}

		public void onWinScreenDismissed() {
		}

		public void onWinScreenSignInClicked() {
			beginUserInitiatedSignIn();
		}
	
	/**
	 * Room errors fall back to the lobby screen.
	 */
	void showGameError() {
		switchToMainScreen();
	}

	// Handle back key to make sure we cleanly leave a game if we are in the
	// middle of one
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Outside multiplayer, keys get the default handling.
		if( multiplayer == false ) {
			return super.onKeyDown(keyCode, e);
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK && mCurScreen == R.id.screen_game) {
			leaveRoom();
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}

	// Leave the room.
	void leaveRoom() {
		Log.d(TAG, "Leaving room.");
		// The screen may sleep again once the room is left.
		stopKeepingScreenOn();
		// Inside a room the wait screen shows until onLeftRoom returns to the lobby screen.
		if (mRoomId != null) {
			Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
			mRoomId = null;
			switchToScreen(R.id.screen_wait);
		} else {
			switchToMainScreen();
		}
	}

	void showWaitingRoom(Room room) {
		// minimum number of players required for our game
		// For simplicity, we require everyone to join the game before we start
		// it
		// (this is signaled by Integer.MAX_VALUE).
		final int MIN_PLAYERS = Integer.MAX_VALUE;
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room, MIN_PLAYERS);

		// show waiting room UI
		startActivityForResult(i, RC_WAITING_ROOM);
	}

	// Called when we get an invitation to play a game. We react by showing that
	// to the user.
	@Override
	public void onInvitationReceived( Invitation invitation) {
		// We got an invitation to play a game! So, store it in
		// mIncomingInvitationId
		// and show the popup on the screen.
		mIncomingInvitationId = invitation.getInvitationId();
		((TextView) findViewById(R.id.incoming_invitation_text)).setText(
				invitation.getInviter().getDisplayName() + " " + getString(R.string.is_inviting_you));
	}

	/**
	 * Forgets the stored invitation only if it is the one removed.
	 */
	@Override
	public void onInvitationRemoved( String invitationId ) {
		if (mIncomingInvitationId != null && mIncomingInvitationId.equals(invitationId)) {
			mIncomingInvitationId = null;
		}
	}

	// Called when we are connected to the room. We're not ready to play yet!
	// (maybe not everybody
	// is connected yet).
	@Override
	public void onConnectedToRoom( Room room ) {
		Log.d(TAG, "onConnectedToRoom.");
		// The room is kept so startGame can read it again through syncFromRoom.
		mRoom = room;
		syncFromRoom();
		
		// get room ID, participants and my ID:
		Log.d(TAG, "Room ID: " + mRoomId);
		Log.d(TAG, "My ID " + mMyId);
		Log.d(TAG, "<< CONNECTED TO ROOM>>");
	}
	
	/**
	 * Reads room id, participants and this player's id from mRoom, numbers the joined opponents 0,
	 * 1, 2 in list order for mScoringValue and zeroes their scores, then runs the host election.
	 * mScoreIndex and mScoringValue must exist, which switchToMultiplayer_s1 ensures.
	 */
	private void syncFromRoom() {
		if( mRoom != null) { 
		mRoomId = mRoom.getRoomId();
		mParticipants = mRoom.getParticipants();
		mMyId = mRoom.getParticipantId(Games.Players.
				getCurrentPlayerId(getApiClient()));
		
		mConnectedPlayerCnt = mParticipants.size() - 1;
		int i=0;
		for( Participant pTmp: mParticipants ) {
			if( pTmp.getParticipantId().equals(mMyId) ) {
				
			} else if( pTmp.getStatus() == Participant.STATUS_JOINED ) {
				mScoreIndex.put( pTmp.getParticipantId(),
						i );
				mScoringValue[i] = 0;
				i++;
			}
		}
		}
		// setMyRole runs even without a room, on the participant list already stored; any
		// exception only shows a toast.
		try {
			setMyRole();
		} catch(Exception ee) {
			myToast( this, "error!");
		}
		
	}
	
	// the participant with the largest character sum of its id becomes the host
	private void setMyRole() {
		iHost = false;
		// Each participant id is reduced to the sum of its character codes; the arrays hold four
		// entries, this player plus up to three opponents as the room criteria allow.
		long []lArray= new long[4];
		String []tArray = new String[4];
		int i=0,j,k,m,ch1,ch2,len,max_index=0;
		
		tArray[0] = mMyId;
		for( Participant pTmp: mParticipants ) {
			String tName = pTmp.getParticipantId();
			tArray[i] = tName;
			if( tName.equals(mMyId) ) max_index = i;
			
			 lArray[i] = 0;
			for( j = 0, k = tName.length(); j < k; j++ ) {
				 lArray[i]+= tName.charAt(j);
			}
			i++;
		}
		
		// First pass: the largest sum wins, the earliest index on ties.
		long mValue = lArray[0];
		i = 0;
		k = mParticipants.size();
		for( j = 1; j < k ;j++ ) {
			if( mValue < lArray[j] ) {
				mValue = lArray[j];
				i = j;
			}
		}
		// Tie pass: a tied id j takes over unless the current winner has a greater character than
		// j at some position within their shorter length. Example: "ab" and "ba" both sum to 195;
		// at the second position 'b' beats 'a', so "ab" stays the winner.
		for( j = 0; j < k ;j++ ) {
			if( j == i ) continue;
			if( mValue == lArray[j] ) {
				len = tArray[i].length();
				if( tArray[j].length() <= len ) len = tArray[j].length();
				for( m=0 ; m < len; m++ ) {
					ch1 = tArray[i].charAt(m);
					ch2 = tArray[j].charAt(m);
					if( ch1 != ch2 && ch1 > ch2 ) {
						break;
					}
				}
				if( m >= len ) {
					i = j;
				}
			}
		}
		
		// max_index is this player's position, so iHost is set only on the winning device;
		// otherwise the winner's id is stored as hostId.
		if( i == max_index ) {		
				iHost = true;
			} else { 
				hostId = tArray[i];
			}
	}
		
	
	/**
	 * True only on the device that won setMyRole; only the host builds and broadcasts game data in
	 * startNewGame.
	 */
	private boolean iHost = false;

	/**
	 * Returns a 400-byte buffer whose first byte is 'G' and whose other bytes are zero.
	 */
	protected static byte[] genMultiPlayerData() {
		byte[] ldata = new byte[400];
		ldata[0] = 'G';
		
		return ldata;
	}

	protected void showErrorInternet() {
		myToast( this, "Please check you internet connection");
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		Log.d(TAG, "onLeftRoom, code " + statusCode);
		switchToMainScreen();
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
		mRoomId = null;
		showGameError();
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		Log.d(TAG, "onRoomCreated(" + statusCode + ", " + room + ")");
		// Status 0 means success and opens the waiting room; anything else shows the lobby screen
		// and a connection hint.
		if (statusCode != 0) {
			Log.e(TAG, "*** Error: onRoomCreated, status " + statusCode);
			showGameError();
			showErrorInternet();
		} else {
			showWaitingRoom(room);
		}
	}

	/**
	 * A connected room only refreshes the participants; the game itself starts from the
	 * waiting-room result.
	 */
	@Override
	public void onRoomConnected(int statusCode, Room room) {
		Log.d(TAG, "onRoomConnected(" + statusCode + ", " + room + ")");
		if (statusCode != 0) {
			Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
			showGameError();
			showErrorInternet();
		} else {
			updateRoom(room);
		}
	}

	/**
	 * Joining through an invitation also goes through the waiting room on success.
	 */
	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		Log.d(TAG, "onJoinedRoom(" + statusCode + ", " + room + ")");
		if (statusCode != 0) {
			Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
			showGameError();
			myToast( this, "Pleade check you internet connection");
		} else {
			showWaitingRoom(room);
		}
	}

	// Room update callbacks all refresh the room data.
	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
		updateRoom(room);
	}

	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
		updateRoom(room);
	}

	@Override
	public void onP2PConnected(String p) {
	}

	@Override
	public void onP2PDisconnected(String p) {
	}
	
	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
		updateRoom(room);
	}

	@Override
	public void onPeerLeft(Room room, List<String> peersWhoLeft) {
		updateRoom(room);
	}

	@Override
	public void onRoomAutoMatching(Room room) {
		updateRoom(room);
	}

	@Override
	public void onRoomConnecting(Room room) {
		updateRoom(room);
	}

	@Override
	public void onPeersConnected(Room room, List<String> peers) {
		updateRoom(room);
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> peers) {
		updateRoom(room);
	}

	/**
	 * Refreshes the participant list and opponent count; a null room leaves them as they were.
	 */
	void updateRoom(Room room) {
		if (room != null) {
			mParticipants = room.getParticipants();
			mRoom = room;
			mConnectedPlayerCnt = mParticipants.size() -1;
		}
		if (mParticipants != null) {
			
		}
	}

	/**
	 * Clears the score maps between sessions; they must have been created by
	 * switchToMultiplayer_s1.
	 */
	void resetGameVars() {
		mParticipantScore.clear();
		mScoreIndex.clear();
		mFinishedParticipants.clear();
	}
	/**
	 * First byte of every real-time message: score and gameplay messages carry a digit count and
	 * digits, host data is the serialized game data, and slave data is a bare acknowledgement.
	 */
	private static final byte MESSAGE_TYPE_GAMEPLAY_SCORE = (byte)13;
	private static final byte MESSAGE_TYPE_GAMEPLAY_DATA = (byte)12;
	private static final byte MESSAGE_TYPE_SLAVE_DATA = (byte)11;
	private static final byte MESSAGE_TYPE_HOST_DATA = (byte)10;
	

	// Handle messages we receive from the other player.
	@Override
	public void onRealTimeMessageReceived( RealTimeMessage rtm) {

		byte[] buf = rtm.getMessageData();
		String sender = rtm.getSenderParticipantId();
		// A message needs at least a type byte and a count byte.
		if (buf == null || buf.length < 2) {
			return;
		}
		
		int digitCnt = 0, value=0; // message length, decoded value
		
		Log.d(TAG, "Message received: " + (char) buf[0] + "/" + (int) buf[1]);
		
		// A device that is not the host applies the host's data, answers the host with a two-byte
		// acknowledgement and moves to STATE_START 20 ms later through message 101; errors are
		// dropped.
		if (buf[0] == MESSAGE_TYPE_HOST_DATA) {
			try {
					CoreTask.syncRecievedData( buf );
					byte[] sbuf = new byte[2];
				 	sbuf[0] = MESSAGE_TYPE_SLAVE_DATA;
					Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(),
  	    	        	null, sbuf, mRoomId,
  	    	            hostId );
				UIThandler.sendEmptyMessageDelayed(101, 20);
			} catch (Exception d) {
			}
		} else if (buf[0] == MESSAGE_TYPE_SLAVE_DATA ) {
			// On the host, the first acknowledgement starts the round.
			multiplayerState = STATE_START;
		} else if (buf[0] == MESSAGE_TYPE_GAMEPLAY_DATA ) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Byte 1 gives the number of digit bytes that follow; a negative count or one running
			// past the buffer drops the message.
			digitCnt = buf[1];
			if (digitCnt < 0 || digitCnt > buf.length - 2) {
				return;
			}
			// The raw digit bytes go to CoreTask under the key "MD" with code 102.
			byte[] bArray = new byte[digitCnt];
			for (int i = 0, n = 2; i < digitCnt; i++, n++) {
				value += buf[n] * (int) Math.pow(10, i);
				bArray[i] = buf[n];// computed value
			}
			
			bundle.putByteArray("MD", bArray);
			msg.setData(bundle);
			msg.what = 102;
			CoreTask.cHandler.sendMessage(msg);
		} else if (buf[0] == MESSAGE_TYPE_GAMEPLAY_SCORE ) {
			// Score digits are least significant first. Example: bytes 13, 3, 5, 2, 1 decode to 5
			// + 2*10 + 1*100 = 125.
			digitCnt = buf[1];
			if (digitCnt < 0 || digitCnt > buf.length - 2) {
				return;
			}
			for (int i = 0, n = 2; i < digitCnt; i++, n++) {
				value += buf[n] * (int) Math.pow(10, i);
			}
			// Only senders in the current participant list are stored, both in the result map and
			// in their opponent slot, which mScoreIndex must already hold.
			for( Participant pTmp: mParticipants ) {
				if( pTmp.getParticipantId().equals(sender) ) {
					mParticipantScore.put( sender,
							value );
					mScoringValue[mScoreIndex.get(sender)] = value;
					break;
				}
			}
			
		}
	}

    /**
     * Builds the results dialog once per createMe: four rows of rank, name and score sized from
     * the screen, and a done button that closes it and leaves the room.
     */
    protected void multiplayerInitDialog() {
			dialog = new Dialog(this);

			dialog.setContentView(R.layout.congrats);
	        dialog.setTitle("CONGRATULATIONS");
	        dialog.setCancelable(false);
	              
	    	// Example with W 720 and H 1280: margin s2 51, table width 618, columns 77, 308 and
	    	// 231 (one, four and three eighths), row height 106.
	    	int s2 = W / 14;
	    	int s1 = H / 12;
	    	int w1 = W - s2*2;
	    	int col1W = w1 / 8;
	    	int col3W = col1W * 3;
	    	int col2W = col1W * 4;
	    	
	    	ViewGroup.LayoutParams params = ((LinearLayout) dialog.findViewById(R.id.ll_mm1_c1)).getLayoutParams();
	        params.height = s1;
	        params.width = col1W;
	          
	        params = ((LinearLayout) dialog.findViewById(R.id.ll_mm1_c2)).getLayoutParams();
	        params.height = s1;
	        params.width = col2W;
	          
	        params = ((LinearLayout) dialog.findViewById(R.id.ll_mm1_c3)).getLayoutParams();
	        params.height = s1;
	        params.width = col3W;
	        
	        params = ((LinearLayout) dialog.findViewById(R.id.ll_mm2_c1)).getLayoutParams();
	        params.height = s1;
	        params.width = col1W;
	          
	        params = ((LinearLayout) dialog.findViewById(R.id.ll_mm2_c2)).getLayoutParams();
	        params.height = s1;
	        params.width = col2W;
	          
	        params = ((LinearLayout) dialog.findViewById(R.id.ll_mm2_c3)).getLayoutParams();
	        params.height = s1;
	        params.width = col3W;
	        
	        params = ((LinearLayout) dialog.findViewById(R.id.ll_mm3_c1)).getLayoutParams();
	        params.height = s1;
	        params.width = col1W;
	          
	        params = ((LinearLayout) dialog.findViewById(R.id.ll_mm3_c2)).getLayoutParams();
	        params.height = s1;
	        params.width = col2W;
	          
	        params = ((LinearLayout) dialog.findViewById(R.id.ll_mm3_c3)).getLayoutParams();
	        params.height = s1;
	        params.width = col3W;
	        
	        params = ((LinearLayout) dialog.findViewById(R.id.ll_mm4_c1)).getLayoutParams();
	        params.height = s1;
	        params.width = col1W;
	          
	        params = ((LinearLayout) dialog.findViewById(R.id.ll_mm4_c2)).getLayoutParams();
	        params.height = s1;
	        params.width = col2W;
	          
	        params = ((LinearLayout) dialog.findViewById(R.id.ll_mm4_c3)).getLayoutParams();
	        params.height = s1;
	        params.width = col3W;
	        
	        LinearLayout ll2 = (LinearLayout) dialog.findViewById(R.id.ll_mm_done);
	        ll2.setPadding( s2, 0, s2, 0);
	        params = ll2.getLayoutParams();
	        params.height = s1;
	        params.width = w1;
	          
	          mmDiagDone = (Button) dialog.findViewById(R.id.mm_done);
		        mmDiagDone.setOnClickListener( new View.OnClickListener() {
		    		public void onClick(View v) {
		    			dialog.cancel();
		    			leaveRoom();
		    		}
		        });
	}
   
    
    /**
     * Ranks the scores into the dialog and shows it; any failure only produces a toast.
     */
    protected void multiplayerEndGame() {
		try {
        	multiplayerScores( BnMap.scoreViewBmp.curScore );
        	dialog.show();
		} catch( Exception e2 ) {
			myToast( this, "Error while summarizing scores" );
		}
	}
    
	void startGame(boolean multiplayer) {
		bnMapView.mmFlag = false;
		// Shows the game layout and marks the round active, which blocks the back key and makes
		// onPause end the process.
		switchToMultiplayer_s2();
		
		// The room is read again so scores and roles reflect everyone who joined.
		syncFromRoom();
		mParticipantScore.descendingMap();
		// Because multiplayer is set, this goes straight to startNewGame.
		onStartNewGame();
		
	}
	
	private void switchToMultiplayer_s1() {
		multiplayer = true;
		multiplayerLoading = true;
    	// Score structures are recreated while no game has been played yet or when missing, and
    	// reused after that.
    	if( gamePlayedCnt==0 || mScoringValue == null ) {
    		mScoringValue = new int[AppMultiplayerScore.MAX_OPPONENT];
    		mParticipantScore = new TreeMap<String,Integer>();
    		mScoreIndex = new TreeMap<String,Integer>();
    		mFinishedParticipants = new HashSet<String>();
    	}
		
		// Removes the menu fragment and shows the game view before the lobby layout takes its
		// place.
		switchToFragment(true);
		
		multiLayout.setVisibility(View.VISIBLE);
		
		for (int id : CLICKABLES) {
            findViewById(id).setOnClickListener(this);
        }
		switchToScreen(R.id.screen_main);
		adjustMultiplayerLayout();
		gameLayout.setVisibility(View.GONE);
	}
	
	private void adjustMultiplayerLayout() {
		ViewGroup.LayoutParams params;
		
		 params = ((LinearLayout) findViewById(R.id.ll_cloud)).getLayoutParams();
         // Example: W 720 gives a cloud panel 480 wide (720/3*2), and H 1280 gives it a height of
         // 182.
         params.height = H / 7;
         params.width = W / 3 * 2;
	}

	private void switchToMultiplayer_s2() {
		gameLayout.setVisibility(View.VISIBLE);
		multiLayout.setVisibility(View.GONE);
		multiplayerOnGame = true;
	}
	
	private void switchToMultiplayer_s3() {
		multiLayout.setVisibility(View.VISIBLE);
		
		
		for (int id : CLICKABLES) {
            findViewById(id).setOnClickListener(this);
        }
		switchToScreen(R.id.screen_main);
		adjustMultiplayerLayout();
		gameLayout.setVisibility(View.GONE);
		// Back in the lobby after a round; the round no longer blocks back or pause.
		justDoneMultiplayerGame = true;
		multiplayerOnGame = false;
	}
	
	/**
	 * Resets room, host and score state before each lobby action so nothing carries over from an
	 * earlier room.
	 */
	private void initMultiData() {
		serializedData = null;
		mConnectedPlayerCnt =2;
		multiplayerState=0;
		
		mRoomId = null ;
		hostId = null ;
		mParticipants = null ;
		mMyId = null ;
		mIncomingInvitationId = null ;
		iHost = false;
		interval = 0;
		justDoneMultiplayerGame = false;	
		resetGameVars(); 
	}
	
	@Override
	public void onClick(View v) {
		// Lobby buttons only act in multiplayer mode.
		if (!multiplayer) return;

		switch (v.getId()) {
		case R.id.button_quick_game:
			initMultiData();
			startQuickGame();
			break;
		case R.id.button_invite_players:
			// show list of invitable players
			initMultiData();
			// The player picker allows one to three opponents.
			Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(
					getApiClient(), 1, 3);
			switchToScreen(R.id.screen_wait);
			startActivityForResult(intent, RC_SELECT_PLAYERS);
			break;
		case R.id.button_see_invitations:
			// show list of pending invitations
			initMultiData();
			Intent intent2 = Games.Invitations
					.getInvitationInboxIntent(getApiClient());
			switchToScreen(R.id.screen_wait);
			startActivityForResult(intent2, RC_INVITATION_INBOX);
			break;
		}

	}
	
	void switchToScreen(int screenId) {
        // make the requested screen visible; hide all others.
        for (int id : SCREENS) {
            findViewById(id).setVisibility(screenId == id ? View.VISIBLE : View.GONE);
        }
        mCurScreen = screenId;

    }

	void switchToMainScreen() {
        switchToScreen(R.id.screen_main);
    }

	@Override
	public void onSignOutButtonClicked() {
		signOut();
		mMainMenuFragment.setShowSignInButton(true);
	}

	// Create an automatch game with 1 to 3 opponents.
	void startQuickGame() {
		final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 3;
		Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
				MIN_OPPONENTS, MAX_OPPONENTS, 0);
		RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
		rtmConfigBuilder.setMessageReceivedListener(this);
		rtmConfigBuilder.setRoomStatusUpdateListener(this);
		rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		switchToScreen(R.id.screen_wait);
		// The screen stays on from room creation until leaveRoom.
		keepScreenOn();
		Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
	}

	
    @Override
    public void onActivityResult(int requestCode, int responseCode,
            Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Only multiplayer results are handled; achievement and leaderboard results fall through.
        if (!multiplayer) return;

        switch (requestCode) {
        case RC_SELECT_PLAYERS:
            // we got the result from the "select players" UI -- ready to create the room
            handleSelectPlayersResult(responseCode, intent);
            break;
        case RC_INVITATION_INBOX:
            // we got the result from the "select invitation" UI (invitation inbox). We're
            // ready to accept the selected invitation:
            handleInvitationInboxResult(responseCode, intent);
            break;
        case RC_WAITING_ROOM:
            // we got the result from the "waiting room" UI.
            if (responseCode == RESULT_OK) {
                // ready to start playing
                Log.d(TAG, "Starting game (waiting room returned OK).");
                startGame(true);
            } else {
                // player indicated that they want to leave the room
                leaveRoom();
            }
            break;
        }
    }

    /**
     * Handle the result of the "Select players UI" we launched when the user clicked the
     * "Invite friends" button. We react by creating a room with those players.
     */
    private void handleSelectPlayersResult(int response, Intent data) {
        // A cancelled picker returns to the lobby screen and no room is created.
        if (response != RESULT_OK) {
            Log.w(TAG, "*** select players UI cancelled, " + response);
            switchToMainScreen();
            return;
        }

        Log.d(TAG, "Select players UI succeeded.");

        // get the invitee list
        final ArrayList<String> invitees = data.getStringArrayListExtra("players");
        Log.d(TAG, "Invitee count: " + invitees.size());

        // get the automatch criteria
        Bundle autoMatchCriteria = null;
        // Auto-match criteria are only added when the picker asked for auto-matched players.
        int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
        int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            Log.d(TAG, "Automatch criteria: " + autoMatchCriteria);
        }

        // create the room
        Log.d(TAG, "Creating room...");
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.addPlayersToInvite(invitees);
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        if (autoMatchCriteria != null) {
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }
        switchToScreen(R.id.screen_wait);
        keepScreenOn();
        Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
        Log.d(TAG, "Room created, waiting for it to be ready...");
    }

    /**
     * Handle the result of the invitation inbox UI, where the player can pick an invitation
     * to accept. We react by accepting the selected invitation, if any.
     */
    private void handleInvitationInboxResult(int response, Intent data) {
        // A cancelled inbox returns to the lobby screen without joining.
        if (response != RESULT_OK) {
            Log.w(TAG, "*** invitation inbox UI cancelled, " + response);
            switchToMainScreen();
            return;
        }

        Log.d(TAG, "Invitation inbox UI succeeded.");
        Invitation inv = data.getExtras().getParcelable("invitation");

        // accept invitation
        acceptInviteToRoom(inv.getInvitationId());
    }

    /**
     * Accept the given invitation.
     */
    void acceptInviteToRoom(String invId) {
        // accept the invitation
        Log.d(TAG, "Accepting invitation: " + invId);
        // Joining uses the same message and status listeners as creating a room.
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
        roomConfigBuilder.setInvitationIdToAccept( invId ).setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
        switchToScreen(R.id.screen_wait);
        keepScreenOn();
        Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());
    }
    
    protected void multiplayerScores(int curScore ) {
    	// This player's own score joins the opponents' before ranking.
    	mParticipantScore.put(mMyId , curScore );

    	// Only the top pos (4) rows exist in the dialog.
    	int pos = 4;
		// otherCnt is the number of other entries. For example, 2 players give otherCnt = 1, so
		// rows 3 and 4 are blanked.
		int otherCnt  = mParticipantScore.size() - 1;
		mParticipantScore.descendingMap();
		int i= 0;
		int opp = 1;
		String label;
		int score;
        // Rows are filled highest score first; entries with equal scores keep the descending-key
        // order, since Collections.sort is stable. Opponents are numbered by rank, skipping this
        // player.
        for (Map.Entry<String, Integer> entry :
        	sortByComparator( mParticipantScore.descendingMap(), false).entrySet()) {
        	if( i<pos ) {
	        	if( entry.getKey().equals(mMyId) ) 
	        		label = "ME";
	        	else  {
	        		label = "Opponent " + opp;
	        		opp++;
	        	}
	        	score = entry.getValue();
		        switch(i) {
		        case 0:
		        	((Button) dialog.findViewById(R.id.mm1_c2)).setText(label);
		            ((Button) dialog.findViewById(R.id.mm1_c3)).setText(Integer.toString(score));
		            break;
		        case 1:
		        	((Button) dialog.findViewById(R.id.mm2_c2)).setText(label);
		            ((Button) dialog.findViewById(R.id.mm2_c3)).setText(Integer.toString(score));
		            break;
		        case 2:
		        	((Button) dialog.findViewById(R.id.mm3_c2)).setText(label);
		            ((Button) dialog.findViewById(R.id.mm3_c3)).setText(Integer.toString(score));
		            break;
		        case 3:
		        	((Button) dialog.findViewById(R.id.mm4_c2)).setText(label);
		            ((Button) dialog.findViewById(R.id.mm4_c3)).setText(Integer.toString(score));
		            break;
		         }
	        }
        	i++;
        }
        if( otherCnt < 1 ) {
        	((Button) dialog.findViewById(R.id.mm2_c2)).setText(" ");
            ((Button) dialog.findViewById(R.id.mm2_c3)).setText(" ");
        }
        if( otherCnt < 2 ) {
        	((Button) dialog.findViewById(R.id.mm3_c2)).setText(" ");
            ((Button) dialog.findViewById(R.id.mm3_c3)).setText(" ");
        }
        if( otherCnt < 3 ) {
        	((Button) dialog.findViewById(R.id.mm4_c2)).setText(" ");
            ((Button) dialog.findViewById(R.id.mm4_c3)).setText(" ");
        }
    }
    
    /**
     * Returns a copy ordered by value, ascending when order is true and descending otherwise; the
     * LinkedHashMap keeps that order for iteration.
     */
    private static Map<String, Integer> 
    sortByComparator(Map<String, Integer> unsortMap, final boolean order)
    {

        List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(unsortMap.entrySet());

        // Sorting the list based on values
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>()
        {
            public int compare(Map.Entry<String, Integer> o1,
                    Map.Entry<String, Integer> o2)
            {
                if (order)
                {
                    return o1.getValue().compareTo(o2.getValue());
                }
                else
                {
                    return o2.getValue().compareTo(o1.getValue());

                }
            }
        });

        // Maintaining insertion order with the help of LinkedHashMap
        Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, Integer> entry : list)
        {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    // Send the host's game data to everybody else.
    protected void broadcastData() {
        // serializedData must already be built; its first byte becomes the host-data type and the
        // same buffer goes to every other joined participant.
        serializedData[0] = MESSAGE_TYPE_HOST_DATA;
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(mMyId)) continue;
            if (p.getStatus() != Participant.STATUS_JOINED) continue;

                Games.RealTimeMultiplayer.sendReliableMessage
                (getApiClient(),null, serializedData, mRoomId,
                            p.getParticipantId());
        }
    }

    // the value is sent as decimal digits, least significant first, from index 2 on
    protected void broadcastGameData( int score, int special ) {
     	// tmpD is the divisor for the next digit. Example: score 305 gives digits 5, 0, 3 in bytes
     	// 2 to 4, the loop stopping when 305/1000 is 0, so the count byte is 3; a score of 0 sends
     	// one digit 0.
     	int msgI=0,tmpD=10,i;
    	byte [] temp = new byte[12];
    	temp[0] = MESSAGE_TYPE_GAMEPLAY_DATA;
    	
    	for( i=0; i<temp.length; i++ ) {
    		if( i == 0 ) {
    			temp[2] = (byte)(score%10);
    		} else {
    			temp[i+2] = (byte)((score/tmpD)%10);
    			tmpD = (int)Math.pow(10,i+1);
    		}
    		if( (score/tmpD) == 0 ) break;
    	}
    	msgI= i+1;
    	temp[1] = (byte)msgI;
    	// special 0 appends BnMap.KEY_ZERO_CLOUD after the digits and counts it, so the receiver
    	// passes it on as the last digit byte.
    	if( special == 0) {
    		temp[(msgI+2)] = (byte) BnMap.KEY_ZERO_CLOUD;
    		temp[1]++;
    	}
    	
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(mMyId)) continue;
            if (p.getStatus() != Participant.STATUS_JOINED) continue;

                Games.RealTimeMultiplayer.sendReliableMessage
                (getApiClient(),null, temp, mRoomId,
                            p.getParticipantId());
        }
    }

    // Broadcast my score to everybody else.
    protected void broadcastScore( int score ) {
     	// Same digit layout as broadcastGameData. Example: 42 is sent as 13, 2, 2, 4.
     	int msgI=0,tmpD=10,i;
    	byte [] temp = new byte[12];
    	temp[0] = MESSAGE_TYPE_GAMEPLAY_SCORE;
    	
    	for( i=0; i<temp.length; i++ ) {
    		if( i == 0 ) {
    			temp[2] = (byte)(score%10);
    		} else {
    			temp[i+2] = (byte)((score/tmpD)%10);
    			tmpD = (int)Math.pow(10,i+1);
    		}
    		if( (score/tmpD) == 0 ) break;
    	}
    	msgI= i+1;
    	temp[1] = (byte)msgI;
    	
        // Sent reliably to each other joined participant; anyone not yet joined misses it.
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(mMyId)) continue;
            if (p.getStatus() != Participant.STATUS_JOINED) continue;

                Games.RealTimeMultiplayer.sendReliableMessage
                (getApiClient(),null, temp, mRoomId,
                            p.getParticipantId());
        }
    }

    void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void stopKeepingScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	
}
