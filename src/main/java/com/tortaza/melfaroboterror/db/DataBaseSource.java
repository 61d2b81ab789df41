/*
 * Wraps one SQLite database from DataBaseHelper in which every error table has the same five
 * columns, and offers table management, inserts, deletes and queries over those tables. open()
 * must run before any other call, because mDatabase is set only there. Table lists come from
 * sqlite_master and are narrowed by Util.filterOSNames, and rows are mapped to RobotError by
 * column position. beginTransaction and endTransaction group many inserts into one commit.
 */
package com.tortaza.melfaroboterror.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tortaza.melfaroboterror.Constants;
import com.tortaza.melfaroboterror.model.RobotError;
import com.tortaza.melfaroboterror.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DataBaseSource {
    private DataBaseHelper dbHelper;
    private SQLiteDatabase mDatabase;
    /**
     * The order here fixes the index-based reads in cursorToRobotError: id 0, number 1, message 2,
     * cause 3, treat 4.
     */
    private String[] allColumns = {DataBaseHelper.COLUMN_ID, DataBaseHelper.COLUMN_ERROR_NUM, DataBaseHelper.COLUMN_ERROR_MSG, DataBaseHelper.COLUMN_ERROR_CAUSE, DataBaseHelper.COLUMN_ERROR_TREAT};

    public DataBaseSource(Context context) {
        this.dbHelper = new DataBaseHelper(context);
    }

    public void open() throws SQLException {
        this.mDatabase = this.dbHelper.getWritableDatabase();
    }

    public void close() {
        this.dbHelper.close();
    }
    
    public boolean isOpen() {
    	return this.mDatabase.isOpen();
    }

    /**
     * Any existing table of the same name is dropped first, so this always leaves an empty table.
     * Error numbers are unique within a table.
     */
    public void createTable(String tableName) {
        String sql = "create table " + tableName +
                "(" +
                DataBaseHelper.COLUMN_ID + " integer primary key autoincrement, " +
                DataBaseHelper.COLUMN_ERROR_NUM + " integer unique," +
                DataBaseHelper.COLUMN_ERROR_MSG + " text not null, " +
                DataBaseHelper.COLUMN_ERROR_CAUSE + " text not null, " +
                DataBaseHelper.COLUMN_ERROR_TREAT + " text not null" +
                ");";
        mDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
        mDatabase.execSQL(sql);
    }

    public void deleteTable(String tableName) {
        mDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
    
    /**
     * Only the tables that getAllTableNames returns are dropped, that is, those kept by
     * Util.filterOSNames.
     */
    public void dropAllTables() {
    	ArrayList<String> tables = getAllTableNames();
    	for (String table : tables) {
    		mDatabase.execSQL("DROP TABLE IF EXISTS " + table);
    	}
    }
    
    /**
     * sqlite_master also lists bookkeeping tables, such as sqlite_sequence for the autoincrement
     * ids, and the result is whatever Util.filterOSNames keeps.
     */
    public ArrayList<String> getAllTableNames() {
    	ArrayList<String> arrTblNames = new ArrayList<String>();
    	Cursor c = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
    	if (c.moveToFirst()) {
    		while ( !c.isAfterLast() ) {
    			String tableName = c.getString( c.getColumnIndex("name") );
    			arrTblNames.add( tableName );
    			c.moveToNext();
    		}
    	}
    	 
    	c.close();
    	return Util.filterOSNames(arrTblNames);
    }
    
    /**
     * Same scan and filter as getAllTableNames; only the size of the filtered list is returned.
     */
    public int getTableCount() {
    	ArrayList<String> arrTblNames = new ArrayList<String>();
    	Cursor c = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
    	if (c.moveToFirst()) {
    		while ( !c.isAfterLast() ) {
    			String tableName = c.getString( c.getColumnIndex("name") );
    			arrTblNames.add( tableName );
    			c.moveToNext();
    		}
    	}
    	 
    	c.close();
    	return Util.filterOSNames(arrTblNames).size();
    }

    /**
     * No id is put, so the autoincrement column assigns it. insert returns the new row id, or -1
     * if the row is rejected, for example for an error number already in the table.
     */
    public long createRobotError(String tableName, RobotError robError) {
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.COLUMN_ERROR_NUM, robError.getErrorNumber());
        values.put(DataBaseHelper.COLUMN_ERROR_MSG, robError.getMessage());
        values.put(DataBaseHelper.COLUMN_ERROR_CAUSE, robError.getCause());
        values.put(DataBaseHelper.COLUMN_ERROR_TREAT, robError.getTreat());
        return mDatabase.insert(tableName, null, values);
    }

    /**
     * Deletes by the row id stored in robError, so the object needs an id set, as
     * cursorToRobotError does.
     */
    public void deleteRobotError(String tableName, RobotError robError) {
        long id = robError.getId();
        Log.d(Constants.LOG_TAG, "RobotError deleted with id: " + id);
        mDatabase.delete(tableName, DataBaseHelper.COLUMN_ID + " = " + id, null);
    }

    /**
     * A null selection returns every row of the table.
     */
    public List<RobotError> getAllRobotErrors(String tableName) {
        List<RobotError> robotErrors = new ArrayList<RobotError>();

        Cursor cursor = mDatabase.query(tableName, allColumns, null, null, null, null, null);

        // On an empty table isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RobotError robotError = cursorToRobotError(cursor);
            robotErrors.add(robotError);
            cursor.moveToNext();
        }
        cursor.close();
        return robotErrors;
    }
    
    public int getRobotErrorCount(String tableName) {
        // The count comes from loading every row and reading the cursor's row count.
        String countQuery = "SELECT  * FROM " + tableName;
        Cursor cursor = mDatabase.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }
    
    /**
     * The number is bound as a query argument, and because error numbers are unique the list holds
     * at most one error. null is returned when the query throws.
     */
    public List<RobotError> getRobotErrorByNumber(String tableName, int number) {
    	List<RobotError> robotErrors = new ArrayList<RobotError>();

        Cursor cursor;
        try {
        	cursor = mDatabase.rawQuery("SELECT * FROM " + tableName + " WHERE " + DataBaseHelper.COLUMN_ERROR_NUM + "=?",
		    		new String[] { String.valueOf(number)} );
        	
        	if (cursor == null) {
				return null;
			}
		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, "DataBaseSource#getRobotErrorByNumber(): rawQuery went wrong: ", e);
			return null;
		}
        
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RobotError robotError = cursorToRobotError(cursor);
            robotErrors.add(robotError);
            cursor.moveToNext();
        }
        cursor.close();
        
        return robotErrors;
    }
    
    /**
     * Matches the exact name through a bound argument; unlike getAllTableNames, this is not
     * filtered.
     */
    public boolean tableExists(String tableName){
        Cursor cursor = mDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[] { tableName });
        if(cursor!=null){
            if(cursor.getCount() > 0){
                cursor.close();
                return true;
            }
            cursor.close();
        }        
        return false;
    }
    
    public void beginTransaction() {
    	this.mDatabase.beginTransaction();
    }
    
    /**
     * Marks the transaction successful before ending it, so every insert since beginTransaction is
     * committed.
     */
    public void endTransaction() {
    	this.mDatabase.setTransactionSuccessful();
    	this.mDatabase.endTransaction();
    }

    /**
     * Reads by position, which also fits the SELECT * in getRobotErrorByNumber because createTable
     * declares the columns in this same order.
     */
    private RobotError cursorToRobotError(Cursor cursor) {
        RobotError robError = new RobotError();
        robError.setId(cursor.getLong(0));
        robError.setErrorNumber(cursor.getInt(1));
        robError.setMessage(cursor.getString(2));
        robError.setCause(cursor.getString(3));
        robError.setTreat(cursor.getString(4));
        return robError;
    }
}
