/*
 * Shows a floating window over other apps with the offer currently stored in OfferHolder: its
 * teasing message, short description and, if present, thumbnail. Each start inflates a fresh
 * layout, fills it from the offer, sizes the window from the display and adds it through the
 * WindowManager. The offerLayout field links the calls: a later start or onDestroy uses it to
 * remove the view that is on screen. Dragging the logo moves the window, a tap on the content
 * opens OfferDetailActivity, and both that tap and the exit button end the service, which removes
 * the window.
 */
package com.welrotec.gmcctemplate.notifications;

import android.app.Service;
import android.content.res.Configuration;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.activities.OfferDetailActivity;
import com.welrotec.gmcctemplate.controller.LocalOffer;
import com.welrotec.gmcctemplate.controller.OfferHolder;
import com.welrotec.gmcctemplate.uiutil.DisplayManager;

/**
 * This class shows a small size overlapped view (popup)
 */
public class SmallPopupService extends Service implements View.OnClickListener {
	private WindowManager windowManager;
	private ImageView btn_exit;
	private ImageView iv_thumbnail;
	private TextView tv_teasing_message, tv_description;
	private RelativeLayout rl_content;
	private LinearLayout ll_logo;
	/**
	 * The view currently added to the WindowManager, or null when none is shown; removeView is
	 * only called when it is non-null.
	 */
	private View offerLayout;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// A popup shown by an earlier start gives way to the new one.
		if (offerLayout != null) windowManager.removeView(offerLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the new LinearLayout wrapper rather than the
		// inflated layout, so the wrapper is the view added to the window.
		offerLayout = inflater.inflate(R.layout.popup_small, new LinearLayout(getBaseContext()), true);
		// The offer must be set in OfferHolder before this service starts. Without one (e.g. a
		// restart after the process was killed) the service stops without a popup.
		LocalOffer offer = OfferHolder.getLocalOffer();
		if (offer == null) {
			offerLayout = null;
			stopSelf();
			// Returns before addView, and offerLayout was cleared, so onDestroy finds nothing to
			// remove.
			return START_NOT_STICKY;
		}

		tv_teasing_message = (TextView) offerLayout.findViewById(R.id.popup_small_tv_teasing_message);
		tv_teasing_message.setText(offer.getPushTeasingMessage());

		tv_description = (TextView) offerLayout.findViewById(R.id.popup_small_tv_description);
		tv_description.setText(offer.getShortDesc());

		ll_logo = (LinearLayout) offerLayout.findViewById(R.id.popup_small_ll_logo);

		rl_content = (RelativeLayout) offerLayout.findViewById(R.id.popup_small_ll_content);
		rl_content.setOnClickListener(this);

		btn_exit = (ImageView) offerLayout.findViewById(R.id.popup_small_btn_exit);
		btn_exit.setOnClickListener(this);

		iv_thumbnail = (ImageView) offerLayout.findViewById(R.id.popup_small_iv_thumbnail);

		if (offer.getThumbnail() != null)
			iv_thumbnail.setImageBitmap(offer.getThumbnail());

		//calculate the dimensions according to the device's dimensions
		boolean isPortrait = SmallPopupService.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		int windowWidth = isPortrait ? DisplayManager.getDisplayWidth(windowManager) : DisplayManager.getDisplayHeight(windowManager);
		// The width takes the full display measure and the height 13% of the other one, truncated;
		// for example, in portrait on a 1080x1920 display the window is 1080 wide and
		// (int)(1920*0.13) = 249 high.
		int windowHeight = isPortrait ? (int) (DisplayManager.getDisplayHeight(windowManager) * 0.13) : (int) (DisplayManager.getDisplayWidth(windowManager) * 0.13); //13% of the display height in portrait
		// FLAG_NOT_FOCUSABLE keeps key input going to whatever window lies beneath the popup.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(windowWidth, windowHeight, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// With CENTER gravity, params.x and params.y are offsets from the screen centre, both
		// starting at 0.
		params.gravity = Gravity.CENTER; // Initially, the popup will be put on the center
		// dragging the logo moves the whole popup
		ll_logo.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// performClick runs on every event, including each move, before the action is
				// examined.
				v.performClick();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The window position and finger position at touch-down are the base for every
					// later move.
					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					return true;
				case MotionEvent.ACTION_MOVE:
					// The move adds the finger's raw offset to the saved position; a touch-down at
					// (100,500) followed by a move to (130,480) sets x to 30 and y to -20.
					params.x = initialX + (int) (event.getRawX() - initialTouchX);
					params.y = initialY + (int) (event.getRawY() - initialTouchY);
					windowManager.updateViewLayout(offerLayout, params);
					return true;
				}
				// Other actions, such as a cancel, are not consumed.
				return false;
			}
		});
		windowManager.addView(offerLayout, params);
		// The super call gives the default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (offerLayout != null) {
			// Remove the window only if one was added, since offerLayout stays null after a start
			// without an offer.
			windowManager.removeView(offerLayout);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		//open the detail of the offer
		if (v.getId() == R.id.popup_small_ll_content) {
			Intent intent = new Intent(this, OfferDetailActivity.class);
			// NEW_TASK is needed because the activity is started from a Service context rather
			// than from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// stopSelf leads to onDestroy, which takes the popup off the screen.
			stopSelf();
		} else if (v.getId() == R.id.popup_small_btn_exit) {
			stopSelf();
		}
	}
}
