package com.daldefen.nom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class FbSnoMgr {
	protected SQLiteDatabase db;
	Context context;

	private String DB_NAME = "sNoNOM";
	private int DB_VERSION = 1;
	private String TABLE_NAME = "sNoTable";
	private String TABLE_ROW_ID = "id";
	private String TABLE_ROW_ONE = "table_row_one";
	private String TABLE_ROW_TWO = "table_row_two";

	private class CustomSQLiteOpenHelper extends SQLiteOpenHelper {
		public CustomSQLiteOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		// Called when no database exists in disk and the helper class needs
		// to create a new one.
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds "create table sNoTable (id integer primary key autoincrement not
			// null,table_row_one text,table_row_two text);".
			db.execSQL("create table " + TABLE_NAME + " (" + TABLE_ROW_ID
					+ " integer primary key autoincrement not null," + TABLE_ROW_ONE
					+ " text," + TABLE_ROW_TWO + " text);");
		}

		// Called when there is a database version mismatch meaning that
		// the version of the database on disk needs to be upgraded to
		// the current version.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	// Constructor
	public FbSnoMgr(Context context) {
		this.context = context;
		// Opens the database on construction; this touches disk, so avoid calling it on the UI
		// thread.
		db = new CustomSQLiteOpenHelper(context)
				.getWritableDatabase();
	}

	// Insert a row
	public int addRow(String setId1, String setId2) {
		ContentValues newRow = new ContentValues();
		newRow.put(TABLE_ROW_ONE, setId1);
		newRow.put(TABLE_ROW_TWO, setId2);

		// Returns -1 only if insert throws; insert reporting failure by returning -1 still yields
		// 0 here.
		int ret = 0;

		try {
			db.insert(TABLE_NAME, null, newRow);
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}

	// Update a row; null values keep the stored ones
	public void updateRow(long rowIndex, String setId1, String setId2) {
		ContentValues updateRow = new ContentValues();

		// Fills a missing value from the stored row; if the row does not exist, the list is empty
		// and get(1) throws IndexOutOfBoundsException.
		if (setId1 == null) {
			// get row
			setId1 = (String) getRowAsArray(rowIndex).get(1);
		}

		if (setId2 == null) {
			// get row
			setId2 = (String) getRowAsArray(rowIndex).get(2);
		}

		updateRow.put(TABLE_ROW_ONE, setId1);
		updateRow.put(TABLE_ROW_TWO, setId2);
		try {
			db.update(TABLE_NAME, updateRow,
					TABLE_ROW_ID + "=" + rowIndex, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns [id, column one, column two] for the matching row, or an empty list if there is none
	 * or the query fails.
	 */
	public ArrayList<Object> getRowAsArray(long rowIndex) {
		ArrayList<Object> rowArray = new ArrayList<Object>();
		Cursor cursor;
		try {
			cursor = db.query(
					TABLE_NAME,
					new String[] { TABLE_ROW_ID, TABLE_ROW_ONE,
							TABLE_ROW_TWO },
					TABLE_ROW_ID + "=" + rowIndex, null, null, null, null, null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				do {
					rowArray.add(cursor.getLong(0));
					rowArray.add(cursor.getString(1));
					rowArray.add(cursor.getString(2));
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return rowArray;
	}
}
