package com.welrotec.gmcc.richclient.internal.scheduler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorException;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorInternal;
import com.welrotec.gmcc.richclient.connector.response.GMCCResponse;
import com.welrotec.gmcc.richclient.internal.attempt.AttemptState;
import com.welrotec.gmcc.richclient.internal.attempt.RegistrationLog;
import com.welrotec.gmcc.richclient.internal.storage.LoggingDbHelper;
import com.welrotec.gmcc.richclient.internal.storage.RegistrationInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class for recording and sending a registration attempt log.
 *
 */
public final class RegistrationLogger {
	
	private static final String LOG_TAG = RegistrationLogger.class.getSimpleName();


	
	/**
	 * Sets an error for the registration process.
	 * 
	 * @param errorInfo the error to record
	 */
	public static void logRegistrationError(RegistrationLog errorInfo) {
		if(errorInfo == null) {
			return;
		}
		// Timestamp in UTC to the second, with a literal Z suffix. The same format is used for
		// attempts and launches.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar cal = Calendar.getInstance();
		String date = formatter.format(cal.getTime());
		LoggingDbHelper dbh = LoggingDbHelper.getInstance();
		dbh.recordAttempt(date);
		
		if(errorInfo == null) {
			throw new IllegalArgumentException("Error log arguement is null");
		}
		SQLiteDatabase db = dbh.getWritableDatabase();
		Cursor cursor = db.query("Table_RegistrationLog", new String[]{"_id"}, "_id LIKE \"1\"", null, null, null, null);
		if(cursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("LAST_ERROR_DATE", errorInfo.getDate());
			values.put("LAST_ERROR_CODE", errorInfo.getCode());
			values.put("LAST_ERROR_MSG", errorInfo.getMessage());
			db.update("Table_RegistrationLog", values, "_id=1", null);
			db.close();
		}
		cursor.close();
	}
	/**
	 * Sends the log of a recorded failure request if there is any.
	 */
	private static void flushRegistrationLog() {
		LoggingDbHelper db = LoggingDbHelper.getInstance();
		//get recorded errors
		RegistrationInfo info = db.getRegistrationInfo();
		if(info.getLastErrorDate() == null && info.getLastErrorMessage() == null && info.getLastErrorCode() == null) {
			//if there are only attempts recorded, just reset the values.
			db.resetRegistration();
			return;
		}
		GMCCResponse response = null;
		try {
			AttemptState attemptState = new AttemptState(info.getAttemptCount(), info.getLastAttemptDate(), info.getLastLaunchDate(),
					info.getLastErrorDate(), info.getLastErrorCode(), info.getLastErrorMessage());
			response = GMCCConnectorInternal.getInstance().sendRegistrationLog(attemptState);
		} catch (GMCCConnectorException e) {
			// the log stays recorded for a later try
		}
		
		//If successful set the registration log record to initial values.
		if(response != null && response.isSuccessful()) {
			db.resetRegistration();
		} 
	}

	/**
	 * Records a registration attempt and sends the recorded log.
	 */
	public final void recordRegistrationTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar cal = Calendar.getInstance();
		String date = formatter.format(cal.getTime());
		LoggingDbHelper dbh = LoggingDbHelper.getInstance();
		dbh.recordAttempt(date);
		RegistrationLogger.flushRegistrationLog();
	}
	/**
	 * Records that a launch was made and sends the recorded log if the client is authenticated.
	 */
	public final void recordAuthenticatedTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar cal = Calendar.getInstance();
		String date = formatter.format(cal.getTime());
		LoggingDbHelper dbh = LoggingDbHelper.getInstance();
		dbh.recordLaunch(date);
		// Without authentication the launch stays recorded and is sent by a later flush.
		if(GMCCConnector.getInstance().isAuthenticated()){
			RegistrationLogger.flushRegistrationLog();
		}

	}
}
