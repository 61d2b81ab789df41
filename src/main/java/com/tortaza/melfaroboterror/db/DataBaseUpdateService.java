/*
 * Brings the error tables in line with the XML raw files that Util.getAvailableOSFiles lists, with
 * one table per file, named after the file. Each start command runs a background task. The task
 * optionally drops every table, then drops tables with fewer than 10000 rows and tables with no
 * matching file. It then creates and fills a table for each file still missing, parsing the file
 * with SAX inside one transaction. Status text goes out as local broadcasts, and at the end the
 * table names, or null after a parse failure, are broadcast before the service stops itself.
 */
package com.tortaza.melfaroboterror.db;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tortaza.melfaroboterror.Constants;
import com.tortaza.melfaroboterror.model.RobotError;
import com.tortaza.melfaroboterror.model.SAXHandler;
import com.tortaza.melfaroboterror.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DataBaseUpdateService extends Service {

	/**
	 * Binding is not supported; the service is only started.
	 */
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service restarted by the system receives a null intent, and then no task is
		// launched.
		if (intent == null) {
			return super.onStartCommand(null, flags, startId);
		}
		
		boolean dropTables = intent.getBooleanExtra("droptables", false);
		
		// Each start command launches its own task with the "droptables" flag from the intent.
		new DataBaseUpdateTask().execute(dropTables);
		
		return START_STICKY;
	}

	
	/**
	 * The type arguments are the drop flag in, status strings as progress, and the final table
	 * names as result.
	 */
	private class DataBaseUpdateTask extends AsyncTask<Boolean, String, ArrayList<String>> {
		private DataBaseSource mDataBaseSource;
		/**
		 * Not reset between files, so the every-10th progress cadence carries over from one file
		 * to the next.
		 */
		private int mErrorCounter;
		/**
		 * The SAX listener reads this field to pick the target table, so it is set before each
		 * file is parsed.
		 */
		private String mCurrentFileName;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Runs on the UI thread; the source is only opened later, in doInBackground.
			this.mDataBaseSource = new DataBaseSource( getApplicationContext() );
		}
		
		@Override
		protected ArrayList<String> doInBackground(Boolean ... params) {
			Log.d(Constants.LOG_TAG, "UpdateDataBaseService#doInBackground()");

			// first, send an initial intent to update the UI with new state
			Intent intent = new Intent(Constants.ACTION_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE);
			intent.putExtra(Constants.KEY_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE, "Updating database...");
			LocalBroadcastManager.getInstance( getApplicationContext() ).sendBroadcast(intent);
			boolean dropTables = params[0];
			
			this.mDataBaseSource.open();
			
			// first, drop all tables if wanted by user
			if (dropTables) {
				mDataBaseSource.dropAllTables();
			}
			
			// clean up existing tables: if they do not have the complete amount of entries, then we should delete and recreate them (later)
			ArrayList<String> dbTables = mDataBaseSource.getAllTableNames();
			Log.d(Constants.LOG_TAG, "Checking tables in database:");
			for (String table : dbTables) {
				int numOfRows = mDataBaseSource.getRobotErrorCount(table);
				Log.d(Constants.LOG_TAG, table + " - has " + numOfRows + " entries");
				// A table counts as complete only with at least 10000 rows. For example, an
				// interrupted import that left 4000 rows is dropped here, so tableExists is false
				// below and the file is imported again.
				if (numOfRows < 10000) {
					Log.d(Constants.LOG_TAG, "Dropping table " + table + " - seems not to be complete!");
					mDataBaseSource.deleteTable(table);
				}
			}
			
			// check again what tables we have in our database
			dbTables = mDataBaseSource.getAllTableNames();
			Log.d(Constants.LOG_TAG, "Available tables in database:");
			for (String table : dbTables) {
				Log.d(Constants.LOG_TAG, table);
			}
			
			ArrayList<String> xmlFiles = Util.getAvailableOSFiles();
			Log.d(Constants.LOG_TAG, "List of XML files that are available in raw folder:");
			for (String s : xmlFiles) {
				Log.d(Constants.LOG_TAG, s);
			}
			// iterate all tables from database; if not in list of available xml files, delete them as we don't need them any more...
			for (String dbTableName : dbTables) {
				// Table names equal raw file names, so a table with no file of its name is
				// removed.
				if ( !xmlFiles.contains(dbTableName) ) {
					Log.d(Constants.LOG_TAG, "Dropping table " + dbTableName + ", no need to keep it anymore");
					mDataBaseSource.deleteTable(dbTableName);
				}
			}
			
			ArrayList<String> filesToLoad = new ArrayList<String>();
			for (String xmlFile : xmlFiles) {
				// After both cleanup passes, each file without a table is queued for import.
				if ( !mDataBaseSource.tableExists(xmlFile) ) {
					filesToLoad.add(xmlFile);
				}
			}

			Log.d(Constants.LOG_TAG, filesToLoad.size() > 0 ? "We need to import some new files..." : "No need to import new files");

			int fileId;
			try {
				for (String fileName : filesToLoad) {
					mCurrentFileName = fileName;
					// publishProgress hands the name to onProgressUpdate on the UI thread, which
					// broadcasts it.
					this.publishProgress(mCurrentFileName);
					Log.d(Constants.LOG_TAG, "DataBaseUpdateTask#doInBackground(): Creating new table: " + mCurrentFileName);
					// createTable drops and recreates the table, so the import starts from an
					// empty table.
					this.mDataBaseSource.createTable(mCurrentFileName);
					this.publishProgress("Updating Database..." + mCurrentFileName);

					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();

					SAXHandler saxHandler = new SAXHandler();
					saxHandler.addSAXHandlerListener(new SAXHandler.SAXHandlerListener() {
						@Override
						public void onNewRobotErrorFound(RobotError newError) {
							// parse calls this synchronously, so each insert falls inside the
							// transaction begun before parsing.
							mDataBaseSource.createRobotError(mCurrentFileName, newError);
							mErrorCounter++;

							// every 10th error we pass to update the UI
							if (mErrorCounter % 10 == 0) {
								// Progress is estimated from the error number over 9999, not from
								// the row count. For example, error 4500 gives 0.45, shown as 45%
								// in an English locale. The broadcast is sent straight from the
								// background thread.
								float percent = (float)newError.getErrorNumber() / 9999;
								
								Intent intent = new Intent(Constants.ACTION_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE);
								
								String sPercent = NumberFormat.getPercentInstance(Locale.getDefault()).format(percent);
								intent.putExtra(Constants.KEY_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE, "Updating Database (OS " + mCurrentFileName + ") " + sPercent);
								LocalBroadcastManager.getInstance( getApplicationContext() ).sendBroadcast(intent);
							}
						}
					});

					// Maps the file name to the raw resource id that is opened below.
					fileId = Util.getIDFromRawFile(mCurrentFileName);
					
					// begin the transaction
					mDataBaseSource.beginTransaction();
					
					InputStream xmlStream = getResources().openRawResource(fileId);
					try {
						// The handler reports each parsed error to the listener above, so all rows
						// of the file are inserted within this one transaction.
						parser.parse(new InputSource(xmlStream), saxHandler);
					} finally {
						// Closed even when parsing throws, before the catch blocks below run.
						xmlStream.close();
					}
					
					// end the transaction and commit
					mDataBaseSource.endTransaction();
					
					Log.d(Constants.LOG_TAG, "DataBaseUpdateTask#doInBackground(): Import of XMLfile " + mCurrentFileName + " done!");
				}
			} catch (ParserConfigurationException e) {
				Log.e(Constants.LOG_TAG, "DataBaseUpdateTask: " + e.getMessage());
				// end the transaction and commit the errors found so far
				mDataBaseSource.endTransaction();
				return null;
			} catch (SAXException e) {
				Log.e(Constants.LOG_TAG, "DataBaseUpdateTask: " + e.getMessage());
				// end the transaction and commit the errors found so far
				mDataBaseSource.endTransaction();
				return null;
			} catch (IOException e) {
				Log.e(Constants.LOG_TAG, "DataBaseUpdateTask: " + e.getMessage());
				// end the transaction and commit the errors found so far
				mDataBaseSource.endTransaction();
				return null;
			}
			
			// The names are re-read after the import, so the result lists the tables that now
			// exist, after filtering.
			dbTables = mDataBaseSource.getAllTableNames();
			return dbTables;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			// values[0] is either a bare file name or the "Updating Database..." text; both are
			// forwarded unchanged.
			Log.d(Constants.LOG_TAG, "UpdateDataBaseService#onProgressUpdate(): " + values[0]);
			// send intent to update the UI with new state
			Intent intent = new Intent(Constants.ACTION_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE);
			intent.putExtra(Constants.KEY_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE, values[0]);
			LocalBroadcastManager.getInstance( getApplicationContext() ).sendBroadcast(intent);
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			
			// Closes the helper on the UI thread once the background work has finished.
			this.mDataBaseSource.close();

			Log.d(Constants.LOG_TAG, "UpdateDataBaseService#onPostExecute()");
			// send intent to update the UI with new state
			Intent intent = new Intent(Constants.ACTION_DATABASE_UPDATE_SERVICE_FINISHED);
			// result is null when an import failed, so receivers get a null extra in that case.
			intent.putExtra(Constants.KEY_DATABASE_UPDATE_SERVICE_FINISHED, result);
			LocalBroadcastManager.getInstance( getApplicationContext() ).sendBroadcast(intent);

			// The service stops once this task has sent its finished broadcast.
			DataBaseUpdateService.this.stopSelf();
		}
	}
}
