/*
 * Shows one of four bitmaps, picked by type, at a position copied from BnMap, and can shake that
 * position. Call initDim after BnMap has its dimensions, because the position stays at zero until
 * then. onDrawBmp draws nothing in multiplayer or while the banner is hidden.
 */
package com.daldefen.nom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class MyBannerAd {
	protected static final int TYPE_A = 0;
	protected static final int TYPE_BANNER = 1;
	protected static final int TYPE_TUT_HINT = 2;
	protected static final int TYPE_UPDATE = 3;
	protected static final int TYPE_CNT = 4;

	private BnMap bnMap;
	private Paint mPaint;
	private boolean showFlag;
	private int curType;
	private int myBAX;
	private int myBAY;
	
	private Bitmap[] bmp;
	private int shakeState;
	
	public MyBannerAd( BnMap bnMap, Paint mPaint){
		this.bnMap = bnMap;
		this.mPaint = mPaint; 
		
		showFlag = true;
		// Starts on TYPE_BANNER, so its bitmap must be set before the first draw.
		curType = TYPE_BANNER;
		
		bmp = new Bitmap[TYPE_CNT];
		
		shakeState = 0;
	}
	
	protected void initDim(){
		myBAX = bnMap.myBAX;
		myBAY = bnMap.myBAY;
	}
	
    /**
     * A type at or above TYPE_CNT is ignored and the slot keeps its old bitmap.
     */
    public void setBmp(Bitmap bmp, int type){
    	if ( type < TYPE_CNT)
    		this.bmp[type] = bmp;
    }

    public void setType(int typeIdx){
    	if ( typeIdx < TYPE_CNT)
    		curType = typeIdx;
    }
    
    public void hide(){
    	showFlag = false;
    }
    
    public void show(){
    	showFlag = true;
    }
    
    /**
     * Runs one step of a three-call shake and returns 1, 2 and then 3 when the cycle ends. With a
     * margin of 30, the first call moves the banner 10 px left and 10 px down and the second moves
     * it back. The third call wraps the counter to 0 and puts the banner back at the base
     * position.
     */
    protected int shakeBanner(){
    	int ret = 3;
    	
    	switch (shakeState){
    	case 0:
    		myBAX -= bnMap.margin/3;
    		myBAY += bnMap.margin/3;
    		break;
    	case 1:
    		myBAX = bnMap.myBAX;
    		myBAY = bnMap.myBAY;
    		break;
    	case 2:
    		myBAX += bnMap.margin/3;
    		myBAY -= bnMap.margin/3;
    		break;
    	}
    	
    	shakeState++;
    	if ( shakeState == ret ){
    		shakeState = 0;
    		myBAX = bnMap.myBAX;
    		myBAY = bnMap.myBAY;
    	}else{
    		ret = shakeState;
    	}
    	
    	return ret;
    }
    
    public void onDrawBmp(  Canvas canvas ){
    	if ( BnMap.bn1.multiplayer == false && showFlag == true ){
    		canvas.drawBitmap(bmp[curType], myBAX, myBAY, mPaint);
    	}
    }
}
