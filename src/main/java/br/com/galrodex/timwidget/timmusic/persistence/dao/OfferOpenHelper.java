/*
 * Stores Offer records in one SQLite table named offer. The class is both the open helper that
 * creates the table and the Dao that saves, updates, queries and deletes rows. populateValues
 * turns an Offer into column values for insert and update, and get turns cursor rows back into
 * Offers, setting the shown flag by reflection. Each Dao operation opens a database through the
 * inherited helper and closes it before returning. save, update and delete report their outcome
 * only through log messages.
 */
package br.com.galrodex.timwidget.timmusic.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.model.Offer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OfferOpenHelper extends TIMMenuOpenHelper implements Dao<Offer> {

    public static final String TABLE_NAME = "offer";
    private static final String TABLE_PREFIX = "off_";
    private static final String TAG = OfferOpenHelper.class.getSimpleName();

    /**
     * Created on the first getInstance call and then returned to every later caller.
     */
    private static OfferOpenHelper instance;

    public static OfferOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OfferOpenHelper(context);
        }
        return instance;
    }

    private OfferOpenHelper(Context context) {
        super(context);
    }

    /**
     * Counts rows whose title equals the offer's title, and reads only that column.
     */
    public boolean exists(Offer offer) {
        boolean exists;
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = new String[]{ENTITIES.TITLE_FIELD};
        String selection = ENTITIES.TITLE_FIELD + "=?";
        String[] selectionArgs = new String[]{offer.getTitle()};
        Cursor query = db.query(TABLE_NAME, projection, selection, selectionArgs,
                null, null, null);
        Log.d(TAG, MESSAGES.EXISTS_DUMP_INFO);
        DatabaseUtils.dumpCursor(query);
        // The title column is declared UNIQUE, so more than one match means the stored data broke
        // that rule; the case is logged as an error but still counts as existing.
        if (query.getCount() > 1) {
            exists = true;
            Log.e(TAG, MESSAGES.NOT_UNIQUE_TITLE_ERROR);
        } else {
            exists = query.getCount() == 1;
        }
        query.close();
        db.close();
        return exists;
    }

    @Override
    public void save(Offer offer) {
        ContentValues values = populateValues(offer);
        final SQLiteDatabase db = getWritableDatabase();
        // insert returns -1 on failure instead of throwing, for example when a second row has the
        // same title and violates the UNIQUE column.
        boolean succeeded = db.insert(TABLE_NAME, null, values) != -1;
        db.close();
        if (succeeded) {
            Log.i(TAG, String.format(MESSAGES.SAVE_SUCCEEDED_INFO, offer.getTitle(),
                    offer.getImageFile().getName()));
        } else {
            Log.e(TAG, String.format(MESSAGES.SAVE_ERROR, offer.getTitle(), offer.getImageFile().getName()));
        }
    }

    @Override
    public void update(Offer offer, String whereClause, String[] whereArgs) {
        ContentValues values = populateValues(offer);
        SQLiteDatabase db = getWritableDatabase();
        boolean succeeded = db.update(TABLE_NAME, values, whereClause, whereArgs) > 0;
        db.close();
        if (succeeded) {
            Log.i(TAG, String.format(MESSAGES.UPDATE_SUCCEEDED_INFO, offer.getTitle(), offer.getImageFile().getName()));
        } else {
            Log.w(TAG, String.format(MESSAGES.UPDATE_WARNING, offer.getTitle(), offer.getImageFile().getName()));
        }
        Log.d(TAG, String.format(MESSAGES.UPDATE_OFFER_QUERY_ARGS_DEBUG, whereClause, Arrays.toString(whereArgs)));
    }

    @Override
    public List<Offer> get(String[] projection, String selection, String[] selectionArgs,
                           String sortOrder) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor query = db.query(TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
        Log.d(TAG, MESSAGES.GET_ALL_DUMP_DEBUG);
        DatabaseUtils.dumpCursor(query);
        ArrayList<Offer> offers = new ArrayList<>();
        // moveToFirst is false on an empty result, so no matching rows gives an empty list, not
        // null.
        if (query.moveToFirst()) {
            do {
                Offer offer = new Offer(query.getString(query.getColumnIndex(ENTITIES.TITLE_FIELD)));
                File imageFile = new File(query.getString(query.getColumnIndex(ENTITIES.IMAGE_PATH_FIELD)));
                File popupImageFile = new File(query.getString(query.getColumnIndex(ENTITIES.POPUP_IMAGE_PATH_FIELD)));
                offer.setImages(imageFile, popupImageFile);
                offer.setUrl(query.getString(query.getColumnIndex(ENTITIES.URL_FIELD)));
                offer.setUrl_popup(query.getString(query.getColumnIndex(ENTITIES.URL_POPUP)));
                offer.setUrl_meumenu(query.getString(query.getColumnIndex(ENTITIES.URL_MEUMENU)));
                offer.setUrl_ofertas(query.getString(query.getColumnIndex(ENTITIES.URL_OFERTAS)));
                setShownValueThroughReflection(query, offer);
                offers.add(offer);
            } while (query.moveToNext());
        }
        query.close();
        db.close();
        return offers;
    }

    @Override
    public void delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        // The literal "1" matches every row, so a null clause deletes the whole table, and the
        // returned count still reports how many rows were removed.
        if (whereClause == null) {
            whereClause = "1";
        }
        int deleted = db.delete(TABLE_NAME, whereClause, whereArgs);
        db.close();
        if (deleted > 0) {
            Log.i(TAG, String.format(MESSAGES.DELETE_SUCCEEDED_INFO, deleted));
        } else {
            Log.w(TAG, String.format(MESSAGES.DELETE_FAILED_WARNING, whereClause, Arrays.toString(whereArgs)));
        }
    }

    /**
     * Writes the Offer field named by Offer.SHOWN_DECLARED_NAME directly, opening its access
     * first. Any failure, such as a missing field or column, is rethrown as
     * IllegalArgumentException that carries only the original message.
     */
    private void setShownValueThroughReflection(Cursor query, Offer offer) {
        try {
            Field shown = Offer.class.getDeclaredField(Offer.SHOWN_DECLARED_NAME);
            shown.setAccessible(true);
            // populateValues stores the flag as 1 or 0, and any value other than 1 reads back as
            // false.
            shown.setBoolean(offer, query.getInt(query.getColumnIndex(ENTITIES.SHOWN_FIELD)) == 1);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @NonNull
    private ContentValues populateValues(Offer offer) {
        ContentValues values = new ContentValues();
        values.put(ENTITIES.TITLE_FIELD, offer.getTitle());
        values.put(ENTITIES.IMAGE_PATH_FIELD, offer.getImageFile().getPath());
        values.put(ENTITIES.POPUP_IMAGE_PATH_FIELD, offer.getPopupImageFile().getPath());
        values.put(ENTITIES.URL_FIELD, offer.getUrl());
        values.put(ENTITIES.URL_POPUP, offer.getUrl_popup());
        values.put(ENTITIES.URL_MEUMENU, offer.getUrl_meumenu());
        values.put(ENTITIES.URL_OFERTAS, offer.getUrl_ofertas());
        values.put(ENTITIES.SHOWN_FIELD, offer.isShown() ? 1 : 0);
        return values;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(QUERIES.CREATE_TABLE);
        Log.i(TAG, MESSAGES.TABLE_CREATED_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so existing tables keep their columns across version changes.
        Log.i(TAG, MESSAGES.TABLE_UPDATED_INFO);
    }

    /**
     * Column names, each with the off_ prefix; they are public so callers can build projection and
     * selection arguments for get, update and delete.
     */
    public interface ENTITIES {
        String ID_FIELD = TABLE_PREFIX + "id";
        String TITLE_FIELD = TABLE_PREFIX + "title";
        String IMAGE_PATH_FIELD = TABLE_PREFIX + "image_path";
        String POPUP_IMAGE_PATH_FIELD = TABLE_PREFIX + "popup_image_path";
        String URL_FIELD = TABLE_PREFIX + "url";
        String URL_POPUP = TABLE_PREFIX + "url_popup";
        String URL_MEUMENU = TABLE_PREFIX + "url_meumenu";
        String URL_OFERTAS = TABLE_PREFIX + "url_ofertas";
        String SHOWN_FIELD = TABLE_PREFIX + "shown";
    }

    private interface QUERIES {
        /**
         * The table name is written literally here and must stay equal to TABLE_NAME. The
         * auto-incremented id column is never written by populateValues or read by get.
         */
        String CREATE_TABLE =
                "CREATE TABLE offer (" +
                        ENTITIES.ID_FIELD + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        ENTITIES.TITLE_FIELD + " VARCHAR UNIQUE, " +
                        ENTITIES.IMAGE_PATH_FIELD + " VARCHAR, " +
                        ENTITIES.POPUP_IMAGE_PATH_FIELD + " VARCHAR, " +
                        ENTITIES.URL_FIELD + " VARCHAR, " +
                        ENTITIES.URL_POPUP + " VARCHAR, " +
                        ENTITIES.URL_MEUMENU + " VARCHAR, " +
                        ENTITIES.URL_OFERTAS + " VARCHAR, " +
                        ENTITIES.SHOWN_FIELD + " INTEGER" +
                        ");";
    }

    /**
     * Log text in Portuguese; String.format fills the %s placeholders with the offer's title and
     * image file name, a deleted-row count, or the where clause and its arguments.
     */
    private interface MESSAGES {
        String EXISTS_DUMP_INFO = "Dump da query que testa existência da oferta";
        String NOT_UNIQUE_TITLE_ERROR = "Existem mais de 1 oferta com o mesmo título; revise sua base de dados";
        String TABLE_CREATED_INFO = "Tabela offer criada com sucesso";
        String SAVE_SUCCEEDED_INFO = "Oferta(%s, %s) adicionada com sucesso";
        String SAVE_ERROR = "Erro na persistência da oferta: %s, %s.";
        String UPDATE_SUCCEEDED_INFO = "Oferta(%s, %s) atualizada com sucesso";
        String UPDATE_WARNING = "Não foi possível atualizar a oferta: %s, %s.";
        String GET_ALL_DUMP_DEBUG = "Dump da query que retorna todas as ofertas";
        String TABLE_UPDATED_INFO = "Tabela offer atualizada com sucesso";
        String DELETE_SUCCEEDED_INFO = "Número de ofertas excluídas com sucesso: %s";
        String DELETE_FAILED_WARNING = "Nenhuma oferta foi deletada: %s, %s";
        String UPDATE_OFFER_QUERY_ARGS_DEBUG = "WHERE %s %s";
    }
}
