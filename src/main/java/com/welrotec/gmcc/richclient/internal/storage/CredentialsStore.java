package com.welrotec.gmcc.richclient.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrotec.gmcc.richclient.internal.storage2.Credentials;

/**
 * Keeps the OAuth credentials of each project, keyed by the project external id, in a database
 * private to the app.
 */
public final class CredentialsStore extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "gmcc_credentials.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_CREDENTIALS = "Table_Credentials";
	private static final String COLUMN_ALIAS = "ALIAS";
	private static final String COLUMN_CONSUMER_KEY = "CONSUMER_KEY";
	private static final String COLUMN_TOKEN = "TOKEN";
	private static final String COLUMN_TOKEN_SECRET = "TOKEN_SECRET";

	public CredentialsStore(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CREDENTIALS + " (" + COLUMN_ALIAS + " TEXT PRIMARY KEY, "
				+ COLUMN_CONSUMER_KEY + " TEXT, " + COLUMN_TOKEN + " TEXT, " + COLUMN_TOKEN_SECRET + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CREDENTIALS);
		onCreate(db);
	}

	/**
	 * @param alias the project external id
	 * @return the stored credentials, null when the device is not registered for the project
	 * @throws CredentialsStoreException if the database cannot be read
	 */
	public Credentials getCredentials(String alias) throws CredentialsStoreException {
		Credentials credentials = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(TABLE_CREDENTIALS, new String[] { COLUMN_CONSUMER_KEY, COLUMN_TOKEN, COLUMN_TOKEN_SECRET },
					COLUMN_ALIAS + " = ?", new String[] { alias }, null, null, null);
			if (cursor.moveToFirst()) {
				credentials = new Credentials(alias, cursor.getString(0), cursor.getString(1), cursor.getString(2));
			}
		} catch (SQLException e) {
			throw new CredentialsStoreException("Unable to read the stored credentials", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return credentials;
	}

	/**
	 * @throws CredentialsStoreException if the credentials cannot be written, for example when
	 *             credentials of the same alias are already stored
	 */
	public void saveCredentials(Credentials credentials) throws CredentialsStoreException {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ALIAS, credentials.getAlias());
		values.put(COLUMN_CONSUMER_KEY, credentials.getConsumerKey());
		values.put(COLUMN_TOKEN, credentials.getToken());
		values.put(COLUMN_TOKEN_SECRET, credentials.getTokenSecret());
		try {
			getWritableDatabase().insertOrThrow(TABLE_CREDENTIALS, null, values);
		} catch (SQLException e) {
			throw new CredentialsStoreException("Unable to store the credentials", e);
		} finally {
			close();
		}
	}

	/**
	 * Forgets the credentials of the alias; nothing happens when none are stored.
	 */
	public void deleteCredentials(String alias) {
		try {
			getWritableDatabase().delete(TABLE_CREDENTIALS, COLUMN_ALIAS + " = ?", new String[] { alias });
		} finally {
			close();
		}
	}
}
