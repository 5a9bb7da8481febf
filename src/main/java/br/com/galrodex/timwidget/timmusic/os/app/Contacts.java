/*
 * Builds a CursorLoader over the system contacts; LOADER_ID lets a LoaderManager tell it apart.
 */
package br.com.galrodex.timwidget.timmusic.os.app;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;

public class Contacts {

    public static final int LOADER_ID = 1;
    private static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
    private final Context context;

    public Contacts(Context context) {

        this.context = context;
    }

    /**
     * Null projection, selection and sort order request all columns of all contacts in the
     * provider's default order.
     */
    public CursorLoader loadAllContacts() {

        return new CursorLoader(context, CONTENT_URI,null, null, null, null);
    }
}
