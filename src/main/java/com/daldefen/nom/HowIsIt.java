/*
 * Collects accuracy and speed stats for the game-over board. Speed samples go into a 50-slot ring
 * buffer, either as time per notification through addSpeedData or as one timed interval between
 * startToSaveSpeedD and doSaveSpeedD. getSpeedRate compares the samples' average with FastestRate.
 * Accuracy counts answers in accuracyAll and turns a correct count into a capped percentage, while
 * init resets the counters and locks the timer.
 */
package com.daldefen.nom;

import android.os.SystemClock;

/**
 * Handling extra stats:
 * Include: - accuracy - speed -
 */
public class HowIsIt {
	private final static int RING_BUFEER_LEN = 50;
	/**
	 * Reference time, in the same units as the samples, that scores 100 in getSpeedRate.
	 */
	protected int                FastestRate = 400;
	protected int              accuracyCorrect = 0;
	protected int                accuracyWrong = 0;
	protected int                  accuracyAll = 0;
	protected int                  accuracyRate;
	protected int                 speedRate;
	protected int             speedPerfectAll;
	protected int               speedActualAll;

	// Ring Buffers
	private long sTime;
	// next write position and number of valid entries in the buffer
	private int speedDataValid = 0;
	/**
	 * Writes start at slot 0 and this count stops at 50, so the first speedDataValid1 slots are
	 * always the valid ones.
	 */
	private int speedDataValid1 = 0;
	private boolean locked = true;
	private int savedDataCnt = 0;
	private int[] speedData = new int[RING_BUFEER_LEN];

	public HowIsIt() {
		init();
	}

	protected void init() {
		speedDataValid = 0;
		speedDataValid1 = 0;
		accuracyAll = 0;
		accuracyCorrect = 0;
		accuracyWrong = 0;
		accuracyRate = 0;
		savedDataCnt = 0;
		this.initSpeedDataLock();

	}

	protected void initSpeedDataLock() {
		this.locked = true;
	}

	/**
	 * Add data for speed (ring buffer): the elapsed time per notification.
	 */
	protected void addSpeedData(long depTime, int keyPopCnt) {
		int notificationCnt = keyPopCnt - 1; // 1st notification upwards
		this.savedDataCnt++;
		if (this.savedDataCnt > 0 && depTime > 0 && notificationCnt > 0) {
			// The cast applies to depTime before the division; for example, depTime 900 with
			// keyPopCnt 4 stores 900 / 3 = 300, and a keyPopCnt below 2 records nothing.
			this.speedData[this.speedDataValid] = (int) depTime / notificationCnt;
			this.speedDataValid++;
			if (this.speedDataValid >= RING_BUFEER_LEN)
				this.speedDataValid = 0;
			if (this.speedDataValid1 < RING_BUFEER_LEN)
				this.speedDataValid1++;
		}
	}

	/**
	 * start timer to save the elapsed time
	 */
	protected void startToSaveSpeedD() {
		this.sTime = SystemClock.uptimeMillis();
		this.locked = false;
	}

	protected void doSaveSpeedD() {
		// Records only after startToSaveSpeedD has unlocked the timer, then relocks it, so each
		// start yields at most one sample.
		if (!locked) {
			long arrTime = SystemClock.uptimeMillis();
			long depTime = arrTime - this.sTime;
			if (depTime > 0) {
				this.speedData[this.speedDataValid] = (int) depTime;
				this.speedDataValid++;
				if (this.speedDataValid >= RING_BUFEER_LEN)
					this.speedDataValid = 0;
				if (this.speedDataValid1 < RING_BUFEER_LEN)
					this.speedDataValid1++;
			}
			this.locked = true;
		}
	}

	/**
	 * @param lastPos
	 */
	protected void addAccuracyAllData(int lastPos) {
		
		if (lastPos > 0)
			this.accuracyAll++;
	}

	protected int getSpeedRate() {
		
		int sRate = 0;
		if (this.speedDataValid1 > 0) {
			int total = 0;
			for (int i = 0; i < this.speedDataValid1; i++) {
				total += this.speedData[i];
			}
			int avg = total / this.speedDataValid1;
			if (avg > 0) {
				// An average of 800 gives 400 / 800 * 100 = 50, and an average of 200 gives 200,
				// which is capped to 100.
				sRate = (int) ((this.FastestRate / (double) avg) * 100);
			} else {
				// An average of 0 scores a random value from 1 to 9.
				sRate = (int) Math.floor(Math.random() * 9) + 1;
			}
		}
		return (sRate > 100) ? 100 : sRate;
	}

	protected int getAccuracyRate( int acc) {
		// Side effect: the passed count replaces accuracyCorrect.
		this.accuracyCorrect = acc;
		// For example, 7 correct out of 10 gives 70; with accuracyAll at 0, the double division
		// yields NaN (cast to 0) or Infinity (cast to Integer.MAX_VALUE, then capped to 100).
		int rate = (int) (((double) this.accuracyCorrect/this.accuracyAll) * 100);
		return (rate > 100) ? 100 : rate;
	}

} // end of HowIsIt
