package com.welrotec.gmcctemplate.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrotec.gmcctemplate.activities.OfferDetailActivity;

/**
 * Specify the action to execute when clicking on a notification
 * 
 */
public class NotificationBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		//Open the detail of the offer
		Intent i = new Intent(context, OfferDetailActivity.class);
		// A receiver context is not an activity, so NEW_TASK is required.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

		// Close the notification
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// This collapses the notification shade so the opened activity is visible.
		context.sendBroadcast(it);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This id must match the one used when the notification was posted.
		notificationManager.cancel(30001);
	}
}
