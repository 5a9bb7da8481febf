package com.welrotec.gmcc.richclient.internal.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the seeding record of each project in a database private to the app.
 */
public final class SecureStore extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "gmcc_secure.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_SEEDING = "Table_Seeding";
	private static final String COLUMN_EXTERNAL_ID = "EXTERNAL_ID";
	private static final String COLUMN_STATE = "STATE";
	private static final String COLUMN_DORMANT_ID = "DORMANT_ID";

	public SecureStore(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_SEEDING + " (" + COLUMN_EXTERNAL_ID + " TEXT PRIMARY KEY, "
				+ COLUMN_STATE + " INTEGER NOT NULL, " + COLUMN_DORMANT_ID + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEEDING);
		onCreate(db);
	}

	/**
	 * @param externalId the project external id
	 * @return the stored seeding record, null when there is none
	 * @throws StoreException if the database cannot be read
	 */
	public SeedingState getSeedingState(String externalId) throws StoreException {
		SeedingState result = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(TABLE_SEEDING, new String[] { COLUMN_STATE, COLUMN_DORMANT_ID },
					COLUMN_EXTERNAL_ID + " = ?", new String[] { externalId }, null, null, null);
			if (cursor.moveToFirst()) {
				result = new SeedingState(externalId, cursor.getInt(0), cursor.isNull(1) ? null : cursor.getString(1));
			}
		} catch (SQLException e) {
			throw new StoreException("Unable to read the seeding record", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return result;
	}

	/**
	 * Writes the record over any earlier one of the same project.
	 *
	 * @throws StoreException if the database cannot be written
	 */
	public void saveSeedingState(SeedingState seedingState) throws StoreException {
		ContentValues values = new ContentValues();
		values.put(COLUMN_EXTERNAL_ID, seedingState.getExternalId());
		values.put(COLUMN_STATE, seedingState.getState());
		values.put(COLUMN_DORMANT_ID, seedingState.getDormantId());
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.insertWithOnConflict(TABLE_SEEDING, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException e) {
			throw new StoreException("Unable to write the seeding record", e);
		} finally {
			close();
		}
	}
}
