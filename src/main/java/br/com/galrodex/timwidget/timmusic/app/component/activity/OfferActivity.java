/*
 * Shows offers on a tabbed screen, with one action-bar tab and one pager page for each entry of
 * the offers_tabs string array. The listener callbacks keep tab selection and page swipes in step.
 * As each page is created, onPageViewCreated rebuilds the offer list from the intent's Bundles,
 * reverses it, and pairs it by index with the intent's ads. It adds one image view per pair, or a
 * text placeholder when there are no ads. UIHelper inflates each offer image, starts its download
 * after layout and sizes it. Tapping an image opens the offer's URL and sends an analytics event,
 * while the custom back button finishes the activity.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.adapter.SimplePagerAdapter;
import br.com.galrodex.timwidget.timmusic.adserver.UserViewHit;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.hardware.Screen;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.model.Offer;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;
import br.com.galrodex.timwidget.timmusic.network.ImageResponseHandler;
import br.com.galrodex.timwidget.timmusic.ui.ActionBarCustomizer;
import br.com.galrodex.timwidget.timmusic.ui.event.ActionViewOnClickEvent;
import br.com.galrodex.timwidget.timmusic.ui.event.AdOnClickEvent;
import br.com.galrodex.timwidget.timmusic.ui.listener.NonMultiTappingOnClickListener;
import br.com.galrodex.timwidget.timmusic.update.LayoutDataHelper;
import br.com.galrodex.timwidget.timmusic.util.ui.DrawableUtils;
import br.com.galrodex.timwidget.timmusic.widget.TimTextView;

import java.util.ArrayList;
import java.util.Collections;

public class OfferActivity extends ActionBarActivity
    implements  ViewPager.OnPageChangeListener,
                NonMultiTappingOnClickListener.OnClickListener,
                ActionBar.TabListener,
                SimplePagerAdapter.OnViewCreatedListener
{

    /**
     * Offer height before scaling; setOfferViewDimensions multiplies it by the screen's raw
     * density.
     */
    private static final int MDPI_OFFER_VIEW_HEIGHT = 120;
    /**
     * One listener serves the back button and every offer image; onClick tells them apart by view
     * id.
     */
    private final NonMultiTappingOnClickListener onClickListener = new NonMultiTappingOnClickListener(this);
    private ViewPager pager;
    /**
     * UIHelper holds no state, so one shared instance serves every page.
     */
    private static final UIHelper UI_HELPER = new UIHelper();



    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer);

        pager = (ViewPager) findViewById(R.id.pager);

        final ActionBar actionBar = getSupportActionBar();
        displayTimMenuActionBar(actionBar);

        // Tabs and pages are both built from this one array, so tab n and page n always refer to
        // the same entry.
        final String[] tabTitles = getResources().getStringArray(R.array.offers_tabs);
        displayActionBarTabs(actionBar, tabTitles);
        displayTabsContent(tabTitles);
	}

    private void displayTimMenuActionBar(final ActionBar actionBar)
    {
        ActionBarCustomizer.customizeAsInnerActivity(actionBar);
        final View actionBarCustomView = actionBar.getCustomView();
        final View backButton = actionBarCustomView.findViewById(R.id.ibutton_action_bar_back);
        backButton.setOnClickListener(onClickListener);
    }

    private void displayActionBarTabs(final ActionBar actionBar, final String[] tabTitles)
    {
        // Replaces all display options with these two, which keeps the custom view with the back
        // button shown alongside the tabs.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        for(final String title : tabTitles)
        {
            // Inflated with a null root, so no parent layout params apply and they are set
            // explicitly here; each tab gets its own view holding its title.
            final View customTabView = getLayoutInflater().inflate(R.layout.custom_tab, null);
            customTabView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            );
            final TextView titleView = (TextView) customTabView.findViewById(R.id.tab_title);
            titleView.setText(title);

            actionBar.addTab(
                    actionBar.newTab()
                            .setCustomView(customTabView)
                            .setTabListener(this)
            );
        }
    }

    private void displayTabsContent(final String[] tabTitles)
    {
        // The page count equals the tab count, so pager and tab positions map one to one. The
        // adapter calls onPageViewCreated as each page's view is made.
        final SimplePagerAdapter adapter = new SimplePagerAdapter(
                R.layout.viewgroup_offers, tabTitles.length);
        adapter.setOnViewCreatedListener(this);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
    }

    /**
     * An offer image must carry its Offer as the view tag for displayOfferPage to open it.
     */
    @Override
    public void onClick(final View view)
    {
        switch(view.getId())
        {
            case R.id.image_offer:
                displayOfferPage((Offer) view.getTag());
                break;
            case R.id.ibutton_action_bar_back:
                finish();
                break;
        }
    }

    private void displayOfferPage(Offer offer)
    {
        final ActionViewOnClickEvent onClickEvent = new ActionViewOnClickEvent();

        onClickEvent.performAction(offer.getUrl_ofertas(), getApplicationContext());

        final GAManager gaManager = GAManager.getInstance(getApplicationContext());
        gaManager.sendEvent("oferta", "ofertas_", offer.getTitle());
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

    /**
     * A swipe selects the matching tab. Since the pager is already on that page, the resulting tab
     * callback moves nothing.
     */
    @Override
    public void onPageSelected(final int position)
    {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setSelectedNavigationItem(position);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {}

    @Override
    public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft)
    {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {}

    @Override
    public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {}

    /**
     * Runs for every created page, so each page reads and converts the intent's offers again and
     * shows the same ad–offer pairs. Reversing pairs the last offer Bundle with the first ad:
     * offers [A, B, C] with two ads show C then B.
     */
    @Override
    public void onPageViewCreated(final View tabView, final int position)
    {
        final ViewGroup container = (ViewGroup) tabView.findViewById(R.id.viewgroup_offers_container);

        final ArrayList<Bundle> offersParcelable = getIntent().getParcelableArrayListExtra("offers");
        final LayoutDataHelper layoutDataHelper = new LayoutDataHelper(getApplicationContext());
        final ArrayList<Offer> offers = new ArrayList<>();
        for(final Bundle offerParcelable : offersParcelable)
        {
            offers.add(layoutDataHelper.toOffer(offerParcelable));
        }
        Collections.reverse(offers);

        ArrayList<Advertisement> ads = getIntent().getParcelableArrayListExtra("meu_menu");

        // The ad count drives the loop and ad i is paired with offer i, so there must be at least
        // as many offers as "meu_menu" ads. The last-item rule gets ads.size(), so the margin
        // is dropped only at index ads.size() - 1, the last offer shown.
        if(!ads.isEmpty())
        {
            for(int i = 0; i < ads.size(); i++)
            {
                displayOffer(ads.get(i), offers.get(i), container, i, ads.size());
            }
        }
        else
        {
            displayNoOffersPlaceholder(container);
        }
    }

    /**
     * The view is sized before it is added, so the container lays it out with its final params.
     * listLength lets the helper find the last index.
     */
    private void displayOffer(final Advertisement advertisement,
                              final Offer offer,
                              final ViewGroup container,
                              final int index,
                              final int listLength)
    {
        final View offerView = UI_HELPER.getOfferView(advertisement, offer, container, onClickListener);
        UI_HELPER.setOfferViewDimensions(offerView, index, listLength);
        container.addView(offerView);
    }

    /**
     * Fills the page with a centred message instead of offers. getDimension returns pixels, hence
     * COMPLEX_UNIT_PX for the text size.
     */
    private void displayNoOffersPlaceholder(final ViewGroup container)
    {
        final TimTextView timTextView = new TimTextView(this, null);
        timTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        );
        timTextView.setGravity(Gravity.CENTER);
        timTextView.setText(R.string.no_offers);
        timTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_regular_smaller));
        container.addView(timTextView);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unbinds drawables across the whole pager tree, including every offer image added by
        // onPageViewCreated.
        DrawableUtils.unbindDrawables(findViewById(R.id.pager));
    }




    /**
     * Builds and sizes offer views using only the container's application Context, with no
     * reference to the activity.
     */
    public static final class UIHelper
    {
        public View getOfferView(final Advertisement advertisement,
                                  final Offer offer,
                                  final ViewGroup container,
                                  final View.OnClickListener onClickListener)
        {
            Context context = container.getContext().getApplicationContext();
            // Inflating against the container with attachToRoot false gives the view layout params
            // of the container's type without adding it; displayOffer adds it after sizing.
            final ImageView offerView = (ImageView) LayoutInflater.from(context)
                    .inflate(R.layout.item_offer, container, false);
            // The handler gets the target view, the offer's drawable and a UserViewHit for the
            // ad's view URL. It also carries an AdOnClickEvent bound to this ad and offer.
            final ImageResponseHandler handler = new ImageResponseHandler(
                    offerView, offer.getImageDrawable(), new UserViewHit(advertisement.getUserViewUrl()));
            handler.setOnClickListener(new AdOnClickEvent(), advertisement, offer);
            final HTTPRequestManager requestManager = HTTPRequestManager.getInstance(context);
            // The view size is only known after layout
            offerView.post(new Runnable() {
                @Override
                public void run() {
                    requestManager.execute(advertisement.getImageUrl(), handler,
                            offerView.getWidth(),
                            offerView.getHeight(),
                            ImageView.ScaleType.CENTER_CROP);
                }
            });
            return offerView;
        }

        /**
         * Height is MDPI_OFFER_VIEW_HEIGHT times the raw density, truncated by the int cast: a
         * density of 1.5 gives 180 px and 1.33 gives 159. Every view except the last gets a bottom
         * margin of margin_item. With listLength 3, indices 0 and 1 are spaced and index 2 sits
         * flush.
         */
        public void setOfferViewDimensions(final View offerView, final int index, final int listLength)
        {
            final Context context = offerView.getContext().getApplicationContext();
            final int height =
                    (int)(MDPI_OFFER_VIEW_HEIGHT * Screen.getRawDensity(context));

            final LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            height);

            if(index != listLength - 1)
            {
                final int bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_item);
                layoutParams.setMargins(0, 0, 0, bottomMargin);
            }

            offerView.setLayoutParams(layoutParams);
        }
    }
}
