/*
 * Runs the game's logic on an AsyncTask background thread in lockstep with the UI thread. Each
 * pass of doInBackground does four things: it takes the pending key, advances the tiles through
 * exec(), copies the draw list into BnMap, then posts message 9 to MainActivity.UIThandler and
 * spins until loopCnt is cleared again. CoreHandler is bound to the thread that builds the task
 * and turns incoming messages into gameState changes, loop releases, tutorial or multiplayer
 * switches and remote key input. onProgressUpdate1 does the per-frame view work (score count-up,
 * fire sprites, bonus scroll, level-completion colour mixing, hints) and then invalidates the tile
 * area. Row content comes from random digit generators or, in multiplayer, from a shared 60-row
 * table that is either generated here or received as an 854-byte buffer.
 */
package com.daldefen.nom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.Semaphore;

public class CoreTask extends
		AsyncTask<GameCore, Integer, Long> {
	protected static final int BLINK_MS = 8;
	protected static final int ONE_SEC = 1 * 1000; // 1 sec
	protected static final int TWO_MIN = 2 * 60 * 1000; // 2 mins
	protected static final int TWO_MIN_INT = 5 * 1000; // 5 secs
	
	/**
	 * exec() compares these thresholds against curTime(), which counts generated rows rather than
	 * elapsed time, to choose the row layout (RanCnt) and to decide whether shiftCnt keeps
	 * shrinking.
	 */
	protected static final int GP_A = 10;
	protected static final int GP_B = 20;
	protected static final int GP_C = 30;
	protected static final int GP_D = 100;
	
	protected static final int GP_SEC_7 = GP_A;
	protected static final int GP_MIN_3 = GP_B;
	protected static final int GP_MIN_8 = GP_C;

	protected MainActivity bn1;	
	private BnMap bnMap;
	protected BnMap bnMap1;
	protected Bricker bricker1;
	public static Handler cHandler;
	protected int blinkCtr;
	
	protected NumbersBmp numbersBmp; // getting data-screen data from here
	protected KeyPreviewBmp keyPreviewBmp;
	protected KeyPreviewBmp keyPreviewBmp1;
	protected AudioMgr audioMgr;
	
	protected FireEffect fe;
	protected ScoreViewBmp scoreViewBmp;
	private ScoreViewBmp sUiThread;
	
	private ThreadSyncer threadSyncer;
	protected int sCtr;
	private int sCtr1;
	protected static long startTime;
	protected long startTimeOld;
	protected int curTimeCtr;
	protected int statusDelay;
	
	/** Tutorials.
	*/
	protected static boolean tutOn;
	private int tutCtr;
	private int tutHintCtr;
	protected boolean tutOnGenNum;
	protected static int tutCnt;
	protected static final int TUT_NUM = 123;
	protected static final int TUT_NUM1 = 87;
	protected static final int TUT_NUM_REV = 219;
	protected static final int TUT_NUM_REV1 = 68;
	protected boolean settingOn;

	protected int scrollCnt;
	protected int shiftCnt;
	protected int shiftPauseCnt;
	/**
	 * shiftCnt is the number of loop passes skipped between tile moves, so a smaller value means
	 * faster scrolling. A game starts at SHIFT_SLOWEST_CNT (64) and exec() lowers it one step per
	 * move, to 48 and later to 40.
	 */
	protected static final int SCROLL_DELTA = 1; 
	protected static final int SHIFT_DELTA = 1;
	protected static int SHIFT_MULTIPLAYER = 12;
	protected static int SHIFT_FASTEST_CNT = 40;
	protected static int SHIFT_FASTER_CNT = 48;
	protected static int SHIFT_SLOWEST_CNT = 64;
	
	protected static int SCROLL_CNT = 0;
	protected int rawDelay;
	protected int RanCnt;
	private int curKey;
	private boolean curKeyFlag;
	
	private int rowNumbers; 
	protected int adder;
	
	private int nanoS;
	protected int milliS = 2;
	private int perf;

	private boolean test1;
	protected boolean onHoldForNextLevel;
	private boolean onHoldForNextLevel1;
	private int onHoldForNextLevelCtr;
	private int onHoldCompCtr;

	public HowIsIt howIsIt;	
	/**
	 * Written by CoreHandler on the handler thread and polled by the background loop; volatile
	 * makes each change visible to the spinning loop without locking.
	 */
	protected volatile int gameState;
	private int saver1;
	private Semaphore mLock;
	private int pp=0;
	private boolean go = true;
	private boolean firstGen;
	private boolean looper=true;
	private boolean SemMT = true;
	
	private int W;
	private int H;
	protected int milliS1 = 2;
	private int perfCtr = 0;
	private int bnStarted = 0; 
	protected int RanCnt1 = 2;
	protected Bricker rowBrickers[][];
	protected boolean onBeforeGameOver = false;
	protected boolean onBeforeGameOver1 = false;
	private int keyInterval;
	protected static final int MAX_BRICKER_PER_ROW = 4; 
	protected static final int MAX_ACTIVE_BRICKER = MAX_BRICKER_PER_ROW * 10;
	protected int Multiplier;
	 
	private long perfTime = 0;
	private long perfInt = 0;
	
	protected boolean updateAvail = false;
	
	protected static boolean multiplayer = false;
	/**
	 * Static, so it is shared by every CoreTask. It is filled by genMultiplayerData or
	 * syncRecievedData and handed out one row at a time through multiplayerDataCurIdx.
	 */
	protected static byte[][] multiplayerData;
	private static int multiplayerDataCurIdx = 0;
		
	/**
	 * numbersBmp must be assigned before initData() runs, because initData() calls
	 * numbersBmp.resetSyncer(). cHandler is static, so each new CoreTask replaces the handler that
	 * other classes post to.
	 */
	public CoreTask(MainActivity bn1) {
		this.bn1 = bn1;
		W = bn1.W;
		H = bn1.H;
		
		numbersBmp = bn1.numbersBmp2;
		
		bnMap = bn1.bnMapView;
				
		keyPreviewBmp = this.bn1.keyPreviewBmp2;
		keyPreviewBmp1 = new KeyPreviewBmp(bnMap, null);
		
		bricker1 = new Bricker();
				
		bnMap1 = new BnMap(this.bn1);
		
		fe = new FireEffect(bnMap1, null);		
		scoreViewBmp = new ScoreViewBmp(bnMap, null);
		
		threadSyncer = new ThreadSyncer();
		
		howIsIt = new HowIsIt();
		audioMgr = new AudioMgr(bn1);
		gameState = BnMap.MAINMENU;
	
		initData();
		
		cHandler = new CoreHandler();
	}
	
	/**
	 * Resets per-game counters, including the static tutCnt, SCROLL_CNT and multiplayerDataCurIdx,
	 * which are shared across instances. With milliS = 4, nanoS works out to 4,000,000 % 1,000,000
	 * = 0.
	 */
	protected void initData(){
		settingOn = false;
		tutCnt = 0;
		tutCtr = 0;
		tutHintCtr = 0;
		
		sCtr = 0;
		sCtr1 = 0;

		statusDelay = 300;
		curTimeCtr = 1;
		shiftCnt = 0;
		RanCnt = 2; // initial numbers
		shiftPauseCnt = 0;
		scrollCnt = 0;
		curTimeCtr = 1;
		rawDelay = 0;
		SCROLL_CNT = 0;
		blinkCtr = 0;
		saver1 = 0;
		curKeyFlag = false;
		curKey = -1;
		
		numbersBmp.resetSyncer();
		bricker1.init();
		scoreViewBmp.incrementCnt = 0;
		
		howIsIt.init();
		
		Multiplier = 1;
		
		tutOn = false;
		tutOnGenNum = false;
		startTimeOld = 0;
		rowNumbers = 0;
		adder = 2;
		
		milliS = 4;
		nanoS = milliS * 1000000 % 1000000;
		
		test1 = false;
		
		onHoldForNextLevel = false;
		onHoldForNextLevel1 = false;
		onHoldCompCtr = 0;
		
		firstGen = true;
		
		multiplayerDataCurIdx = 0;
	}
	
	/**
	 * Copies the tile-area bounds from the view's map into the private bnMap1, which exec() hands
	 * to moveDownTiles.
	 */
	protected void syncData(){
		bnMap1.nY0 = bnMap.nY0;
		bnMap1.nY1 = bnMap.nY1;
		bnMap1.nX0 = bnMap.nX0;
		bnMap1.nX1 = bnMap.nX1;
		bnMap1.nH = bnMap.nH;
		bnMap1.nW = bnMap.nW;
	}

	/**
	 * Ends the loop after the current pass; clearing loopCnt also frees the loop if it is spinning
	 * in its wait.
	 */
	protected synchronized void kill() {
		looper = false;
		loopCnt = 0;
	}

	private void sleepNow(long time, int nT) {
		try {
			Thread.sleep(time,nT);
		} catch (InterruptedException e) {
		}		
	}
	
	protected void resetCurTime(){
		startTime = SystemClock.uptimeMillis();
	}
	
	/**
	 * For example, a start at 10,000 ms uptime and a quit at 25,000 ms stores 15,000.
	 */
	protected void saveCurTimeAsOffset() {
		// offset = time at which quit - start time
		startTimeOld = SystemClock.uptimeMillis() - startTime;
	}
	
	/**
	 * Polls about every 5.1 ms. It returns true once message 1 sets bnStarted to 1, and false as
	 * soon as message 2 sets it to 2. An interrupt only restarts the poll.
	 */
	private boolean sleepUntilStarted(){
		boolean b=false;
		int ctr=0;
		while (bnStarted != 1){		
			try {
				Thread.sleep(5, 100000);
				ctr++;
				if (bnStarted == 2){
					return b;
				}
			} catch (InterruptedException e) {}
		} // loop
		
		b=true;
		return b;
	}
	protected void perfCal(){}
	
	private volatile int loopCnt = 0;
	private MachPerf mp =  new MachPerf();
	/**
	 * The task argument is ignored; all state comes from fields set up in the constructor and
	 * initData().
	 */
	protected Long doInBackground(GameCore... glv) {
		new Bricker();
		
		perfCal();
		int ctr=0;
		
		startTime = SystemClock.uptimeMillis();
		while (looper) {
			if (gameState == BnMap.MAINMENU){
				// busy wait until the game leaves the init state
			}
			else{
				if (isCancelled()) {
					break;
				}
				
				// Copies the view's key latch into local fields and clears it, so each key press
				// is matched exactly once. curKeyFlag stays set until exec() has swapped the tile
				// arrays.
				if (gameState == BnMap.READY) { // game ready
					
				if (bnMap.curKeyFlag){
					curKeyFlag = bnMap.curKeyFlag;
					curKey = bnMap.curKey;
					bnMap.resetKeyHolder();
					bnMap.keyPreviewBmp.sync(keyPreviewBmp);
					bnMap.keyPreviewBmp.mReset();
				}
				
				if (curKeyFlag){
					bnMap.checkMatchNumbers1(curKey,this);
					curKey = -1;
				}
				
				ctr++;
			    if (ctr > 100){
			    	ctr = 0;
			    }
			    
				exec(); // apply game logic
				
				// The tile draw list is built, then copied into BnMap's next buffer and reset
				// there. onProgressUpdate1 later toggles the buffer index to show it.
				numbersBmp.onDrawNumTileVal(this, null);
				this.threadSyncer.syncOutDirect(bnMap, this.numbersBmp);
										
				} 
				
				// Set before the message goes out, so a reset to 0 by message 8, 9 or 13 that
				// arrives early is not overwritten.
				loopCnt = 1;
		
				// In GAME_OVER_OVER no release is requested, so the loop stays parked until kill()
				// or a handler message clears loopCnt.
				if (gameState != BnMap.GAME_OVER_OVER){
					// let the UI thread release the loop
					MainActivity.UIThandler.sendEmptyMessage(9);			
				}
				while(loopCnt == 1){
					try {
		            	Thread.sleep(0, 100000);
		            } catch (InterruptedException e) {
		            }    			
				}
			}
		} // looper
		
		return 0L;
	}

	public void onProgressUpdate1() {
		SemMT = false;
		sUiThread = bnMap.scoreViewBmp;
		if (keyPreviewBmp1.wholeValueCnt > 0){ // game play		
		}
		// Hands the view's score counter the number of points still waiting to be counted up.
		sUiThread.incrementCnt = scoreViewBmp.incrementCnt; 
		
		if (gameState == BnMap.READY){

			if (fe.activeEffects > 0){
			bnMap.fireEffect.sync(fe.curStartIdx, fe.curAvailableIdx, 
					fe.activeEffects, fe.curSprite, 
					fe.activeListColCnt, fe.activeListX, fe.activeListY);}
		
			//Score
			sCtr1 += 1;
			// Points are added at most adder (2) per call, so the score visibly counts up: a
			// pending 5 is added as 2, 2, 1 over three calls. Both counters are reduced so they
			// stay equal.
			if (sUiThread.incrementCnt > 0) {
				sCtr1 = 0;

				int sAdder = adder;

				if (sUiThread.incrementCnt < adder)
					sAdder = sUiThread.incrementCnt;
				
				sUiThread.addScore(sAdder, ScoreViewBmp.SCORE_CUR);

				sUiThread.incrementCnt -= sAdder;
				scoreViewBmp.incrementCnt -= sAdder;
				
			}

			// Fire Effects
			if (bnMap.fireEffect.active()) {
				// The fire sprite advances on every fourth call, because sCtr resets only after
				// passing 3.
				sCtr += 1;
				if (sCtr > 3) {
					sCtr = 0;
					fe.changeSprite();
					bnMap.fireEffect.changeSprite();
				}
			} // fireEffect active
			
			curTimeCtr += 1;
			// Starting from zeroed counters, the bonus label moves up by bonusDelta every 6th call
			// and changes frame every 4th move. After three frame advances it is hidden and its y
			// is reset, which is 72 calls in all.
			if (bnMap.showBonus && !tutOn){
				bnMap.curBonusCtr += 1;
				if (bnMap.curBonusCtr > 5){
					bnMap.curBonusCtr = 0;
					bnMap.bonusY -= bnMap.bonusDelta;
					bnMap.bonusInterval += 1;
					if (bnMap.bonusInterval > 3){
						bnMap.bonusInterval = 0;
						bnMap.curBonusIdx +=1;
						if (bnMap.curBonusIdx > 2){
							bnMap.curBonusIdx = 0;
							bnMap.showBonus = false;
							bnMap.bonusY = bnMap.bonusY1;
						}
					}
				} // curBonusCtr
			} // showBonus
			
			//onHoldForNextLevel
			if (onHoldForNextLevel || onBeforeGameOver){
				onHoldForNextLevelCtr += 1;
				if (onHoldForNextLevelCtr > 1){
					onHoldForNextLevelCtr = 0;
					
					if (!onHoldForNextLevel1 && !onBeforeGameOver1){
						onHoldCompCtr += 1;
						if (onHoldCompCtr > 14){
							onHoldCompCtr = 0;
							bnMap.rgbCompIdx += 1;
							if (bnMap.rgbCompIdx >= 2)
								bnMap.rgbCompIdx = 0;
						}					
					}else{
					bnMap.rgbX1E -= bnMap.rgbMixingDelta;
					if (bnMap.rgbX1 >= bnMap.rgbX1E){
						bnMap.rgbX1E = bnMap.rgbX1;
						bnMap.rgbX2E -= bnMap.rgbMixingDelta;
						if (bnMap.rgbX2 >= bnMap.rgbX2E){
							bnMap.rgbX2E = bnMap.rgbX2;
							bnMap.rgbX3E -= bnMap.rgbMixingDelta;
							if (bnMap.rgbX3 >= bnMap.rgbX3E){
								bnMap.rgbX3E = bnMap.rgbX3;
								bnMap.rgbMixerGap += bnMap.rgbMixingDelta;
								if (bnMap.rgbMixerGap >= bnMap.rgbMixerGapMax){
									if (onHoldForNextLevel){									
										onHoldForNextLevel1 = false;
										bnMap.rgbShowCompletion = true;
										cHandler.sendEmptyMessageDelayed(20, 60*60);
									}else{
										onBeforeGameOver1 = false;
									}								
								}
							}
						}
					}
					}
				}
			
			} // onHoldForNextLevel
			
		}
		else{
			// Key presses made outside READY are thrown away so they cannot be applied once play
			// resumes.
			if (bnMap.curKeyFlag){
				bnMap.curKeyFlag = false; 
				bnMap.resetKeyHolder();
				bnMap.keyPreviewBmp.mReset();
				bnMap.keyPadBmp.resetAll();
			} // curKeyFlag
		}
		
		if (!test1){
			
			test1 = true;
		}
		
		// Tuts Mgr
		if (tutOn){
			tutCtr += 1;
			tutHintCtr += 1;
			if (tutCtr >= 4){
				tutCtr = 0;
				bnMap.tutHandMove();
				bnMap.invalidateKeyPad();  
			} // tutCtr
			
			if (tutHintCtr >= 15) {
				tutHintCtr = 0;
				BnMap.myBannerAd.shakeBanner();
				bnMap.invalidate(0, 0, bnMap.origW, bnMap.dbY);
			} //	tutHintCtr
		}else {
			if (updateAvail){
				if (tutHintCtr >= 15) {
					tutHintCtr = 0;
					BnMap.myBannerAd.shakeBanner();
					bnMap.invalidate(0, 0, BnMap.actualW, bnMap.dbY);
				} //	tutHintCtr
				
			}
			
		}
		
		// added to sync incoming key to screen draw
		keyInterval += 1;
		if (gameState == BnMap.READY && keyInterval > 4){
			keyInterval = 0;
			bnMap.keyCoreHdl();
		}
		
		// Shows the buffer filled by syncOutDirect, then redraws the tile rectangle. Its top is 0
		// in multiplayer and dbY otherwise. GAME_OVER moves straight to GAME_OVER_OVER1, so the
		// last frame is drawn only once.
		if (gameState == BnMap.READY
				|| gameState == BnMap.GAME_OVER) {
			
			// ----------------------- SYNC OUT (Numbers)------------------------------
			bnMap.toggleSyncerIdx();
			int y1 = bnMap.nY1;
			
			int y0 = (multiplayer)? 0: bnMap.dbY;
			bnMap.invalidate(bnMap.nX0, y0, bnMap.nX1, y1);
						
			if (gameState == BnMap.GAME_OVER)
				gameState = BnMap.GAME_OVER_OVER1;
		}
		
		SemMT = true;
		// Shows the update banner once: updateStatInfo goes from 1 to 2, so the branch does not
		// fire again.
		if (!tutOn){
				if (bn1.updateStat == 0){
					if (bn1.updateStatInfo == 1) {
						bn1.updateStatInfo = 2;

						BnMap.myBannerAd.setType(MyBannerAd.TYPE_UPDATE);

							bnMap.invalidateAll();

					}
				}
			}
	}
	
	/**
	 * Tiles move only after shiftPauseCnt exceeds shiftCnt, and SCROLL_CNT = 0 lets every such
	 * pass scroll. A nonzero result from moveDownTiles restarts the pause and, in single play,
	 * sets difficulty by generated rows. Before 10 rows, RanCnt is 2. Before 20, RanCnt is 5 and
	 * shiftCnt shrinks one per move down to 48. Before 30, RanCnt is 6 and shiftCnt goes down to
	 * 40. Before 100, RanCnt is 7. After that, RanCnt is 8 and shiftCnt is back at 64.
	 */
	private void exec() {
		NumbersBmp numbersBmp = this.numbersBmp;
		if (go && !onHoldForNextLevel){
			shiftPauseCnt += 1;

			if (shiftPauseCnt > shiftCnt) {
				
				scrollCnt += 1;
				if (scrollCnt > SCROLL_CNT) {
					scrollCnt = 0;
						int val = numbersBmp.moveDownTiles(this, bnMap1);
				
						if (!multiplayer){
						if (val != 0) { 
							shiftPauseCnt = 0;
							
							if (curTime() < GP_A){
								RanCnt = 2;
							} else if (curTime() < GP_B){
								if (shiftCnt > SHIFT_FASTER_CNT)
								shiftCnt -= SHIFT_DELTA;
								RanCnt = 5;
								if (RanCnt > 4){ 
								}
								
							} else if (curTime() < GP_C) {
								RanCnt = 6;
								if (shiftCnt > SHIFT_FASTEST_CNT)
								shiftCnt -= SHIFT_DELTA;
							} else if (curTime() < GP_D) {
								RanCnt = 7;
								if (shiftCnt > SHIFT_FASTEST_CNT)
									shiftCnt -= SHIFT_DELTA;
							}else
							{
							    RanCnt = 8;
								shiftCnt = SHIFT_SLOWEST_CNT;

							}
						}
			
					} else if (val != 0) {
						// a multiplayer row pauses after each move as well
						shiftPauseCnt = 0;
					}//multiplayer	
				} // scrollcnt
				
			}// shiftCnt
						// The arrays are swapped once per key, and only while play is not on hold.
						if (curKeyFlag) {
							numbersBmp.swapArrays();
							curKeyFlag = false; // means over after one key move
						}
		}
		
	}

	/**
	 * Returns 0 during the tutorial so difficulty stays at the easiest tier.
	 */
	protected int curTime(){
		return (tutOn)?0:(rowNumbers);
	}
	
	// odd entries hold gaps, even entries hold value lengths and values; [0][0] = entry count
	protected int[][] genRandomValues(int RanCnt){
		int oddNos = 5;
		int cnt;
		int totVal = 0;
		int Vx[][] = new int[10][2];
		int ii = 1;
				
		if (RanCnt >= 4){
			oddNos = (RanCnt < 5)? 4 : 3;
		}
		for(int i=1;i < 8;i++){
			// every even no begin
			if (i%2==0){
				while (true){
				// floor(random*RanCnt) below 2 is raised to 2. So RanCnt 2 always gives two-digit
				// numbers, and RanCnt 8 gives lengths from 2 to 7.
				cnt = (int) Math.floor(Math.random()*RanCnt);
				if (cnt < 2){
					cnt = 2;
					break;
				}
				else{ // 2 onwards
					if (cnt==0)
					  continue;
					break;
				}
				} // 2 onwards
			} //(i%2 == 0)
			
			else {
				cnt = (int) Math.floor(Math.random()*oddNos);
				if (cnt==0 && i!=1)
					cnt = 1;
			}
			
			totVal += cnt;
			if (totVal < 14)
				Vx[i][0] = cnt;
				 				
			// Shortens the entry that reaches 14 so the row ends exactly at the edge: a total of
			// 12 followed by a 4-wide number becomes width 2. A trimmed width of 1 gets value 0.
			if (totVal >= 14){
				// trim the last entry to fit the 14 columns
				cnt=cnt-(totVal-14);
				Vx[i][0] = cnt;
				if(i%2==0)
					if (cnt ==1)
						Vx[i][1] = 0;
					else
						Vx[i][1] = genRandomInt1(cnt);
				ii = i;
				break;
			}
			
			if (i%2 == 0)
				Vx[i][1] = genRandomInt1(cnt);
			ii = i + 1; 
		} //for
		
		Vx[0][0] = ii; // valid elements
		
		return Vx;
	} // genValues()
	
	// next digit up (dir 0) or down, wrapping around 0-9
	private static int getNextNo(int dir,int curNo) {
		if (dir == 0) { // ascend
			curNo += 1;
			if (curNo > 9)
				curNo = 0;
		} else { // descend
			curNo -= 1;
			if (curNo < 0)
				curNo = 9;
		}

		return curNo;
	} // getNextNo()

	
	/**
	 * Builds the number from its lowest digit upward. The top digit (i == cntLimit-1) cannot be 0
	 * and is redrawn from 1 to 8. A digit equal to the one before it is raised by one, with 9
	 * becoming 1; for example, drawing 3 then 3 gives 43.
	 */
	protected int genRandomInt(int cntLimit) {
		int digits = 0;
		int cntLimit1 = cntLimit -1;

		int prevNo = -1;
		int randDigit = 0;
		int nextNo = 0;
		for (int i = 0; i < cntLimit; i++) {

			randDigit = (int) Math.floor(Math.random() * 10);
			nextNo = randDigit; 
			if (nextNo == 10)
				nextNo = 0;

			// the leading digit can't be zero
			if (nextNo == 0 && i == cntLimit1) {
				nextNo = (int) Math.floor(Math.random() * 8) + 1;
			}

			if (prevNo == nextNo) {
				nextNo += 1;
				if (nextNo > 9)
					nextNo = 1;
				
			}
			
			digits = (int) ((nextNo) * Math.pow(10, i)) + digits;
			prevNo = nextNo;
		} // for

		return (digits == 69) ? 67 : digits;
	} // genRandomInt()
	
	/**
	 * The top digit is random from 1 to 9, and each lower digit steps up (probability 4/10, draws
	 * 6 to 9) or down from it, wrapping round. For example, a 3-digit number starting at 8 and
	 * ascending gives 890.
	 */
	protected static int genRandomInt1(int cntLimit) {
		int digit = 0;
		int digits = 0;
		int randDigit = 0;
		int i=cntLimit-1;
		
		int dir = ((int) Math.floor(Math.random() * 10)) > 5 ? 0 : 1;
		    for(; i>-1; i-=1) {
		    	if (i==cntLimit-1){
		    		randDigit = (int) Math.floor(Math.random() * 10);
		    		digit = randDigit;
		    		if (digit == 0 || digit == 10)
		    			digit = (int) Math.floor(Math.random()*8) + 1;
		    		
		    	}else{
					digit = getNextNo(dir, digit);
		    	}
				digits += (int) ((digit) * Math.pow(10, i));
		    }
		
		return digits;
	}
	

	// fills data with cntLimit digits running up or down from a non-zero first digit
	protected static byte[] genRandomInt2(int cntLimit,byte[] data) {
		byte randDigit = 0;
		int dir = ((int) Math.floor(Math.random() * 10)) > 5 ? 0 : 1;
		
		int idx = 0;
		    int i=cntLimit-1;
		    for(; i>-1; i-=1,idx++) {
		    	if (i==cntLimit-1){
		    		randDigit = (byte) Math.floor(Math.random() * 10);
		    		
		    		if (randDigit == 0 || randDigit == 10)
		    			randDigit = (byte) ((int) Math.floor(Math.random()*8) + 1);
		    	}else{
					randDigit = (byte) getNextNo(dir, randDigit);
		    	}
				data[idx] = randDigit;
		    }
		
		return data;
	}
	
	// 60 rows x 14 columns after a 14 byte header (854 bytes)
	protected static byte[] genMultiplayerData(){
		byte[] mulData = new byte[854];
		multiplayerData = new byte[MainActivity.MULTIPLAYER_MAX_ROW][BnMap.COL_CNT]; 
		int numLData = 1;
		int digidx2 = 0;
		int randIdx=0;
		byte[] randVal;
		int n=0; int k=0;
		for (int i=0;i<60;i++){
			if (numLData < 7 && i%20 == 0){ //increment every 20 rows
				numLData++; //upto 7 length
			}
			randIdx = (int) Math.floor(Math.random() * 3);
			
			//k: one start Idx
			k=randIdx;
			
			for (int p=0;p<BnMap.COL_CNT;p++){
				multiplayerData[i][p] = (byte) 255;
				mulData[14+(i*14 + p)] = -1;
			}
			
			while (k < BnMap.COL_CNT){	
				
				if (k+numLData > BnMap.COL_CNT) // equal is valid case
				break;
				
				digidx2 = k;
				
				randVal = genRandomInt2(numLData,new byte[numLData]);
				for (int j=0;j < numLData;j++,digidx2++){
					multiplayerData[i][digidx2] = randVal[j];
					mulData[14+(i*14 + digidx2)] = randVal[j];
				}				
				k = digidx2;
				
				n = (int) Math.floor(Math.random()*4);
				if (n==0)
					n=1;
				if (k+n > BnMap.COL_CNT){
					n = BnMap.COL_CNT-k;
				}
				k+=n+1;			
			} // idx	< col cnt .. per line
			
			
		} // row cnt
		multiplayerDataCurIdx = 0; //reset internal pointer
		
		return mulData;
	} // genMultiplayerData()
	
	
	/**
	 * Unpacks bytes 14 to 853 in row-major order, starting a new row every BnMap.COL_CNT bytes.
	 * data must hold at least 854 bytes.
	 */
	protected static void syncRecievedData(byte[] data){
		multiplayerData = new byte[MainActivity.MULTIPLAYER_MAX_ROW][BnMap.COL_CNT]; 
		// skip the 14 byte header
		int cntIdx = 14;
		int rowCnt=0;
		int colCnt = 0;
		for (; cntIdx < 854; cntIdx++ ){
					
				multiplayerData[rowCnt][colCnt]=data[cntIdx];
				
				colCnt++; //increment
				if (colCnt == BnMap.COL_CNT){
					rowCnt++;
					colCnt = 0;// reset
				}	
		}
		multiplayerDataCurIdx = 0; //reset internal pointer
		
		
	} // syncRecievedData
	
	/**
	 * Returns the stored row array itself. After row 59 the index goes back to 41, so rows 41 to
	 * 59 repeat as a 19-row cycle.
	 */
	private byte[] getRowFromMultiplayerData(){
		byte[] b = multiplayerData[multiplayerDataCurIdx];
		multiplayerDataCurIdx += 1;
		if (multiplayerDataCurIdx > 59){
			multiplayerDataCurIdx = 41;
		}
		return b;
	}
	
	// ---------------------------------------------------
	protected void gen_row_nummbers(NumbersBmp numbersBmp) {
		if (firstGen){
			shiftCnt += 1;
			if (shiftCnt > 0){
				if (multiplayer)
					shiftCnt = SHIFT_MULTIPLAYER;
				else
				shiftCnt = SHIFT_SLOWEST_CNT;
				numbersBmp.moveYmax = numbersBmp.moveYmax1;
				numbersBmp.NEW_ROW_CNT = 1;
				
				firstGen = false;
			}
			if (!tutOn)
				return;
			// tutMgr
			else{

			shiftCnt = SHIFT_SLOWEST_CNT;
			numbersBmp.moveYmax = numbersBmp.moveYmax1;
			numbersBmp.NEW_ROW_CNT = 1;
				
			firstGen = false;
			}

		}
		// tutorial Mgr
		if (tutOn){
			if (tutOnGenNum){
				tutOnGenNum = false;
				bricker1.setVal(TUT_NUM, 0, 1);
				numbersBmp.setNumTileRowVal(bricker1);
				bricker1.setVal(TUT_NUM1, 0, 6);
				numbersBmp.setNumTileRowVal(bricker1);
			}
		} else{
			
			if (multiplayer){
				byte[] val = getRowFromMultiplayerData();
				numbersBmp.setNumTileRowVal1(val);				
			}else{
		// The row layout comes from RanCnt, which exec() raises as more rows are generated.
		numbersBmp.initNumTilesValPrev(0, 1);
		// ------------------------ append new row			
		int Va[][] = genRandomValues(RanCnt);
		
		int valCountTot = Va[0][0];
		int p=0;

		for (int i=1;i <= valCountTot;i++){ // i = total no of value in Var
			
			if (i%2 == 0){
			bricker1.setVal(Va[i][1], 0, p); // p is the start idx
			numbersBmp.setNumTileRowVal(bricker1);
			
			p += Va[i][0]; // pre-sum
			} // every even no begin
			else{
			p += Va[i][0]; // pre-sum
			}
		}
		
		this.rowNumbers += 1; // inc. by one row
		if (rowNumbers % 30 == 0){
		}				
			} // multiplayer
		} // else
	}		

	protected void onPostExecute(Long result) {		
	}
		
	
/**
 * Copies a per-tile draw list (value, x, y and count) into the BnMap buffer chosen by
 * getNextSyncerIdx. Each list holds at most ROW_CNT*COL_CNT entries. syncOut toggles the buffer
 * itself. syncOutDirect leaves the toggle to onProgressUpdate1 and empties the source list.
 */
public class ThreadSyncer {
	protected int onDrawSyncerVal[] = new int[BnMap.ROW_CNT * BnMap.COL_CNT];
	protected int onDrawSyncerX[] = new int[BnMap.ROW_CNT * BnMap.COL_CNT];
	protected int onDrawSyncerY[] = new int[BnMap.ROW_CNT * BnMap.COL_CNT];
	protected int onDrawSyncerIdx = 0;
	
	protected void syncIn(NumbersBmp numbersBmp){
		for (int i = 0; i < numbersBmp.onDrawSyncerIdx; i++) {
			this.onDrawSyncerVal[i] = numbersBmp.onDrawSyncerVal[i];
			this.onDrawSyncerX[i] = numbersBmp.onDrawSyncerX[i];
			this.onDrawSyncerY[i] = numbersBmp.onDrawSyncerY[i];
		}
		this.onDrawSyncerIdx = numbersBmp.onDrawSyncerIdx;		
	} // syncIn
	
	protected void syncOut(BnMap bnMap){
		int k = bnMap.getNextSyncerIdx();
		for (int i = 0; i < this.onDrawSyncerIdx; i++) {				
			bnMap.onDrawSyncerVal[k][i] = this.onDrawSyncerVal[i];
			bnMap.onDrawSyncerX[k][i] = this.onDrawSyncerX[i];
			bnMap.onDrawSyncerY[k][i] = this.onDrawSyncerY[i];
		}
		bnMap.onDrawSyncerIdx[k] = this.onDrawSyncerIdx;		
				
		bnMap.toggleSyncerIdx();
	}
	

	protected void syncOutDirect(BnMap bnMap, NumbersBmp numbersBmp){
		int k = bnMap.getNextSyncerIdx();
		for (int i = 0; i < numbersBmp.onDrawSyncerIdx; i++) {				
			bnMap.onDrawSyncerVal[k][i] = numbersBmp.onDrawSyncerVal[i];
			bnMap.onDrawSyncerX[k][i] = numbersBmp.onDrawSyncerX[i];
			bnMap.onDrawSyncerY[k][i] = numbersBmp.onDrawSyncerY[i];
		}
		bnMap.onDrawSyncerIdx[k] = numbersBmp.onDrawSyncerIdx;		
		
		numbersBmp.resetSyncer();
	}

} // ThreadSyncer Class
	
	/**
	 * Maps message codes onto task state. Codes 8 and 9 release the waiting loop, with 8 also
	 * restarting the clock and posting 8 back after 10 ms. Code 13 stops the loop for good. Code
	 * 19 starts the completion animation, whose end sends 20 to pause the game. Code 102 feeds the
	 * remote key bytes stored under "MD" into keyPreviewBmp1 before matching.
	 */
	class CoreHandler extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				bnStarted = 1;
				break;
			case 2:
				bnStarted = 2;
				break;
			case 7:
				tutOn = true;
				tutOnGenNum = true;
				break;
			case 8:
				MainActivity.UIThandler.sendEmptyMessageDelayed(8, 10);
				startTime = SystemClock.uptimeMillis();
				loopCnt = 0;
				break;
			case 9:
				loopCnt = 0;
				break;
			case 11:
				saveCurTimeAsOffset();
				gameState = BnMap.PAUSE;
				
				bnMap.invalidateAll();
				break;
			case 12:
				gameState = BnMap.READY;
				bnMap.invalidateAll();
				break;
			case 13:
				gameState = BnMap.MAINMENU;
				loopCnt = 0;
				looper = false;
				bnMap.invalidateAll();
				break;
			case 19:
				onHoldForNextLevel = true;
				onHoldForNextLevel1 = true;
				break;
			case 20:
				bnMap.setGameState(BnMap.PAUSE);
				gameState = BnMap.PAUSE;
				
				MainActivity.UIThandler.sendEmptyMessageDelayed(43, 1);
				break;				
			case 21:
				MainActivity.UIThandler.sendEmptyMessageDelayed(42, 1);
				break;			
			case 22:
				gameState = BnMap.GAME_OVER_OVER;
				break;
			case 23:
				gameState = BnMap.PAUSE;
				break;
			case 101:
				multiplayer = false;
				break;
			case 102:
				byte[] data = msg.getData().getByteArray("MD");
				
				int keyMap = 0;
			
				keyPreviewBmp1.mReset();
				for (int i=0;i<data.length; i++){
					keyMap = data[i];
					// 0 and 99 map to key 9, other values are shifted down by one
					if (keyMap != 0 && keyMap != BnMap.KEY_ZERO_CLOUD)
					    keyMap = keyMap - 1;
					else
						keyMap = BnMap.KEY_ZERO;
					
					keyPreviewBmp1.setCurKey(keyMap);
				} // for data
				
				bnMap.checkMatchNumbers1(BnMap.MULTIPLAYER_CLOUD_FIRE, CoreTask.this);
				
				break;
			
			} // switch
		} // handleMessage
	}
	
} // asyncTask
