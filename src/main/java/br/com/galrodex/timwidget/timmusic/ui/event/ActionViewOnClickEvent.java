/*
 * Opens a URI with ACTION_VIEW in whatever activity handles it. FLAG_ACTIVITY_NEW_TASK lets an
 * application context, which callers pass in, start the activity.
 */
package br.com.galrodex.timwidget.timmusic.ui.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ActionViewOnClickEvent implements View.OnClickListener {

    private String uri;

    /**
     * Leaves uri null, so this instance is only used through performAction with an explicit uri.
     */
    public ActionViewOnClickEvent(){

    }

    public ActionViewOnClickEvent(String uri){
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
        performAction(this.uri, v.getContext());
    }

    public void performAction(String uri, Context context) {
        Intent activityIntent = new Intent(Intent.ACTION_VIEW);
        activityIntent.setData(Uri.parse(uri));
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }

}
