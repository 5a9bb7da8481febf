/*
 * Base for SQLite helpers: its only constructor fixes the database file name and version 1 for
 * every subclass.
 */
package br.com.galrodex.timwidget.timmusic.persistence.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

abstract class TIMMenuOpenHelper extends SQLiteOpenHelper {

    private static final String FILE_NAME = "tim-menu.db";
    private static final int INITIAL_VERSION = 1;

    protected TIMMenuOpenHelper(Context context) {
        super(context, FILE_NAME, null, INITIAL_VERSION);
    }
}
