/*
 * Keeps an integer with a row and column, splits it into decimal digits, and moves its row down in
 * fractional steps counted by rowFrac.
 */
package com.daldefen.nom;

public class Bricker {

	private static final int ROW_FRAC_CNT = 4;
	private int intVal, digCnt, rowFrac;
	private int[] digArr = new int[9];
	private int[] rowAll = new int[2], rC = new int[2];

	public Bricker() {
		init();
	}

	public void init() {
		intVal = rC[0] = rC[1] = digCnt = rowFrac = 0;
	}

	public void setVal(int val, int refRow, int col) {
		int tmp = 0;
		digCnt = 0;
		intVal = val;
		rC[0] = refRow;
		rC[1] = col;
		rowFrac = 0;

		// Digits go into digArr least significant first: 307 gives 7, 0, 3 with digCnt 3, and 0
		// gives digCnt 0.
		while (val != 0) {
			if (tmp == 0) {
				digArr[tmp] = val % 10;
				digCnt++;
			} else {
				val = intVal / ((int) Math.pow(10, tmp));
				if (val != 0) {
					digArr[tmp] = val % 10;
					digCnt++;
				}
			}
			tmp++;
		}
	}

	public int getVal() {
		return intVal;
	}

	public int[] getRC() {
		return rC;
	}

	public int[] getDigArr() {
		return digArr;
	}

	public int getCnt() {
		return digCnt;
	}

	/**
	 * From the fourth call on, each call also advances the row. The same array is returned every
	 * time, so the next call overwrites it.
	 */
	public int[] moveDown() {
		rowFrac++;
		if (rowFrac >= ROW_FRAC_CNT) {
			rC[0]++;
		}
		rowAll[0] = rC[0];
		rowAll[1] = rowFrac;
		return rowAll;
	}
}
