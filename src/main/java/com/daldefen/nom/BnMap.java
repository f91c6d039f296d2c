/*
 * Android View that lays out, draws and takes input for a number-matching tile game: the player
 * builds a digit sequence on a ring-shaped keypad, and firing it clears matching runs of digit
 * tiles. Setup runs in a fixed order: initNewGame binds the static activity and Paint,
 * onSizeChanged sizes everything through calculate, and createOthers allocates helpers, reads
 * saved rows and loads bitmaps via loadAndStartTheRest. Each frame, onDraw paints tiles from one
 * of two swap buffers chosen by curSyncerIdx, then layered overlays. setGameState drives music,
 * pausing and the game-over sequence, and numbered messages go to the CoreTask and MainActivity
 * handlers.
 */
package com.daldefen.nom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Many fields below are static, so every BnMap instance shares them and the static
 * checkMatchNumbers1 can read values such as nY0, tutOn and scoreViewBmp; the latest instance to
 * run calculate, malloc or initNewGame sets them for all.
 */
public class BnMap extends View {
	/**
	 * Size of bonusBmp; loadAndStartTheRest fills slots 0 to 2 from the bonus3, bonus2 and bonus1
	 * drawables in that order, and onDraw shows bonusBmp[curBonusIdx] while showBonus is set.
	 */
	protected static final int bonusBmpCnt = 3;
	private int dbScoreTimeW;
	private int dbScoreTimeX;
	protected boolean showBonus;
	protected int bonusInterval;
	protected int bonusCurIdx;
	protected boolean bonusFlag;
	protected int curBonusCtr;
	protected int curBonusIdx;
	protected int hAd;

	/** game over stat showing where it will share, restart etc. */
	private int goPanelW;
	private int goPanelH;
	/** x offset that centres the game-over-panel horizontally */
	private int goPanelX;
	/** final y offset of the game-over-panel */
	private int goPanelY;
	public static final int MAX_DIG_CNT = 9;
	protected int goNumW;
	protected int goNumH;
	protected int goNumBaseX;
	/**
	 * Four baselines for numeral rows on the game-over panel, set in calculate as fixed fractions
	 * of goPanelH plus an offset that centres a goNumH-high digit in a statRowH-high row.
	 */
	protected int goNumBaseY[] = new int[4];
	/** y offset of the game-over-panel while animating */
	protected int goPanelYAnim;
	/** step of the game-over-panel animation */
	protected int goPanelYAnimDelta;
	protected Bitmap goPanelBmp;
	/**
	 * Runs from -actualH up to goY (0) in goYAnimDelta steps during the first phase of
	 * moveGoPanel, and back down while the panel leaves; onDraw does not draw with it, it paces
	 * those phases.
	 */
	private int goYAnim;
	private int goYAnimDelta;
	protected Bitmap goBmp;

	protected static GameCore gameCore;
	protected static int bg0X;
	protected static int bg0Y;
	protected static int bg0W;
	protected static int bg0H;
	protected static int bg0X1;
	protected static int bg0Y1;
	protected static int bg1X;
	protected static int bg1Y;
	protected static int bg1W;
	protected static int bg1H;
	private static Paint mPaint;
	protected static Dashboard dashboard;
	protected GamePanel gamePanel;
	protected static ScoreViewBmp scoreViewBmp;
	protected static MyBannerAd myBannerAd;
	protected static MainActivity bn1;
	private MyTimer myTimer;
	public static final byte EMPTY_TILE_BYTE = -1;
	public static final int MAX_DIRTY_TILE = 140;
	protected static final int MULTIPLAYER_CLOUD_FIRE = 55;
	/**
	 * Tile liveness values read from numbersBmp.getArrDeadTiles() in checkMatchNumbers1: only
	 * ALIVE_TILE cells can join a match, and a non-empty live neighbour blocks one.
	 */
	public static final int ALIVE_TILE = 0;
	public static final int DEAD_TILE = 1;
	/**
	 * Marks a cell with no digit; onDraw paints deadTileBmp for buffer entries with this value and
	 * digits 0 to 9 from onDrawNumBmp.
	 */
	public static final int EMPTY_TILE = -1;
	/**
	 * Game states stored in mGameState. setGameState, onDraw and the touch code compare against
	 * these values; isGameOverTransition groups GAME_OVER, GAME_OVER_OVER1, GAME_OVER_OVER2 and
	 * READY1 as the states in which every touch is dropped.
	 */
	public static final int PAUSE = 2;
	public static final int READY = 1;
	public static final int GAME_OVER = 3;
	public static final int GAME_OVER_OVER = 4;
	public static final int GAME_OVER_OVER1 = 5;
	public static final int GAME_OVER_OVER2 = 6;
	public static final int GAME_OVER_OVER3 = 7;
	public static final int READY2 = -2;
	public static final int READY1 = -1;
	public static final int MAINMENU = -3;
	public static final int UNKNOWN = 0;
	public static final int BRICKERS_CNT = 10;
	public static final int KEY_CNT = 12;
	public static final int NUM_CNT = 10;
	/** number of fire effect sprites */
	public static final int FIRE_SPRITE_CNT = 17;
	protected Bricker Brickers;
	protected Bricker Brickers1;
	protected FbSnoMgr sNoDb;
	protected static int sNoDbRowSize;
	protected NumbersBmp numbersBmp;
	protected NumbersBmp numbersBmp1;
	protected KeyPadBmp keyPadBmp;
	protected KeyPreviewBmp keyPreviewBmp;
	protected RefreshHandler refreshHandler;
	protected HowIsIt howIsIt = new HowIsIt();
	protected Bitmap[] onDrawNumBmp;
	/**
	 * Two draw buffers of ROW_CNT * COL_CNT (168) entries each: onDrawSyncerVal holds a tile value
	 * and onDrawSyncerX/Y its pixel position at the same index. onDraw reads the first
	 * onDrawSyncerIdx[curSyncerIdx] entries of buffer curSyncerIdx, and getNextSyncerIdx names the
	 * other buffer.
	 */
	protected static int onDrawSyncerVal[][];
	protected static int onDrawSyncerX[][];
	protected static int onDrawSyncerY[][];
	/** start point for syncer index */
	protected static int onDrawSyncerIdx[];
	/** either 0 or 1 */
	protected static int curSyncerIdx;
	/**
	 * Set to 1 in calculate; it scales the tutorial hand's vertical step, so that step equals the
	 * horizontal one.
	 */
	public static double screenActRatio;
	/** number of rows of number tiles */
	public static final int ROW_CNT = 12;
	/** maximum column count for number tiles */
	public static final int COL_CNT = 14;
	public static final int ROW_IDX = 0;
	public static final int COL_IDX = 1;
	/** reference width to height ratio of the game area */
	public static final double screenRefRation = 0.5625;
	/** width of actual screen available for us */
	protected static int actualW;
	/** height of actual screen available for us */
	protected static int actualH;
	protected static int mWidth;
	protected static int mHyt;
	/** margin in pixel to be a gap between various items */
	protected int margin;
	private int marginY;
	/** horizontal offset that centres the game area on the screen */
	private int widthDelta;
	private int widthDif;
	protected static int gameW;
	/** game width start point */
	protected static int gameW0;
	/** offset to mark the end of game width */
	protected static int gameW1;
	protected static double gamePixel = 0;
	protected static int eventAction;

	/**
	 * Written into eventAction to mark a touch as consumed; it equals no MotionEvent action
	 * constant, so later comparisons against ACTION_DOWN, ACTION_MOVE or ACTION_UP all fail.
	 */
	private static final int INVALID_POINTER_ID = 98989898;
	protected static int xInitRaw;
	protected static int yInitRaw;
	protected static int xInitRawOld;
	protected static int yInitRawOld;
	protected static int xDelta;
	protected static int yDelta;
	private int moveDeltaX;
	private int moveDeltaY;
	protected static long lastTouchTime;
	private long curTimeInMilli;
	protected boolean exitNow;

	protected static int tutHandX, tutHandY;
	protected static boolean tutOn;
	/**
	 * Key indices compared with the result of keyPadBmp.touchHdl: KEY_ONE to KEY_ZERO are 0 to 9,
	 * and keyCoreHdl keeps the two fire keys, 10 and 11, out of the key preview.
	 */
	public static final int KEY_FIRE1 = 11;
	public static final int KEY_FIRE = 10;
	public static final int KEY_ZERO_CLOUD = 99;
	public static final int KEY_ZERO = 9;
	public static final int KEY_NINE = 8;
	public static final int KEY_EIGHT = 7;
	public static final int KEY_SEVEN = 6;
	public static final int KEY_SIX = 5;
	public static final int KEY_FIVE = 4;
	public static final int KEY_FOUR = 3;
	public static final int KEY_THREE = 2;
	public static final int KEY_TWO = 1;
	public static final int KEY_ONE = 0;
	public static final int KEY_BG_TOP_BMP = 1;
	public static final int KEY_BG_BTM_BMP = 0;
	public static final int NO_ACTIVE_KEY = -1;

	protected static final int RGB_MIXING_CNT = 12;
	private int keysW;
	private int kMargin1;
	protected int kMargin;
	private int kMarginW;
	private int kMarginH;
	private int kW;
	private int kH;
	protected int eraseX;
	protected int eraseY;
	protected int eraseW;
	protected int eraseH;
	private int k0X;
	private int k0Y;
	protected int curKey;
	protected boolean curKeyFlag;
	/**
	 * Chooses the keypad side; changeHand flips it and moves k0X, handX and handBmp between the
	 * right-hand and left-hand values computed in keypadDimCalc1.
	 */
	protected boolean rightHanded = true;
	protected int leftHandX;
	protected int rightHandX;
	protected Bitmap leftHandBmp;
	protected Bitmap rightHandBmp;
	protected Bitmap handBmp;
	protected int handX, handY;
	private int handW, handH;
	protected int handXLeft, handXRight;
	protected int leftRightDelta;

	/**
	 * The last two keys touched in one gesture; both go back to NO_ACTIVE_KEY when keyCoreHdl
	 * handles a release and whenever a round is reinitialised.
	 */
	private int prevPressedKey;
	private int curPressedKey;
	protected LManager lvlManager;
	/** base image for the number tiles */
	protected Bitmap baseBmp;
	/** base image width */
	private int baseW;
	/** base image height */
	private int baseH;
	protected int baseX;
	protected int baseY;
	protected int nW;
	protected int nH;
	protected int gpW;
	protected int gpH;
	protected int gpX;
	protected int gpY;
	protected int gpX1;
	protected int gpY1;
	private int gpBoarderW;
	private int gpBoarderH;
	private int gpBoarderDelta;
	/**
	 * Set while the intro is drawn and when the pause dialog leaves for the main menu;
	 * onTouchEvent drops every touch while it holds.
	 */
	protected boolean touchLocked;
	/** current game over state, either showing or remove */
	private boolean goShow;
	private Bitmap deadTileBmp;
	private int fclogoW;
	private int fclogoY;
	private int fclogoX;
	private int fclogoH;
	private AlertDialog.Builder helpDialog;
	private int versionDb;
	private int versionApp;
	protected int mmH;
	private boolean isVisible = true;
	/** set once the canvas is hardware accelerated */
	protected boolean hwAcc;
	private boolean notHwAcc;
	protected boolean loading;

	protected int origW;
	protected int myBAY;
	protected int myBAX;
	protected int myBAW;
	protected int myBAH;
	protected int bestScoreViewXOffset;
	protected int mScoreXDelta;
	protected int mScoreX2;
	protected int mScoreX1;
	protected int mScoreX;
	protected int mScoreY;
	protected int mScoreW;
	protected int mScoreH;
	protected int ScoreViewW;
	protected int ScoreViewH;
	protected int ScoreViewY;

	protected int dbW;
	protected int dbH;
	protected int dbH1;
	protected int dbX;
	protected int dbY;
	protected int dbY1;
	protected int dbOptW;
	protected int dbOptX;
	protected int dbScoreW;
	protected int dbScoreX;
	protected int dbScoreBestW;
	protected int dbScoreBestX;
	protected int bonusX;
	protected int bonusY;
	protected int bonusY1;
	protected int bonusDelta;
	protected int bonusW;
	protected int bonusH;
	protected Bitmap[] bonusBmp;
	protected static final int rgbCompBmpCnt = 2;
	protected Bitmap[] rgbCompBmp;
	protected Bitmap rgbRedBmp;
	protected Bitmap rgbGreenBmp;
	protected Bitmap rgbBlueBmp;
	protected int rgbX1;
	protected int rgbX1E;
	protected int rgbX2E;
	protected int rgbX3E;
	protected int rgbX2;
	protected int rgbX3;
	protected int rgbY;
	protected int rgbYE;
	protected int rgbW;
	protected int rgbH;
	protected int rgbMixW;
	protected int rgbMixH;
	// y offset to show completed level bitmap
	protected int rgbMixY;
	protected int rgbMixX;
	protected int rgbMixXE;
	protected int rgbMixingDelta;
	protected int rgbCompIdx;
	protected int rgbMixerGap;
	protected int rgbMixerGapMax;
	protected boolean rgbShowCompletion;
	private Bitmap rgbCompBgBmp;

	protected int nX0, nX1, nY1;
	protected static int nY0;
	/** game over x offset */
	private int goX;
	private int goY;
	private int goW;
	private int goH;

	protected int mmMainW, mmMainH, mmMainX, mmMainY, mmMainYmove,
			mmMainYmoveDelta;
	private int mmMainY1;
	protected int mmW, mmX, mmX1, mmXmove, mmXmove1, mmXmoveDelta;
	private int mmStartX;
	private int mmStartX1;
	protected int mmStartY;
	private int mmStartY1;
	private int mmSocialX;
	private int mmSocialX1;
	protected int mmSocialY;
	private int mmSocialY1;
	private int mmXgap;
	private static Bitmap mainMenu;
	private static Bitmap mmStart;
	private static Bitmap mmSocial;
	private int mmY;
	private int mmY1;
	protected boolean mmFlag;
	private Bitmap introBmp;
	protected boolean introShown;
	protected Bitmap hiderBmp;
	protected int hiderW;
	protected int hiderH;
	protected int hiderX;
	protected int hiderY;
	protected AlertDialog.Builder builder;
	protected AlertDialog.Builder builder1;
	protected FireEffect fireEffect;
	protected GameOverStat goStat;
	protected static int goYAnimT = 12;

	protected static int goPanelAnimT = 10;
	private int tutHandW;
	private int tutHandH;

	protected int tutMoveState;
	/** 0 for the first tutorial hand path, 1 for the second one */
	private int tutSeq;

	private AppMultiplayerScore appMultiplayerScore;

	/**
	 * State held before the latest setGameState call, used there to detect the READY1 to READY,
	 * READY to PAUSE and PAUSE to READY transitions.
	 */
	private int mGamePrecState;
	private int mGameState;

	/**
	 * Set when onDraw paints the loading frame; the first onDraw after loading ends clears it,
	 * posts message 14 to the UI handler and draws nothing else that frame.
	 */
	private boolean transition;
	private int tutOffsetX;
	private Paint bgPaint = new Paint();
	private Bitmap goTextBmp;
	private Bitmap setSettingBmp;
	private Bitmap iconAboutBmp;
	private Bitmap iconDisableBmp;
	private Bitmap iconMusicBmp;
	private Bitmap iconSoundBmp;
	private Bitmap iconThemeBmp;
	private Bitmap setThemeBmp;
	private Bitmap setSoundBmp;
	private Bitmap setMusicBmp;
	private Bitmap setAboutBmp;
	private Bitmap settingBmp;
	private int setIconW;
	private int setIconH;
	private int setIconW1;
	private int setIconSoundY;
	private int setIconMusicY;
	private int setIconThemeY;
	private int setIconAboutY;
	private int settingYopt;
	private int settingYoptSound;
	private int settingYoptMusic;
	private int settingYoptTheme;
	private int settingYoptHelp;
	private int setTextWid;
	private int setWidGap;
	private int setHytGap;
	private int setThemeW;
	private int setThemeH;
	private int setThemeX;
	private int setThemeY;
	private int setSoundW;
	private int setSoundH;
	private int setSoundX;
	private int setSoundY;
	private int setMusicW;
	private int setMusicH;
	private int setMusicX;
	private int setMusicY;
	private int setAboutW;
	private int setAboutH;
	private int setAboutX;
	private int setAboutY;
	protected int settingX1;
	private int setIconGap;
	protected int settingW;
	protected int settingH;
	private int setIconX;
	private int setIconY;
	/** gap between two options on the settings board */
	private int settingGap;
	protected int settingTypeY1;
	protected int settingTypeY2;
	protected int settingTypeY3;
	protected int settingTypeY4;
	/** setting menu setting board position and dimension */
	protected int settingX, settingY;
	protected int settingY1;
	protected boolean settingOn;
	private Bitmap settingBoard;
	private Bitmap settingCircleGray;
	private int settingCircleW, settingCircleH;
	private Bitmap settingCircleGreen;
	private Bitmap settingCircleRed;
	private int setSettingW;
	private int setSettingH;
	private int setSettingX;
	private int setSettingY;
	private int settSoundY;
	private int settSoundY1;
	private int settMusicY;
	private int settMusicY1;
	private int settAboutY;
	private int settAboutY1;
	private int settSoundOnOffY;
	private int settMusicOnOffY;
	private int settOnX;
	private int settOnX1;
	private int settOnX2;
	private int settOffX;
	private int settOffX1;
	private int settOffX2;
	private int goTextW;
	private int goTextH;
	private int goTextX;
	private int goTextY;
	private int goRankX0, goRankX1, goRankY0, goRankY1;

	private static final int GO_SHARE = 0;
	private static final int GO_RANK = 1;
	private static final int GO_RESTART = 2;
	private int goShareY0;
	private int goShareY1;
	private int goShareX0;
	private int goShareX1;
	private int goRestartY0;
	private int goRestartY1;
	private int goRestartX0;
	private int goRestartX1;
	private Bitmap goTextBgBmp;
	protected boolean preGoShow = false;

	private Bitmap tutHand;
	protected int keyPrevW;
	protected int keyPrevH;
	protected int keyPrevY;
	private boolean justPaused = false;

	/**
	 * Shared by all three constructors: the view starts with the main-menu flag and loading set
	 * and settings closed, and bgPaint becomes black at alpha 160 of 255, the layer drawn under
	 * the settings board to dim the game.
	 */
	private void preInit() {
		mmFlag = true;
		loading = true;
		this.settingOn = false;
		bgPaint.setColor(Color.argb(160, 0, 0, 0));
	}

	public BnMap(Context context) {
		super(context);
		preInit();
	}

	public BnMap(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		preInit();
	}

	public BnMap(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		preInit();
	}

	/**
	 * With isVisible false, onTouchEvent returns at once, so touches are ignored until beVisible
	 * is called.
	 */
	public void beInvisible() {
		isVisible = false;
	}

	public void beVisible() {
		isVisible = true;
	}

	/**
	 * Rebuilds the four cached layers (keypad, tiles, dashboard, score) and then requests a full
	 * redraw; redrawAll below rebuilds the same layers without invalidating and is called from
	 * onDraw itself in GAME_OVER_OVER.
	 */
	public void invalidateAll() {
		keyPadBmp.redraw();
		numbersBmp.redraw();
		dashboard.redraw();
		scoreViewBmp.redraw();
		this.invalidate();
	}

	public void redrawAll() {
		keyPadBmp.redraw();
		numbersBmp.redraw();
		dashboard.redraw();
		scoreViewBmp.redraw();
	}

	/**
	 * Rebuilds only the keypad layer and invalidates the rectangle from (bg1X, bg1Y) to (origW,
	 * actualH), everything from the top of the bottom band down to the screen bottom.
	 */
	public void invalidateKeyPad() {
		keyPadBmp.redraw();
		invalidate(bg1X, bg1Y, origW, actualH);
	}

	/**
	 * Flips the drawn buffer between 0 and 1; the buffer named by getNextSyncerIdx is the one
	 * onDraw is not reading, so it can be filled before the flip.
	 */
	public void toggleSyncerIdx() {
		if (curSyncerIdx == 0) {
			curSyncerIdx = 1;
		} else {
			curSyncerIdx = 0;
		}
	}

	public static int getNextSyncerIdx() {
		return curSyncerIdx == 0 ? 1 : 0;
	}

	/**
	 * Allocates every helper with this view and the shared mPaint, so initNewGame must have set
	 * mPaint and bn1 first; it also sizes both draw buffers, clears the held key and is called
	 * from createOthers before any bitmap is loaded.
	 */
	protected void malloc() {
		keyPadBmp = new KeyPadBmp(this, mPaint);
		keyPreviewBmp = new KeyPreviewBmp(this, mPaint);
		dashboard = new Dashboard(this, mPaint);
		gamePanel = new GamePanel(this, mPaint);
		myBannerAd = new MyBannerAd(this, mPaint);
		scoreViewBmp = new ScoreViewBmp(this, mPaint);
		appMultiplayerScore = new AppMultiplayerScore(this, mPaint);
		Brickers = new Bricker();
		Brickers1 = new Bricker();
		fireEffect = new FireEffect(this, mPaint);
		goStat = new GameOverStat(this, mPaint);
		onDrawNumBmp = new Bitmap[NUM_CNT];
		onDrawSyncerVal = new int[2][ROW_CNT * COL_CNT];
		onDrawSyncerX = new int[2][ROW_CNT * COL_CNT];
		onDrawSyncerY = new int[2][ROW_CNT * COL_CNT];
		onDrawSyncerIdx = new int[] { 0, 0 };
		curSyncerIdx = 0;
		resetKeyHolder();
		lvlManager = new LManager(bn1);
		bonusBmp = new Bitmap[bonusBmpCnt];
		rgbCompBmp = new Bitmap[rgbCompBmpCnt];
	}

	/**
	 * Enters MAINMENU and builds two dialogs sharing dialogClickListener and dialogCancelListener:
	 * builder is the pause dialog with EXIT and MAIN MENU, builder1 the game-over dialog with EXIT
	 * only, and pausedGame picks between them. The help dialog built here is shown from the
	 * settings board.
	 */
	private void initData() {
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		xInitRawOld = 0;
		yInitRawOld = 0;
		xDelta = 0;
		yDelta = 0;
		moveDeltaX = 0;
		moveDeltaY = 0;
		curTimeInMilli = 0;
		goShow = false;
		setGameState(BnMap.MAINMENU);
		this.builder = new AlertDialog.Builder(getContext(),
				AlertDialog.THEME_HOLO_LIGHT);
		this.builder1 = new AlertDialog.Builder(getContext(),
				AlertDialog.THEME_HOLO_LIGHT);

		builder.setTitle("PAUSED").setMessage("Press BACK to resume.")
				.setPositiveButton("EXIT", dialogClickListener)
				.setNegativeButton("MAIN MENU", dialogClickListener)
				.setOnCancelListener(dialogCancelListener);
		builder1.setTitle("GAME OVER").setMessage("Press BACK to resume.")
				.setPositiveButton("EXIT", dialogClickListener)
				.setOnCancelListener(dialogCancelListener);

		this.helpDialog =  MainActivity.myDialog(bn1, "Help", "Taken Numbers - FREE\n\n"
						+ bn1.getString(R.string.GM) + "Created by Examplesoft.\n"
						+ "Copyright 2014.\n" + "www.examplesoft.example");
	}

	/***
	 * clears the currently held key
	 */
	protected void resetKeyHolder() {
		this.curKeyFlag = false;
		this.exitNow = false;
		curKey = BnMap.NO_ACTIVE_KEY;
	}

	/**
	 * Fills both draw buffers with EMPTY_TILE, zeroes their entry counts and selects buffer 0, so
	 * onDraw paints no tiles until a buffer is refilled.
	 */
	protected void initOndrawNumData() {
		for (int i = 0; i < ROW_CNT * COL_CNT; i++) {
			onDrawSyncerVal[0][i] = BnMap.EMPTY_TILE;
			onDrawSyncerVal[1][i] = BnMap.EMPTY_TILE;
		}
		onDrawSyncerIdx[0] = 0;
		onDrawSyncerIdx[1] = 0;
		curSyncerIdx = 0;
	}

	/**
	 * Entry point from the activity: stores bn1 and its Paint in static fields used by every draw
	 * call, then builds the dialogs; with introShown set, the next onDraw paints the intro logo
	 * and posts message 0 to the UI handler.
	 */
	public void initNewGame(int myWidth, int myHyt, MainActivity bn1) {
		setDrawingCacheEnabled(false);
		this.curPressedKey = NO_ACTIVE_KEY;
		this.prevPressedKey = NO_ACTIVE_KEY;
		BnMap.bn1 = bn1;
		BnMap.mPaint = BnMap.bn1.mPaint1;
		initData();
		introShown = true;
		this.invalidate(); // redraw, intro logo showing
	}

	/**
	 * Resets per-round animation state: goYAnim starts one screen height above (-actualH) and the
	 * panel one height below (actualH), stepping by 1/12 and 1/10 of the height, e.g. 160 and 192
	 * px on a 1920 px screen. The three colour bars start at gameW1 and the bonus and completion
	 * flags clear.
	 */
	protected void initDynamicData() {
		goYAnim = -actualH;
		goYAnimDelta = actualH / 12;
		goPanelYAnim = actualH;
		goPanelYAnimDelta = actualH / 10;
		initOndrawNumData();
		transition = false;

		curBonusIdx = 0;
		curBonusCtr = 0;
		bonusInterval = 0;
		showBonus = false;
		rgbMixerGap = 0;
		rgbShowCompletion = false;
		rgbX1E = gameW1;
		rgbX2E = gameW1;
		rgbX3E = gameW1;
		rgbCompIdx = 0;
	}

	/**
	 * Returns the view's drawing cache, which setGameState enables with a white background and
	 * high quality on entering GAME_OVER; the share button passes it to bn1.shareHs.
	 */
	public Bitmap screenShot() {
		return this.getDrawingCache();
	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 to MainActivity.SHARE_PATH under external storage;
	 * exceptions from opening or writing are caught and the method simply returns.
	 */
	public void saveBitmap(Bitmap bitmap) {
		File imagePath = new File(Environment.getExternalStorageDirectory()
				+ MainActivity.SHARE_PATH);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/***
	 * calculate dimensions and create the intro and main menu bitmaps
	 */
	@Override
	public void onSizeChanged(int screenWidth, int screenHeight, int oldX,
			int oldX1) {
		// calculate must run before the bitmaps below because every width and height comes from
		// it; a later size change recomputes all layout values and these five bitmaps, while
		// bitmaps made in loadAndStartTheRest keep their earlier sizes.
		final Resources res = this.getContext().getResources();
		calculate(screenWidth, screenHeight);
		introBmp = mGetBmp(res.getDrawable(R.drawable.intro), fclogoW, fclogoH);
		mainMenu = mGetBmp(res.getDrawable(R.drawable.mmlogo), mmMainW, mmMainH);
		mmStart = mGetBmp(res.getDrawable(R.drawable.mmstart), mmW, mmH);
		mmSocial = mGetBmp(res.getDrawable(R.drawable.mmsocial), mmW, mmH);
		hiderBmp = mGetBmp(res.getDrawable(R.drawable.loading1), hiderW, hiderH);
	}

	/**
	 * Second loading stage, reached from createOthers: it needs the helpers from malloc and the
	 * sizes from calculate, renders each remaining drawable at its layout size for its helper,
	 * then starts bn1.ct. An AsyncTask can be executed only once, so this method must run once per
	 * task.
	 */
	protected void loadAndStartTheRest() {
		final Resources res = this.getContext().getResources();
		keyPreviewBmp.setOnDrawKeyPrevBmpX();
		scoreViewBmp.setOnDrawScoreViewBmpX();
		numbersBmp.initDim();
		dashboard.initDim();
		myBannerAd.initDim();

		Drawable score1 = res.getDrawable(R.drawable.score1);
		// The three score images share one size: a third of the banner width less two margins,
		// e.g. (1038 − 42) / 3 = 332 px.
		mScoring[0] = mGetBmp(score1, mScoreW, mScoreH);

		Drawable score2 = res.getDrawable(R.drawable.score2);
		mScoring[1] = mGetBmp(score2, mScoreW, mScoreH);

		Drawable score3 = res.getDrawable(R.drawable.score3);
		mScoring[2] = mGetBmp(score3, mScoreW, mScoreH);

		Drawable scoreNA1 = res.getDrawable(R.drawable.score_na);
		mScoringNA = mGetBmp(scoreNA1, mScoreW, mScoreH);

		Drawable mybanad1 = res.getDrawable(R.drawable.mybanad1);
		// Banner, tutorial hint and update images are all banner-sized and stored under the three
		// types later passed to myBannerAd.setType.
		myBannerAd.setBmp(mGetBmp(mybanad1, myBAW, myBAH), MyBannerAd.TYPE_BANNER);

		Drawable tuthint1 = res.getDrawable(R.drawable.tuthint1);
		myBannerAd.setBmp(mGetBmp(tuthint1, myBAW, myBAH), MyBannerAd.TYPE_TUT_HINT);

		Drawable update1 = res.getDrawable(R.drawable.update1);
		myBannerAd.setBmp(mGetBmp(update1, myBAW, myBAH), MyBannerAd.TYPE_UPDATE);

		Drawable db = res.getDrawable(R.drawable.db);
		dashboard.setBg(mGetBmp(db, this.dbW, this.dbH), Dashboard.TYPE_BG, dbX, dbY);

		Drawable opt = res.getDrawable(R.drawable.opt);
		dashboard.setBg(mGetBmp(opt, this.dbOptW, this.dbH1), Dashboard.TYPE_OPT, dbOptX,
				this.dbY1);

		Drawable score = res.getDrawable(R.drawable.score);
		dashboard.setBg(mGetBmp(score, this.dbScoreW, this.dbH1), Dashboard.TYPE_SCORE_BG,
				dbScoreX, this.dbY1);

		Drawable highestLvl = res.getDrawable(R.drawable.db_level);
		dashboard.setBg(mGetBmp(highestLvl, this.dbScoreBestW, this.dbH1), Dashboard.TYPE_SCORE_BEST_BG,
				dbScoreBestX, this.dbY1);

		Drawable mdb_timer = res.getDrawable(R.drawable.db_timer);
		dashboard.setBg(mGetBmp(mdb_timer, this.dbScoreTimeW,
				this.dbH1), Dashboard.TYPE_SCORE_TIMER, dbScoreTimeX, this.dbY1);

		Drawable gp = res.getDrawable(R.drawable.gp);
		gamePanel.setGpBoarder(mGetBmp(gp, gpBoarderW, gpBoarderH
				+ gpBoarderW / 2));
		Drawable bg0 = res.getDrawable(R.drawable.bg0);
		keyPadBmp.updateScreen2(mGetBmp(bg0, bg0W, bg0H), BnMap.bg0X,
				BnMap.bg0Y, BnMap.gameW, BnMap.bg0Y + BnMap.bg0H);

		this.baseBmp = mGetBmp(res.getDrawable(R.drawable.base),
				this.baseW, this.baseH);
		leftHandBmp = mGetBmp(res.getDrawable(R.drawable.lefthand), handW,
				handH);
		rightHandBmp = mGetBmp(res.getDrawable(R.drawable.righthand),
				handW, handH);
		// handBmp starts as the left-hand image while rightHanded is true; changeHand swaps it
		// with the right-hand image each time the side changes.
		handBmp = leftHandBmp;

		Drawable bg1 = res.getDrawable(R.drawable.bg1);
		keyPadBmp.updateScreen2(mGetBmp(bg1, bg1W, bg1H), BnMap.bg1X,
				BnMap.bg1Y, gameW, BnMap.bg1Y + BnMap.bg1H);
		// loadKeysBmp1 shifts k0X by two key margins before placing the ten keys, so it relies on
		// keypadDimCalc1 having set k0X, k0Y, kW and kH.
		loadKeysBmp1(res);
		loadNumbersBmp(res);
		loadKeyPressPreviewBmp(res);
		loadScoreViewBmp(res);
		loadGoNumBmp(res);
		goPanelBmp = mGetBmp(res.getDrawable(R.drawable.gopanel), goPanelW,
				goPanelH);
		deadTileBmp = mGetBmp(
				res.getDrawable(R.drawable.dead1), nW,
				nH);
		// The tutorial hand is rendered rotated by -15 degrees into a padded bitmap; onDraw
		// offsets it by tutHandW / 8, which is exactly the padding on each side.
		tutHand = mGetBmp1(res.getDrawable(R.drawable.tuthand), -15,
				tutHandW, tutHandH);
		// filling up pre-allocated bonus bitmaps
		Drawable bonus3 = res.getDrawable(R.drawable.bonus3);
		bonusBmp[0] = mGetBmp(bonus3, bonusW, bonusH);
		Drawable bonus2 = res.getDrawable(R.drawable.bonus2);
		bonusBmp[1] = mGetBmp(bonus2, bonusW, bonusH);
		Drawable bonus1 = res.getDrawable(R.drawable.bonus1);
		bonusBmp[2] = mGetBmp(bonus1, bonusW, bonusH);

		Drawable rgb_red = res.getDrawable(R.drawable.rgb_red);
		rgbRedBmp = mGetBmp(rgb_red, rgbW, rgbH);
		Drawable rgb_green = res.getDrawable(R.drawable.rgb_green);
		rgbGreenBmp = mGetBmp(rgb_green, rgbW, rgbH);
		Drawable rgb_blue = res.getDrawable(R.drawable.rgb_blue);
		rgbBlueBmp = mGetBmp(rgb_blue, rgbW, rgbH);

		Drawable rgb_completed = res
				.getDrawable(R.drawable.rgb_completed);
		rgbCompBmp[0] = mGetBmp(rgb_completed, rgbMixW, rgbMixH);
		Drawable rgb_completed1 = res
				.getDrawable(R.drawable.rgb_completed1);
		rgbCompBmp[1] = mGetBmp(rgb_completed1, rgbMixW, rgbMixH);
		Drawable rgb_bg = res.getDrawable(R.drawable.rgb_bg);
		// The same rgb_bg image is rendered at alpha 150 for the level-completion backdrop and
		// again below at alpha 210 for the game-over backdrop, both at the tile-panel size gpW ×
		// gpH.
		rgb_bg.setAlpha(150);
		rgbCompBgBmp = mGetBmp(rgb_bg, gpW, gpH);

		loadSettingsBmp(res);
		settingBoard = mGetBmp(res.getDrawable(R.drawable.settingboard),
				settingW, settingH);
		settingCircleGray = mGetBmp(
				res.getDrawable(R.drawable.settinggraybutton),
				settingCircleW, settingCircleH);
		settingCircleGreen = mGetBmp(res
				.getDrawable(R.drawable.settinggreenbutton), settingCircleW,
				settingCircleH);
		settingCircleRed = mGetBmp(
				res.getDrawable(R.drawable.settingredbutton),
				settingCircleW, settingCircleH);
		Drawable goText = res.getDrawable(R.drawable.rgb_bg);
		goText.setAlpha(210);
		goTextBgBmp = mGetBmp(goText, gpW, gpH);
		goTextBmp = mGetBmp(res
				.getDrawable(R.drawable.gameovertext), goTextW, goTextH);
		// The tutorial path is built from keypad key points, then initDynamicData resets the round
		// state and the fire sprites load before the core task starts.
		createTutHandMovePath();
		initDynamicData();
		loadFireEffectBmp(res);
		bn1.numbersBmp2.initDim();
		bn1.ct.syncData();
		// THREAD_POOL_EXECUTOR lets the core task run alongside other AsyncTasks instead of
		// queueing on the default serial executor.
		bn1.ct.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void calculate(int screenWidth, int screenHeight) {
		this.hAd = 0;
		screenActRatio = 1;
		this.origW = screenWidth;

		// The game area keeps a 0.5625 width-to-height ratio and is centred: on a 1200 × 1920
		// screen actualW = 1080 and widthDelta = 60; on a narrower screen, e.g. 1000 × 1920,
		// widthDif would be negative, so the full width is used and widthDelta is 0.
		actualW = (int) (screenHeight * screenRefRation);
		widthDif = this.origW - actualW;
		if (widthDif <= 0) {
			widthDif = 0;
			actualW = this.origW;
		}
		widthDelta = widthDif / 2;

		actualH = screenHeight;
		// The top tenth of the height is a band for the banner (myBAH = hAd − margin); mHyt, the
		// height below it, is the base for the dashboard, tile panel and keypad. E.g. 1920 gives
		// hAd 192 and mHyt 1728.
		hAd = (int) (actualH * 0.1);

		hiderW = actualW / 2;
		hiderH = hiderW;
		hiderX = widthDelta + (actualW - hiderW) / 2;
		hiderY = (actualH - hiderH) / 2;

		fclogoW = actualW / 2;
		fclogoH = fclogoW;
		fclogoX = widthDelta + (actualW - fclogoW) / 2;
		fclogoY = actualH / 3;

		mmMainW = (int) (actualW * 0.7);
		mmMainH = mmMainW;
		mmMainX = widthDelta + (actualW - mmMainW) / 2;
		mmMainY = (actualH - mmMainH) / 2;
		mmMainY1 = mmMainY + mmMainH;
		mmW = (int) (actualW * 0.3);
		mmH = actualH / 12;
		mmXgap = actualW - mmW * 2 - mmW / 3;
		mmX = widthDelta + mmXgap / 2;
		mmX1 = mmX + mmW;
		// The start button sits three button heights below the logo but is clamped to no lower
		// than three button heights above the bottom: on 1080 × 1920, mmH 160, the logo ends at
		// 1338, 1338 + 480 = 1818 exceeds 1440, so mmStartY becomes 1440.
		int mmStartY0 = actualH - mmH * 3;
		mmStartY = mmMainY1 + mmH * 3;
		if (mmStartY > mmStartY0) {
			mmStartY = mmStartY0;
		}
		mmStartY1 = mmStartY + mmH;
		mmSocialY = mmStartY;
		mmSocialY1 = mmStartY1;

		mmStartX = widthDelta + (actualW - mmW) / 2;
		mmStartX1 = mmStartX + mmW;
		mmSocialX = mmStartX + mmW + mmW / 3;
		mmSocialX1 = mmSocialX + mmW;

		mmY = mmStartY;
		mmY1 = mmStartY1;
		mmXmove = -mmW;
		mmXmove1 = actualW;
		// Menu slide-ins take 16 steps; e.g. the logo falls from -756 towards mmMainY 582 by (582
		// + 756) / 16 = 83 px per step.
		mmXmoveDelta = (mmStartX + mmW) / 16;
		mmMainYmove = -mmMainH;
		mmMainYmoveDelta = (mmMainY + mmMainH) / 16;

		mWidth = actualW;
		mHyt = actualH - hAd;

		// margin is 2 % of the game width and frames the game area: with actualW 1080, margin 21,
		// gameW 1038, gameW0 21 and gameW1 1059, both then shifted right by widthDelta.
		margin = (int) (actualW * 0.02);
		gameW0 = margin;
		BnMap.gameW = (actualW - margin * 2);
		gameW1 = gameW0 + gameW;
		gameW0 += widthDelta;
		gameW1 += widthDelta;
		myBAH = hAd - margin;
		myBAW = gameW;
		myBAX = gameW0;
		myBAY = margin;

		mScoreX = this.myBAX;
		mScoreY = myBAY;
		mScoreW = (myBAW - margin * 2) / 3;
		mScoreH = myBAH;
		mScoreXDelta = margin + mScoreW;
		mScoreX1 = mScoreX + margin + mScoreW;
		mScoreX2 = mScoreX1 + margin + mScoreW;

		dbW = gameW;
		dbH = (int) (0.1 * mHyt);
		dbX = gameW0;

		dbY = hAd + margin;

		// The dashboard has an inner border dbW1 of a tenth of its height; the rest, dbW2, is
		// split 12 % options, 20 % timer, 40 % score, 20 % best, the remaining 8 % becoming three
		// equal gaps. E.g. dbH 172 gives dbW1 17, dbW2 1004, widths 120, 200, 401, 200 and gap 26.
		int dbW1 = (int) (0.1 * dbH);
		int dbW2 = dbW - dbW1 * 2;
		this.dbOptW = (int) (0.12 * dbW2);
		this.dbScoreW = (int) (0.40 * dbW2);
		this.dbScoreBestW = (int) (0.2 * dbW2);
		this.dbScoreTimeW = (int) (0.2 * dbW2);
		this.dbH1 = dbH - dbW1 * 2;
		// margin between all options, opt, score gap etc
		int dbGap = (int) (0.08 * dbW2) / 3;
		// Left to right the dashboard holds options, timer, score and best, each placed after the
		// previous one's width plus dbGap.
		this.dbOptX = dbX + dbW1;
		this.dbScoreTimeX = this.dbOptX + dbOptW + dbGap;
		this.dbScoreX = this.dbScoreTimeX + this.dbScoreTimeW + dbGap;
		this.dbScoreBestX = this.dbScoreX + dbScoreW + dbGap;
		this.dbY1 = dbY + dbW1;

		// Each score digit takes a tenth of the score slot, so ten digits fill it; digits are half
		// the inner height high.
		ScoreViewW = dbScoreW / 10;
		ScoreViewH = dbH1 / 2;
		ScoreViewY = dbY1 + dbH1 * 0 + (dbH - ScoreViewH)
				/ 2;

		bestScoreViewXOffset = dbScoreW / 2 + dbGap + dbScoreBestW / 2;

		this.bonusX = dbScoreX + dbScoreW / 2;
		this.bonusY = dbY + (dbY / 3);
		this.bonusY1 = bonusY;
		this.bonusDelta = dbH / 12;
		this.bonusW = dbOptW;
		this.bonusH = this.bonusW / 3;

		// The panel border is about 4 % of the dashboard height, tiles are square at gpW /
		// COL_CNT, and the panel fits ROW_CNT tiles plus two borders: dbH 172 gives border 6, gpW
		// 1026, nW 73 and gpH 73 × 12 + 12 = 888.
		gpBoarderW = (int) (0.0405 * dbH);
		gpW = BnMap.gameW - gpBoarderW * 2;
		this.gpBoarderDelta = gpBoarderW / 2;
		nW = gpW / COL_CNT;
		nH = nW;
		gpH = nH * ROW_CNT + gpBoarderW * 2;
		gpX = gameW0;
		gpY = dbY + dbH;
		gpX1 = gameW1 - gpBoarderW;
		this.gpBoarderH = gpH;
		// calculation for mixing motion
		rgbW = (int) (actualW * 0.9) / 3;
		rgbH = rgbW;
		rgbX1 = widthDelta + (actualW - rgbW * 3) / 2;
		rgbX2 = rgbX1 + rgbW;
		rgbX3 = rgbX2 + rgbW;
		rgbY = gpY + (gpH - rgbH) / 2;
		rgbMixW = (int) (actualW * 0.75); // control size of complete
		// sign here
		rgbMixH = rgbMixW;
		rgbMixX = widthDelta + (actualW - rgbMixW) / 2;
		rgbMixY = gpY + (gpH - rgbMixH) / 2;
		// As rgbMixerGap grows, onDraw moves the red bar right and the blue bar left by it; its
		// step is a twelfth of a bar width and its cap eleven steps, e.g. rgbW 324 gives 27 and
		// 297.
		rgbMixingDelta = rgbW / RGB_MIXING_CNT;
		rgbMixerGapMax = rgbMixingDelta * (RGB_MIXING_CNT - 1);

		// Pixels left after COL_CNT whole tiles and both borders; half of them go before the first
		// column (nX0) to centre the grid, e.g. 1038 − 1022 − 12 = 4, so 2 px.
		int deltaTemp = gameW - nW * COL_CNT - gpBoarderW * 2;
		BnMap.bg1X = gameW0;
		BnMap.bg1Y = gpY + gpH;
		BnMap.bg1W = gameW;
		BnMap.bg1H = (int) (mHyt * 0.08);
		eraseH = (int) (bg1H * 0.3);
		eraseW = eraseH * 2;
		eraseY = BnMap.bg1Y + (bg1H - eraseH) / 2;
		eraseX = bg1X + (int) (BnMap.bg1W * 0.85);
		BnMap.bg0X = BnMap.gameW0;
		BnMap.bg0Y = BnMap.bg1Y;
		BnMap.bg0W = BnMap.gameW;
		// The keypad background runs from the bottom of the tile panel to one margin above the
		// screen bottom, e.g. 1728 − (1273 − 192) − 21 = 626 px.
		BnMap.bg0H = BnMap.mHyt - (bg0Y - hAd) - margin;
		BnMap.bg0X1 = BnMap.bg0X + bg0W;
		BnMap.bg0Y1 = bg0Y + bg0H;
		this.baseX = gameW0;
		this.baseY = BnMap.bg0Y;
		this.baseW = gameW;
		this.baseH = hAd / 10;

		// keypadDimCalc1 reads bg0X, bg0Y and bg0H, so it must follow their assignment, and the
		// move threshold below needs the key size it sets.
		this.keypadDimCalc1();
		// A drag must move more than a tenth of a key's width or height before keyCoreHdl re-tests
		// which key is under the finger, e.g. 12 px for 125 px keys.
		this.moveDeltaX = (int) (kW * 0.1);
		this.moveDeltaY = (int) (kH * 0.1);

		nX0 = gameW0 + gpBoarderW
				+ deltaTemp / 2;
		nX1 = gameW1;
		nY1 = BnMap.bg1Y;
		// nY0 is the top of the tile grid, ROW_CNT tiles above the bottom band, e.g. 1273 − 876 =
		// 397; checkMatchNumbers1 compares numbersBmp.baseY with it when deciding whether a run in
		// the last row is supported.
		nY0 = nY1 - nH * ROW_CNT;

		this.keyPrevW = (int) (bg1H * 0.45);
		this.keyPrevH = keyPrevW;
		this.keyPrevY = bg1Y + bg1H / 2 - keyPrevH / 2;

		this.goX = 0;
		this.goY = 0;
		this.goW = origW;
		this.goH = actualH;
		this.goPanelW = (int) (actualW * 0.8);
		this.goPanelH = (int) (actualH * 0.7);
		this.goPanelX = widthDelta + (actualW - goPanelW) / 2;
		// The panel is 80 % by 70 % of the game area and sits two thirds of the way down the spare
		// height: 1920 high gives panel 1344, spare 576 and goPanelY 384.
		this.goPanelY = (actualH - goPanelH) / 3 * 2;
		// Hit rectangles for the share, rank and restart buttons, each edge a fixed fraction of
		// the panel size so they scale with the panel image; checkGoKey tests them.
		this.goShareY0 = goPanelY + (int) (goPanelH * 0.5787709497206703);
		this.goShareY1 = goPanelY + (int) (goPanelH * 0.6502793296089385);
		this.goShareX0 = goPanelX + (int) (goPanelW * 0.35);
		this.goShareX1 = goPanelX + (int) (goPanelW * 0.625);
		this.goRankY0 = goPanelY + (int) (goPanelH * 0.6927374301675978);
		this.goRankY1 = goPanelY + (int) (goPanelH * 0.8100558659217877);
		this.goRankX0 = goPanelX + (int) (goPanelW * 0.3076923076923077);
		this.goRankX1 = goPanelX + (int) (goPanelW * 0.6634615384615384);
		this.goRestartY0 = goPanelY + (int) (goPanelH * 0.8770949720670391);
		this.goRestartY1 = goPanelY + (int) (goPanelH * 0.9776536312849162);
		this.goRestartX0 = goPanelX + (int) (goPanelW * 0.14423076923076922);
		this.goRestartX1 = goPanelX + (int) (goPanelW * 0.8461538461538461);

		double statRowH = goPanelH * 0.08715083798882682;
		goNumH = (int) (statRowH * 0.7);
		goNumW = (int) (goNumH * 0.6);
		// goNumBaseX is one digit width left of a point near the panel's right edge, so numerals
		// end at that point.
		goNumBaseX = goPanelX + (int) (goPanelW * 0.9326923076923077) - goNumW;

		int gdelta = ((int) statRowH - goNumH) / 2 + goPanelY;
		goNumBaseY[0] = (int) (goPanelH * 0.1329608938547486) + gdelta;
		goNumBaseY[1] = (int) (goPanelH * 0.22681564245810057) + gdelta;
		goNumBaseY[2] = (int) (goPanelH * 0.31787709497206706) + gdelta;
		goNumBaseY[3] = (int) (goPanelH * 0.4106145251396648) + gdelta;

		this.tutHandH = BnMap.actualH / 8;
		this.tutHandW = (int) (tutHandH * 0.6);

		// A fifth of a tile per step, kept at least 1 so the tutorial hand always moves; e.g. nW
		// 73 gives 14.
		this.tutHandMoveDeltaX = nW / 5;
		if (tutHandMoveDeltaX == 0) {
			this.tutHandMoveDeltaX = 1;
		}
		this.tutHandMoveDeltaY = (int) (tutHandMoveDeltaX * screenActRatio);

		settingW = goPanelW;
		// The settings board takes the panel's width and position and a height from a fixed
		// width-to-height ratio; settingGap splits that height into five equal bands, band 0 for
		// the setting title image and bands 1 to 4 for the sound, music, theme and about rows.
		settingH = (int) (settingW * 639.01 / 660.01);
		settingX = goPanelX;
		settingX1 = settingX + settingW;
		settingY = goPanelY;

		settingGap = settingH / 5;
		settingYopt = settingY + settingGap;
		settingYoptSound = settingYopt + settingGap;
		settingYoptMusic = settingYopt + settingGap * 2;
		settingYoptTheme = settingYopt + settingGap * 3;
		settingYoptHelp = settingYopt + settingGap * 4;

		setSettingW = (int) (settingW * 0.66);
		setSettingH = (int) (settingGap * 0.85);
		setSettingX = settingX + (settingW - setSettingW) / 2;
		setSettingY = settingY + (settingGap - setSettingH) / 2;
		setIconW1 = (int) (settingW * 0.20);
		setIconW = (int) (setIconW1 * 0.6);
		setIconH = setIconW * 1;
		setIconGap = (setIconW1 - setIconW) / 2;
		setIconX = settingX + setIconGap;
		setIconY = settingY + (settingGap - setIconH) / 2;
		setIconSoundY = setIconY + settingGap * 1;
		setIconMusicY = setIconY + settingGap * 2;
		setIconThemeY = setIconY + settingGap * 3;
		setIconAboutY = setIconY + settingGap * 4;

		setTextWid = settingW - setIconW - setIconGap;
		setWidGap = (int) (setTextWid * 0.1);
		setHytGap = (int) (settingGap * 0.6) / 2;
		setThemeW = (int) (setTextWid * 0.8);
		setThemeH = (int) (settingGap * 0.4);
		setThemeX = setIconX + setIconW + setWidGap;
		setThemeY = settingY + settingGap * 3 + setHytGap;
		setSoundW = (int) (setThemeW * 0.7894736842105263);
		setSoundH = setThemeH;
		setSoundX = setThemeX;
		setSoundY = settingY + settingGap * 1 + setHytGap;
		setMusicW = (int) (setThemeW * 0.7894736842105263);
		setMusicH = setThemeH;
		setMusicX = setThemeX;
		setMusicY = settingY + settingGap * 2 + setHytGap;
		setAboutW = (int) (setThemeW * 0.2631578947368421);
		setAboutH = setThemeH;
		setAboutX = setThemeX;
		setAboutY = settingY + settingGap * 4 + setHytGap;

		// The touch bands read by onTouchEvent are separate fixed fractions of the board height,
		// not the five equal bands above; the about band runs to the board's bottom edge, which
		// also bounds the board when deciding to close it.
		settSoundY = settingY + (int) (settingH * 140.01 / 660.01);
		settSoundY1 = settingY + (int) (settingH * 300.01 / 660.01);
		settMusicY = settingY + (int) (settingH * 350.01 / 660.01);
		settMusicY1 = settingY + (int) (settingH * 450.01 / 660.01);
		settAboutY = settingY + (int) (settingH * 470.01 / 660.01);
		settAboutY1 = settingY + settingH;
		settSoundOnOffY = settingY
				+ (int) (settingH * 232.01 / 660.01);
		settMusicOnOffY = settingY
				+ (int) (settingH * 366.01 / 660.01);
		// A touch between settOnX and settOnX2 switches a row on and one between settOffX and
		// settOffX2 off; touches between the two zones do nothing, and settOffX2 is the board's
		// right edge.
		this.settOnX = settingX + (int) (settingW * 255.01 / 639.01);
		this.settOnX1 = settingX + (int) (settingW * 315.01 / 639.01);
		this.settOnX2 = settingX + (int) (settingW * 390.01 / 639.01);
		this.settOffX = settingX + (int) (settingW * 430.01 / 639.01);
		this.settOffX1 = settingX + (int) (settingW * 480.01 / 639.01);
		this.settOffX2 = settingX + (int) (settingW * 639.01 / 639.01);
		settingCircleW = (int) (settingW * 50.01 / 639.01);
		settingCircleH = settingCircleW;
		// Integer division comes first, so the width moves in steps of 75 px: 1080 / 100 = 10,
		// giving 750.
		goTextW = actualW / 100 * 75;
		goTextH = (int) (goTextW * 0.2066246838895225);
		goTextX = widthDelta + (actualW - goTextW) / 2;
		goTextY = gpY + (gpH - goTextH) / 2;
	}

	/***
	 * animation for main menu show up
	 */
	protected void moveMain() {
		// Called once per animation step: the logo falls by mmMainYmoveDelta until it reaches
		// mmMainY, where it is clamped, and MainActivity.initSeq is bumped then and on every later
		// call.
		mmMainYmove += mmMainYmoveDelta;
		if (mmMainYmove >= mmMainY) {
			mmMainYmove = mmMainY;
			MainActivity.initSeq++;
		}
	}

	/**
	 * Key points for the tutorial hand: createTutHandMovePath fills rows 0 to 2 from keys 0, 1 and
	 * 2, createTutHandMovePath1 fills rows 0 and 1 from keys 7 and 6.
	 */
	private int[][] tutHandMovePts = new int[4][2];
	private int tutHandMoveDeltaX = 0;
	private int tutHandMoveDeltaY = 0;

	private int tutFlag = 0;

	/**
	 * The hand starts on key 0; tutHandMove later checks it against key 1's x and key 2's y. Both
	 * tutMoveState and tutSeq go back to 0.
	 */
	private void createTutHandMovePath() {
		int[] ktemp = new int[2];
		this.keyPadBmp.getKeyPts(0, ktemp);
		this.tutHandMovePts[0][0] = ktemp[0];
		this.tutHandMovePts[0][1] = ktemp[1];
		tutHandX = ktemp[0];
		tutHandY = ktemp[1];
		this.tutMoveState = 0;
		this.tutSeq = 0;
		this.keyPadBmp.getKeyPts(1, ktemp);
		this.tutHandMovePts[1][0] = ktemp[0];
		this.tutHandMovePts[1][1] = ktemp[1];
		this.keyPadBmp.getKeyPts(2, ktemp);
		this.tutHandMovePts[2][0] = ktemp[0];
		this.tutHandMovePts[2][1] = ktemp[1];
	}

	/**
	 * tutorial hand path for the second tutorial step
	 */
	protected void createTutHandMovePath1() {
		// The hand starts on key 7 and heads straight down to key 6's y; tutSeq 1 selects the
		// vertical-only branch of tutHandMove.
		int[] ktemp = new int[2];
		this.keyPadBmp.getKeyPts(7, ktemp);
		this.tutHandMovePts[0][0] = ktemp[0];
		this.tutHandMovePts[0][1] = ktemp[1];
		tutHandX = ktemp[0];
		tutHandY = ktemp[1];
		this.tutMoveState = 0;
		tutSeq = 1;
		this.keyPadBmp.getKeyPts(6, ktemp);
		this.tutHandMovePts[1][0] = ktemp[0];
		this.tutHandMovePts[1][1] = ktemp[1];
	}

	/**
	 * One tick of the tutorial hand. Path 0: state 0 moves diagonally by (tutHandMoveDeltaX − 1,
	 * tutHandMoveDeltaY), e.g. (13, 14), until x reaches key 1; state 1 moves down until y reaches
	 * key 2; then the hand jumps back to key 0. Path 1 moves down from key 7 until key 6's y, then
	 * jumps back.
	 */
	protected void tutHandMove() {
		if (tutSeq == 0) {
			if (tutMoveState == 0) {
				tutHandX += (tutHandMoveDeltaX - 1);
				tutHandY += tutHandMoveDeltaY;
				if (tutHandX >= tutHandMovePts[1][0]) {
					tutMoveState = 1;
				}
			} else if (tutMoveState == 1) {
				tutHandY += tutHandMoveDeltaY;
				if (tutHandY >= tutHandMovePts[2][1]) {
					tutHandX = tutHandMovePts[0][0];
					tutHandY = tutHandMovePts[0][1];
					tutMoveState = 0;
				}
			} else if (tutMoveState == 2) {

			}
		} else {
			// vertical movement only
			if (tutMoveState == 0) {
				tutHandY += tutHandMoveDeltaY;
				if (tutHandY >= tutHandMovePts[1][1]) {
					tutHandX = tutHandMovePts[0][0];
					tutHandY = tutHandMovePts[0][1];
					tutMoveState = 0;
				}
			} else if (tutMoveState == 1) {

			}
		}

	}

	private void keypadDimCalc() {
		this.kMargin = (int) (0.75 * margin);
		if (kMargin == 0) {
			kMargin = 1;
		}
		this.kW = (gameW - this.kMargin * 5) / 3;
		this.kH = (bg0H - this.kMargin * 6) / 4;
		this.k0X = BnMap.bg0X + (int) (this.kMargin * 1.5);
		this.k0Y = BnMap.bg0Y + (int) (this.kMargin * 1.5);
		int w1 = (int) (0.3 * kW);
		this.k0X += (int) (1.5 * w1);
		this.kW = (int) ((1 - 0.3) * kW);
		int h1 = (int) (0.1 * kH);
		this.k0Y += 4 * h1;
		this.kH = (int) ((1 - 0.1) * kH);
	}

	/**
	 * Sizes a five-wide, four-high key grid in the keypad area: with margin 21, gameW 1038 and
	 * bg0H 626, kW = (1038 − 147) / 5 = 178 and kH = (626 − 126) / 4 = 125; keys wider than high
	 * are cut to kW = kH, giving square keys.
	 */
	private void keypadDimCalc1() {
		this.kMargin = margin;
		if (this.kMargin <= 0) {
			this.kMargin = 1;
		}
		this.kMarginW = (this.kMargin * 7);
		this.kMarginH = (this.kMargin * 6);
		this.kW = (gameW - kMarginW) / 5;
		this.kH = (bg0H - kMarginH) / 4;
		this.k0X = BnMap.bg0X + (int) (this.kMargin * 1.5);
		this.k0Y = BnMap.bg0Y
				+ this.kMargin * 3;
		int w1 = kW - kH;
		if (w1 > 0) {
			this.k0X += w1 * 5 / 2;
			this.kW = kH;
		}
		// The key block is keysW wide (5 × 125 + 147 = 772); right-handed it ends at gameW1
		// (rightHandX 287 when widthDelta is 0), left-handed it starts two margins in. The hand
		// icon is centred left of the block, and handXLeft mirrors that position across the game
		// area.
		keysW = (this.kW) * 5 + this.kMarginW;
		rightHandX = gameW1 - keysW;
		rightHandX += widthDelta;
		handW = bg0H / 3;
		handH = (int) (handW * 1.25);
		handY = bg0Y + (bg0H - handH) / 2;
		handX = (rightHandX - handW) / 2;
		k0X = rightHandX;

		leftHandX = this.kMargin * 2;
		leftHandX += widthDelta;
		handXRight = handX;
		handXLeft = gameW1 - (handX - gameW0) - handW;
		leftRightDelta = rightHandX - leftHandX;
		this.kMargin1 = (int) (this.kMargin * 0.2);
	}

	/**
	 * Swaps the keypad side and hand icon, then lets keyPadBmp move its keys; during the tutorial
	 * the hand path is rebuilt from the moved keys, using the second path once CoreTask.tutCnt is
	 * past 0.
	 */
	protected void changeHand() {
		if (rightHanded) {
			rightHanded = false;
			k0X = leftHandX;
			handX = handXLeft;
			handBmp = rightHandBmp;
		} else {
			rightHanded = true;
			k0X = rightHandX;
			handX = handXRight;
			handBmp = leftHandBmp;
		}
		keyPadBmp.changeHand();
		if (tutOn) {
			if (CoreTask.tutCnt == 0) {
				createTutHandMovePath();
			} else {
				createTutHandMovePath1();
			}
		}
	}

	protected Bitmap[] mScoring = new Bitmap[3];
	protected Bitmap mScoringNA;
	protected boolean cleanUp = false;

	/***
	 * check which game over button has been pressed
	 * @param x
	 * @param y
	 * @return the pressed button, -1 when none
	 */
	private int checkGoKey(int x, int y) {
		// Rectangles are tested share, rank, restart in that order with inclusive edges, so on a
		// shared edge the earlier button wins.
		int vall = -1;
		if (y >= goShareY0 && y <= goShareY1 && x >= goShareX0
				&& x <= goShareX1) {
			vall = GO_SHARE;
		} else if (y >= goRankY0 && y <= goRankY1 && x >= goRankX0
				&& x <= goRankX1) {
			vall = GO_RANK;
		} else if (y >= goRestartY0 && y <= goRestartY1 && x >= goRestartX0
				&& x <= goRestartX1) {
			vall = GO_RESTART;
		}
		return vall;
	}

	private void loadSettingsBmp(Resources res) {
	}

	/**
	 * Assumes R.drawable.num0 to num9 have consecutive ids; each digit bitmap is shared by
	 * numbersBmp and onDrawNumBmp, which onDraw indexes by tile value.
	 */
	private void loadNumbersBmp(Resources res) {
		for (int i = 0; i < NUM_CNT; i++) {
			int drawId = R.drawable.num0 + i;
			Drawable d = res.getDrawable(drawId);
			Bitmap num = mGetBmp(d, nW, nH);
			numbersBmp.setOnDrawNumBmp(num, i);
			onDrawNumBmp[i] = num;
		}
	}

	private void loadKeyPressPreviewBmp(Resources res) {
	}

	/**
	 * Same consecutive-id pattern from num_score0, each digit scaled to one score slot.
	 */
	private void loadScoreViewBmp(Resources res) {
		for (int i = 0; i < NUM_CNT; i++) {
			int drawId = R.drawable.num_score0 + i;
			Drawable d = res.getDrawable(drawId);
			Bitmap num = mGetBmp(d, ScoreViewW, ScoreViewH);
			scoreViewBmp.setOnDrawScoreViewBmp(num, i);
		}
	}

	/**
	 * Eleven bitmaps, NUM_CNT + 1, from ngo0 onward with consecutive ids; goStat receives slots 0
	 * to 10.
	 */
	private void loadGoNumBmp(Resources res) {
		for (int i = 0, len = NUM_CNT + 1; i < len; i++) {
			int drawId = R.drawable.ngo0 + i;
			Drawable d = res.getDrawable(drawId);
			Bitmap num = mGetBmp(d, goNumW, goNumH);
			goStat.setBmp(num, i);
		}
	}

	/**
	 * Fills the 17 sprite slots from eleven images with consecutive ids: slots 0–7 take fe0–fe7,
	 * slots 8–13 replay fe3–fe8 and slots 14–16 take fe8–fe10; every sprite is tile-sized.
	 */
	private void loadFireEffectBmp(Resources res) {
		int efi = 14;
		int ffi = 8;
		for (int i = 0; i < 8; i++) {
			Drawable d = res.getDrawable(R.drawable.fe0 + i);
			fireEffect.setFEBmp(mGetBmp(d, nW, nH), i);
		}
		int fi = 3;
		for (int i = 8; i < 14; i++) {
			Drawable d = res.getDrawable(R.drawable.fe0 + fi);
			fireEffect.setFEBmp(mGetBmp(d, nW, nH), i);
			fi++;
		}
		for (; efi < FIRE_SPRITE_CNT; efi++) {
			Drawable d = res.getDrawable(R.drawable.fe0 + ffi);
			fireEffect.setFEBmp(mGetBmp(d, nW, nH), efi);
			ffi++;
		}
	}

	private void loadKeysBmp(Resources res) {
		int keybXCur = k0X;
		int keybYCur = k0Y + (kH + kMargin) + (kH + kMargin) + (kH + kMargin);
	}

	/**
	 * Places ten keys (cs0 to cs9, each paired with its 'a' image) in a ring: two on the left,
	 * three column pairs above and below a central space, two on the right. With kH 125 and
	 * kMargin 21: kH1 96, k2 14, k3 7, k4 27, so the middle pair (cs0, cs5) sits further out than
	 * its neighbours.
	 */
	private void loadKeysBmp1(Resources res) {
		this.k0X += 2 * kMargin;
		// rebasing the starting points

		int kW1 = kH / 2;
		int kH1 = (int) (kH / 1.3);
		int kH2 = kH - kH1;

		// these are the initial base points for this matrix
		int base_x = this.k0X;
		int base_y = this.k0Y;

		int row1_y = base_y + (kMargin + kH1);
		int row2_y = row1_y + (kH + kMargin);
		int row3_y = row2_y + (kMargin + kH1);
		int row4_y = kH + kMargin + row3_y;

		int k2 = (int) (kMargin / 1.4142);
		int k3 = kMargin - k2;
		int k4 = k2 - k3 + kH / 6;

		keyPadBmp.updateScreen(
				mGetBmp(res.getDrawable(R.drawable.cs8), kW, kH),
				mGetBmp(res.getDrawable(R.drawable.cs8a), kW, kH),
				base_x, row1_y, kW + base_x, kH + row1_y);

		keyPadBmp.updateScreen(
				mGetBmp(res.getDrawable(R.drawable.cs7), kW, kH),
				mGetBmp(res.getDrawable(R.drawable.cs7a), kW, kH),
				base_x, row2_y, base_x + kW, row2_y + kH);

		int col1_x = base_x + (kH1 + k2);
		keyPadBmp.updateScreen(
				mGetBmp(res.getDrawable(R.drawable.cs9), kW, kH),
				mGetBmp(res.getDrawable(R.drawable.cs9a), kW, kH),
				col1_x, base_y + k3, col1_x + kW, kH + base_y + k3);

		keyPadBmp.updateScreen(
				mGetBmp(res.getDrawable(R.drawable.cs6), kW, kH),
				mGetBmp(res.getDrawable(R.drawable.cs6a), kW, kH),
				col1_x, row3_y - k3, col1_x + kW, kH + row3_y - k3);

		int col2_x = col1_x + (kW + k2);
		keyPadBmp.updateScreen(
				mGetBmp(res.getDrawable(R.drawable.cs0), kW, kH),
				mGetBmp(res.getDrawable(R.drawable.cs0a), kW, kH),
				col2_x, base_y - k4, col2_x + kW, kH + base_y - k4);

		keyPadBmp.updateScreen(
				mGetBmp(res.getDrawable(R.drawable.cs5), kW, kH),
				mGetBmp(res.getDrawable(R.drawable.cs5a), kW, kH),
				col2_x, row3_y + k4, col2_x + kW, kH + row3_y + k4);

		int col3_x = col2_x + (kW + k2);
		keyPadBmp.updateScreen(
				mGetBmp(res.getDrawable(R.drawable.cs1), kW, kH),
				mGetBmp(res.getDrawable(R.drawable.cs1a), kW, kH),
				col3_x, base_y + k3, kW + col3_x + k3, kH + base_y + k3);

		keyPadBmp.updateScreen(
				mGetBmp(res.getDrawable(R.drawable.cs4), kW, kH),
				mGetBmp(res.getDrawable(R.drawable.cs4a), kW, kH),
				col3_x, row3_y - k3, kW + col3_x + k3, kH + row3_y - k3);

		int col4_x = col3_x + (kMargin + kH1);
		keyPadBmp.updateScreen(
				mGetBmp(res.getDrawable(R.drawable.cs2), kW, kH),
				mGetBmp(res.getDrawable(R.drawable.cs2a), kW, kH),
				col4_x, row1_y, kW + col4_x, kH + row1_y);

		keyPadBmp.updateScreen(
				mGetBmp(res.getDrawable(R.drawable.cs3), kW, kH),
				mGetBmp(res.getDrawable(R.drawable.cs3a), kW, kH),
				col4_x, row2_y, col4_x + kW, row2_y + kH);
	}

	/**
	 * Renders a drawable stretched to W × H into a new ARGB_8888 bitmap; every image on screen
	 * goes through this or mGetBmp1, so it is drawn at the size calculate chose.
	 */
	protected static Bitmap mGetBmp(Drawable dd, int W, int H) {
		Bitmap temp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(temp);
		dd.setBounds(0, 0, W, H);
		dd.draw(tempCanvas);
		return temp;
	}

	/**
	 * Like mGetBmp, but the bitmap is a quarter of W larger in each direction, the drawable is
	 * inset by half that pad and the canvas is rotated by angle degrees about (W / 2, H / 2). For
	 * the tutorial hand, W 144 and H 240 give a 180 × 276 bitmap with the image 18 px in.
	 */
	private Bitmap mGetBmp1(Drawable dd, int angle, int W, int H) {
		int gapTemp = W / 4;
		Bitmap temp = Bitmap.createBitmap(W + gapTemp, H + gapTemp,
				Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(temp);
		tempCanvas.rotate(angle, W / 2, H / 2);
		dd.setBounds(gapTemp / 2, gapTemp / 2, W + gapTemp / 2, H + gapTemp / 2);
		dd.draw(tempCanvas);
		return temp;
	}

	protected void toast(String msg) {
		Toast.makeText(bn1, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Paints one frame. Early returns come first: the frame right after loading, the intro or
	 * main-menu logo, and the loading screen. Otherwise the tile buffer is drawn, then the helper
	 * layers, then overlays in stacking order: game-over text or panel, tutorial hand, bonus,
	 * level completion and settings, each over the earlier ones.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (transition && !loading) {
			transition = false;
			MainActivity.UIThandler.sendEmptyMessageDelayed(14, 2);
			return;
		}
		// hwAcc latches true the first time a READY frame arrives on a hardware-accelerated
		// canvas.
		if (!hwAcc && canvas.isHardwareAccelerated()
				&& mGameState == READY) {
			hwAcc = true;
		}
		// Runs once: versionDb is raised to versionApp at the first READY frame after createOthers
		// read an older stored version, and message 10 is posted 10 ms later.
		if (mGameState == READY && versionDb < versionApp) {
			versionDb = versionApp;
			MainActivity.UIThandler.sendEmptyMessageDelayed(10, 10);
		}
		if (mmFlag) {
			// While the intro logo is up, touches stay locked, and every intro frame records the
			// time in MainActivity.initSeqT and posts message 0.
			if (introShown) {
				touchLocked = true;
				canvas.drawBitmap(introBmp, fclogoX, fclogoY, BnMap.mPaint);
				MainActivity.initSeqT = SystemClock.uptimeMillis();
				MainActivity.UIThandler.sendEmptyMessageDelayed(0, 1);
			} else {
				canvas.drawBitmap(mainMenu, mmMainX, mmMainYmove, BnMap.mPaint);
			}
			return;
		} else {
			// The main menu and loading show only the loading image; transition is set so the
			// first frame after loading ends is handled at the top of this method.
			if (mGameState == MAINMENU || loading) {
				canvas.drawBitmap(hiderBmp, hiderX, hiderY, BnMap.mPaint);
				if (loading) {
					transition = true;
				}
				return;
			}
		}
		// Message 9 goes to the core handler on every game frame except in GAME_OVER_OVER; any
		// exception from posting is caught so drawing continues.
		if (mGameState != GAME_OVER_OVER) {
			try {
				CoreTask.cHandler.sendEmptyMessage(9);
			} catch (Exception e) {
			}
		}
		// cleanUp skips the rest of exactly one frame.
		if (this.cleanUp) {
			this.cleanUp = false;
			return;
		}

		if (justPaused) {
			justPaused = false;
			keyPadBmp.redraw();
		}
		if (!loading) {
			// Only the first onDrawSyncerIdx[curSyncerIdx] entries are painted: values 0 to 9 as
			// digits, EMPTY_TILE as deadTileBmp, any other value as nothing.
			for (int i = 0; i < onDrawSyncerIdx[curSyncerIdx]; i++) {
				int valTemp = onDrawSyncerVal[curSyncerIdx][i];
				if (valTemp > EMPTY_TILE && valTemp < NUM_CNT) {
					canvas.drawBitmap(onDrawNumBmp[valTemp],
							onDrawSyncerX[curSyncerIdx][i],
							onDrawSyncerY[curSyncerIdx][i], BnMap.mPaint);
				} else if (valTemp == EMPTY_TILE) {
					canvas.drawBitmap(deadTileBmp,
							onDrawSyncerX[curSyncerIdx][i],
							onDrawSyncerY[curSyncerIdx][i], BnMap.mPaint);
				}
			}
			fireEffect.onDrawBmp(canvas);
		}
		appMultiplayerScore.onDrawBmp(canvas);
		keyPadBmp.onDrawKeys(canvas);
		keyPreviewBmp.onDrawEraser(canvas);
		dashboard.onDrawDb(canvas);
		gamePanel.onDrawGp(canvas);
		if (!BnMap.bn1.multiplayer) {
			myBannerAd.onDrawBmp(canvas);
		}
		scoreViewBmp.onDrawNumTileVal(canvas);

		// preGoShow, raised when GAME_OVER begins, shows the game-over text over a dimmed panel;
		// only when it is off does goShow show the panel, which moves one step per frame in
		// GAME_OVER_OVER1 and READY1 and shows stats and options in GAME_OVER_OVER.
		if (this.preGoShow) {
			canvas.drawBitmap(goTextBgBmp, gpX + gpBoarderDelta, gpY,
					BnMap.mPaint);
			canvas.drawBitmap(goTextBmp, goTextX, goTextY, BnMap.mPaint);
		} else if (this.goShow) {
			// show game over menu
			canvas.drawBitmap(goPanelBmp, goPanelX, goPanelYAnim,
					BnMap.mPaint);
			if (mGameState == GAME_OVER_OVER1
					|| mGameState == READY1) {
				moveGoPanel();
			} else if (getGameState() == GAME_OVER_OVER) {
				goStat.onDrawBmp(canvas);
				dashboard.onDrawOpt(canvas);
			}
		}

		if (!loading && tutOn) {
			canvas.drawBitmap(tutHand, tutHandX - this.tutHandW / 8, tutHandY - this.tutHandW / 8, BnMap.mPaint);
		}
		if (showBonus) {
			canvas.drawBitmap(bonusBmp[curBonusIdx], bonusX, bonusY, BnMap.mPaint);
		}

		// show the color bars and the completion next level smily
		if (bn1.onHoldForNextLevel) {
			canvas.drawBitmap(rgbCompBgBmp, gpX + gpBoarderDelta, gpY,
					BnMap.mPaint);
			// Switches from the three converging bars to rgbCompBmp[rgbCompIdx], which has two
			// images.
			if (this.rgbShowCompletion) {
				canvas.drawBitmap(rgbCompBmp[this.rgbCompIdx], rgbMixX,
						rgbMixY, BnMap.mPaint);
			} else {
				canvas.drawBitmap(rgbRedBmp, rgbX1E + this.rgbMixerGap,
						rgbY, BnMap.mPaint);
				canvas.drawBitmap(rgbGreenBmp, rgbX2E, rgbY, BnMap.mPaint);
				canvas.drawBitmap(rgbBlueBmp, rgbX3E - this.rgbMixerGap,
						rgbY, BnMap.mPaint);
			}
		}
		if (this.settingOn) {
			canvas.drawRect(widthDelta, 0, widthDelta + actualW, actualH, bgPaint);
			drawSetting(canvas);
		}
		// In GAME_OVER_OVER the cached layers are rebuilt at the end of every frame.
		if (mGameState == GAME_OVER_OVER) {
			redrawAll();
		}
	}

	/**
	 * Each switch row shows green at the on spot and gray at the off spot when its audio is on,
	 * gray and red otherwise; the sound row reads arePlayersOn0 and the music row arePlayersOn,
	 * matching the setters onTouchEvent calls for those rows.
	 */
	private void drawSetting(Canvas canvas) {
		canvas.drawBitmap(settingBoard, this.settingX, this.settingY,
				BnMap.mPaint);
		if (BnMap.bn1.ct.audioMgr.arePlayersOn0()) {
			canvas.drawBitmap(settingCircleGreen, this.settOnX,
					this.settSoundOnOffY, BnMap.mPaint);
			canvas.drawBitmap(settingCircleGray, settOffX, settSoundOnOffY,
					BnMap.mPaint);
		} else {
			canvas.drawBitmap(settingCircleGray, settOnX, settSoundOnOffY,
					BnMap.mPaint);
			canvas.drawBitmap(settingCircleRed, settOffX, settSoundOnOffY,
					BnMap.mPaint);
		}

		if (BnMap.bn1.ct.audioMgr.arePlayersOn()) {
			canvas.drawBitmap(settingCircleGreen, this.settOnX,
					this.settMusicOnOffY, BnMap.mPaint);
			canvas.drawBitmap(settingCircleGray, settOffX, settMusicOnOffY,
					BnMap.mPaint);

		} else {
			canvas.drawBitmap(settingCircleGray, settOnX, settMusicOnOffY,
					BnMap.mPaint);
			canvas.drawBitmap(settingCircleRed, settOffX, settMusicOnOffY,
					BnMap.mPaint);

		}
	}

	protected int getGameState() {
		return mGameState;
	}

	/**
	 * Records the previous state, then acts on the transition: music starts on entering READY
	 * after a resume or from READY1, and pauses on GAME_OVER or READY to PAUSE only while
	 * backIsLock is set and no level hold, settings window or stop is active. GAME_OVER also
	 * prepares the drawing cache for screenShot, raises preGoShow, posts message 46 after 2.4 s
	 * and cancels the timer; PAUSE posts 11; PAUSE to READY restarts music, clears justResume and
	 * posts 12.
	 */
	protected void setGameState(int state) {
		mGamePrecState = this.mGameState;
		mGameState = state;
		if (mGameState == READY
				&& (BnMap.bn1.justResume || mGamePrecState == READY1)) {
			BnMap.bn1.ct.audioMgr.startPlayer1();
		} else if (state == GAME_OVER
				|| (mGamePrecState == READY && state == PAUSE)) {
			if (!BnMap.bn1.onHoldForNextLevel && BnMap.bn1.backIsLock
					&& !this.settingOn && !BnMap.bn1.onStopOrPause) {
				BnMap.bn1.ct.audioMgr.pausePlayer();
			}
		}
		if (state == GAME_OVER) {
			this.setDrawingCacheEnabled(true);
			this.setDrawingCacheBackgroundColor(Color.WHITE);
			this.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			goStat.clearType(GameOverStat.TYPE_ALL);
			preGoShow = true;
			MainActivity.UIThandler.sendEmptyMessageDelayed(46, 2400);
			if (BnMap.bn1.myTimer != null) {
				try {
					BnMap.bn1.remTime = 0;
					BnMap.bn1.myTimer.cancel();
				} catch (Exception e) {
				}
			}
		} else if (state == PAUSE) {
			CoreTask.cHandler.sendEmptyMessage(11);
		}
		if (mGamePrecState == PAUSE && state == READY) {
			BnMap.bn1.ct.audioMgr.startPlayer1();
			BnMap.bn1.justResume = false;
			CoreTask.cHandler.sendEmptyMessage(12);
		}
	}

	/**
	 * shows the game over panel
	 */
	protected void showGameOverDialog() {
		this.goShow = true;
	}

	protected void hideGameOverDialog() {
		this.goShow = false;
	}

	/**
	 * Two-phase animation advanced once per call and rescheduled through
	 * gameCore.gameOverHoldInMilliSec. In GAME_OVER_OVER1 goYAnim rises to 0 (12 steps of 160 on a
	 * 1920 screen), then the panel climbs from 1920 to goPanelY 384 in 8 steps of 192 and the
	 * state becomes GAME_OVER_OVER2. Otherwise the panel drops below the screen, goYAnim returns
	 * to -actualH, and the view enters GAME_OVER_OVER with loading set and posts message 15.
	 */
	protected void moveGoPanel() {
		if (mGameState == GAME_OVER_OVER1) {
			this.goYAnim += goYAnimDelta;
			if (goYAnim >= goY) {
				goYAnim = goY;
				this.goPanelYAnim -= goPanelYAnimDelta;
				if (goPanelYAnim <= goPanelY) {
					goPanelYAnim = goPanelY;
					setGameState(GAME_OVER_OVER2);
					gameCore.gameOverHoldInMilliSec(0);
				} else {
					gameCore.gameOverHoldInMilliSec(goPanelAnimT);
				}
			} else {
				gameCore.gameOverHoldInMilliSec(goYAnimT);
			}
		} else {
			this.goPanelYAnim += this.goPanelYAnimDelta;
			if (goPanelYAnim >= actualH) {
				this.goPanelYAnim = actualH;
				this.goYAnim -= goYAnimDelta;
				// going in reverse direction
				if (goYAnim <= -actualH) {
					invalidateAll();
					this.loading = true;
					setGameState(GAME_OVER_OVER);
					MainActivity.UIThandler.sendEmptyMessageDelayed(15, 1);
				} else {
					gameCore.gameOverHoldInMilliSec(goYAnimT);
				}
			} else {
				gameCore.gameOverHoldInMilliSec(goPanelAnimT);
			}
		}
	}

	/**
	 * onTouchEvent drops every touch while this returns true.
	 */
	protected boolean isGameOverTransition() {
		int state = this.getGameState();
		return state == BnMap.GAME_OVER
				|| state == BnMap.GAME_OVER_OVER1
				|| state == BnMap.GAME_OVER_OVER2
				|| state == BnMap.READY1;
	}

	/**
	 * Turning the tutorial on also switches the banner to the hint image and posts message 7 to
	 * the core handler; turning it off leaves the banner as it was.
	 */
	private void setTut(boolean flag) {
		BnMap.tutOn = flag;
		if (flag) {
			myBannerAd.setType(MyBannerAd.TYPE_TUT_HINT);
			CoreTask.cHandler.sendEmptyMessage(7);
		}
	}

	private void TEST_FIRE_EFFECT() {
		for (int i = 0; i < 1; i++) {
			fireEffect.startEffect(0, 0, 2, 0);
		}
	}

	protected void TEST_NUM_TILES() {
		for (int i = 0; i < 12; i += 2) {
			int[][] resTemp = gameCore.genRandomValues(9);
			int tempOffset = 0;
			for (int j = 1, len1 = resTemp[0][0]; j <= len1; j++) {
				if (j % 2 == 0) {
					Brickers.setVal(resTemp[j][1], i, tempOffset);
					numbersBmp.setNumTileRowVal(Brickers);
					tempOffset += resTemp[j][0];
				} else {
					tempOffset += resTemp[j][0];
				}
			}
		}
	}

	protected void TEST_NUM_TILES_A() {
		Brickers.setVal(11110000, 2, 0);
		numbersBmp.setNumTileRowVal(Brickers);

		Brickers.setVal(11110000, 3, 0);
		numbersBmp.setNumTileRowVal(Brickers);
	}

	protected void TEST_NUM_TILES_B() {
		Brickers.setVal(88889999, 2, 0);
		numbersBmp.setNumTileRowVal(Brickers);
		Brickers.setVal(88889999, 3, 0);
		numbersBmp.setNumTileRowVal(Brickers);
	}

	private void TEST_KEY_PREV_TILES() {
		for (int i = 0; i < 9; i++) {
			int vall = (int) Math.floor(Math.random() * 9);
			keyPreviewBmp.setCurKey(vall);
		}
	}

	private void TEST_SCORE_VIEW_TILES() {
		scoreViewBmp.addScore(0, ScoreViewBmp.SCORE_CUR);
	}

	private void TEST_TUT() {
		setTut(true);
		tutHandX = bg0X;
		tutHandY = bg0Y;
	}

	/**
	 * Uses raw screen coordinates, matching the absolute positions calculate produced. The event's
	 * monitor is held and waited on for up to 1 ms; an interrupt makes the method return false,
	 * every other path returns true. Touches are dropped while invisible, locked or in a game-over
	 * transition, and consumed touches set eventAction to INVALID_POINTER_ID.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bb = true;
		synchronized (event) {
			try {
				event.wait(1);
				yInitRaw = (int) Math.floor(event.getRawY());
				xInitRaw = (int) Math.floor(event.getRawX());
				// lastTouchTime and the raw y are stored even for dropped touches, because
				// isBackPressedReal reads them.
				lastTouchTime = SystemClock.uptimeMillis();
				if (!isVisible || isGameOverTransition() || this.touchLocked) {
					event.getAction();
					return bb;
				}
				xDelta = xInitRaw - xInitRawOld;
				yDelta = yInitRaw - yInitRawOld;
				eventAction = event.getAction();
				// A release above the dashboard while bn1.updateStat is 0 starts installing the
				// update instead of any other action.
				if (eventAction == MotionEvent.ACTION_UP && yInitRaw < dbY
						&& bn1.updateStat == 0) {
					bn1.coreThread.cu.installUpdate();
					Toast.makeText(bn1, "Updating...", Toast.LENGTH_LONG)
							.show();
					xInitRaw = 0;
					yInitRaw = 0;
					eventAction = INVALID_POINTER_ID;
				} else if (this.mGameState == MAINMENU) {
					if (!introShown && eventAction == MotionEvent.ACTION_UP
							&& yInitRaw > mmY && yInitRaw < mmY1
							&& xInitRaw >= mmStartX && xInitRaw <= mmStartX1) {
					}
					xInitRaw = 0;
					yInitRaw = 0;
					eventAction = INVALID_POINTER_ID;
				} else {
					if (eventAction == MotionEvent.ACTION_DOWN
							|| eventAction == MotionEvent.ACTION_MOVE) {
						if (settingOn) {
							xInitRaw = 0;
							yInitRaw = 0;
							eventAction = INVALID_POINTER_ID;
						}
					} else if (eventAction == MotionEvent.ACTION_UP) {
						if (this.curKeyFlag) {
							event.getAction();
						}

						// With settings open a release never reaches the game: outside the board
						// it closes settings; inside, the sound and music bands toggle through
						// their on and off zones and anything below settAboutY opens help, tested
						// in that order, then the screen is redrawn.
						if (settingOn) {
							eventAction = INVALID_POINTER_ID;
							if (xInitRaw < this.settingX
									|| xInitRaw > this.settingX1) {
								settingWindowHide();
							} else if (yInitRaw < this.settingY
									|| yInitRaw > this.settAboutY1) {
								settingWindowHide();
							} else if (yInitRaw > this.settSoundY
									&& yInitRaw < this.settSoundY1) {
								if (xInitRaw >= this.settOnX
										&& xInitRaw <= this.settOnX2) {
									BnMap.bn1.ct.audioMgr.setPlayersOnOff0(true);
								} else if (xInitRaw >= this.settOffX
										&& xInitRaw <= this.settOffX2) {
									BnMap.bn1.ct.audioMgr.setPlayersOnOff0(false);
								}
							} else if (yInitRaw > this.settMusicY
									&& yInitRaw < this.settMusicY1) {
								if (xInitRaw >= this.settOnX
										&& xInitRaw <= this.settOnX2) {
									BnMap.bn1.ct.audioMgr.setPlayersOnOff(true);
								} else if (xInitRaw >= this.settOffX
										&& xInitRaw <= this.settOffX2) {
									BnMap.bn1.ct.audioMgr.setPlayersOnOff(false);
								}
							} else if (yInitRaw > this.settAboutY) {
								this.helpDialog.show();
							}
							invalidateAll();
							return bb;
						}
						// A release on the dashboard's options slot opens settings, pausing a
						// running game; one on the hand icon switches the keypad side.
						if ((xInitRaw >= dbOptX
								&& xInitRaw <= dbOptX + dbOptW
								&& yInitRaw <= dbY + dbH && yInitRaw >= dbY)) {
							this.settingWindowShow();
							return bb;
						}
						if (xInitRaw >= handX
								&& xInitRaw <= handX + handW
								&& yInitRaw <= handY + handH
								&& yInitRaw >= handY) {
							changeHand();
							invalidateAll();
							return bb;
						}
					}
					// Only in GAME_OVER_OVER does onTouchEvent pass the touch on to keyCoreHdl.
					if (mGameState == GAME_OVER_OVER) {
						keyCoreHdl();
					}
				}
			} catch (InterruptedException e) {
				bb = false;
			}
		}
		return bb;

	}

	protected boolean isBackPressedReal() {
		// True when the last touch was at least 400 ms ago or its raw y was not below bg0Y1, the
		// bottom of the keypad area; e.g. a touch 250 ms ago at y 1910 with bg0Y1 1899 gives
		// false.
		long temp = SystemClock.uptimeMillis() - lastTouchTime;
		return temp >= 400 || BnMap.bg0Y1 >= yInitRaw;

	}

	protected void settingWindowShow() {
		// Opening settings in READY freezes the round: a second is added to bn1.remTime, the timer
		// stops and the state becomes PAUSE.
		this.settingOn = true;
		if (mGameState == READY) {
			BnMap.bn1.remTime += 1000;
			scoreViewBmp.addScore(1, ScoreViewBmp.TIMER);
			BnMap.bn1.stopTimer();
			setGameState(PAUSE);
		}
		invalidateAll();
	}

	protected void settingWindowHide() {
		// Only a paused game is resumed, so a game-over or menu state is left as it is.
		this.settingOn = false;
		if (mGameState == PAUSE) {
			setGameState(READY);
			BnMap.bn1.resumeTimer();
		}
		invalidateAll();

	}

	private void fire() {
		// The shot is recorded through checkMatchNumbers; when the preview held more than one
		// digit outside the tutorial, howIsIt starts saving speed data.
		checkMatchNumbers(KEY_FIRE1);
		if (keyPreviewBmp.wholeValueCnt > 1 &&!BnMap.tutOn) {
			howIsIt.startToSaveSpeedD();
		}
	}
	
	/**
	 * Handles one touch phase from eventAction and the raw coordinates stored by onTouchEvent.
	 * Press: the key under the finger is held and previewed unless it is a fire key, no key or the
	 * previous key. Move: ignored inside the moveDeltaX/Y threshold; a new key becomes current,
	 * the old one is remembered, and fire keys are held without preview. Release: in
	 * GAME_OVER_OVER it dispatches the panel buttons, otherwise it fires and resets both keys and
	 * the keypad.
	 */
	protected void keyCoreHdl() {
		// While a KEY_FIRE shot is pending (curKeyFlag set, curKey KEY_FIRE) every touch is
		// ignored until resetKeyHolder clears it.
		if (this.curKeyFlag && curKey == KEY_FIRE) {
			return;
		}
		if (eventAction == MotionEvent.ACTION_DOWN) {
			// do/while(false) gives the press branch a block it can break out of early.
			do {
				if (getGameState() == GAME_OVER_OVER) {
					break;
				}
				xInitRawOld = xInitRaw;
				yInitRawOld = yInitRaw;
				if (curPressedKey == NO_ACTIVE_KEY) {
					this.curPressedKey = keyPadBmp.touchHdl(xInitRaw,
							yInitRaw, eventAction);
					if (curPressedKey == KEY_FIRE || curPressedKey == KEY_FIRE1) {
						break;
					} else if (curPressedKey == NO_ACTIVE_KEY
							|| curPressedKey == prevPressedKey) {
						this.curPressedKey = NO_ACTIVE_KEY;
						break;
					}
					howIsIt.doSaveSpeedD();
					keyPreviewBmp.setCurKey(curPressedKey);
					keyPadBmp.holdKey(curPressedKey);
				}
			} while (false);
		} else if (getGameState() != GAME_OVER_OVER
				&& eventAction == MotionEvent.ACTION_MOVE) {
			if (Math.abs(xDelta) <= moveDeltaX
					&& Math.abs(yDelta) <= moveDeltaY) {
				return;
			}
			xInitRawOld = xInitRaw;
			yInitRawOld = yInitRaw;
			int curPressedKeyM = keyPadBmp.touchHdl(xInitRaw, yInitRaw,
					eventAction);
			if (curPressedKeyM == NO_ACTIVE_KEY
					|| curPressedKeyM == curPressedKey) {
				return;
			}
			this.prevPressedKey = this.curPressedKey;
			this.curPressedKey = curPressedKeyM;
			if (curPressedKey != KEY_FIRE && curPressedKey != KEY_FIRE1) {
				keyPreviewBmp.setCurKey(curPressedKey);
			}
			keyPadBmp.holdKey(curPressedKey);
		} else if (eventAction == MotionEvent.ACTION_UP) {
			if (getGameState() == GAME_OVER_OVER) {
				int val = checkGoKey(xInitRaw, yInitRaw);
				if (val == GO_RANK) {
					MainActivity.UIThandler.sendEmptyMessageDelayed(43, 1);
				} else  if (val == GO_SHARE) {
					Bitmap temp = screenShot();
					bn1.shareHs(temp);
				} else if (val == GO_RESTART) {

					// Restart posts message 101 to the core handler, leaves multiplayer, restarts
					// music, enters READY1 and schedules the first animation step after 1 ms; in
					// READY1 moveGoPanel slides the panel away.
					CoreTask.cHandler.sendEmptyMessage(101);
					bn1.multiplayer = false;
					BnMap.bn1.ct.audioMgr.startPlayer1();
					setGameState(READY1);
					gameCore.gameOverHoldInMilliSec(1);
				}
				return;
			}

			eventAction = MotionEvent.ACTION_CANCEL;
			fire();
			keyPadBmp.resetAll();
			prevPressedKey = NO_ACTIVE_KEY;
			curPressedKey = NO_ACTIVE_KEY;
			if (!tutOn) {
				// Outside the tutorial only the area from (bg1X, bg1Y) to (bg0X1, bg0Y1), the
				// bottom band and keypad, is invalidated.
				invalidate(bg1X, bg1Y, BnMap.bg0X1, BnMap.bg0Y1);
				keyPadBmp.redrawBg1();
			}
		}
	}

	/**
	 * Second setup stage, after initNewGame and onSizeChanged: takes shared helpers from bn1,
	 * allocates the rest, then reads stored rows. An empty first row means a first run, so seed
	 * rows and SDBR_R_RSV reserve rows are written. Otherwise the highest score, tutorial flag,
	 * stored version and level are parsed; a version at or below Finals.PRE_OFF triggers
	 * Finals.createdOthers and level 1, and any failure shows a toast. A flag of 0 enables the
	 * tutorial before loading continues.
	 */
	protected void createOthers() {
		numbersBmp = BnMap.bn1.numbersBmp;
		numbersBmp1 = BnMap.bn1.numbersBmp1;
		refreshHandler = BnMap.bn1.refreshHandler1;
		gameCore = bn1.gameCore1;
		this.malloc();

		if (BnMap.bn1 != null) {
			sNoDb = new FbSnoMgr(BnMap.bn1);
			ArrayList<Object> temp = sNoDb.getRowAsArray(Finals.SDB_R1);
			ArrayList<Object> temp1 = sNoDb.getRowAsArray(Finals.SDB_R2);
			sNoDbRowSize = temp.size();
			if (sNoDbRowSize == 0) {
				sNoDb.addRow("0", Integer.toString(Finals.AVATAR_INIT_VAL));
				scoreViewBmp.highestScore = 0;
				sNoDb.addRow("0", MainActivity.VERSION);
				sNoDb.addRow("1", "1");
				scoreViewBmp.addScore(1, ScoreViewBmp.STATUS);
				sNoDb.addRow("0", "1");
				for (int i = 0; i < Finals.SDBR_R_RSV; i++) {
					sNoDb.addRow("1", "1");
				}
			} else {
				try {
					String highestTemp = (String) temp.get(1);
					if (highestTemp != null) {
						scoreViewBmp.highestScore = Integer
								.parseInt(highestTemp);
					}
					String tut = (String) temp1.get(1);
					if (tut != null) {
						this.tutFlag = Integer.parseInt(tut);
					}

					String tempV = (String) temp1.get(2);
					if (tempV != null) {
						versionDb = Integer.parseInt(tempV);
						versionApp = Integer.parseInt(MainActivity.VERSION);
						if (versionDb <= Finals.PRE_OFF) {
							Finals.createdOthers(sNoDb);
							sNoDb.updateRow(Finals.SDB_R1, null, Integer.toString(Finals.AVATAR_INIT_VAL));
							lvlManager.setCurLevel(1);
							Toast.makeText(bn1, "Successfully updated DB",
									Toast.LENGTH_LONG).show();
						}
					}

					String mCurLevel = (String) sNoDb.getRowAsArray(Finals.SDB_R3).get(1);
					if (mCurLevel != null) {
						int mCurLevel1 = Integer.parseInt(mCurLevel);
						lvlManager.setCurLevel(mCurLevel1);
						scoreViewBmp.addScore(mCurLevel1, ScoreViewBmp.STATUS);
					}
				} catch (Exception dbErr) {
					Toast.makeText(bn1, "DB error!", Toast.LENGTH_LONG).show();
				}
			}
		}

		if (tutFlag == 0) {
			this.setTut(true);
		} else {
			this.setTut(false);
		}
		this.loadAndStartTheRest();

	}

	/**
	 * Starts a round after loading: counts the game, re-applies the tutorial flag, shows the
	 * update banner when no tutorial runs and updateStat is 0, starts music and generates numbers.
	 * adder is level / 2 with 0 replaced by 2 (level 1 gives 2, level 6 gives 3) unless
	 * multiplayer keeps ct's value; Multiplier is the level. The state is READY before message 8
	 * is posted 1 ms later.
	 */
	protected void postInitGame() {
		bn1.gamePlayedCnt += 1;
		CoreTask ct = BnMap.bn1.ct;
		NumbersBmp numbersBmp = ct.numbersBmp;
		if (this.tutFlag == 0) {
			this.setTut(true);
		} else {
			this.setTut(false);
		}
		
		if (!tutOn && BnMap.bn1.updateStat == 0) {
			myBannerAd.setType(MyBannerAd.TYPE_UPDATE);
		}
		
		BnMap.bn1.ct.audioMgr.startPlayer1();
		ct.gen_row_nummbers(numbersBmp);
		if (!BnMap.bn1.multiplayer) {
			ct.adder = lvlManager.getCurLevel() / 2;
		}
		if (ct.adder == 0) {
			ct.adder = 2;
		}
		ct.Multiplier = lvlManager.getCurLevel();
		ct.RanCnt1 = lvlManager.getCurLevelDif();
		lvlManager.setDeadTilesPatt(numbersBmp);
		setGameState(READY);
		ct.gameState = READY;
		CoreTask.cHandler.sendEmptyMessageDelayed(8, 1);
		invalidateAll();
	}

	/**
	 * Resets buffers, keys, layers, scores, stats, core data and difficulty for a new round and
	 * ends with ct.syncData; unlike reInitGame it neither generates numbers nor changes the game
	 * state.
	 */
	protected void reInitEndingGame() {
		CoreTask ct = BnMap.bn1.ct;
		NumbersBmp numbersBmp = ct.numbersBmp;
		ct.perfCal();
		this.initDynamicData();
		hideGameOverDialog();
		keyPreviewBmp.mReset();
		keyPadBmp.resetAll();
		prevPressedKey = NO_ACTIVE_KEY;
		curPressedKey = NO_ACTIVE_KEY;
		keyPadBmp.redraw();
		this.numbersBmp.redraw();
		dashboard.redraw();
		scoreViewBmp.redraw();
		gameCore.removeAllMessages();
		this.numbersBmp.initNumTilesVal(0, ROW_CNT);
		scoreViewBmp.init(0);
		scoreViewBmp.addScore(lvlManager.getCurLevel(), ScoreViewBmp.STATUS);
		gameCore.init();
		goStat.clearType(GameOverStat.TYPE_ALL);
		this.howIsIt.init();
		this.initSyncer();
		bn1.keyPreviewBmp2.mReset();
		numbersBmp.redraw();
		numbersBmp.resetBase();
		numbersBmp.initSyncer();
		numbersBmp.initNumTilesVal(0, ROW_CNT);
		ct.initData();
		ct.adder = lvlManager.getCurLevel() / 2;
		if (ct.adder == 0) {
			ct.adder = 2;
		}
		ct.Multiplier = lvlManager.getCurLevel();
		ct.RanCnt1 = lvlManager.getCurLevelDif();
		lvlManager.setDeadTilesPatt(numbersBmp);
		ct.scoreViewBmp.init(0);
		ct.syncData();
	}

	/**
	 * Full restart after game over: shows the loading frame, drops the drawing cache enabled at
	 * GAME_OVER, resets everything as reInitEndingGame does but initialises the core score view
	 * with the current level, generates numbers, enters READY, then posts message 8 to the core
	 * handler after 400 ms and message 16 to the UI handler after 2 s.
	 */
	protected void reInitGame() {
		bn1.gamePlayedCnt += 1;
		this.destroyDrawingCache();
		this.setDrawingCacheEnabled(false);
		this.loading = true;
		invalidate();
		CoreTask ct = BnMap.bn1.ct;
		NumbersBmp numbersBmp = ct.numbersBmp;
		ct.perfCal();
		this.initDynamicData();
		hideGameOverDialog();
		keyPreviewBmp.mReset();
		keyPadBmp.resetAll();
		prevPressedKey = NO_ACTIVE_KEY;
		curPressedKey = NO_ACTIVE_KEY;
		keyPadBmp.redraw();
		this.numbersBmp.redraw();
		dashboard.redraw();
		scoreViewBmp.redraw();
		gameCore.removeAllMessages();
		this.numbersBmp.initNumTilesVal(0, ROW_CNT);
		scoreViewBmp.init(0);
		scoreViewBmp.addScore(lvlManager.getCurLevel(), ScoreViewBmp.STATUS);
		gameCore.init();
		goStat.clearType(GameOverStat.TYPE_ALL);
		this.howIsIt.init();
		this.initSyncer();
		bn1.keyPreviewBmp2.mReset();

		numbersBmp.redraw();
		numbersBmp.resetBase();
		numbersBmp.initSyncer();
		numbersBmp.initNumTilesVal(0, ROW_CNT);
		ct.initData();
		ct.scoreViewBmp.init(lvlManager.getCurLevel());
		ct.syncData();
		ct.gen_row_nummbers(numbersBmp);
		ct.adder = lvlManager.getCurLevel() / 2;
		if (ct.adder == 0) {
			ct.adder = 2;
		}
		ct.Multiplier = lvlManager.getCurLevel();
		ct.RanCnt1 = lvlManager.getCurLevelDif();
		setGameState(READY);
		lvlManager.setDeadTilesPatt(numbersBmp);
		ct.gameState = READY;
		CoreTask.cHandler.sendEmptyMessageDelayed(8, 400);
		MainActivity.UIThandler.sendEmptyMessageDelayed(16, 2000);
	}

	/**
	 * Same reset and start as reInitGame except that it neither counts a game nor re-initialises
	 * the score views, so the score carries into the next level, and ct.perfCal runs after the
	 * difficulty is set.
	 */
	protected void initForNextLevel() {
		this.setDrawingCacheEnabled(false);
		this.loading = true;
		this.invalidate();
		CoreTask ct = BnMap.bn1.ct;
		NumbersBmp numbersBmp = ct.numbersBmp;
		this.initDynamicData();
		this.hideGameOverDialog();
		this.keyPreviewBmp.mReset();
		this.keyPadBmp.resetAll();
		this.prevPressedKey = NO_ACTIVE_KEY;
		this.curPressedKey = NO_ACTIVE_KEY;
		this.keyPadBmp.redraw();
		this.numbersBmp.redraw();
		dashboard.redraw();
		scoreViewBmp.redraw();
		gameCore.removeAllMessages();
		this.numbersBmp.initNumTilesVal(0, ROW_CNT);
		goStat.clearType(GameOverStat.TYPE_ALL);
		this.howIsIt.init();
		this.initSyncer();
		bn1.keyPreviewBmp2.mReset();

		scoreViewBmp.addScore(32, ScoreViewBmp.TIMER);

		numbersBmp.redraw();
		numbersBmp.resetBase();
		numbersBmp.initSyncer();
		numbersBmp.initNumTilesVal(0, ROW_CNT);

		ct.initData();
		ct.syncData();
		ct.gen_row_nummbers(numbersBmp);
		ct.adder = lvlManager.getCurLevel() / 2;
		if (ct.adder == 0) {
			ct.adder = 2;
		}
		ct.Multiplier = lvlManager.getCurLevel();
		ct.RanCnt1 = lvlManager.getCurLevelDif();
		lvlManager.setDeadTilesPatt(numbersBmp);
		ct.perfCal();

		setGameState(READY);
		ct.gameState = READY;
		CoreTask.cHandler.sendEmptyMessageDelayed(8, 400);
		MainActivity.UIThandler.sendEmptyMessageDelayed(16, 2000);
	}

	private void initSyncer() {
		// Selects buffer 0 with a count of 0; the values in both buffers are left as they are.
		curSyncerIdx = 0;
		onDrawSyncerIdx[0] = 0;
		onDrawSyncerIdx[1] = 1;
	}

	private void checkMatchNumbers(int key) {
		// Only records the shot: flags the key as pending, adds the preview length to the accuracy
		// totals and, in multiplayer, broadcasts the preview's whole value and last digit;
		// matching against tiles is done by the static checkMatchNumbers1.
		this.curKeyFlag = true;
		this.curKey = key;
		this.howIsIt.addAccuracyAllData(keyPreviewBmp.wholeValueCnt);
		if (BnMap.bn1.multiplayer) {
			BnMap.bn1.broadcastGameData(keyPreviewBmp.wholeValue,
					keyPreviewBmp.lastVal);
		}
	}

	/**
	 * Scans every row left to right for runs of live, free tiles equal to the preview digits in
	 * order and exactly as long as the preview, returning whether any matched. Supported runs are
	 * cleared with a fire effect and score; an unsupported run hit by KEY_FIRE is only put on
	 * hold. Single-player shots add bonuses for a match in the top two rows and for several
	 * matches in one shot.
	 */
	public static boolean checkMatchNumbers1(int key, CoreTask ct) {
		NumbersBmp numbersBmp = ct.numbersBmp;
		KeyPreviewBmp keyPreviewBmp = ct.keyPreviewBmp;
		FireEffect fe = ct.fe;
		ScoreViewBmp scoreViewBmp = ct.scoreViewBmp;
		HowIsIt howIsIt = ct.howIsIt;
		// a cloud fire from the other player is matched against its own preview
		if (key == MULTIPLAYER_CLOUD_FIRE && CoreTask.multiplayer) {
			keyPreviewBmp = ct.keyPreviewBmp1;
		}
		int[] arr = keyPreviewBmp.getArr();
		int wholeValueCnt = keyPreviewBmp.wholeValueCnt;
		// The first preview digit decides tutorial progress below.
		int val = arr[0];
		int[][] bricker = numbersBmp.getArr();
		int[][] deadTilesVal = numbersBmp.getArrDeadTiles();
		boolean[][] numTileOnHold = numbersBmp.getArrHoldTiles();
		int wholeMatches = 0;
		// length of the first match found in the two highest rows, -1 if none
		int topRowMatchCnt = -1;
		// stays 1 while no tile of the current run has anything below it
		int last_COL_IDX_INVALID = 1;
		int curCnt = 0;
		boolean matched = false;
		for (int i_ROW_IDX = 0; i_ROW_IDX < ROW_CNT; i_ROW_IDX++) {
			// a run never goes on into the next row
			curCnt = 0;
			for (int j_COL_IDX = 0; j_COL_IDX < COL_CNT; j_COL_IDX++) {
				if (deadTilesVal[i_ROW_IDX][j_COL_IDX] == ALIVE_TILE
						&& arr[curCnt] == bricker[i_ROW_IDX][j_COL_IDX]
						&& !numTileOnHold[i_ROW_IDX][j_COL_IDX]) {
					if (curCnt == 0) {
						last_COL_IDX_INVALID = 1;
					}
					// Rows above the last look one row down for a non-empty cell; the last row has
					// none below, so its support depends on numbersBmp.baseY equalling nY0.
					if (i_ROW_IDX < ROW_CNT - 1) {
						if (bricker[i_ROW_IDX + 1][j_COL_IDX] != EMPTY_TILE) {
							last_COL_IDX_INVALID = 0;
						}
					} else if (numbersBmp.baseY == BnMap.nY0) {
						last_COL_IDX_INVALID = 0;
					}
					curCnt++;
					if (curCnt != wholeValueCnt) {
						continue;
					}
					// tmpCol is the column just left of the run: a run of length 3 ending at
					// column 5 covers 3 to 5, so tmpCol is 2.
					int tmpCol = j_COL_IDX - curCnt;
					// the match is only taken when no live digit touches it on either side
					if (j_COL_IDX < COL_CNT - 1
							&& bricker[i_ROW_IDX][j_COL_IDX + 1] != EMPTY_TILE
							&& deadTilesVal[i_ROW_IDX][j_COL_IDX + 1] == ALIVE_TILE
							|| (tmpCol >= 0
									&& bricker[i_ROW_IDX][tmpCol] != EMPTY_TILE && deadTilesVal[i_ROW_IDX][tmpCol] != DEAD_TILE)) {
						curCnt = 0;
						continue;
					}
					int colIdx = j_COL_IDX;
					// Walks from the run's last column back to its first; colIdx ends one left of
					// the run, hence colIdx + 1 as the effect's start column.
					for (int k = curCnt - 1; k >= 0; k--) {
						if (last_COL_IDX_INVALID != 0 && key == KEY_FIRE) {
							numbersBmp.setNumTileOnHold(i_ROW_IDX, colIdx);
						} else {
							numbersBmp.clearNumTileVal(i_ROW_IDX, colIdx);
						}
						colIdx--;
					}

					if (key != MULTIPLAYER_CLOUD_FIRE
							&& (last_COL_IDX_INVALID == 0 || key != KEY_FIRE)) {
						fe.startEffect(i_ROW_IDX, colIdx + 1, curCnt, (int) numbersBmp.baseY);
						// Score per run is Multiplier × length + length in single-player, e.g.
						// level 3 and a 4-digit run give 16, and the plain length in multiplayer.
						scoreViewBmp
								.updateScore(!CoreTask.multiplayer ? ct.Multiplier
										* curCnt + curCnt
										: curCnt);
					}
					if (tutOn) {
						// A match starting with 1 moves tutorial step 0 to 1 and posts message 6;
						// one starting with 8 in step 1 ends the tutorial, resets score and timing
						// and restores the banner; any other match sets ct.tutOnGenNum.
						if (val == 1 && CoreTask.tutCnt == 0) {
							CoreTask.tutCnt = 1;
							MainActivity.UIThandler.sendEmptyMessage(6);
						} else if (val == 8 && CoreTask.tutCnt == 1) {
							ct.initData();
							BnMap.scoreViewBmp.init(1);
							BnMap.scoreViewBmp.mReset();
							BnMap.scoreViewBmp.addScore(0, ScoreViewBmp.STATUS);
							CoreTask.startTime = SystemClock.uptimeMillis();
							ct.startTimeOld = 0;
							CoreTask.tutCnt = 2;
							CoreTask.tutOn = false;
							if (BnMap.bn1.updateStat == 0) {
								myBannerAd.setType(MyBannerAd.TYPE_UPDATE);
							} else {
								myBannerAd.setType(MyBannerAd.TYPE_BANNER);
							}
							CoreTask.cHandler.sendEmptyMessage(21);
						} else {
							ct.tutOnGenNum = true;
						}
					}
					howIsIt.accuracyCorrect++;
					wholeMatches++;
					if (i_ROW_IDX < 2 && topRowMatchCnt == -1) {
						topRowMatchCnt = curCnt;
					}
					curCnt = 0;
					matched = true;
				} else {
					curCnt = 0;
				}
			}
		}
		// A top-row match adds Multiplier × its length; two or more matches add Multiplier × their
		// count, one per extra match to accuracyAll, and post message 45 with praise text, e.g.
		// level 3 with three matches adds 9 and sends "TAKEN, AWESOME...".
		if (!CoreTask.multiplayer && key != MULTIPLAYER_CLOUD_FIRE) {
			if (topRowMatchCnt != -1) {
				scoreViewBmp.updateScore(ct.Multiplier * topRowMatchCnt);
			}
			if (wholeMatches > 1) {
				howIsIt.accuracyAll += wholeMatches - 1;
				scoreViewBmp.updateScore(ct.Multiplier * wholeMatches);
				String praise = wholeMatches == 2 ? "TAKEN, GOOD..."
						: wholeMatches == 3 ? "TAKEN, AWESOME..."
								: "TAKEN, ASTONISHING...";
				Message msg = new Message();
				Bundle bu = new Bundle();
				bu.putString("app", praise);
				msg.setData(bu);
				msg.what = 45;
				MainActivity.UIThandler.sendMessage(msg);
			}
		}
		return matched;
	}

	protected void doCleanUp() {
	}

	protected void exitAfterUpdate() {
		sNoDb.updateRow(Finals.SDB_R2, null, MainActivity.VERSION);
	}

	protected void pausedGame() {
		// Unlocks back handling, pauses a running game, redraws, then shows the pause dialog, or
		// the game-over dialog in GAME_OVER_OVER or the main menu; the dialog listeners lock back
		// handling again.
		BnMap.bn1.backIsLock = false;
		if (mGameState == BnMap.READY) {
			setGameState(BnMap.PAUSE);
		}
		this.invalidateAll();
		if (mGameState != BnMap.GAME_OVER_OVER && mGameState != MAINMENU) {
			builder.show();
		} else {
			builder1.show();
		}
	}

	public Bundle saveState() {
		// The bundle holds only the tile state from numbersBmp; restoreState puts it back, redraws
		// and returns the same bundle.
		Bundle map = new Bundle();
		numbersBmp.saveState(map);
		return map;
	}

	public Bundle restoreState(Bundle map) {
		numbersBmp.restoreState(map);
		invalidate();
		return map;
	}

	private void forceExit() {
		// Saves the tutorial flag and app version in one transaction; endTransaction in the
		// finally block commits only if setTransactionSuccessful was reached, so a failed update
		// is rolled back before the activity finishes and the process exits.
		sNoDb.db.beginTransaction();
		try {
			sNoDb.updateRow(Finals.SDB_R2, Integer.toString(tutFlag), MainActivity.VERSION);
			sNoDb.db.setTransactionSuccessful();
		} finally {
			sNoDb.db.endTransaction();
		}
		bn1.finish();
		System.exit(0);
	}

	/**
	 * These listeners are field initialisers, so they exist before initData hands them to the
	 * dialog builders.
	 */
	protected DialogInterface.OnClickListener dialogClickListener = new PauseDialogClickListener();
	protected DialogInterface.OnClickListener dialogClickListener1 = new ForceExitClickListener();
	protected DialogInterface.OnDismissListener dialogDismissListener = new HelpDismissListener();
	protected DialogInterface.OnCancelListener dialogCancelListener = new PauseCancelListener();
	protected DialogInterface.OnCancelListener dialogCancelListener1 = new ForceExitCancelListener();

	class PauseDialogClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// MAIN MENU during the tutorial only resumes play with two toasts; otherwise it posts
			// 23, ends the game into GAME_OVER_OVER, pauses music, locks touches and switches to
			// the main-menu fragment. EXIT finishes and ends the process. Every other path then
			// resets the core's time and locks back handling again.
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				if (BnMap.tutOn) {
					setGameState(BnMap.READY);
					invalidateAll();
					MainActivity.myToast(bn1,
							"Please follow the simple tutorial..");
					MainActivity.myToast(bn1,
							"Please follow the simple tutorial..");
					break;
				}
				CoreTask.cHandler.sendEmptyMessage(23);
				setGameState(BnMap.GAME_OVER_OVER);
				BnMap.bn1.ct.audioMgr.pausePlayer();
				touchLocked = true;
				BnMap.bn1.mMainMenuFragment.setUIAsSocial();
				BnMap.bn1.switchToFragment(false);
				break;
			case DialogInterface.BUTTON_POSITIVE:
				BnMap.bn1.finish();
				System.exit(0);
				break;
			default:
				break;
			}
			BnMap.bn1.ct.resetCurTime();
			BnMap.bn1.backIsLock = true;
		}
	}

	class ForceExitClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Any button of this dialog saves and exits.
			forceExit();
		}
	}

	class HelpDismissListener implements
			DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// sendEmptyMessageAtTime takes an uptime in milliseconds, not a delay; message 13 is
			// posted when the help dialog is dismissed.
			MainActivity.UIThandler.sendEmptyMessageAtTime(13, 300);
		}
	}

	class PauseCancelListener implements
			DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Backing out of the pause dialog re-locks back handling and resumes only a paused
			// game while the main screen is active.
			BnMap.bn1.backIsLock = true;
			if (BnMap.bn1.isMain && mGameState == PAUSE) {
				setGameState(READY);
				BnMap.bn1.resumeTimer();
			}
			invalidateAll();
		}
	}

	class ForceExitCancelListener implements
			DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling this dialog exits the same way as pressing its button.
			forceExit();
		}
	}

}
