/*
 * Holds the bitmaps and screen rectangles of a keypad of up to BnMap.KEY_CNT keys, plus two
 * background slots, and paints them in onDrawKeys. Keys are added in order by updateScreen and the
 * backgrounds by updateScreen2. A key has a logical number, which touchHdl returns and toggleKey,
 * holdKey and getKeyPts take, and a slot index into the drawing arrays; logKeyToActKeyLut maps one
 * to the other. Dirty flags set by redraw, redrawBg0 and the invalidate and key-state methods
 * decide what onDrawKeys paints, and bnMap.hwAcc forces a full repaint.
 */
package com.daldefen.nom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class KeyPadBmp {

	/**
	 * Number of keys registered so far, which is also the next free slot; every per-key loop stops
	 * here, so keys that were never registered are skipped.
	 */
	private int onDrawKeysObjIdx;// max=12

	private Bitmap[] onDrawCurrBmp;
	private Bitmap[] onDrawShadowKeysBmp;
	private int[] onDrawKeysBmpX;
	private int[] onDrawKeysBmpY;
	private int[] onDrawKeysBmpX1;
	private int[] onDrawKeysBmpY1;

	private Bitmap[] onDrawKeyBgBmp;
	private int[] onDrawKeyBgBmpX;
	private int[] onDrawKeyBgBmpY;

	/**
	 * Indexed by slot, not by logical key: 0 draws the normal bitmap and any other value draws the
	 * shadow bitmap.
	 */
	private int[] onDrawKeyStateLut=new int[]{0,0,0,0,0,0,0,0,0,0,0,0};
	private boolean[] actKeyDirtyLut=new boolean[]{false,false,false,false,false,false,false,false,false,false,false,false};
	/**
	 * Entry i is the slot for logical key i, so logical key 0 uses slot 6 and logical key 7 uses
	 * slot 0; swapKeys rewrites entries.
	 */
	private int[] logKeyToActKeyLut=new int[]{6,8,9,7,5,3,1,0,2,4,10,11};

	private boolean IsInvKeyPad = false;
	private boolean IsInvKeyPadBg = false;

	/**
	 * Pending repaint of background slots 0 and 1; onDrawKeys consumes index 0.
	 */
	private boolean[] onDrawKeyBgBmpFlag = { false, false };
	private int onDrawKeyBgBmpObjIdx;

	private Paint mPaint;
	private BnMap bnMap;
	
	public KeyPadBmp(BnMap bnMap, Paint mPaint ) {
		this.bnMap = bnMap;
		this.mPaint = mPaint;

		onDrawKeysObjIdx =0;
		onDrawKeyBgBmpObjIdx =0;

		onDrawCurrBmp = new Bitmap[BnMap.KEY_CNT];// default to number of keys in kb
		onDrawShadowKeysBmp= new Bitmap[BnMap.KEY_CNT];
		onDrawKeysBmpX = new int[BnMap.KEY_CNT];
		onDrawKeysBmpY = new int[BnMap.KEY_CNT];
		onDrawKeysBmpX1 = new int[BnMap.KEY_CNT];
		onDrawKeysBmpY1 = new int[BnMap.KEY_CNT];
		onDrawKeyBgBmp= new Bitmap[2];
		onDrawKeyBgBmpX = new int[2];
		onDrawKeyBgBmpY = new int[2];		
	}

	/**
	 * Appends one key; (bmpX,bmpY)-(bmpX1,bmpY1) is its inclusive hit rectangle and the top-left
	 * corner is also where it is drawn. Calls after KEY_CNT keys are ignored.
	 */
	public void updateScreen(Bitmap curBmp, Bitmap shadowBmp, int bmpX, int bmpY,
			int bmpX1, int bmpY1) {
		if (onDrawKeysObjIdx < BnMap.KEY_CNT) {
			onDrawCurrBmp[onDrawKeysObjIdx]= curBmp;
			onDrawShadowKeysBmp[onDrawKeysObjIdx]=shadowBmp;
			onDrawKeysBmpX[onDrawKeysObjIdx] = bmpX;
			onDrawKeysBmpY[onDrawKeysObjIdx] = bmpY;
			onDrawKeysBmpX1[onDrawKeysObjIdx] = bmpX1;
			onDrawKeysBmpY1[onDrawKeysObjIdx] = bmpY1;
			onDrawKeysObjIdx++;
		}
	}
	
	/**
	 * Both bitmap pairs swap slots and then the two map entries swap, so each logical key keeps
	 * its bitmaps but takes the other key's rectangle. For swapKeys(0,7), slots 6 and 0 exchange
	 * bitmaps, and logical 0 then maps to slot 0 while logical 7 maps to slot 6. Press states stay
	 * with the slots.
	 */
	protected void swapKeys(int logSrc, int logDst) {
		int actSrc = logKeyToActKeyLut[logSrc];
		int actDst = logKeyToActKeyLut[logDst];

		// 1st bmp pair
		Bitmap tmpBmp=onDrawCurrBmp[actSrc];
		onDrawCurrBmp[actSrc]=onDrawCurrBmp[actDst];
		onDrawCurrBmp[actDst]=tmpBmp;
		
		// 2nd bmp pair
		tmpBmp=onDrawShadowKeysBmp[actSrc];
		onDrawShadowKeysBmp[actSrc]=onDrawShadowKeysBmp[actDst];
		onDrawShadowKeysBmp[actDst]=tmpBmp;
		
		int tmpKey = logKeyToActKeyLut[logSrc];
		logKeyToActKeyLut[logSrc] = logKeyToActKeyLut[logDst];
		logKeyToActKeyLut[logDst] = tmpKey;
	}
	
	/**
	 * Fills background slot 0 and then slot 1 with no bounds check, so a third call throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void updateScreen2(Bitmap bgBmp, int bmpX, int bmpY, int bmpX1, int bmpY1) {
		onDrawKeyBgBmp[onDrawKeyBgBmpObjIdx] = bgBmp;
		onDrawKeyBgBmpX[onDrawKeyBgBmpObjIdx] = bmpX;
		onDrawKeyBgBmpY[onDrawKeyBgBmpObjIdx] = bmpY;
		onDrawKeyBgBmpObjIdx++;
	}
	
	// touchHdl will always return logical key#
	public int touchHdl(int x, int y, int navpad) {
		int kMargin = bnMap.kMargin;
		if (y > BnMap.bg0Y) {
			for (int i = 0; i < onDrawKeysObjIdx; i++) {
				int actKey = logKeyToActKeyLut[i];
				int kPtS = onDrawKeysBmpY[actKey];
				int kPtE = onDrawKeysBmpY1[actKey];
				int kPts = onDrawKeysBmpX[actKey];
				int kPte = onDrawKeysBmpX1[actKey];
				if (x >= kPts && x <= kPte && y >= kPtS && y <= kPtE) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Writes the centre of the logical key into logKeyXY[0..1]: slot top-left plus half of nW and
	 * nH.
	 */
	protected void getKeyPts(int logKey, int[] logKeyXY) {
		int actKey = logKeyToActKeyLut[logKey];
		logKeyXY[0] = onDrawKeysBmpX[actKey] + bnMap.nW / 2;
		logKeyXY[1] = onDrawKeysBmpY[actKey] + bnMap.nH / 2;
	}

	public void redraw() {// invalidate
		IsInvKeyPadBg = true;
		IsInvKeyPad = true;
		onDrawKeyBgBmpFlag[0] = true;
		onDrawKeyBgBmpFlag[1] = true;
	}

	protected void redrawBg1() {
		onDrawKeyBgBmpFlag[1] = true;
	}

	/**
	 * Also sets the keypad flag, so onDrawKeys paints the keys over the new background in the same
	 * pass.
	 */
	protected void redrawBg0() {
		onDrawKeyBgBmpFlag[0] = true;
		IsInvKeyPad = true;
	}

	/**
	 * Paint order is background 0, then bnMap.baseBmp, then the hand bitmap, then the keys, so the
	 * keys end up on top.
	 */
	public void onDrawKeys(Canvas canvas) {
		// redraw:
		if (IsInvKeyPadBg || bnMap.hwAcc) {// hw accelerated will draw everything over
			for (int i = 0; i < 1; i++) {// 0: onDrawKeyBgBmp[0] bg0
				canvas.drawBitmap(onDrawKeyBgBmp[(i)], onDrawKeyBgBmpX[(i)],
						onDrawKeyBgBmpY[(i)], mPaint);
			}
			IsInvKeyPadBg = false;
			// temp work around: keypad bg1 bmp
			canvas.drawBitmap(bnMap.baseBmp,
					bnMap.baseX, bnMap.baseY, mPaint);
		}
		else if (onDrawKeyBgBmpFlag[0]) {
			canvas.drawBitmap(onDrawKeyBgBmp[0], onDrawKeyBgBmpX[0],
					onDrawKeyBgBmpY[0], mPaint);
			onDrawKeyBgBmpFlag[0] = false;
			// temp work around: keypad bg1 bmp
			canvas.drawBitmap(bnMap.baseBmp,
					bnMap.baseX, bnMap.baseY, mPaint);
			onDrawKeyBgBmpFlag[0] = false;
		}

		// Keys are drawn by slot; the slot's state picks the normal or the shadow bitmap.
		if (IsInvKeyPad || bnMap.hwAcc) {
			canvas.drawBitmap(bnMap.handBmp, bnMap.handX, bnMap.handY,
						mPaint);
			for (int i = 0; i < onDrawKeysObjIdx; i++) {
				if (onDrawKeyStateLut[i] == 0)
					canvas.drawBitmap(onDrawCurrBmp[i], onDrawKeysBmpX[i],
							onDrawKeysBmpY[i], mPaint);
				else
					canvas.drawBitmap(onDrawShadowKeysBmp[i],
							onDrawKeysBmpX[i], onDrawKeysBmpY[i], mPaint);
			}
			IsInvKeyPad = false;
		}
	}

	/**
	 * Shifts each key's x edges by leftRightDelta, to the right when rightHanded and otherwise to
	 * the left. The shift accumulates: with a delta of 40, x=100 becomes 140, and a second call
	 * makes it 180.
	 */
	protected void changeHand() {
		int dX=0;
		
		if (bnMap.rightHanded){
			dX = bnMap.leftRightDelta;
		}
		else{
			dX = -bnMap.leftRightDelta;
		}
		for (int i = 0; i < onDrawKeysObjIdx; i++) {
			onDrawKeysBmpX[i] = onDrawKeysBmpX[i] + dX;
			onDrawKeysBmpX1[i] = onDrawKeysBmpX1[i] + dX;
		}
	}

	public void invalidateKeyPadAll() {
		// redraw based on all keys:
		for (int i = 0; i < onDrawKeysObjIdx; i++) {
			actKeyDirtyLut[i] = true;
		}
		IsInvKeyPad = true;
	}

	/**
	 * Takes a slot index, not a logical key number.
	 */
	public void invalidateKeyPad(int actKey) {
		// we have one big canvas for all keypad. TODO: re-draw only affected
		// key.
		actKeyDirtyLut[actKey] = true;
		IsInvKeyPad = true;
	}

	public void invalidateKeyPadBg() {
		IsInvKeyPadBg = true;
	}

	// touchHdl will always return logical key#
	public void toggleKey(int logKey) {
		if (logKey == -1 || logKey >= onDrawKeysObjIdx)
			return;
		int actKey = logKeyToActKeyLut[logKey];

		if (onDrawKeyStateLut[actKey] == 0) {
			onDrawKeyStateLut[actKey] = 1;
		} else {
			onDrawKeyStateLut[actKey] = 0;
		}
		// we have one big canvas for all keypad. TODO: re-draw only affected
		// key.
		invalidateKeyPad(actKey);
		invalidateKeyPadBg();
		bnMap.invalidate(BnMap.bg1X, BnMap.bg1Y, BnMap.bg0X1, BnMap.bg0Y1);
	}

	/**
	 * Like toggleKey, but it always sets the pressed state, so repeat calls leave the key pressed.
	 */
	public void holdKey(int logKey) {
		if (logKey == -1 || logKey >= onDrawKeysObjIdx)
			return;
		int actKey = logKeyToActKeyLut[logKey];

		onDrawKeyStateLut[actKey] = 1;
		// we have one big canvas for all keypad. TODO: re-draw only affected
		// key.
		invalidateKeyPad(actKey);
		invalidateKeyPadBg();
		bnMap.invalidate(BnMap.bg1X, BnMap.bg1Y, BnMap.bg0X1, BnMap.bg0Y1);
	}

	/**
	 * Requests a repaint only for keys that were pressed, so nothing is invalidated when every key
	 * is already released.
	 */
	public void resetAll() {
		for (int i = 0; i < onDrawKeysObjIdx; i++) {
			int actKey = logKeyToActKeyLut[i];
			if (onDrawKeyStateLut[actKey] != 0) {
				onDrawKeyStateLut[actKey] = 0;
				// we have one big canvas for all keypad. TODO: re-draw only
				// affected key.
				invalidateKeyPad(actKey);
				invalidateKeyPadBg();
				bnMap.invalidate(BnMap.bg1X, BnMap.bg1Y, BnMap.bg0X1, BnMap.bg0Y1);
			}
		}
	}
}
