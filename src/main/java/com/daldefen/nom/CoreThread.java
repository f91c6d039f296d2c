/*
 * Runs one update check off the UI thread and reports the outcome to the UI handler from
 * MainActivity as message 0 (new update), 1 (none) or 2 (error). run clears the run flag after one
 * pass, so the loop ends. waitNow and notNow pair the deepSleeping flag with wait and notify on
 * this object.
 */
package com.daldefen.nom;

import android.os.Handler;
import android.os.Message;

public class CoreThread extends Thread {
	private boolean run = true;
	private Handler UIThandler;
	private MainActivity bn;
	private BnMap b;
	private GameCore g;
	protected WakeHandler handler;
	private boolean Msg = false;
	private boolean deepSleeping;

	private NumbersBmp n;
	private ScoreViewBmp s;
	protected CheckUp cu;
	
	public class WakeHandler extends Handler {
		public WakeHandler(BnMap map) {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				if(deepSleeping) {
					notNow();
				}
				break;
			}
		}
	}

	public void setRunnable(boolean bool) {
		run = bool;
	}

	/**
	 * run starts as true, so this starts the thread only after setRunnable(false) has been called.
	 */
	public void start1() {
		if (!run) {
			run = true;
			this.start();
		}
	}

	/**
	 * Reads static fields of MainActivity and BnMap, which must already be set.
	 */
	public CoreThread(MainActivity b1, GameCore g) {
		b = MainActivity.bnMapView;
		bn = b1;
		UIThandler = MainActivity.UIThandler1;
		this.g = g;
		n = b.numbersBmp;
		s = BnMap.scoreViewBmp;
		handler = new WakeHandler(b);
		cu = new CheckUp(b1);
	}

	public void run() {
		while (run) {
			
			if(!deepSleeping) {				
				//after start up deepSleeping is false
				
				try {
						cu.checkUpAndInform();
				} catch (Exception e) {
				} catch (Throwable e) {
					// Exceptions are swallowed, but errors are rethrown and end the thread.
					throw e;
				}
				
				if (CheckUp.updateStat == CheckUp.NEW_UPDATE) {
					UIThandler.sendEmptyMessageDelayed(0, 200);
					
				} else if (CheckUp.updateStat == CheckUp.NO_UPDATE) {
					UIThandler.sendEmptyMessageDelayed(1, 200);	
					
				} else {
							UIThandler.sendEmptyMessageDelayed(2, 300);	
						}
				
				
				run=false;	
			}
		}	
	}

	private synchronized void waitNow() {
		try
		{
			deepSleeping=true;
			
			wait();
		}
		catch (Exception e){
		}
	}

	private synchronized void notNow()
	{
		try
	{
		deepSleeping=false;
		
		notify();
	}
	catch (Exception e)
	{
	}
	}
}
