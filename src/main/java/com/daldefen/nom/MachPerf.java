package com.daldefen.nom;

import android.os.SystemClock;

/**
 * Rough speed measure of the device, in milliseconds per pass.
 */
public class MachPerf {
	
	private static final int MAX=20;

	// average time in ms of a fixed busy loop over MAX passes
	protected int doEval(){
		
		int cnt[] = new int[MAX];
		
	    long mStart = 0;
	    int mDiff = 0;
			
		double m = Math.random() * 100;
		int fv = (int)java.lang.Math.floor(m);
		int i;
	    int k=0;
	    for (i=0; i<(MAX); i++ ){
        	mStart = SystemClock.uptimeMillis();	        	
        	// Writing into cnt each pass gives the loop a visible effect to time.
        	for (k=0; k<(5000000); k++)
			{
        		cnt[i]=k;
			}
        	mDiff += (int) (SystemClock.uptimeMillis() - mStart);       	
	    }
	    // Integer division truncates the average; quick passes can report 0.
	    return mDiff/MAX;
	}
	
	// two warm-up passes before the measured one
	protected int doEvalSmart(){
		// The results are discarded; only the third run's value is returned.
		for (int i=0; i< 2; i++){
			int out=doEval();
			out++;
		}
		return doEval();
	}
	
	protected int doEvalSmart1(){
		return doEval();
	}

}
