package com.daldefen.nom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class GameOverStat {
	protected final static int TYPE_SCORE = 0;
	protected final static int TYPE_BEST = 1;
	protected final static int TYPE_SPEED = 2;
	protected final static int TYPE_ACCURACY = 3;
	private final static int PERC_BMP = 10;
	protected final static int TYPE_ALL = 4;

	// max digits per each type
	protected final static int MAX_DIG_CNT = 11;

	// onDraw buffer
	protected final static int MAX_BMP = PERC_BMP + 1;
	private Bitmap[] onDrawBmp;

	// on-draw stats
	protected final static int MAX_TYPE = TYPE_ALL;
	private int[][] onDrawType;
	private int[][] onDrawTypeX;
	private int[][] onDrawTypeY;
	private int onDrawTypeVal[];

	private Paint mPaint;
	private BnMap bnMap;

	public GameOverStat(BnMap bnMap, Paint mPaint) {
		this.bnMap = bnMap;
		this.mPaint = mPaint;
		// BmpTls nums
		this.onDrawBmp = new Bitmap[MAX_BMP];
		// stats
		this.onDrawType  = new int[TYPE_ALL][MAX_BMP];
		this.onDrawTypeX = new int[TYPE_ALL][MAX_BMP];
		this.onDrawTypeY = new int[TYPE_ALL][MAX_BMP];
		this.onDrawTypeVal = new int[TYPE_ALL];
		this.clearType(TYPE_ALL);
	}
	
	
	/**
	 * Test only:
	 * All nums are input right to left.
	 */
	protected void testMe(){
		for (int type = 0; type < TYPE_ALL; type++){
			int n = (type > 1 )? 1:0;
			for (; n < 4; n++) {
				this.onDrawType[type][n] = n+1;
				this.onDrawTypeVal[type]++;
			}
		}
	}
	
	
	/**
	 * Initialise dim specific to gameover stats
	 */
	protected void initDim(){
		for (int type = 0; type < TYPE_ALL; type++){
			// percentile types have digits 1 and 2 only
			int n = (type < 2)? 0:1;
			// Percent types get only two digit positions, slots 1 and 2, so they show up to two
			// digits.
			int last_dig = (type < 2)? MAX_DIG_CNT:3;
			for (; n < last_dig; n++){
				this.onDrawTypeX[type][n] = this.bnMap.goNumBaseX - (this.bnMap.goNumW * n);
			}
		}
	}
	
	/**
	 * Supply the BmpTl images used for onDraw.
	 * @param newBmp
	 * @param bmpId
	 */
	protected void setBmp(Bitmap newBmp, int bmpId){
		// Ids 0 to 9 are digits, and PERC_BMP (10) is the percent sign.
		if (bmpId < MAX_BMP) this.onDrawBmp[bmpId] = newBmp;
	}
	protected void clearType(int type){
		// TYPE_ALL clears all four types; any other value clears that one type.
		int last_type = (type == TYPE_ALL)?TYPE_ALL: 1;
		type = (type == TYPE_ALL)?0: type;
		for (int n=0; n < last_type; n++, type++ ){
			if (type < 2){
				this.onDrawType[type][0] = 0;
				this.onDrawTypeVal[type] = 0;
			} else {
				// Percent types keep the percent bitmap at slot 0 and start with one tile, so
				// digits go from slot 1.
				this.onDrawType[type][0] = PERC_BMP;
				this.onDrawTypeVal[type] = 1;
			}
		}
	}
	
	
	/**
	 * Digits are stored least significant first after any preset tiles; a 0 value still stores one
	 * "0" digit.
	 */
	protected void setTypeNums(int type, int numbers){
		// Drop the oldVal as an easy solution
		this.clearType(type);
		int n = this.onDrawTypeVal[type];
		int x = 0;
		int y = numbers;
		for(; n <  MAX_DIG_CNT; n++, x++){
			if (x == 0){
				this.onDrawType[type][n] = y % 10;
				this.onDrawTypeVal[type]++;
			} else {
				// Example: 345 with x=2 gives y=3, stored as 3.
				y = numbers / (int) Math.pow(10, x);
				if (y != 0){
					this.onDrawType[type][n] = y % 10;
					this.onDrawTypeVal[type]++;
				}
			}
			// Stops once no higher digits remain, so leading zeros are never stored.
			if (y==0) break;
		}
	}

	

	/**
	 * OnDraw - draws the digits of every stat type, right to left from goNumBaseX.
	 * 
	 * @param canvas
	 */
	protected void onDrawBmp(Canvas canvas){
		for (int type=0; type < TYPE_ALL; type++){
			int max_tile = this.onDrawTypeVal[type];
			for (int n = 0; n < max_tile; n++){
				int bmpIdx = this.onDrawType[type][n];
				// Tiles are drawn leftward from goNumBaseX, one goNumW step each, with each type
				// on its own row goNumBaseY[type].
				canvas.drawBitmap(this.onDrawBmp[bmpIdx], this.bnMap.goNumBaseX - (this.bnMap.goNumW * n),
						this.bnMap.goNumBaseY[type], mPaint);
			}
		}
	}
}
