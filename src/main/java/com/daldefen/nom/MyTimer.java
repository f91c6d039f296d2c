/*
 * A countdown timer that only posts empty messages to MainActivity's UI handler: what 40 on each
 * tick and 41 when the countdown ends, so the work runs on that handler's thread.
 */
package com.daldefen.nom;

import android.os.CountDownTimer;

public class MyTimer extends CountDownTimer {
	private MainActivity act;
	
	public MyTimer(MainActivity act ,long millisInFuture, long countDownInterval) {
	    super(millisInFuture, countDownInterval);
	    this.act = act;
	}
	
	@Override
	public void onTick(long millisUntilFinished) {

	    MainActivity.UIThandler.sendEmptyMessage(40);
	}
 
	@Override
	public void onFinish() {
		MainActivity.UIThandler.sendEmptyMessage(41);
	}
}
