/*
 * Collects up to BnMap.MAX_DIG_CNT typed digits, in order, both as an array and as wholeValue,
 * where the n-th digit counts 10^n. It also precomputes centred x positions for preview tiles.
 * mReset clears the counters, and sync copies the digits to another instance. The draw methods
 * here do nothing.
 */
package com.daldefen.nom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class KeyPreviewBmp{
	// maximum 9 holders in bg
	protected int[] onDrawNumTilesVal;
	
	protected int lastVal = 0;
	protected int wholeValue;
	protected int wholeValueCnt;
	
    private int[] onDrawNumTilesXeven;
    private int[] onDrawNumTilesXodd;
    
    private int onDrawNumTilesXIdx0;
    
    private int onDrawNumTilesValIdx;
    
    private int onDrawNumTilesXoneValIdx;   
    private Bitmap[] onDrawKeyPrevBmp;
    private Bitmap onDrawErase;
    
    Paint mPaint;
	BnMap bnMap;
	
	protected int x0, y0, x1, y1;
    
    public KeyPreviewBmp(BnMap bnMap, Paint mPaint) {
    	this.bnMap = bnMap;
		this.mPaint = mPaint;
    	onDrawKeyPrevBmp = new Bitmap[BnMap.NUM_CNT];
        onDrawNumTilesVal = new int[BnMap.MAX_DIG_CNT];
        onDrawNumTilesXeven= new int[BnMap.MAX_DIG_CNT];
        onDrawNumTilesXodd= new int[BnMap.MAX_DIG_CNT];
      	onDrawNumTilesXoneValIdx= 5;//1 value
        onDrawNumTilesXIdx0=onDrawNumTilesXoneValIdx;     
        
        mReset();
	}
	
	public void setOnDrawKeyPrevBmp(Bitmap prevBmp, int i){
		this.onDrawKeyPrevBmp[i]=prevBmp;
	}
	
	
	// tile X positions centered on the screen: even and odd value counts
	public void setOnDrawKeyPrevBmpX(){ 
		int sum= BnMap.mWidth/2;
        int s0 = sum - (4*bnMap.keyPrevW);  //even
        int s00 = sum - (4*bnMap.keyPrevW) - bnMap.keyPrevW/2;  //odd
        for( int i=0; i<9; i++){
        	if (i<8)
        		onDrawNumTilesXeven[i]=s0+(i*bnMap.keyPrevW);
        	if (i<9)
        		onDrawNumTilesXodd[i]=s00+(i*bnMap.keyPrevW);
        	
        }
        
		// Bounds of the bg1 area.
		x0=BnMap.bg1X;
		y0=BnMap.bg1Y;
		
		x1=(BnMap.bg1X+BnMap.bg1W);
		y1=(BnMap.bg1Y+BnMap.bg1H);
	}
	
	/**
	 * Key k gives digit k+1, except KEY_ZERO, which gives 0. Keys 2 then KEY_ZERO give digits 3
	 * and 0, so wholeValue = 3 + 0*10 = 3. Digits past MAX_DIG_CNT are dropped.
	 */
	public void setCurKey(int k){
		int x=k+1;
		if (onDrawNumTilesValIdx<BnMap.MAX_DIG_CNT){
			if (k==BnMap.KEY_ZERO){
				x=0;	
			}
			lastVal=x;
			wholeValue += x * Math.pow(10,onDrawNumTilesValIdx);
			onDrawNumTilesVal[onDrawNumTilesValIdx]= x;//keyvalue
			onDrawNumTilesValIdx++;
			wholeValueCnt++;
		}
	}
	
	protected void setEraserBmp(Bitmap bitmap){
		onDrawErase = bitmap;
	}
	
	protected int[] getArr(){
		return onDrawNumTilesVal;
	}
	
	protected void sync(KeyPreviewBmp prev){
		int c=onDrawNumTilesVal.length;
		for (int i=0; i<c; i++){
			prev.onDrawNumTilesVal[i]=onDrawNumTilesVal[i];
		}
		prev.wholeValueCnt=wholeValueCnt;
		prev.lastVal=lastVal;
	}
	
	/**
	 * The digit array is not cleared; setCurKey overwrites it from index 0.
	 */
	public void mReset(){
		wholeValue=0;
		wholeValueCnt=0;
		onDrawNumTilesValIdx=0;
	}

	public void onDrawNumTileVal(Canvas canvas){
	}
	
	public void onDrawEraser(Canvas canvas){
	}

	/**
	 * First tile index for a centred run of n digits: n=4 gives 3-(2-1)=2, covering tiles 2..5 of
	 * 8; n=3 gives 4-1=3, covering tiles 3..5 of 9.
	 */
	private int getCurValuesIdx0(){
		if (onDrawNumTilesValIdx%2==0){
			return 3- (onDrawNumTilesValIdx/2-1);
		}
		else{
			return 4-onDrawNumTilesValIdx/2;
		}
		
	}
	
	
	// even/odd array pairs
	private int[] getOnDrawNumTilesXarray(){
		if (onDrawNumTilesValIdx%2==0){
			return onDrawNumTilesXeven;
		}
		else{
			return onDrawNumTilesXodd;
		}
	}
}
