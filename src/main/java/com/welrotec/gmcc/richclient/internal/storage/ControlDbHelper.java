package com.welrotec.gmcc.richclient.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

/**
 * Control rows of the scheduler: the keep-alive schedule (a single row) and the seed record of
 * the project.
 */
public final class ControlDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "gmcc_control.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The interval used until the server sends one: one day.
	 */
	private static final long DEFAULT_KEEP_ALIVE_INTERVAL = 24 * 60 * 60 * 1000L;

	private static final String TABLE_KEEP_ALIVE = "Table_KeepAlive";
	private static final String TABLE_SEED = "Table_Seed";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_INTERVAL = "INTERVAL";
	private static final String COLUMN_ENABLED = "ENABLED";
	private static final String COLUMN_SCHEDULE = "SCHEDULE";
	private static final String COLUMN_PROJECT = "PROJECT_EXTERNAL_ID";
	private static final String COLUMN_METHOD = "METHOD";
	private static final String COLUMN_SHORTCODE = "SHORTCODE";
	private static final String COLUMN_PORT = "PORT";
	private static final String COLUMN_GCM_PROJECT = "GCM_PROJECT_ID";
	private static final String COLUMN_ATTEMPTS = "ATTEMPT_COUNT";
	private static final String COLUMN_PENDING = "PENDING";

	public ControlDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_KEEP_ALIVE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
				+ COLUMN_INTERVAL + " INTEGER NOT NULL, " + COLUMN_ENABLED + " INTEGER NOT NULL, " + COLUMN_SCHEDULE + " INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_SEED + " (" + COLUMN_PROJECT + " TEXT PRIMARY KEY, "
				+ COLUMN_METHOD + " INTEGER NOT NULL, " + COLUMN_SHORTCODE + " TEXT, " + COLUMN_PORT + " INTEGER NOT NULL, "
				+ COLUMN_GCM_PROJECT + " TEXT, " + COLUMN_ATTEMPTS + " INTEGER NOT NULL, " + COLUMN_PENDING + " INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_KEEP_ALIVE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEED);
		onCreate(db);
	}

	public void saveKeepAlive(KeepAliveConfig config) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, 1);
		values.put(COLUMN_INTERVAL, config.getInterval());
		values.put(COLUMN_ENABLED, config.isEnabled() ? 1 : 0);
		if (config.getSchedule() != null) {
			values.put(COLUMN_SCHEDULE, config.getSchedule().getTime());
		} else {
			values.putNull(COLUMN_SCHEDULE);
		}
		try {
			getWritableDatabase().insertWithOnConflict(TABLE_KEEP_ALIVE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			close();
		}
	}

	/**
	 * @return the stored schedule, or a default one (one day, not enabled, nothing scheduled) when
	 *         none has been stored yet; never null
	 */
	public KeepAliveConfig getKeepAlive() {
		KeepAliveConfig config = null;
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(TABLE_KEEP_ALIVE, new String[] { COLUMN_INTERVAL, COLUMN_ENABLED, COLUMN_SCHEDULE },
					COLUMN_ID + " = ?", new String[] { "1" }, null, null, null);
			if (cursor.moveToFirst()) {
				config = new KeepAliveConfig(cursor.getLong(0), cursor.getInt(1) != 0,
						cursor.isNull(2) ? null : new Date(cursor.getLong(2)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		if (config == null) {
			config = new KeepAliveConfig(DEFAULT_KEEP_ALIVE_INTERVAL, false, null);
		}
		return config;
	}

	/**
	 * Writes the record over any earlier one of the same project.
	 */
	public void saveSeed(SeedRecord seed) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PROJECT, seed.getProjectExternalId());
		values.put(COLUMN_METHOD, seed.getMethod());
		values.put(COLUMN_SHORTCODE, seed.getShortcode());
		values.put(COLUMN_PORT, seed.getPort());
		values.put(COLUMN_GCM_PROJECT, seed.getGcmProjectId());
		values.put(COLUMN_ATTEMPTS, seed.getAttemptCount());
		values.put(COLUMN_PENDING, seed.isPending() ? 1 : 0);
		try {
			getWritableDatabase().insertWithOnConflict(TABLE_SEED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			close();
		}
	}

	/**
	 * @return the stored seed record, null when there is none
	 */
	public SeedRecord getSeed() {
		SeedRecord seed = null;
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(TABLE_SEED,
					new String[] { COLUMN_PROJECT, COLUMN_METHOD, COLUMN_SHORTCODE, COLUMN_PORT, COLUMN_GCM_PROJECT, COLUMN_ATTEMPTS, COLUMN_PENDING },
					null, null, null, null, null, "1");
			if (cursor.moveToFirst()) {
				seed = new SeedRecord(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3),
						cursor.getString(4), cursor.getInt(5), cursor.getInt(6) != 0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return seed;
	}

	/**
	 * Deletes the seed record of the project.
	 */
	public void deleteSeed(String projectExternalId) {
		try {
			getWritableDatabase().delete(TABLE_SEED, COLUMN_PROJECT + " = ?", new String[] { String.valueOf(projectExternalId) });
		} finally {
			close();
		}
	}
}
