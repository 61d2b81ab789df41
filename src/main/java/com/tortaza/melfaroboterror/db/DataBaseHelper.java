/*
 * Opens the SQLite file roboterrors.db at schema version 1 and supplies the column names shared by
 * every error table; it creates no tables itself, because onCreate only logs and keeps the handle
 * and onUpgrade does nothing.
 */
package com.tortaza.melfaroboterror.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tortaza.melfaroboterror.Constants;

public class DataBaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "roboterrors.db";
	private static final int DATABASE_VERSION = 1;
	
	private SQLiteDatabase mDatabase;
	
	// columns
	public static final String COLUMN_ID = "_id";
	/**
	 * The order of these columns matches the fixed indexes read back in cursorToRobotError.
	 */
	public static final String COLUMN_ERROR_NUM = "number";
	public static final String COLUMN_ERROR_MSG = "message";
	public static final String COLUMN_ERROR_CAUSE = "cause";
	public static final String COLUMN_ERROR_TREAT = "treat";

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(Constants.LOG_TAG, "Creating mDatabase...");
		this.mDatabase = db;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
