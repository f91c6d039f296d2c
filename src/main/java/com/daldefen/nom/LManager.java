package com.daldefen.nom;

/**
 * The level manager: the current level, kept in row 3 of the FbSnoMgr table, what the level asks
 * of a round (the length bound of the numbers, the dead tiles of the bottom row), and the
 * achievements' progress, kept in row 4 (revealed flag, last synced level).
 */
public class LManager {
	/**
	 * Caps getCurLevelDif; from level 13 on, 2 + 12 / 2 already reaches it.
	 */
	private static final int MAX_DIF = 8;
	private int curLevel = 1;

	public LManager(MainActivity act) {
	}

	// created after the level manager, so it is reached when a call needs it
	private FbSnoMgr db() {
		return MainActivity.bnMapView.sNoDb;
	}

	protected int getCurLevel() {
		return curLevel;
	}

	/**
	 * Writes the level to the table at once, so a new start resumes it; no range is enforced here.
	 */
	protected void setCurLevel(int level) {
		curLevel = level;
		db().updateRow(Finals.SDB_R3, Integer.toString(level), null);
	}

	protected void goToNextLevel() {
		setCurLevel(curLevel + 1);
	}

	// 2 on levels 1 and 2, one more every rank (two levels), at most MAX_DIF
	protected int getCurLevelDif() {
		// Level 5 gives 2 + 4 / 2 = 4; level 13 gives 2 + 6 = 8.
		return Math.min(2 + (curLevel - 1) / 2, MAX_DIF);
	}

	/**
	 * Marks dead tiles on the bottom row of a fresh board: none on levels 1 and 2, then one more
	 * every two levels, at most six, taken from both edges inwards.
	 */
	protected void setDeadTilesPatt(NumbersBmp numbersBmp) {
		int cnt = Math.min((curLevel - 1) / 2, 6);
		int last = BnMap.ROW_CNT - 1;
		for (int k = 0; k < cnt; k++) {
			// Even k take the left edge and odd k the right, so six tiles fall on columns 0, last,
			// 1, last-1, 2, last-2.
			int col = (k % 2 == 0) ? k / 2 : BnMap.COL_CNT - 1 - k / 2;
			numbersBmp.onDrawNumTilesDead[last][col] = BnMap.DEAD_TILE;
			// a dead tile is drawn only where the board holds a value
			numbersBmp.onDrawNumTilesValCur[last][col] = 0;
			numbersBmp.onDrawNumTilesValPrev[last][col] = 0;
		}
	}

	protected int getLastSyncedLevel() {
		// Column 2 of row 4; parseInt throws if it does not hold a number.
		return Integer.parseInt((String) db().getRowAsArray(Finals.SDB_R4).get(2));
	}

	protected void setLastSyncedLevel(int level) {
		db().updateRow(Finals.SDB_R4, null, Integer.toString(level));
	}

	protected boolean isHiddenRevealed() {
		return "1".equals(db().getRowAsArray(Finals.SDB_R4).get(1));
	}

	protected void setRevealed() {
		db().updateRow(Finals.SDB_R4, "1", null);
	}
}
