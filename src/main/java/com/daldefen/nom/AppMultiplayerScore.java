/*
 * Draws the multiplayer score strip when BnMap.bn1.multiplayer is set. Each of the MAX_OPPONENT
 * slots, placed side by side, shows either a score panel with that player's score as digit bitmaps
 * or the mScoringNA placeholder.
 */
package com.daldefen.nom;

import android.graphics.Canvas;
import android.graphics.Paint;

public class AppMultiplayerScore {
	private BnMap bnMap;
	private Paint mPaint;
	private int pCnt;
	protected static final int MAX_OPPONENT = 3;

	public AppMultiplayerScore(BnMap bnMap, Paint mPaint) {
		this.bnMap = bnMap;
		this.mPaint = mPaint;
		if (pCnt > MAX_OPPONENT)
			pCnt = MAX_OPPONENT;
	}

	public void onDrawBmp(Canvas canvas) {
		int x, xPos, disp, exp;
		if (BnMap.bn1.multiplayer) {
			// Slots below the connected player count get a score panel, and the rest get the
			// placeholder.
			pCnt = BnMap.bn1.mConnectedPlayerCnt;
			for (int ii = 0; ii < MAX_OPPONENT; ii++) {
				x = bnMap.mScoreX + bnMap.mScoreXDelta * ii;
				if (ii < pCnt) {
					canvas.drawBitmap(bnMap.mScoring[ii], x, bnMap.mScoreY,
							mPaint);

					disp = bn1Score(ii);
					// xPos is the left edge of the rightmost digit, and each further digit steps
					// left by ScoreViewW.
					xPos = x + bnMap.mScoreW - bnMap.ScoreViewW * 2;
					int yPos = bnMap.mScoreY
							+ bnMap.mScoreH / 4;
					exp = 10;
					// draw digits right to left, stopping once no higher digit is left
					for (int i = 0; i < 6; i = (disp / exp == 0 ? 6 : i) + 1) {
						int k;
						if (i == 0) {
							k = disp % 10;
						} else {
							k = disp / exp % 10;
							exp = (int) Math.pow(10, i + 1);
						}
						canvas.drawBitmap(
								ScoreViewBmp.onDrawScoreViewBmp[k], xPos
										- bnMap.ScoreViewW * i, yPos,
								mPaint);
					}
				} else {
					canvas.drawBitmap(bnMap.mScoringNA, x, bnMap.mScoreY,
							mPaint);
				}

			}
		}

	}

	private static int bn1Score(int index) {
		return BnMap.bn1.mScoringValue[index];
	}

}
