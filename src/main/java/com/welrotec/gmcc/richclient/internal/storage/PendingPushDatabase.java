/*
 * Stores pushed offers in a private SQLite table, one row per received push, and maps them to and
 * from PushOffer. savePushOffer inserts a row with all columns, updatePushOffer rewrites the
 * newest row of the same offer and campaign, and getLatestPushOffer reads back the row with the
 * highest id. Dates are kept as epoch milliseconds, the pending flag as 1 or 0, the connection
 * type by enum name and the delivery feedback as Gson JSON, and the read path reverses each of
 * these. Each public method closes the helper in a finally block.
 */
package com.welrotec.gmcc.richclient.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welrotec.gmcc.richclient.connector.action.ConnectionType;
import com.welrotec.gmcc.richclient.connector.action.PushDeliveredFeedback;

import java.util.Date;

/**
 * The pushed offers waiting for download and delivery feedback (table "Table_PushOffer").
 */
public final class PendingPushDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "gmcc_push.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_PUSH_OFFER = "Table_PushOffer";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_RECEIVED = "RECEIVED_DATE";
	private static final String COLUMN_OFFER_ID = "OFFER_ID";
	private static final String COLUMN_CAMPAIGN_ID = "CAMPAIGN_ID";
	private static final String COLUMN_MESSAGE_ID = "MESSAGE_ID";
	private static final String COLUMN_STATE = "STATE";
	private static final String COLUMN_PENDING = "PENDING";
	private static final String COLUMN_ATTEMPTS = "ATTEMPT_COUNT";
	private static final String COLUMN_PAYLOAD = "PAYLOAD";
	private static final String COLUMN_CONNECTION = "CONNECTION_TYPE";
	private static final String COLUMN_FEEDBACK = "DELIVERY_FEEDBACK";
	private static final String COLUMN_CHANNEL = "CHANNEL";

	public PendingPushDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT makes ids grow with insertion order, and the newest-row queries depend on
		// this through their _id DESC ordering.
		db.execSQL("CREATE TABLE " + TABLE_PUSH_OFFER + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_RECEIVED + " INTEGER, " + COLUMN_OFFER_ID + " TEXT, " + COLUMN_CAMPAIGN_ID + " TEXT, "
				+ COLUMN_MESSAGE_ID + " TEXT, " + COLUMN_STATE + " INTEGER NOT NULL, " + COLUMN_PENDING + " INTEGER NOT NULL, "
				+ COLUMN_ATTEMPTS + " INTEGER NOT NULL, " + COLUMN_PAYLOAD + " TEXT, " + COLUMN_CONNECTION + " TEXT, "
				+ COLUMN_FEEDBACK + " TEXT, " + COLUMN_CHANNEL + " INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops every stored push.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUSH_OFFER);
		onCreate(db);
	}

	/**
	 * The values written by both save and update. The channel is written only on save: a copy
	 * made for an update carries none.
	 */
	private static ContentValues toValues(PushOffer offer) {
		ContentValues values = new ContentValues();
		// A missing received date is stored as SQL NULL rather than a number, and it is read back
		// as null.
		if (offer.getReceivedDate() != null) {
			values.put(COLUMN_RECEIVED, offer.getReceivedDate().getTime());
		} else {
			values.putNull(COLUMN_RECEIVED);
		}
		values.put(COLUMN_MESSAGE_ID, offer.getMessageId());
		values.put(COLUMN_STATE, offer.getState());
		values.put(COLUMN_PENDING, offer.isPending() ? 1 : 0);
		values.put(COLUMN_ATTEMPTS, offer.getAttemptCount());
		values.put(COLUMN_PAYLOAD, offer.getPayload());
		// Stored by enum name; getLatestPushOffer turns it back into a value with
		// ConnectionType.valueOf.
		values.put(COLUMN_CONNECTION, offer.getConnectionType() != null ? offer.getConnectionType().name() : null);
		// The feedback object is written as a JSON string and parsed back into the same type on
		// read.
		values.put(COLUMN_FEEDBACK, offer.getDeliveryFeedback() != null ? new Gson().toJson(offer.getDeliveryFeedback()) : null);
		return values;
	}

	public void savePushOffer(PushOffer offer) {
		ContentValues values = toValues(offer);
		// Offer id, campaign id and channel are set only on insert, so an update leaves these
		// stored columns as they are.
		values.put(COLUMN_OFFER_ID, offer.getOfferId());
		values.put(COLUMN_CAMPAIGN_ID, offer.getCampaignId());
		values.put(COLUMN_CHANNEL, offer.getChannel());
		try {
			getWritableDatabase().insert(TABLE_PUSH_OFFER, null, values);
		} finally {
			close();
		}
	}

	/**
	 * Updates the latest stored push of the same offer and campaign.
	 */
	public void updatePushOffer(PushOffer offer) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		try {
			// Limit 1 with _id DESC picks the newest matching row; for example, with rows 3 and 7
			// for the same offer and campaign, only row 7 is updated.
			cursor = db.query(TABLE_PUSH_OFFER, new String[] { COLUMN_ID },
					COLUMN_OFFER_ID + " = ? AND " + COLUMN_CAMPAIGN_ID + " = ?",
					new String[] { String.valueOf(offer.getOfferId()), String.valueOf(offer.getCampaignId()) }, null, null, COLUMN_ID + " DESC", "1");
			// When no row matches, nothing is written and no row is added.
			if (cursor.moveToFirst()) {
				db.update(TABLE_PUSH_OFFER, toValues(offer), COLUMN_ID + " = ?", new String[] { String.valueOf(cursor.getLong(0)) });
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * @return the most recently received push, null when none is stored
	 */
	public PushOffer getLatestPushOffer() {
		PushOffer offer = null;
		Cursor cursor = null;
		try {
			// The projection order fixes the cursor indices used below: 0 received date, 8
			// connection type, 9 feedback, 10 channel.
			cursor = getReadableDatabase().query(TABLE_PUSH_OFFER,
					new String[] { COLUMN_RECEIVED, COLUMN_OFFER_ID, COLUMN_CAMPAIGN_ID, COLUMN_MESSAGE_ID, COLUMN_STATE,
							COLUMN_PENDING, COLUMN_ATTEMPTS, COLUMN_PAYLOAD, COLUMN_CONNECTION, COLUMN_FEEDBACK, COLUMN_CHANNEL },
					null, null, null, null, COLUMN_ID + " DESC", "1");
			if (cursor.moveToFirst()) {
				Date received = cursor.isNull(0) ? null : new Date(cursor.getLong(0));
				ConnectionType type = cursor.isNull(8) ? null : ConnectionType.valueOf(cursor.getString(8));
				PushDeliveredFeedback feedback = null;
				// Feedback that fails to parse becomes null, while the rest of the push is still
				// returned.
				if (!cursor.isNull(9)) {
					try {
						feedback = new Gson().fromJson(cursor.getString(9), PushDeliveredFeedback.class);
					} catch (JsonSyntaxException e) {
						// an unreadable feedback is left out
					}
				}
				// Uses the package constructor that takes the channel, so the stored channel
				// survives the read; the public copy constructor would set it to 0.
				offer = new PushOffer(received, cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4),
						cursor.getInt(5) != 0, cursor.getInt(6), cursor.getString(7), type, feedback, cursor.getInt(10));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return offer;
	}
}
