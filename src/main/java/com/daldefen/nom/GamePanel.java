/*
 * Draws the border bitmap supplied through setGpBoarder twice on each onDrawGp call, at bnMap.gpX
 * and bnMap.gpX1, both on row gpY.
 */
package com.daldefen.nom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class GamePanel {
	private Paint mPaint;
	private Bitmap Boarder;
	private BnMap bnMap;

	public GamePanel(BnMap bnMap, Paint paint) {
		this.bnMap = bnMap;
		this.mPaint = paint;
	}

	public void setGpBoarder(Bitmap GpBoarder) {
		this.Boarder = GpBoarder;
	}

	public void onDrawGp(Canvas canvas) {
		canvas.drawBitmap(this.Boarder, this.bnMap.gpX, this.bnMap.gpY, this.mPaint);
		canvas.drawBitmap(this.Boarder, this.bnMap.gpX1, this.bnMap.gpY, this.mPaint);
	}
}
