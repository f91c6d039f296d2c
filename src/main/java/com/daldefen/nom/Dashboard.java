/*
 * Keeps up to five dashboard bitmaps, each with its own top-left position, and draws them onto the
 * canvas. setBg fills a slot by type, and onDrawDb paints the slots. onDrawOpt paints only the
 * option bitmap, and invalidateScoreBg asks the view to repaint the two score areas.
 */
package com.daldefen.nom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Dashboard {

	BnMap bnMap;
	Paint mPaint;
	private Bitmap[]bmp;
	private int[]bmpX;
	private int[]bmpY;
	protected static final int TYPE_CNT = 5;
	protected static final int TYPE_BG = 0;
	protected static final int TYPE_SCORE_BG = 1;
	protected static final int TYPE_SCORE_BEST_BG = 2;
	protected static final int TYPE_SCORE_TIMER = 3;
	protected static final int TYPE_OPT = 4;
	
	private int dX0, dX1, dY0, dY1;
	private boolean dirtyFlag1 = false, dirtyFlag2 = false;
	
	public Dashboard(BnMap v, Paint p) {
		bnMap = v;
		mPaint = p;
		bmp = new Bitmap[TYPE_CNT];
		bmpX = new int[TYPE_CNT];
		bmpY = new int[TYPE_CNT];
	}
	
	/**
	 * Turns the view's dashboard box into edges; dbX 10 and dbW 300 give dX0 10 and dX1 310.
	 */
	public void initDim() {
		//base info child components initialization
		dX0 = bnMap.dbX;
		dX1 = dX0 + bnMap.dbW;
		dY0 = bnMap.dbY;
		dY1 = dY0 + bnMap.dbH;
	}
	
	public void setBg(Bitmap bitmap, int type, int x, int y) {
		// Types at or above TYPE_CNT are ignored.
		if(type<TYPE_CNT) {
			bmp[type]=bitmap;
			bmpX[type] = x;
			bmpY[type] = y;
			dirtyFlag1 = true;
		}
	}
	
	public void onDrawDb(Canvas canvas) {
		// the whole dashboard is always redrawn
		dirtyFlag1 = true;
		if(dirtyFlag1) {
			// Slots are drawn in index order, so the background at index 0 ends up under the
			// others.
			for (int i=0; i<TYPE_CNT; i++) {
				canvas.drawBitmap(bmp[i], bmpX[i], bmpY[i], mPaint);
			}
			dirtyFlag1 = false;
		} else if (dirtyFlag2) {
			canvas.drawBitmap(bmp[TYPE_SCORE_BG], bmpX[TYPE_SCORE_BG], bmpY[TYPE_SCORE_BG], mPaint);
			canvas.drawBitmap(bmp[TYPE_SCORE_BEST_BG], bmpX[TYPE_SCORE_BEST_BG], bmpY[TYPE_SCORE_BEST_BG], mPaint);
			canvas.drawBitmap(bmp[TYPE_SCORE_TIMER], bmpX[TYPE_SCORE_TIMER], bmpY[TYPE_SCORE_TIMER], mPaint);
			dirtyFlag2 = false;
		}
	}
	
	public void onDrawOpt(Canvas canvas) {
			canvas.drawBitmap(bmp[TYPE_OPT], bmpX[TYPE_OPT], bmpY[TYPE_OPT], mPaint);
	}

	protected void invalidateScoreBg() {
		int x = bmpX[TYPE_SCORE_BG];
		int y = bmpY[TYPE_SCORE_BG];
		// Both score areas use the height dbH1 and share the bottom edge taken from the score
		// background's y.
		int bottom = y + bnMap.dbH1;
		bnMap.invalidate(x, y, x + bnMap.dbScoreW, bottom);
		x = bmpX[TYPE_SCORE_BEST_BG];
		y = bmpY[TYPE_SCORE_BEST_BG];
		bnMap.invalidate(x, y, x + bnMap.dbScoreBestW, bottom);
		redrawScoreBg();
	}
	
	protected void invalidateDb() {
	}

	protected void redraw() {
		dirtyFlag1 = true;
	}
	
	protected void redrawScoreBg() {
		dirtyFlag2 = true;
	}
}
