package com.welrotec.gmcc.richclient.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback pipeline's storage: the queue of single requests, and the sending entries that
 * group them into batches.
 */
public final class BatchRequestDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "gmcc_batch.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_REQUEST_QUEUE = "Table_RequestQueue";
	private static final String TABLE_SENDING = "Table_Sending";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_CHANNEL = "CHANNEL";
	private static final String COLUMN_DATA = "DATA";
	private static final String COLUMN_TICK = "TICK";
	private static final String COLUMN_LEVEL = "LEVEL";

	public BatchRequestDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_REQUEST_QUEUE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_CHANNEL + " INTEGER NOT NULL, " + COLUMN_DATA + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_SENDING + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_CHANNEL + " INTEGER NOT NULL, " + COLUMN_DATA + " TEXT, " + COLUMN_TICK + " INTEGER NOT NULL, "
				+ COLUMN_LEVEL + " INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUEST_QUEUE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SENDING);
		onCreate(db);
	}

	// Request queue

	public boolean insertRequest(QueuedItem item) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CHANNEL, item.getChannel());
		values.put(COLUMN_DATA, item.getData());
		try {
			return getWritableDatabase().insert(TABLE_REQUEST_QUEUE, null, values) != -1;
		} finally {
			close();
		}
	}

	public void removeRequests(long[] ids) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			for (long id : ids) {
				db.delete(TABLE_REQUEST_QUEUE, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	public long countRequests() {
		try {
			return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_REQUEST_QUEUE);
		} finally {
			close();
		}
	}

	/**
	 * @return the queued items, oldest first
	 */
	public List<QueuedItem> getRequests() {
		List<QueuedItem> items = new ArrayList<QueuedItem>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(TABLE_REQUEST_QUEUE, new String[] { COLUMN_ID, COLUMN_CHANNEL, COLUMN_DATA },
					null, null, null, null, COLUMN_ID + " ASC");
			while (cursor.moveToNext()) {
				items.add(new QueuedItem(cursor.getLong(0), cursor.getInt(1), cursor.getString(2)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return items;
	}

	public void clearRequestQueue() {
		try {
			getWritableDatabase().delete(TABLE_REQUEST_QUEUE, null, null);
		} finally {
			close();
		}
	}

	// Sending entries

	public boolean insertSendingEntry(ScheduleState entry) {
		ContentValues values = new ContentValues();
		if (entry.getId() != 0L) {
			values.put(COLUMN_ID, entry.getId());
		}
		values.put(COLUMN_CHANNEL, entry.getChannel());
		values.put(COLUMN_DATA, entry.getData());
		values.put(COLUMN_TICK, entry.isTick() ? 1 : 0);
		values.put(COLUMN_LEVEL, entry.getLevel());
		try {
			return getWritableDatabase().insert(TABLE_SENDING, null, values) != -1;
		} finally {
			close();
		}
	}

	public boolean removeSendingEntry(long id) {
		try {
			return getWritableDatabase().delete(TABLE_SENDING, COLUMN_ID + " = ?", new String[] { String.valueOf(id) }) > 0;
		} finally {
			close();
		}
	}

	public boolean updateAttemptCount(long id, int attempts) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_LEVEL, attempts);
		try {
			return getWritableDatabase().update(TABLE_SENDING, values, COLUMN_ID + " = ?", new String[] { String.valueOf(id) }) > 0;
		} finally {
			close();
		}
	}

	public boolean updateTick(long id, boolean tick) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TICK, tick ? 1 : 0);
		try {
			return getWritableDatabase().update(TABLE_SENDING, values, COLUMN_ID + " = ?", new String[] { String.valueOf(id) }) > 0;
		} finally {
			close();
		}
	}

	public boolean updateAllTicks(boolean tick) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TICK, tick ? 1 : 0);
		try {
			return getWritableDatabase().update(TABLE_SENDING, values, null, null) > 0;
		} finally {
			close();
		}
	}

	public int countSendingEntries() {
		try {
			return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_SENDING);
		} finally {
			close();
		}
	}

	/**
	 * @return the sending entries, oldest first
	 */
	public ArrayList<ScheduleState> getSendingEntries() {
		ArrayList<ScheduleState> entries = new ArrayList<ScheduleState>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(TABLE_SENDING,
					new String[] { COLUMN_ID, COLUMN_CHANNEL, COLUMN_DATA, COLUMN_TICK, COLUMN_LEVEL },
					null, null, null, null, COLUMN_ID + " ASC");
			while (cursor.moveToNext()) {
				entries.add(new ScheduleState(cursor.getLong(0), cursor.getInt(1), cursor.getString(2),
						cursor.getInt(3) != 0, cursor.getInt(4)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return entries;
	}

	public void clearSendingQueue() {
		try {
			getWritableDatabase().delete(TABLE_SENDING, null, null);
		} finally {
			close();
		}
	}
}
