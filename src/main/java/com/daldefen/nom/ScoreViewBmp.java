/*
 * Keeps three running totals (the current score, the STATUS total held in bestScore, and a timer)
 * and draws each as a centred row of digit bitmaps. addScore updates one total and splits it into
 * decimal digits, least significant first, storing them through setScore in that total's digit
 * array. onDrawNumTileVal reads each array back to front and draws the bitmap for each digit value
 * from onDrawScoreViewBmp. setOnDrawScoreViewBmpX must run once BnMap's dashboard and tile sizes
 * are set, and before drawing.
 */
package com.daldefen.nom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ScoreViewBmp
{
	private boolean showFlag;
	Paint mPaint;
	BnMap bnMap;
	/**
	 * Static, so shared by all instances; indexed by a digit's value, so slot d holds the bitmap
	 * drawn for digit d.
	 */
	protected static Bitmap[] onDrawScoreViewBmp; 
	/**
	 * Digits of curScore, least significant at index 0, with onDrawNumTilesValIdx counting the
	 * valid entries; the BS and Time pairs below use the same layout for the STATUS total and the
	 * timer.
	 */
	private int[] onDrawNumTilesVal; 
	private int onDrawNumTilesValIdx;
	private int[] onDrawNumTilesValBS;
	private int onDrawNumTilesValBSIdx;
	private int[] onDrawNumTilesValTime;
	private int onDrawNumTilesValTimeIdx;
	/**
	 * Left x of each digit slot when the digit count is even (first eight slots filled) or odd
	 * (all nine), built by setOnDrawScoreViewBmpX.
	 */
	private int[] onDrawNumTilesXeven;
	private int[] onDrawNumTilesXodd;
	private int onDrawNumTilesXoneValIdx;
	private int onDrawNumTilesXIdx0;

	protected int curScore;
	protected int highestScore;
	private int bestScore;
	private int timerCtr;
	protected static final int SCORE_CUR = 0, STATUS = 1, TIMER = 2, SCORE_TYPE = 3;
	protected int incrementCnt;
	protected int decrementCnt;
	 
	public ScoreViewBmp(BnMap bnM, Paint paint)
	{
		bnMap = bnM;
		mPaint = paint;
		onDrawScoreViewBmp = new Bitmap[BnMap.NUM_CNT];
		
		onDrawNumTilesVal = new int[9];
		onDrawNumTilesValBS = new int[9];		
		onDrawNumTilesValTime = new int[9]; 
		onDrawNumTilesXeven = new int[9];		
		onDrawNumTilesXodd = new int[9];
		
		onDrawNumTilesXoneValIdx = 5;
		onDrawNumTilesXIdx0 = onDrawNumTilesXoneValIdx;
		init(0);				
	}	
	/**
	 * Sets the STATUS total to bs but clears every digit count, so nothing shows for bs until
	 * addScore runs for STATUS; for example, addScore(0, STATUS) rebuilds its digits.
	 */
	public void init(int bs)
	{
		decrementCnt = 0;
		incrementCnt = 0;
		this.curScore = 0;
		this.bestScore = bs;
		timerCtr = 0;			
		mReset(); 
		mResetBS();
		mResetTimer();
		showFlag = true;
	} 
	
	public void setOnDrawScoreViewBmp(Bitmap b, int i) {
		onDrawScoreViewBmp[i] = b;
	}
	
	/**
	 * Centres the rows on the dashboard score box. With centre c and digit width W, even-count
	 * slot i starts at c - 4W + iW and odd-count slot i starts at c - 4.5W + iW, so odd slot 4
	 * straddles c.
	 */
	public void setOnDrawScoreViewBmpX(){
		int scoreViewXOffset = (bnMap.dbScoreX + bnMap.dbScoreW/2);
		int scoreViewXOffset2 = scoreViewXOffset - 4*bnMap.ScoreViewW;
		scoreViewXOffset = scoreViewXOffset - 4*bnMap.ScoreViewW - bnMap.ScoreViewW/2;
		for (int i=0; i<9; i++) {
			if (i < 8) onDrawNumTilesXeven[i]  = i*bnMap.ScoreViewW + scoreViewXOffset2;
			if (i < 9) onDrawNumTilesXodd[i]  = i*bnMap.ScoreViewW + scoreViewXOffset;
		}			
	}
	
	/**
	 * Update the current score.
	 * Scores added maybe positive or negative.
	 * @param score
	 * @param inScoreType - 
	 *  0 for curScore
	 *  1 for bestScore
	 *  2 for timer
	 */
	public void addScore(int score, int inScoreType) {
		int i=0;
		int cScore, cScoreV; 
		if (inScoreType == SCORE_CUR) {
			mReset();
			curScore += score; 
			cScore = curScore;
			cScoreV = curScore;
		} else if (inScoreType == STATUS) {
			mResetBS();
			bestScore += score;
			cScore = bestScore; 
			cScoreV = bestScore;
		} else {
			mResetTimer();
			// A value at or below -9999 restarts the timer at zero instead of being added.
			if (score <= -9999) {
				timerCtr = 0;
			} else {
				timerCtr += score;
			}
			cScore = timerCtr; 
			cScoreV = timerCtr; 
		}
		// Digits come out least significant first. For 305, i=0 stores 5; i=1 computes 30 and
		// stores 0; i=2 computes 3 and stores 3; i=3 computes 0 and ends the loop. A total of 0
		// stores no digit, so its row draws nothing.
		while (cScore != 0) {
			if (i==0) {
				setScore(cScore % 10, inScoreType);
			} else { 
				cScore = cScoreV / (int)Math.pow(10, i);
				if (cScore != 0) {
					setScore(cScore % 10, inScoreType);
				}
			}
			i++;
		} 
		// This exact STATUS total ends the game: it is reset to a single 0 digit, the state
		// becomes GAME_OVER, the other views are marked for redraw and the game-over dialog is
		// shown.
		if (inScoreType == STATUS && (bestScore == -7777777 ) ) {
			bestScore = 0;
			mResetBS();
			setScore(0, inScoreType);
			bnMap.setGameState(BnMap.GAME_OVER);
			bnMap.keyPadBmp.redraw();
			bnMap.numbersBmp.redraw(); 
			Dashboard db = BnMap.dashboard;  
			db.redraw(); 
			ScoreViewBmp svb = BnMap.scoreViewBmp; 
			svb.redraw(); 
			bnMap.showGameOverDialog();
			bnMap.invalidate();
		}
	}
	protected void updateStatus(int score){
		decrementCnt += score; 
	}
	/**
	 * Unlike updateStatus, scales the amount by ten before accumulating.
	 */
	protected void updateScore(int score) {
		incrementCnt += (10*score); 
	}
	/**
	 * Appends one digit to the array chosen by inScoreType; at most nine are kept, and further
	 * digits of a longer number are dropped.
	 */
	protected void setScore(int cScore, int inScoreType) {
		if (inScoreType == SCORE_CUR && onDrawNumTilesValIdx < 9) {
			onDrawNumTilesVal[onDrawNumTilesValIdx] = cScore;
			onDrawNumTilesValIdx++;
		} else if (inScoreType == STATUS && onDrawNumTilesValBSIdx < 9) {
			onDrawNumTilesValBS[onDrawNumTilesValBSIdx] = cScore;
			onDrawNumTilesValBSIdx++;
		} else if (inScoreType == TIMER && onDrawNumTilesValTimeIdx < 9) {
			onDrawNumTilesValTime[onDrawNumTilesValTimeIdx] = cScore;
			onDrawNumTilesValTimeIdx++;
		}					
	}
	public void mReset() {
		onDrawNumTilesValIdx = 0;			
	}
	public void mResetBS() {
		onDrawNumTilesValBSIdx = 0;					
	} 
	public void mResetTimer() {
		onDrawNumTilesValTimeIdx = 0;					
	}
	
	/**
	 * Returns the slot for the leftmost digit so the row is centred. Both branches give 4 - n/2
	 * for n digits: 3 digits start at odd slot 3 (slots 3–5), and 4 digits start at even slot 2
	 * (slots 2–5).
	 */
	private int getCurValuesIdx0(int inType) {
		int tilesValIdx = onDrawNumTilesValIdx; 
		if (inType == 1) tilesValIdx = onDrawNumTilesValBSIdx; 
		if (inType == 2) tilesValIdx = onDrawNumTilesValTimeIdx; 
		int curIdx0 = 4 - tilesValIdx/2;
		if (tilesValIdx%2==0) {
			curIdx0 = 3 - (tilesValIdx/2 - 1);
		}		
		return curIdx0; 
	}
	
	/**
	 * Chooses the even or odd slot table by the parity of the digit count, matching the start slot
	 * from getCurValuesIdx0.
	 */
	private int[] getOnDrawNumTilesXarray(int inType) {
		int tilesValIdx = onDrawNumTilesValIdx; 
		if (inType == 1) tilesValIdx = onDrawNumTilesValBSIdx; 
		if (inType == 2) tilesValIdx = onDrawNumTilesValTimeIdx; 
		if (tilesValIdx%2==0) {
			return onDrawNumTilesXeven;
		} 
		return onDrawNumTilesXodd;
	} 
	
	protected void invalidateScoreAndStatus() {
		Dashboard db = BnMap.dashboard;
		redraw();
	} 
	
	protected void redraw() {
		showFlag = true;
	}
	
	/**
	 * Calling redraw first sets showFlag, so each call draws all three rows. Each row walks its
	 * digit array from the last stored digit down, so the most significant digit lands in the
	 * leftmost slot.
	 */
	public void onDrawNumTileVal(Canvas canvas){
		redraw();
		if (showFlag) { 
			int cx, cy; 
			cy = bnMap.ScoreViewY;
			// ***** Show the current Score value 	
			int[] onDrawNumTilesX_cur = getOnDrawNumTilesXarray(0);
			int curIdx0_cur = getCurValuesIdx0(0);
			int tilesValIdx = onDrawNumTilesValIdx;
			tilesValIdx--;
			for (int i=0; i<onDrawNumTilesValIdx; i++) {
				// A missing bitmap or an out-of-range slot throws here; the exception is swallowed
				// and only that digit is skipped.
				try{
					int tval = onDrawNumTilesVal[tilesValIdx-i];
					cx = onDrawNumTilesX_cur[curIdx0_cur];
					canvas.drawBitmap(onDrawScoreViewBmp[tval], cx, cy, mPaint); 
				} catch(Exception e) {}
				curIdx0_cur++;
			}

			// ***** Show the Best Score 
			cx = bnMap.bestScoreViewXOffset;
			int[] onDrawNumTilesX_bs = getOnDrawNumTilesXarray(1);
			int curIdx0_bs = getCurValuesIdx0(1);
			tilesValIdx = onDrawNumTilesValBSIdx;
			tilesValIdx--;
			int i = 0;
			for (i=0; i<onDrawNumTilesValBSIdx; i++) {
				try {
					int tval = onDrawNumTilesValBS[tilesValIdx-i];
					// The best-score row uses the same slots shifted right by
					// bestScoreViewXOffset; the timer row below shifts left by the same amount.
					canvas.drawBitmap(onDrawScoreViewBmp[tval],	onDrawNumTilesX_bs[curIdx0_bs] + cx, cy, mPaint);
				} catch(Exception e) {}					
				curIdx0_bs++;
			}	

			// ***** Show timer Score 
			int[] onDrawNumTilesX_timer = getOnDrawNumTilesXarray(2);
			int curIdx0_ti = getCurValuesIdx0(2);
			tilesValIdx = onDrawNumTilesValTimeIdx;
			tilesValIdx--;
			for (i=0; i<onDrawNumTilesValTimeIdx; i++) {
				try{
					int tval = onDrawNumTilesValTime[tilesValIdx-i];
					canvas.drawBitmap(onDrawScoreViewBmp[tval],	onDrawNumTilesX_timer[curIdx0_ti] - cx, cy, mPaint);
				} catch(Exception e) {}
				curIdx0_ti++;
			} 	 
			showFlag = false;
		}
	}
}
