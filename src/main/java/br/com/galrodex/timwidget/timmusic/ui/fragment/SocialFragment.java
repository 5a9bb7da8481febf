/*
 * Shows a banner pager of advertisements above two feed cards, one listing tweets and one listing
 * Facebook page posts. onCreateView inflates the layout, hides the pager and builds the indicator
 * and Twitter card. onViewCreated then shows the pager if the arguments hold ads, builds the
 * Facebook card, labels both cards and starts the downloads. The API callbacks fill each card's
 * frame through UIHelper, and clicks on a card open the matching page and log an analytics event.
 * Tweets are saved to the instance state as JSON strings and rebuilt in onViewStateRestored, while
 * banner auto-swipe runs only between onStart and onStop.
 */
package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.adapter.AdvertisementPagerAdapter;
import br.com.galrodex.timwidget.timmusic.adserver.MobAdServer;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.facebook.AccessTokenListener;
import br.com.galrodex.timwidget.timmusic.facebook.FacebookAPI;
import br.com.galrodex.timwidget.timmusic.facebook.FacebookFeed;
import br.com.galrodex.timwidget.timmusic.facebook.GraphJSONObject;
import br.com.galrodex.timwidget.timmusic.facebook.User;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;
import br.com.galrodex.timwidget.timmusic.os.PackageSearch;
import br.com.galrodex.timwidget.timmusic.twitter.TweetJSONObject;
import br.com.galrodex.timwidget.timmusic.twitter.TwitterAPI;
import br.com.galrodex.timwidget.timmusic.ui.PageIndicator;
import br.com.galrodex.timwidget.timmusic.ui.PagerManager;
import br.com.galrodex.timwidget.timmusic.ui.SocialFeed;
import br.com.galrodex.timwidget.timmusic.ui.event.ActionViewOnClickEvent;
import br.com.galrodex.timwidget.timmusic.ui.listener.NonMultiTappingOnClickListener;
import br.com.galrodex.timwidget.timmusic.util.DateComparison;
import br.com.galrodex.timwidget.timmusic.util.ISO8601CalendarConverter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * The fragment is its own listener for clicks, pager page changes, tweet and post download
 * results, and access-token changes, so every callback below reaches this one instance.
 */
@SuppressWarnings("WeakerAccess")
public class SocialFragment extends Fragment implements NonMultiTappingOnClickListener.OnClickListener,
		ViewPager.OnPageChangeListener, TwitterAPI.TweetsCallback, FacebookAPI.PostsCallback,
		AccessTokenListener.TokenListener
{
	/**
	 * Key under which the tweet JSON strings are saved in onSaveInstanceState and read in
	 * onViewStateRestored.
	 */
	private interface ARGS
	{
		String TWEETS = "tweets";
	}

	// For Google Analytics event tracking
	private GAManager gaManager;

	/**
	 * twitterFeed is created in onCreateView and facebookFeed in onViewCreated, so only the
	 * Twitter card exists when the view tree is first inflated.
	 */
	private SocialFeed twitterFeed;
	private SocialFeed facebookFeed;

	/**
	 * Built with this fragment as its callback target; onDestroy calls unregister on it.
	 */
	private final AccessTokenListener accessTokenListener = new AccessTokenListener(this);

	// Prevents multi-tapping in the card's button views
	private final NonMultiTappingOnClickListener onClickListener = new NonMultiTappingOnClickListener(this);

	/**
	 * Stays null when the arguments carry no advertisements, which is why onStart and onStop check
	 * it before use.
	 */
	private PagerManager pagerManager;
	private PageIndicator pageIndicator;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		gaManager = GAManager.getInstance(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_social, container, false);
		final ViewPager viewPager = (ViewPager) fragmentView.findViewById(R.id.social_banner_pager);
		// Hidden by default; only showPagerItems makes it visible, so an empty ad list leaves the
		// banner area collapsed.
		viewPager.setVisibility(View.GONE);

		ViewGroup indicatorGroup = (ViewGroup) fragmentView.findViewById(R.id.viewgroup_social_indicators);
		// Must exist before onViewCreated runs, because showPagerItems inflates the indicator
		// views into it.
		pageIndicator = new PageIndicator(indicatorGroup);

		twitterFeed = new SocialFeed(fragmentView.findViewById(R.id.twitter_feed));

		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The arguments must hold a non-null advertisement list under MainActivity.EXTRAS.SOCIAL,
		// since isEmpty is called on it directly.
		ArrayList<Advertisement> pagerItems = getArguments().getParcelableArrayList(MainActivity.EXTRAS.SOCIAL);
		if (!pagerItems.isEmpty()) showPagerItems(pagerItems, view);

		facebookFeed = new SocialFeed(view.findViewById(R.id.facebook_feed));
		// Set the feed's label, description and icon
		setFeedResources(facebookFeed, getString(R.string.social_facebook_tim_brasil),
				getString(R.string.social_facebook_description), R.drawable.icon_pequeno_like);
		// Set the feed's label, description and icon
		setFeedResources(twitterFeed, getString(R.string.social_twitter_tim_brasil),
				getString(R.string.social_twitter_description), R.drawable.icon_pequeno_twitter);
		// Show the corresponding mention on top
		twitterFeed.getView().findViewById(R.id.social_feed_text_twitter_mention).setVisibility(View.VISIBLE);

		// Tweets are fetched only on a fresh creation; after recreation onViewStateRestored either
		// rebuilds them from the saved JSON or downloads them itself.
		if (savedInstanceState == null) {
			downloadTweets();
		}

		/*
		 * Download Facebook posts only if there is a logged in user. This has to
		 * be done even if the savedInstanceState != null because the Fragment can
		 * be in the back stack and have the status changed
		 */
		if (User.isLoggedIn()) downloadFacebookPosts();
	}

	private void showPagerItems(ArrayList<Advertisement> pagerItems, View view) {
		final ViewPager viewPager = (ViewPager) view.findViewById(R.id.social_banner_pager);
		viewPager.setVisibility(View.VISIBLE);

		AdvertisementPagerAdapter advPagerAdapter = new AdvertisementPagerAdapter(pagerItems, null);
		// Create default indicators
		pageIndicator.inflateViews(R.layout.indicator, advPagerAdapter.getCount(), true);
		pagerManager = new PagerManager(viewPager, advPagerAdapter);
		// Registers this fragment so that onPageSelected updates the indicators and reports each
		// shown ad.
		pagerManager.addOnPageChangeListeners(this);
	}

	private void setFeedResources(@NonNull SocialFeed feed, @NonNull String label,
								  @NonNull String description, @DrawableRes int iconResId)
	{
		feed.setLabel(label);
		feed.setDescription(description);
		feed.setFooterIcon(iconResId);
		// Every card button goes through the shared non-multitapping listener, which forwards to
		// onClick.
		feed.getButton().setOnClickListener(onClickListener);
		// For accessibility
		feed.getView().setContentDescription(label);
	}

	private void downloadTweets() {
		// The request gets the application context rather than the fragment's own context.
		TwitterAPI api = new TwitterAPI(getContext().getApplicationContext());
		api.requestTweets(this);
	}

	private void downloadFacebookPosts() {
		FacebookAPI api = new FacebookAPI();
		api.requestPagePosts(getString(R.string.tim_brasil_posts), FacebookFeed.NUMBER_OF_POSTS, this);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Runs only on recreation; a fresh start leaves tweet loading to onViewCreated.
		if (savedInstanceState != null) {
			/*
			 * If the Json objects for the Tweets are present use them to populate
			 * the feed. Otherwise, download the tweets.
			 */
			List<String> tweets = savedInstanceState.getStringArrayList(ARGS.TWEETS);
			if (tweets != null) {
				List<TweetJSONObject> jsonObjects = new ArrayList<>();
				for (String json : tweets) {
					// A malformed string drops only that tweet, so the rest of the saved list is
					// still shown.
					try {
						jsonObjects.add(new TweetJSONObject(json));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				UIHelper.displayTwitterFeed(twitterFeed, jsonObjects, onClickListener);
			} else downloadTweets();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Auto-swipe restarts on each onStart and is stopped in onStop, so it only runs while the
		// fragment is started.
		if (pagerManager != null) pagerManager.enableAutoSwipe(6000, 3000);
	}

	@Override
	public void onClick(View v) {
		// Cards are matched by their own id; table rows and the footer button are matched by their
		// id and then resolved through their tag, which must be the card's root view.
		switch (v.getId()) {
			case R.id.facebook_feed: {
				displayFacebookPage();
				break;
			}
			case R.id.twitter_feed: {
				displayTwitterPage();
				break;
			}
			case R.id.table_row_social_feed: {
				// UIHelper tags each row with feed.getView(), so the tag's id tells which card the
				// row belongs to.
				View view = (View) v.getTag();
				switch (view.getId()) {
					case R.id.facebook_feed: {
						displayFacebookPage();
						break;
					}
					case R.id.twitter_feed: {
						displayTwitterPage();
						break;
					}
				}
				break;
			}
			case R.id.button_footer_access: {
				View view = (View) v.getTag();
				switch (view.getId()) {
					case R.id.facebook_feed: {
						displayFacebookPage();
						break;
					}
					case R.id.twitter_feed: {
						displayTwitterPage();
						break;
					}
				}
			}
		}
	}

	private void displayFacebookPage() {
		String packageName = FacebookAPI.getApp().getPackageName();
		PackageSearch search = new PackageSearch(getContext().getPackageManager());
		ActionViewOnClickEvent event = new ActionViewOnClickEvent();
		// Check if the Facebook app is installed and if the application is enabled
		if (search.isPackageInstalled(packageName) && search.isPackageEnabled(packageName)) {
			try {
				// Open the Facebook App if it is installed
				event.performAction(FacebookAPI.GRAPH_PATHS.TIM_BRAZIL_PAGE, getContext());
			} catch (ActivityNotFoundException exception) {
				// Otherwise open the page from the browser
				event.performAction(getString(R.string.facebook_tim_brasil_page), getContext());
			}
		} else event.performAction(getString(R.string.facebook_tim_brasil_page), getContext());

		// The event is logged whichever way the page was opened.
		gaManager.sendEvent("redes_sociais", null, "facebook_tim");
	}

	private void displayTwitterPage() {
		ActionViewOnClickEvent event = new ActionViewOnClickEvent();
		event.performAction(getString(R.string.twitter_tim_brasil_page), getContext());

		gaManager.sendEvent("redes_sociais", null, "twitter_tim");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// All indicators are reset before the selected one is enabled, so exactly the current
		// position stays highlighted.
		pageIndicator.disableChildren();
		pageIndicator.enableCurrentChild(position);
		ViewPager pager;
		if ((pager = pagerManager.getViewPager()) != null) {
			AdvertisementPagerAdapter adapter = (AdvertisementPagerAdapter) pager.getAdapter();
			// Takes the image view for the selected page; only an image tagged with an
			// Advertisement triggers a user-view report to that ad's URL.
			ImageView regularImage = adapter.getImageViews().get(position);
			Object data = regularImage != null ? regularImage.getTag() : null;
			if (data instanceof Advertisement) {
				MobAdServer mobAdServer = MobAdServer.getInstance();
				Context context = getContext().getApplicationContext();
				mobAdServer.sendUserView(((Advertisement) data).getUserViewUrl(), context, null);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onTweetsError() {
		// The isAdded check keeps late download results from touching views or resources once the
		// fragment is detached.
		if (isAdded()) twitterFeed.showErrorMessage(R.string.error_downloading, "os tweets.");
	}

	@Override
	public void onTweets(@NonNull List<TweetJSONObject> objects) {
		if (isAdded()) UIHelper.displayTwitterFeed(twitterFeed, objects, onClickListener);
	}

	@Override
	public void onPostsError() {
		if (isAdded()) facebookFeed.showErrorMessage(R.string.error_downloading, "os posts.");
	}

	@Override
	public void onPostsSuccess(@NonNull List<GraphJSONObject> posts) {
		if (isAdded()) {
			// Remove previous error messages
			facebookFeed.getFrame().removeAllViews();
			facebookFeed.hideErrorMessage();
			UIHelper.displayFacebookFeed(facebookFeed, posts, onClickListener);
		}
	}

	@Override
	public void onAccessTokenChanged() {
		if (isAdded()) {
			if (User.isLoggedIn()) {
				// An empty frame means no posts are shown yet; when rows are already present, a
				// token change does not start another download.
				if (facebookFeed.getFrame().getChildCount() == 0) downloadFacebookPosts();
			} else {
				// On logout the posts and any error message are removed so nothing remains from
				// the previous session.
				facebookFeed.getFrame().removeAllViews();
				facebookFeed.hideErrorMessage();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (pagerManager != null) pagerManager.disableAutoSwipe();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// The frame's tag holds the tweet list that displayTwitterFeed stores after it has added
		// all rows.
		@SuppressWarnings("unchecked")
		List<TweetJSONObject> objects = (List<TweetJSONObject>) twitterFeed.getFrame().getTag();
		// Make sure the objects are present
		if (objects != null && !objects.isEmpty()) {
			/*
			 * The Json object is not serializable by itself so it should be
			 * converted to a String containing the data
			 */
			ArrayList<String> data = new ArrayList<>();
			for (TweetJSONObject object : objects) {
				// The toString output is the JSON text that onViewStateRestored passes back to the
				// TweetJSONObject constructor.
				data.add(object.toString());
			}
			// onViewStateRestored reads the list back under the same key.
			state.putStringArrayList(ARGS.TWEETS, data);
		}
		super.onSaveInstanceState(state);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the token callbacks that were routed to this fragment through the listener created
		// at field initialization.
		accessTokenListener.unregister();
	}

	/**
	 * Stateless static helpers that build one table row per item into a card's frame and set the
	 * card's relative time label.
	 */
	private static final class UIHelper {
		static void displayFacebookFeed(SocialFeed feed, @NonNull List<GraphJSONObject> posts,
										View.OnClickListener listener)
		{
			ViewGroup frame = feed.getFrame();

			// For downloading the page icons
			Context appContext = frame.getContext().getApplicationContext();
			HTTPRequestManager manager = HTTPRequestManager.getInstance(appContext);
			ImageLoader imageLoader = manager.getImageLoader();

			// Stores the most recent date
			Date recentDate = null;
			for (GraphJSONObject object : posts) {
				Calendar calendar;
				try {
					calendar = ISO8601CalendarConverter.getCalendar(object.getTimeStamp());
				} catch (ParseException | JSONException exception) {
					exception.printStackTrace();
					// Use the current time as default in case of error
					calendar = Calendar.getInstance();
				}

				Date date = calendar.getTime();
				if (recentDate != null) {
					// Get the most recent post, if there is more than one
					recentDate = DateComparison.getMostRecent(date, recentDate);
				} else recentDate = date;

				// Set the time difference to the current time
				Date currentDate = new Date();
				// With MINUTE_IN_MILLIS as the minimum resolution, an age under one minute is
				// reported in minutes instead of seconds.
				CharSequence timeStamp = DateUtils.getRelativeTimeSpanString(recentDate.getTime(),
						currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS);

				// The label is set before the row is built, so a post that is later skipped still
				// counts toward the newest date.
				TextView stamp = (TextView) feed.getView().findViewById(R.id.social_feed_text_time_stamp);
				stamp.setText(timeStamp);
				// Display the message section

				TableRow row = (TableRow) feed.getInflater().inflate(R.layout.tablerow_social_feed, frame, false);
				try {
					// Display the Facebook page icon
					NetworkImageView icon = (NetworkImageView) row.findViewById(R.id.image_social_feed_icon);
					icon.setImageUrl(object.getPictureUrl(), imageLoader);
					// Display the post's message
					TextView message = (TextView) row.findViewById(R.id.text_social_feed_message);
					message.setText(object.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
					// A post without a readable picture URL or message adds no row, but the loop
					// continues with the next post.
					continue;
				}
				row.setOnClickListener(listener);
				// The card's root view is the tag that onClick reads to route a row tap.
				row.setTag(feed.getView());
				frame.addView(row);
			}
		}

		static void displayTwitterFeed(SocialFeed feed, @NonNull List<TweetJSONObject> objects,
									   View.OnClickListener listener)
		{
			try {
				ViewGroup frame = feed.getFrame();
				// For downloading the Twitter profile icons
				Context appContext = frame.getContext().getApplicationContext();
				HTTPRequestManager manager = HTTPRequestManager.getInstance(appContext);
				ImageLoader imageLoader = manager.getImageLoader();
				// Stores the most recent date
				Date recentDate = null;
				for (TweetJSONObject object : objects) {
					// Matches Twitter's created_at text, such as a weekday, month, day, time,
					// offset and year; Locale.US lets the English day and month names parse on any
					// device locale.
					String pattern = "EEE MMM d H:m:s Z yyyy";
					// The date-time pattern of the tweets
					SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
					// Tweet's time stamp as a Date object
					Date now = new Date();
					Date date;
					try {
						date = format.parse(object.getTimeStamp());
					} catch (ParseException e) {
						e.printStackTrace();
						date = now;
					}

					if (recentDate != null) {
						// Get the most recent post, if there is more than one
						recentDate = DateComparison.getMostRecent(date, recentDate);
					} else recentDate = date;
					// Set the time difference to the current time
					CharSequence timeStamp = DateUtils.getRelativeTimeSpanString(recentDate.getTime(),
							now.getTime(), DateUtils.MINUTE_IN_MILLIS);
					TextView stamp = (TextView) feed.getView().findViewById(R.id.social_feed_text_time_stamp);
					stamp.setText(timeStamp);
					// Display the message section
					View row = feed.getInflater().inflate(R.layout.tablerow_social_feed, frame, false);
					// Display the Twitter profile icon
					NetworkImageView icon = (NetworkImageView) row.findViewById(R.id.image_social_feed_icon);
					icon.setImageUrl(object.getUserProfileImageUrl(), imageLoader);
					// Displays the tweet's text
					TextView message = (TextView) row.findViewById(R.id.text_social_feed_message);
					message.setText(object.getText());
					row.setOnClickListener(listener);
					row.setTag(feed.getView());
					frame.addView(row);
				}
				// Stored only after every row was added; an empty list is stored too, but
				// onSaveInstanceState skips saving it.
				frame.setTag(objects);
			} catch (JSONException exception) {
				exception.printStackTrace();
				// Clear the feed and show the error message
				feed.getFrame().removeAllViews();
				feed.showErrorMessage(R.string.error_downloading, "os tweets.");
			}
		}
	}
}
