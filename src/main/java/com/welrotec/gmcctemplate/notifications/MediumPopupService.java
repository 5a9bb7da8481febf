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
import android.widget.Button;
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
 * This class shows a medium size overlapped view (popup), with an offer in it.
 */
public class MediumPopupService extends Service implements View.OnClickListener {
	/**
	 * The popup is drawn as a system overlay window rather than inside an activity, so it shows
	 * above whatever app is in front.
	 */
	private WindowManager windowManager;
	private ImageView btn_exit, iv_artwork, iv_thumbnail;
	private TextView tv_teasingMessage, tv_description;
	private Button btn_more_details;
	private RelativeLayout rl_context;
	private LinearLayout ll_logo;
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

		offerLayout = inflater.inflate(R.layout.popup_medium, new LinearLayout(getBaseContext()), true);

		// The offer must already be in OfferHolder before this service starts; every text and
		// image below is read from it. Without one (e.g. a restart after the process was killed)
		// the service stops without a popup.
		LocalOffer offer = OfferHolder.getLocalOffer();
		if (offer == null) {
			offerLayout = null;
			stopSelf();
			return START_NOT_STICKY;
		}

		tv_teasingMessage = (TextView) offerLayout.findViewById(R.id.popup_medium_tv_teasing_message);
		tv_teasingMessage.setText(offer.getPushTeasingMessage());

		tv_description = (TextView) offerLayout.findViewById(R.id.popup_medium_tv_description);
		tv_description.setText(offer.getShortDesc());
		
		ll_logo = (LinearLayout) offerLayout.findViewById(R.id.popup_medium_ll_logo);

		iv_artwork = (ImageView) offerLayout.findViewById(R.id.popup_medium_iv_artwork);
		iv_artwork.setImageBitmap(offer.getArtwork());

		iv_thumbnail = (ImageView) offerLayout.findViewById(R.id.popup_medium_iv_thumbnail);

		// With no thumbnail, the image view keeps whatever the layout gives it.
		if (offer.getThumbnail() != null) {
			iv_thumbnail.setImageBitmap(offer.getThumbnail());
		}

		btn_more_details = (Button) offerLayout.findViewById(R.id.popup_medium_btn_more_details);
		btn_more_details.setOnClickListener(this);
		
		btn_exit = (ImageView) offerLayout.findViewById(R.id.popup_medium_btn_exit);
		btn_exit.setOnClickListener(this);

		rl_context=(RelativeLayout)offerLayout.findViewById(R.id.popup_medium_rl_context);
		rl_context.setOnClickListener(this);

		// Width is the display width in portrait and the display height otherwise, so in landscape
		// the popup is not stretched across the long side.
		int windowWidth = MediumPopupService.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? DisplayManager.getDisplayWidth(windowManager) : DisplayManager.getDisplayHeight(windowManager);
		// TYPE_PHONE puts the window above other apps, and FLAG_NOT_FOCUSABLE keeps key input
		// going to the app underneath.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(windowWidth, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		
		params.gravity = Gravity.CENTER; // Initially, the popup will be put on the center
		
		// dragging the logo moves the whole popup
		ll_logo.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This runs for every touch event, each move included, not only for taps.
				v.performClick();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Start positions are taken in raw screen coordinates because the view moves
					// while dragging, so view-relative coordinates would shift under the finger.
					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					return true;
				case MotionEvent.ACTION_MOVE:
					// x and y are offsets from the centre gravity, e.g. x 0 with the finger moving
					// from 100 to 160 gives x 60.
					params.x = initialX + (int) (event.getRawX() - initialTouchX);
					params.y = initialY + (int) (event.getRawY() - initialTouchY);
					windowManager.updateViewLayout(offerLayout, params);
					return true;
				}
				// Other actions, such as cancel, are not consumed.
				return false;
			}
		});
		windowManager.addView(offerLayout, params);
		// The super call keeps the default start mode, so a restart after the process is killed
		// runs this method again, which adds the popup again only if OfferHolder holds an offer.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (offerLayout != null) {
			// The view exists only if onStartCommand ran.
			windowManager.removeView(offerLayout);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// More details and the content area both open the offer detail. NEW_TASK is needed to
		// start an activity from a service.
		if (v.getId() == R.id.popup_medium_btn_more_details) {
			Intent intent = new Intent(this, OfferDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// stopSelf leads to onDestroy, which removes the overlay.
			stopSelf();
		} else if (v.getId() == R.id.popup_medium_btn_exit) {
			stopSelf();
		}else if (v.getId() == R.id.popup_medium_rl_context) {
			Intent intent = new Intent(this, OfferDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			stopSelf();
		}
	}
}
