/*
 * Holds shared constants and seeds the score database. createdOthers counts down from 48 and adds
 * one ("1", "1") row per pass, 48 rows in all, ignoring each result.
 */
package com.daldefen.nom;

public class Finals {
	public static final int AVATAR_INIT_VAL = 9999;
	protected static final int SDB_R1 = 1;
	protected static final int SDB_R2 = 2;
	protected static final int SDB_R3 = 3;
	protected static final int SDB_R4 = 4;
	protected static final int PRE_OFF = 13;
	protected static final int SDBR_R_RSV = 46;
	protected static final int SDB_R_CNT = 2;
	protected static final int SDB_R_CNT1 = 50;
	
	protected static void createdOthers(FbSnoMgr mgr) {
		int i = 48;
		while(i>0) {
			i--;
			mgr.addRow("1", "1");
		}
	}
}
