/*
 * Settings screen that shows either the signed-in Facebook user's picture and name or a
 * tap-to-login prompt, plus a logout control, the app version and a list of options that open
 * other activities. onCreateView binds the views and chooses the logged-in or logged-out state,
 * and onActivityCreated then fills the option list. Clicks from the user area, the logout area and
 * the list rows all go through one shared NonMultiTappingOnClickListener into onClick, which
 * dispatches by view id. AccessTokenListener calls onAccessTokenChanged to switch between the two
 * states. The optional update row is kept across recreation through the saved state bundle.
 */
package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.adapter.SettingsArrayAdapter;
import br.com.galrodex.timwidget.timmusic.app.Actions;
import br.com.galrodex.timwidget.timmusic.app.component.activity.AboutActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.LayoutUpdateActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.LoginActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.OfferActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.TutorialActivity;
import br.com.galrodex.timwidget.timmusic.facebook.AccessTokenListener;
import br.com.galrodex.timwidget.timmusic.facebook.ProfilePicturePostAction;
import br.com.galrodex.timwidget.timmusic.facebook.User;
import br.com.galrodex.timwidget.timmusic.google.analytics.Event;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.os.MemoryCacheManager;
import br.com.galrodex.timwidget.timmusic.persistence.preference.LayoutPreference;
import br.com.galrodex.timwidget.timmusic.ui.listener.NonMultiTappingOnClickListener;
import br.com.galrodex.timwidget.timmusic.widget.TeutonTypography;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Display platform options and user's information
 *
 */

public class SettingsFragment extends Fragment implements NonMultiTappingOnClickListener.OnClickListener, AccessTokenListener.TokenListener {
	
	/**
	 * These view fields are assigned in onCreateView and stay null until then, so the show methods
	 * and onAccessTokenChanged only work once the view exists.
	 */
	private View userInfoLayout;
	private View profilePictureFrame;
	private View profilePicturePlaceholder;
	private View logoutButtonView;
	private ProfilePictureView profilePicture;
	private TextView userName;
	private GAManager gaManager;
	
	/**
	 * The key's presence in saved state records that the update row was showing; the stored value
	 * itself is never read back.
	 */
	private static final String UPDATE_OPTION_KEY = "update-option";
	/**
	 * Index that displaySelectedOption and onSaveInstanceState treat as the update row, right
	 * after the fixed cases 0 to 2.
	 */
	private static final int UPDATE_OPTION_POSITION = 3;
	
	/**
	 * Built with this fragment as the callback target and unregistered in onDestroy.
	 */
	private final AccessTokenListener accessTokenListener = new AccessTokenListener(this);
	/**
	 * Receives activity results forwarded from onActivityResult so the Facebook login and logout
	 * flows can complete.
	 */
	private final CallbackManager callbackManager = CallbackManager.Factory.create();
	private final NonMultiTappingOnClickListener onClickListener = new NonMultiTappingOnClickListener(this);
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onClick uses this manager to send its analytics events.
		gaManager = GAManager.getInstance(context.getApplicationContext());
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_settings, container, false);
		/*
		 * Avoid touch through for views inner to the fragment
		 */
		enableTouch(fragmentView);
		userInfoLayout = fragmentView.findViewById(R.id.settings_layout_user_info);
		profilePictureFrame = fragmentView.findViewById(R.id.settings_facebook_profile_picture_frame);
		profilePicturePlaceholder = fragmentView.findViewById(R.id.settings_facebook_profile_picture_placeholder);
		profilePicture = (ProfilePictureView) fragmentView.findViewById(R.id.profile_picture_settings);
		userName = (TextView) fragmentView.findViewById(R.id.settings_facebook_user_name);
		// Must run before the show calls below, because both of them set the visibility of
		// logoutButtonView, which is assigned here.
		setLogoutButtonResources(fragmentView);
		if (User.isLoggedIn())
			showUserLoggedInResources();
		else
			showUserLoggedOutResources();
		displayCopyright(fragmentView);
		
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView; getView() is non-null by now because onCreateView
		// has returned the inflated layout.
		displayList(getView(), savedInstanceState);
	}
	
	/**
	 * The root consumes every touch that no child handles, so the touch does not reach views
	 * beneath the fragment. Children with click listeners still get the event first.
	 */
	private static void enableTouch(View fragmentView) {
		fragmentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	private void setLogoutButtonResources(View fragmentView) {
		LoginButton logoutButton = (LoginButton) fragmentView.findViewById(R.id.button_settings_logout);
		// Registers this fragment with the LoginButton so the login and logout flows report back
		// through this fragment's onActivityResult.
		logoutButton.setFragment(this);
		logoutButton.setTextColor(getResources().getColor(R.color.red));
		String fontFileName = TeutonTypography.TEUTON_BOLD_FILE_NAME;
		// The cached typeface is tried first. On a miss, the font is loaded from assets, and this
		// code does not put it back into the cache.
		Typeface typeface = MemoryCacheManager.TypefaceCache.get(fontFileName, getContext().getApplicationContext());
		if (typeface != null)
			logoutButton.setTypeface(typeface);
		else
			logoutButton.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontFileName));
		logoutButtonView = fragmentView.findViewById(R.id.viewgroup_settings_logout);
		// The wrapping view group takes the tap, and onClick forwards it to the LoginButton
		// through performClick.
		logoutButtonView.setOnClickListener(onClickListener);
	}
	
	private void showUserLoggedInResources() {
		// Loading the picture is posted to the view's queue, so it runs after the view is attached
		// and laid out.
		profilePicture.post(new ProfilePicturePostAction(profilePicture));
		profilePicture.setVisibility(View.VISIBLE);
		userName.setText(User.getName());
		// Clearing the listener stops the logged-in user area from opening the login screen.
		userInfoLayout.setOnClickListener(null);
		userInfoLayout.setBackgroundColor(getResources().getColor(R.color.blue_dark));
		profilePicturePlaceholder.setVisibility(View.GONE);
		profilePictureFrame.setVisibility(View.VISIBLE);
		logoutButtonView.setVisibility(View.VISIBLE);
	}
	
	private void showUserLoggedOutResources() {
		userInfoLayout.setOnClickListener(onClickListener);
		userInfoLayout.setBackgroundResource(R.color.selector_drawable_bluedark_blue);
		profilePicturePlaceholder.setVisibility(View.VISIBLE);
		profilePicture.setVisibility(View.GONE);
		profilePictureFrame.setVisibility(View.GONE);
		userName.setText(getString(R.string.settings_user_logged_out));
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
		// between states.
		logoutButtonView.setVisibility(View.INVISIBLE);
	}
	
	private void displayCopyright(View fragmentView) {
		// The cast requires the application class to be TimMenu.
		String versionName = ((TimMenu) getActivity().getApplication()).getVersionName();
		TextView copyright = (TextView) fragmentView.findViewById(R.id.settings_copyright);
		copyright.setText(getString(R.string.copyright_app_version, versionName));
	}
	
	private void displayList(View fragmentView, Bundle savedInstanceState) {
		SettingsArrayAdapter settingsArrayAdapter = new SettingsArrayAdapter(getContext().getApplicationContext());
		settingsArrayAdapter.setOnClickListener(onClickListener);
		// The update row comes back only when onSaveInstanceState found a row at
		// UPDATE_OPTION_POSITION before recreation.
		if (savedInstanceState != null && savedInstanceState.containsKey(UPDATE_OPTION_KEY))
			settingsArrayAdapter.add(getString(R.string.settings_update_option), R.drawable.icon_atualizar);
		ListView settingsList = (ListView) fragmentView.findViewById(R.id.list_view_settings);
		settingsList.setAdapter(settingsArrayAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settings_layout_user_info:
				displayLoginScreen();
				HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder(Event.BUTTON_PRESS.toString(), "facebook_login");
				Tracker tracker = gaManager.getTracker();
				tracker.send(eventBuilder.build());
				break;
				
			case R.id.viewgroup_settings_logout:
				// Clicking the hidden LoginButton lets the Facebook SDK log out. The token change
				// then reaches onAccessTokenChanged, which switches the UI to logged out.
				LoginButton logoutButton = (LoginButton) getView().findViewById(R.id.button_settings_logout);
				logoutButton.performClick();
				eventBuilder = new HitBuilders.EventBuilder(Event.BUTTON_PRESS.toString(), "facebook_logout");
				tracker = gaManager.getTracker();
				tracker.send(eventBuilder.build());
				break;
				
			case R.id.item_settings:
				// Each row carries a ViewHolder tag, and its position selects the option.
				SettingsArrayAdapter.ViewHolder viewHolder = (SettingsArrayAdapter.ViewHolder) v.getTag();
				displaySelectedOption(viewHolder.getPosition());
				break;
				
			default:
				break;
		}
	}
	
	private void displayLoginScreen() {
		Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
		startActivity(loginIntent);
	}

	/**
	 * Positions outside 0 to 3 match no case and do nothing.
	 */
	private void displaySelectedOption(int position) {
		switch (position) {
			// Discount coupons
			case 0:
				displayOfferScreen();
				break;
				
			// About TIM.MUSIC
			case 1:
				displayAboutScreen();
				break;
				
			// Tutorial
			case 2:
				displayTutorialScreen();
				break;
				
			// Update
			case UPDATE_OPTION_POSITION:
				// The update URL and the server layout version come from the stored
				// LayoutPreference values.
				LayoutPreference layoutPreference = LayoutPreference.getInstance(getContext().getApplicationContext());
				displayLayoutUpdateScreen(layoutPreference.getNewVersionUrl(), layoutPreference.getNewLayoutVersion());
				break;
		}
	}
	
	private void displayOfferScreen() {
		Intent offerIntent = new Intent(getActivity(), OfferActivity.class);
		// The "offers" and "meu_menu" extras are copied unchanged from the host activity's launch
		// intent. When either is absent, null is put instead.
		ArrayList<Bundle> offers = getActivity().getIntent().getParcelableArrayListExtra("offers");
		offerIntent.putExtra("offers", offers);
		offerIntent.putExtra("meu_menu", getActivity().getIntent().getParcelableArrayListExtra("meu_menu"));
		startActivity(offerIntent);		
	}
	
	private void displayAboutScreen() {
		Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
		startActivity(aboutIntent);
	}
	
	private void displayTutorialScreen() {
		Intent tutorialIntent = new Intent(getActivity(), TutorialActivity.class);
		startActivity(tutorialIntent);
	}
	
	public void displayLayoutUpdateScreen(final String url, final float layoutVersion) {
		Intent layoutUpdateIntent = new Intent(getContext(), LayoutUpdateActivity.class);
		layoutUpdateIntent.setAction(Actions.UPDATE_LAYOUT);
		layoutUpdateIntent.putExtra("update-url", url);
		layoutUpdateIntent.putExtra(LayoutUpdateActivity.EXTRAS.SERVER_LAYOUT_VERSION, layoutVersion);
		// NEW_TASK lets this public method start the activity even when getContext() is not an
		// activity context.
		layoutUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(layoutUpdateIntent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Without this forwarding, callbackManager would never receive the login and logout
	    // results.
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	}	
	
	public void addUpdateOption() {
		// Callers may reach this while the fragment is detached. The isAdded check skips the work
		// then, since getView() and getString need an attached fragment.
		if (isAdded()) {
			ListView settingsList = (ListView) getView().findViewById(R.id.list_view_settings);
			SettingsArrayAdapter settingsArrayAdapter = (SettingsArrayAdapter) settingsList.getAdapter();
			settingsArrayAdapter.add(getString(R.string.settings_update_option), R.drawable.icon_atualizar);
			settingsArrayAdapter.notifyDataSetChanged();
		}
	}
	
	public void removeUpdateOption() {
		if (isAdded()) {
			ListView settingsList = (ListView) getView().findViewById(R.id.list_view_settings);
			SettingsArrayAdapter settingsArrayAdapter = (SettingsArrayAdapter) settingsList.getAdapter();
			// The row is found by its label text, the same string addUpdateOption uses.
			settingsArrayAdapter.remove(getString(R.string.settings_update_option));
			settingsArrayAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAccessTokenChanged() {
		if (User.isLoggedIn()) {
			// When the logout button is already visible, the logged-in state is not redrawn, which
			// avoids posting another profile picture load.
			if (logoutButtonView.getVisibility() != View.VISIBLE)
				showUserLoggedInResources();
		} else {
			showUserLoggedOutResources();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		ListView settingsList = (ListView) getView().findViewById(R.id.list_view_settings);
		SettingsArrayAdapter adapter = (SettingsArrayAdapter) settingsList.getAdapter();
		try {
			// With fewer than four rows the lookup throws, and the catch leaves outState without
			// the key, so displayList does not restore the row.
			String updateOption = adapter.getItem(UPDATE_OPTION_POSITION);
			outState.putString(UPDATE_OPTION_KEY, updateOption);
		} catch (IndexOutOfBoundsException e) {
			// Nothing to do
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here stops token changes from calling back into a destroyed fragment.
		accessTokenListener.unregister();
	}
	
}
