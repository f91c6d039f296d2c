/*
 * Animates up to 12 fire effects kept in a ring of slots. startEffect claims the slot at
 * curAvailableIdx, and changeSprite advances each active effect's frame from curStartIdx and frees
 * slots whose animation ends. onDrawBmp paints the current frames, and sync overwrites the whole
 * ring from the given arrays. Slots are freed only from the start of the ring, so effects are
 * expected to finish in the order they began.
 */
package com.daldefen.nom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class FireEffect {
	private static final int MAX_EFFECT_INST = 12;
	private Bitmap[] onDrawBmp;
	private Paint mPaint;
	private BnMap bnMap;
	private boolean showFlag;

	protected int[] curSprite;
	private int[] logToActIdxLut;
	protected int[] activeListX;
	protected int[] activeListY;
	protected int[] activeListColCnt;
	protected int activeEffects;
	protected int curAvailableIdx;
	protected int curStartIdx;

	public FireEffect(BnMap b, Paint p) {
		bnMap = b;
		mPaint = p;
		onDrawBmp = new Bitmap[BnMap.FIRE_SPRITE_CNT];
		logToActIdxLut = new int[MAX_EFFECT_INST];
		activeListColCnt = new int[MAX_EFFECT_INST];
		activeListX = new int[MAX_EFFECT_INST];
		activeListY = new int[MAX_EFFECT_INST];
		curSprite = new int[MAX_EFFECT_INST];
		for (int i = 0; i < MAX_EFFECT_INST; i++) {
			curSprite[i] = 0;
		}
		activeEffects = 0;
		curAvailableIdx = 0;
		curStartIdx = 0;
		show();
	}

	protected void setFEBmp(Bitmap bitmap, int type) {
		if (type < BnMap.FIRE_SPRITE_CNT) {
			onDrawBmp[type] = bitmap;
		}
	}

	/**
	 * Places the effect at x = nX0 + colSt*nW and y = ovrdYOff + nH*row; with nX0 20, nW 40 and
	 * colSt 2, x is 100. Returns the slot index, or -1 when all 12 slots are in use.
	 */
	protected int startEffect(int row, int colSt, int colCnt, int ovrdYOff) {
		if (activeEffects < MAX_EFFECT_INST) {
			int index = curAvailableIdx;
			activeListColCnt[curAvailableIdx] = colCnt;
			activeListY[curAvailableIdx] = ovrdYOff + bnMap.nH * row;
			activeListX[curAvailableIdx] = bnMap.nX0 + colSt * bnMap.nW;
			curAvailableIdx++;
			if (curAvailableIdx == MAX_EFFECT_INST) {
				curAvailableIdx = 0;
			}
			activeEffects++;
			return index;
		} else {
			return -1;
		}
	}

	protected void reset(int i) {
		// drops the oldest effect from the ring
		activeEffects--;
		// Zeroing the frame here makes a reused slot start from the first sprite.
		curSprite[i] = 0;
		curStartIdx++;
		if (curStartIdx == MAX_EFFECT_INST) {
			curStartIdx = 0;
		}
	}

	protected void changeSprite() {
		if (activeEffects > 0) {
			int k = 0;
			int i = curStartIdx;
			// The count is taken before the loop because reset lowers activeEffects while the loop
			// runs.
			int count = activeEffects;
			while (k < count) {
				curSprite[i]++;
				if (curSprite[i] >= BnMap.FIRE_SPRITE_CNT) {
					reset(i);
				}
				k++;
				i++;
				if (i >= MAX_EFFECT_INST) {
					i = 0;
				}
			}
		}
	}

	protected boolean active() {
		return activeEffects > 0;
	}

	public void hide() {
		showFlag = false;
	}

	public void show() {
		showFlag = true;
	}

	public void onDrawBmp(Canvas canvas) {
		if (!BnMap.bn1.onHoldForNextLevel) {
			if (bnMap.getGameState() == BnMap.READY && showFlag) {
				int i = curStartIdx;
				int k = 0;
				while (k < activeEffects) {
					int curS = curSprite[i];
					// Draws one copy per column, each nW to the right of the one before.
					for (int c = 0; c < activeListColCnt[i]; c++) {
						canvas.drawBitmap(onDrawBmp[curS], activeListX[i]
								+ (c * bnMap.nW), activeListY[i], mPaint);
					}
					k++;
					i++;
					if (i >= MAX_EFFECT_INST) {
						i = 0;
					}
				}
			}
		}
	}

	/**
	 * Each array must hold at least 12 entries; the result is always 0.
	 */
	public int sync(int startIdx, int availableIdx, int effects, int[] sprite, int[] listColCnt,
			int[] listX, int[] listY) {
		curStartIdx = startIdx;
		curAvailableIdx = availableIdx;
		activeEffects = effects;
		for (int i = 0; i < MAX_EFFECT_INST; i++) {
			curSprite[i] = sprite[i];
			activeListColCnt[i] = listColCnt[i];
			activeListX[i] = listX[i];
			activeListY[i] = listY[i];
		}
		return 0;
	}
}
