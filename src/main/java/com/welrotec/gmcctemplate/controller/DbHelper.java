/*
 * Stores converted offers in a local SQLite table and reads them back, acting as the cache that
 * GmccCmdGetOffer checks before calling the service. All callers share one lazily created helper
 * instance. saveOffer turns each LocalOffer field into a column value: enums go in by name and
 * booleans as "1" or "0". getOffer reverses that mapping for the first matching row. Each access
 * method opens the database, works on it and closes it again before returning.
 */
package com.welrotec.gmcctemplate.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrotec.gmcctemplate.GmccTemplate;
import com.welrotec.gmcctemplate.enums.BillingType;
import com.welrotec.gmcctemplate.enums.OfferType;
import com.welrotec.gmcctemplate.enums.PushNotificationMode;

/**
 * Database helper class.
 * This template application uses local database to save the offer information.
 * An offer is stored only once; later reads of the same offer id come from the local db.
 */
class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * rebuilds the offers table, so every cached offer is lost and must be fetched again.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "gmccTemplate.db";

    // Offers table and its columns
    private static final String TABLE_OFFERS = "offers";
    /**
     * Lookup key for both saveOffer and getOffer. The schema declares no primary key or unique
     * constraint on it, so saveOffer's query-before-insert is the only thing that keeps ids from
     * repeating.
     */
    private static final String KEY_OFFERS_ID = "id";
    private static final String KEY_OFFERS_CAMPAIGN_ID = "campaign_id";
    private static final String KEY_OFFERS_TYPE = "type";
    private static final String KEY_OFFERS_SHORT_DESC = "short_desc";
    private static final String KEY_OFFERS_TITLE = "title";
    private static final String KEY_OFFERS_DEFAULT_PRICE_DISPLAY = "default_price_display";
    private static final String KEY_OFFERS_THUMBNAIL_URL = "thumbnail_url";
    private static final String KEY_OFFERS_CUSTOMIZED_INFO = "customized_info";
    private static final String KEY_OFFERS_ARTWORK_URL = "artwork_url";
    private static final String KEY_OFFERS_LONG_DESCRIPTION = "long_description";
    private static final String KEY_OFFERS_TERM = "term";
    private static final String KEY_OFFERS_BILLING_KEYWORD = "billing_keyword";
    private static final String KEY_OFFERS_BILLING_SHORT_CODE = "billing_short_code";
    private static final String KEY_OFFERS_BILLING_TYPE = "billing_type";
    private static final String KEY_OFFERS_PUSH_NOTIFICATION_MODE = "push_notification_mode";
    private static final String KEY_OFFERS_PUSH_TEASING_MESSAGE = "push_teasing_message";
    /**
     * Declared TEXT, unlike the other two flag columns, but it holds the same "1" or "0" strings
     * and is read back the same way.
     */
    private static final String KEY_OFFERS_DISPLAY_CANCEL_BUTTON_FLAG = "display_cancel_button_flag";
    private static final String KEY_OFFERS_BUY_CUSTOM_STRING = "buy_custom_string";
    private static final String KEY_OFFERS_DOWNLOAD_CUSTOM_STRING = "download_custom_string";
    private static final String KEY_OFFERS_CANCEL_CUSTOM_STRING = "cancel_custom_string";
    private static final String KEY_OFFERS_DOWNLOAD_URL = "download_url";
    /**
     * Declared INTEGER, so SQLite's type affinity turns the stored "1" or "0" text into the
     * integers 1 or 0.
     */
    private static final String KEY_OFFERS_DOUBLE_CONFIRM_FLAG = "double_confirm_flag";
    private static final String KEY_OFFERS_DOUBLE_CONFIRM_MESSAGE = "double_confirm_message";
    private static final String KEY_OFFERS_FINAL_MESSAGE_FLAG = "final_message_flag";
    private static final String KEY_OFFERS_FINAL_MESSAGE = "final_message";
    private static final String KEY_OFFERS_BACKGROUND_COLOR = "background_color";
    private static final String KEY_OFFERS_FOREGROUND_COLOR = "foreground_color";

    /**
     * Synchronized so that concurrent first calls cannot build two helpers. Every caller then
     * shares one instance, and with it the lock that the synchronized access methods use.
     */
    public static synchronized DbHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DbHelper();
        }
        return sInstance;
    }

    /**
     * Null until the first getInstance call creates the only helper.
     */
    private static DbHelper sInstance = null;

    /**
     * Private, so getInstance is the only way to get a helper. Passing null as the cursor factory
     * gives the default cursors.
     */
    private DbHelper() {
        super(GmccTemplate.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this on the first open, when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Cached rows are not migrated. Because they are only a copy of service data, dropping them
     * just means each offer is fetched again on its next cache miss.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        final String sqlDrop = "DROP TABLE IF EXISTS " + TABLE_OFFERS;
        db.execSQL(sqlDrop);

        createTable(db);
    }

    /**
     * Shared by onCreate and onUpgrade so that both paths build the same schema. Columns appear by
     * name only, so their order here does not matter to the readers.
     */
    private void createTable(SQLiteDatabase db) {

        final String sqlCreate =
                "CREATE TABLE " + TABLE_OFFERS + " (" +
                        KEY_OFFERS_ID + " TEXT, " +
                        KEY_OFFERS_CAMPAIGN_ID + " TEXT, " +
                        KEY_OFFERS_TYPE + " TEXT, " +
                        KEY_OFFERS_SHORT_DESC + " TEXT, " +
                        KEY_OFFERS_TITLE + " TEXT, " +
                        KEY_OFFERS_DEFAULT_PRICE_DISPLAY + " TEXT, " +
                        KEY_OFFERS_THUMBNAIL_URL + " TEXT, " +
                        KEY_OFFERS_CUSTOMIZED_INFO + " TEXT, " +
                        KEY_OFFERS_ARTWORK_URL + " TEXT," +
                        KEY_OFFERS_LONG_DESCRIPTION + " TEXT," +
                        KEY_OFFERS_TERM + " TEXT," +
                        KEY_OFFERS_BILLING_KEYWORD + " TEXT," +
                        KEY_OFFERS_BILLING_SHORT_CODE + " TEXT," +
                        KEY_OFFERS_BILLING_TYPE + " TEXT," +
                        KEY_OFFERS_PUSH_NOTIFICATION_MODE + " TEXT," +
                        KEY_OFFERS_PUSH_TEASING_MESSAGE + " TEXT," +
                        KEY_OFFERS_DISPLAY_CANCEL_BUTTON_FLAG + " TEXT," +
                        KEY_OFFERS_BUY_CUSTOM_STRING + " TEXT," +
                        KEY_OFFERS_DOWNLOAD_CUSTOM_STRING + " TEXT," +
                        KEY_OFFERS_CANCEL_CUSTOM_STRING + " TEXT," +
                        KEY_OFFERS_DOWNLOAD_URL + " TEXT," +
                        KEY_OFFERS_DOUBLE_CONFIRM_FLAG + " INTEGER," +
                        KEY_OFFERS_DOUBLE_CONFIRM_MESSAGE + " TEXT," +
                        KEY_OFFERS_FINAL_MESSAGE_FLAG + " INTEGER," +
                        KEY_OFFERS_FINAL_MESSAGE + " TEXT," +
                        KEY_OFFERS_BACKGROUND_COLOR + " TEXT," +
                        KEY_OFFERS_FOREGROUND_COLOR + " TEXT" +
                        ")";

        // Plain CREATE TABLE without IF NOT EXISTS, so callers must make sure the table is absent
        // first. onUpgrade's drop does this.
        db.execSQL(sqlCreate);
    }

    //
    // Database access API
    //
    public synchronized void saveOffer(LocalOffer offer) {
        // Inserts the offer only when no row with the same id exists. An existing row is never
        // updated, so the first stored copy of an offer is the one later reads see. The database
        // is closed before returning. Saves and reads of the shared helper run one at a time, so
        // the lookup and the insert stay together and no call closes the database under another.
        SQLiteDatabase db = this.getWritableDatabase();

        // try to find if the offer is already in database
        Cursor cursor = db.query(TABLE_OFFERS,
                null, // all columns
                KEY_OFFERS_ID + "=?", // selection
                offer.getId() == null ? null : new String[] { offer.getId() }, // selection args
                null, // group by
                null, // having
                null);  // order by

        // add new row if we did not find the offer in database
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_OFFERS_ID, offer.getId());
            values.put(KEY_OFFERS_CAMPAIGN_ID, offer.getCampaignId());
            // The enum constant name is the stored format. getOffer turns it back with valueOf,
            // which throws for any name that no longer exists in the enum.
            values.put(KEY_OFFERS_TYPE, offer.getType().name());
            values.put(KEY_OFFERS_TITLE, offer.getTitle());
            values.put(KEY_OFFERS_DEFAULT_PRICE_DISPLAY, offer.getDefaultPriceDisplay());
            values.put(KEY_OFFERS_SHORT_DESC, offer.getShortDesc());
            values.put(KEY_OFFERS_THUMBNAIL_URL, offer.getThumbnailUrl());
            values.put(KEY_OFFERS_CUSTOMIZED_INFO, offer.getCustomizedInfo());
            values.put(KEY_OFFERS_ARTWORK_URL, offer.getArtworkUrl());
            values.put(KEY_OFFERS_LONG_DESCRIPTION, offer.getLongDescription());
            values.put(KEY_OFFERS_TERM, offer.getTerm());
            values.put(KEY_OFFERS_BILLING_KEYWORD, offer.getBillingKeyword());
            values.put(KEY_OFFERS_BILLING_SHORT_CODE, offer.getBillingShortCode());
            values.put(KEY_OFFERS_BILLING_TYPE, offer.getBillingType().name());
            values.put(KEY_OFFERS_PUSH_NOTIFICATION_MODE, offer.getPushNotificationMode().name());
            values.put(KEY_OFFERS_PUSH_TEASING_MESSAGE, offer.getPushTeasingMessage());
            // Booleans are stored as "1" or "0" strings, and getOffer treats only "1" as true.
            values.put(KEY_OFFERS_DISPLAY_CANCEL_BUTTON_FLAG, offer.isDisplayCancelButtonFlag() ? "1" : "0");
            values.put(KEY_OFFERS_BUY_CUSTOM_STRING, offer.getBuyCustomString());
            values.put(KEY_OFFERS_DOWNLOAD_CUSTOM_STRING, offer.getDownloadCustomString());
            values.put(KEY_OFFERS_CANCEL_CUSTOM_STRING, offer.getCancelCustomString());
            values.put(KEY_OFFERS_DOWNLOAD_URL, offer.getDownloadUrl());
            // Sent as text, then converted to the integer 1 or 0 by the column's INTEGER affinity.
            values.put(KEY_OFFERS_DOUBLE_CONFIRM_FLAG, offer.isDoubleConfirmFlag() ? "1" : "0");
            values.put(KEY_OFFERS_DOUBLE_CONFIRM_MESSAGE, offer.getDoubleConfirmMessage());
            values.put(KEY_OFFERS_FINAL_MESSAGE_FLAG, offer.isFinalMessageFlag() ? "1" : "0");
            values.put(KEY_OFFERS_FINAL_MESSAGE, offer.getFinalMessage());
            values.put(KEY_OFFERS_BACKGROUND_COLOR, offer.getBackgroundColor());
            values.put(KEY_OFFERS_FOREGROUND_COLOR, offer.getForegroundColor());
            // Runs only on the branch where the lookup found no row with this id.
            db.insert(TABLE_OFFERS, null, values);
        }
        // Closed on both branches, after the insert decision.
        cursor.close();

        db.close();
    }

    /**
     * Returns the offer stored under offerID, or null when no row matches. If several rows share
     * the id, only the first row the query returns is used.
     */
    public synchronized LocalOffer getOffer(String offerID) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_OFFERS,
                null, // all columns
                KEY_OFFERS_ID + "=?", // The columns for the WHERE clause
                offerID == null ? null : new String[] { offerID }, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null); // The sort order

        LocalOffer offer = null;

        // A count of zero leaves offer null, which GmccCmdGetOffer treats as a cache miss.
        if (cursor.getCount() > 0) {
            offer = new LocalOffer();
            // A new cursor sits before the first row, so it must move before any column can be
            // read.
            cursor.moveToFirst();

            // Each column is found by name, so the reads do not depend on the column order in
            // createTable.
            offer.setId(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_ID)));
            offer.setCampaignId(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_CAMPAIGN_ID)));
            // Reverses the name() written by saveOffer, for example "COUPON" becomes
            // OfferType.COUPON.
            offer.setType(OfferType.valueOf(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_TYPE))));
            offer.setTitle(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_TITLE)));
            offer.setDefaultPriceDisplay(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_DEFAULT_PRICE_DISPLAY)));
            offer.setShortDesc(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_SHORT_DESC)));
            offer.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_THUMBNAIL_URL)));
            offer.setCustomizedInfo(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_CUSTOMIZED_INFO)));
            offer.setArtworkUrl(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_ARTWORK_URL)));
            offer.setLongDescription(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_LONG_DESCRIPTION)));
            offer.setTerm(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_TERM)));
            offer.setBillingKeyword(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_BILLING_KEYWORD)));
            offer.setBillingShortCode(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_BILLING_SHORT_CODE)));
            offer.setBillingType(BillingType.valueOf(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_BILLING_TYPE))));
            offer.setPushNotificationMode(PushNotificationMode.valueOf(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_PUSH_NOTIFICATION_MODE))));
            offer.setPushTeasingMessage(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_PUSH_TEASING_MESSAGE)));
            // Only the exact string "1" gives true, so "0" and any other value give false.
            offer.setDisplayCancelButtonFlag(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_DISPLAY_CANCEL_BUTTON_FLAG)).equals("1"));
            offer.setBuyCustomString(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_BUY_CUSTOM_STRING)));
            offer.setDownloadCustomString(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_DOWNLOAD_CUSTOM_STRING)));
            offer.setCancelCustomString(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_CANCEL_CUSTOM_STRING)));
            offer.setDownloadUrl(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_DOWNLOAD_URL)));
            // The integer 1 held in this INTEGER column comes back from getString as "1", so the
            // same string test as the TEXT flag works here.
            offer.setDoubleConfirmFlag(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_DOUBLE_CONFIRM_FLAG)).equals("1"));
            offer.setDoubleConfirmMessage(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_DOUBLE_CONFIRM_MESSAGE)));
            offer.setFinalMessageFlag(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_FINAL_MESSAGE_FLAG)).equals("1"));
            offer.setFinalMessage(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_FINAL_MESSAGE)));
            offer.setBackgroundColor(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_BACKGROUND_COLOR)));
            offer.setForegroundColor(cursor.getString(cursor.getColumnIndex(KEY_OFFERS_FOREGROUND_COLOR)));
        }

        cursor.close();
        // Closed after the cursor, matching saveOffer, so each call leaves the shared helper with
        // the database closed.
        db.close();

        return offer;
    }
}
