/*
 * Records registration bookkeeping in one row of a private SQLite database, shared through a
 * single lazily built helper. onCreate makes the table and inserts row 1 with a zero count and
 * null dates, so the update calls have a row to change. recordAttempt and recordLaunch change that
 * row in place, getRegistrationInfo reads it back as a RegistrationInfo, and resetRegistration
 * rewrites it to the initial values. Every public instance method is synchronized on the one
 * instance, so calls from different threads run one after another.
 */
package com.welrotec.gmcc.richclient.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;

/**
 * The registration log (table "Table_RegistrationLog"), a single row with _id 1: the number and
 * date of registration attempts, the date of the last launch, and the last registration error.
 */
public final class LoggingDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "gmcc_logging.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_REGISTRATION_LOG = "Table_RegistrationLog";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_ATTEMPT_COUNT = "ATTEMPT_COUNT";
	private static final String COLUMN_LAST_ATTEMPT_DATE = "LAST_ATTEMPT_DATE";
	private static final String COLUMN_LAST_LAUNCH_DATE = "LAST_LAUNCH_DATE";
	private static final String COLUMN_LAST_ERROR_DATE = "LAST_ERROR_DATE";
	private static final String COLUMN_LAST_ERROR_CODE = "LAST_ERROR_CODE";
	private static final String COLUMN_LAST_ERROR_MSG = "LAST_ERROR_MSG";

	/**
	 * Bind argument that selects the single log row; it matches the _id 1 written by
	 * initialValues.
	 */
	private static final String[] ROW_ID = new String[] { "1" };

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static LoggingDbHelper instance;

	private LoggingDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * @return the helper on the library's application context
	 */
	public static synchronized LoggingDbHelper getInstance() {
		if (instance == null) {
			// Built on the application context, so the helper keeps no shorter-lived context.
			instance = new LoggingDbHelper(AndroidContextResolver.getContext().getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_REGISTRATION_LOG + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
				+ COLUMN_ATTEMPT_COUNT + " INTEGER NOT NULL, " + COLUMN_LAST_ATTEMPT_DATE + " TEXT, "
				+ COLUMN_LAST_LAUNCH_DATE + " TEXT, " + COLUMN_LAST_ERROR_DATE + " TEXT, "
				+ COLUMN_LAST_ERROR_CODE + " TEXT, " + COLUMN_LAST_ERROR_MSG + " TEXT)");
		// Seeds row 1 as soon as the table exists; without it recordAttempt and recordLaunch would
		// match no row and change nothing.
		db.insert(TABLE_REGISTRATION_LOG, null, initialValues());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the log and starts again from the initial row, losing the
		// recorded counts and dates.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REGISTRATION_LOG);
		onCreate(db);
	}

	private static ContentValues initialValues() {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, 1);
		values.put(COLUMN_ATTEMPT_COUNT, 0);
		values.putNull(COLUMN_LAST_ATTEMPT_DATE);
		values.putNull(COLUMN_LAST_LAUNCH_DATE);
		values.putNull(COLUMN_LAST_ERROR_DATE);
		values.putNull(COLUMN_LAST_ERROR_CODE);
		values.putNull(COLUMN_LAST_ERROR_MSG);
		return values;
	}

	/**
	 * Counts one more registration attempt, made at utcDate.
	 */
	public synchronized void recordAttempt(String utcDate) {
		SQLiteDatabase db = getWritableDatabase();
		// The increment is done in SQL, so the count rises from whatever is stored without a prior
		// read; for example, a stored 2 becomes 3 and the attempt date becomes utcDate.
		db.execSQL("UPDATE " + TABLE_REGISTRATION_LOG + " SET " + COLUMN_ATTEMPT_COUNT + " = " + COLUMN_ATTEMPT_COUNT
				+ " + 1, " + COLUMN_LAST_ATTEMPT_DATE + " = ? WHERE " + COLUMN_ID + " = ?", new Object[] { utcDate, 1 });
	}

	/**
	 * Records a launch of the library at utcDate.
	 */
	public synchronized void recordLaunch(String utcDate) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_LAST_LAUNCH_DATE, utcDate);
		// Only the launch date changes; the count and error columns keep their values. If row 1 is
		// missing, no row matches and nothing is written.
		getWritableDatabase().update(TABLE_REGISTRATION_LOG, values, COLUMN_ID + " = ?", ROW_ID);
	}

	public synchronized RegistrationInfo getRegistrationInfo() {
		RegistrationInfo info = null;
		Cursor cursor = getReadableDatabase().query(TABLE_REGISTRATION_LOG,
				new String[] { COLUMN_ATTEMPT_COUNT, COLUMN_LAST_ATTEMPT_DATE, COLUMN_LAST_LAUNCH_DATE, COLUMN_LAST_ERROR_DATE,
						COLUMN_LAST_ERROR_CODE, COLUMN_LAST_ERROR_MSG },
				COLUMN_ID + " = ?", ROW_ID, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				info = new RegistrationInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5));
			} else {
				// With no row 1, an empty log is returned rather than null: count 0 and every text
				// field null.
				info = new RegistrationInfo(0, null, null, null, null, null);
			}
		} finally {
			// Closed in finally so a failing read does not leave the cursor open.
			cursor.close();
		}
		return info;
	}

	/**
	 * Puts the log back to its initial values: no attempt, no launch, no error.
	 */
	public synchronized void resetRegistration() {
		// Replace on conflict removes the existing row 1 and writes the initial one, and it also
		// recreates row 1 if it is gone.
		getWritableDatabase().insertWithOnConflict(TABLE_REGISTRATION_LOG, null, initialValues(), SQLiteDatabase.CONFLICT_REPLACE);
	}
}
