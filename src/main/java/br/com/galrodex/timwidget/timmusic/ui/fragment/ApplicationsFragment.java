/*
 * Builds the applications tab from the fragment arguments: an optional carousel of advertisements
 * above two grids, one mixing the remaining ads with apps and one of partner apps. Taps on grid
 * items come back through a wrapping click listener and open an app, its store page, a web
 * browser, an app detail screen or an ad action. A package receiver registered in onViewCreated
 * and unregistered in onDestroyView reports install-state changes, which relabel the matching
 * item's action button. The carousel auto-swipes only between onStart and onStop. onAttach must
 * run first, since later callbacks use the helpers it creates.
 */
package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.adapter.AdvertisementPagerAdapter;
import br.com.galrodex.timwidget.timmusic.adapter.AppGridAdapter;
import br.com.galrodex.timwidget.timmusic.adserver.MobAdServer;
import br.com.galrodex.timwidget.timmusic.app.Actions;
import br.com.galrodex.timwidget.timmusic.app.asset.SourcesAsset;
import br.com.galrodex.timwidget.timmusic.app.component.activity.AppActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.app.component.receiver.PackageReceiver;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.model.SpecialTreatment;
import br.com.galrodex.timwidget.timmusic.ui.AppHub;
import br.com.galrodex.timwidget.timmusic.ui.PageIndicator;
import br.com.galrodex.timwidget.timmusic.ui.PagerManager;
import br.com.galrodex.timwidget.timmusic.ui.event.AdOnClickEvent;
import br.com.galrodex.timwidget.timmusic.ui.listener.NonMultiTappingOnClickListener;
import br.com.galrodex.timwidget.timmusic.update.LayoutDataHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Acts as its own listener for grid clicks, carousel page changes and package status changes, so
 * all of these callbacks share the views and helpers held in the fields below.
 */
public class ApplicationsFragment extends Fragment
        implements View.OnClickListener, NonMultiTappingOnClickListener.OnClickListener, ViewPager.OnPageChangeListener,
        PackageReceiver.PackageListener {

    private static final String TAG = ApplicationsFragment.class.getSimpleName();

    private interface MESSAGES {
        String RECEIVER_ADDED_INFO = PackageReceiver.TAG + " registrado em " + TAG;
        String RECEIVER_REMOVED_INFO = PackageReceiver.TAG + " removido de " + TAG;
    }

    /**
     * Handles taps on grid items whose object is an Advertisement rather than an App.
     */
    private final AdOnClickEvent adOnClickEvent = new AdOnClickEvent();

    /**
     * Both grid adapters receive this wrapper instead of the fragment itself, and it calls back
     * into this fragment.
     */
    private final NonMultiTappingOnClickListener onClickListener = new NonMultiTappingOnClickListener(this);

    private GridView appsGrid;

    private GridView partnersAppsGrid;

    /**
     * Stays null unless the arguments contain carousel ads; it is set together with pagerManager
     * in displayBannerPager.
     */
    private PageIndicator pageIndicator;

    /**
     * onStart and onStop check this for null because no pager is built when there are no carousel
     * ads.
     */
    private PagerManager pagerManager;

    private LayoutDataHelper layoutDataHelper;

    private AppHub appHub;

    private GAManager gaManager;

    /**
     * A new receiver is created on every view creation and unregistered when that view is
     * destroyed.
     */
    private PackageReceiver packageReceiver;

    @Override
    public void onAttach(Context context) {
        // GA and the layout helper get the application context, while AppHub gets the attaching
        // context.
        super.onAttach(context);
        gaManager = GAManager.getInstance(context.getApplicationContext());
        layoutDataHelper = new LayoutDataHelper(context.getApplicationContext());
        appHub = new AppHub(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the screen-view hit only on first creation, so a fragment restored from saved
        // state does not log a second view. The screen name is the tab name at index 1.
        if (savedInstanceState == null) {
            Tracker tracker = gaManager.getTracker();
            tracker.setScreenName(MainActivity.getTabsNames(getContext())[1]);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.applications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewpager = (ViewPager) view.findViewById(R.id.general_banner_pager);
        // The pager starts hidden and is shown only when displayBannerPager runs.
        viewpager.setVisibility(View.GONE);
        // A copy, so the carousel ads removed below stay in the arguments for a recreated view.
        ArrayList<Advertisement> advertisements = new ArrayList<>(getArguments().<Advertisement>getParcelableArrayList(MainActivity.EXTRAS.APPLICATIONS));
        // Sorts by the Advertisement natural order, so both the carousel and the grid keep that
        // order after the split below.
        Collections.sort(advertisements);
        ArrayList<Advertisement> pagerAds = new ArrayList<>();
        // An explicit iterator allows removal during traversal. Example: sorted ads A(carousel),
        // B, C(carousel) give pagerAds [A, C] and leave [B] for the apps grid.
        for (Iterator<Advertisement> iterator = advertisements.iterator(); iterator.hasNext(); ) {
            Advertisement advertisement = iterator.next();
            if (advertisement.getView().contains(SourcesAsset.CAROUSEL_COMPONENT)) {
                pagerAds.add(advertisement);
                iterator.remove();
            }
        }
        if (!pagerAds.isEmpty()) {
            displayBannerPager(pagerAds, view);
        }
        appsGrid = (GridView) view.findViewById(R.id.apps_grid);
        ArrayList<Bundle> apps = (ArrayList<Bundle>) getArguments().getSerializable(MainActivity.EXTRAS.APPLICATIONS_APPS);
        displayGrid(advertisements, apps, appsGrid);
        partnersAppsGrid = (GridView) view.findViewById(R.id.partner_apps_grid);
        ArrayList<Bundle> partnersApps = (ArrayList<Bundle>) getArguments().getSerializable(
                MainActivity.EXTRAS.APPLICATIONS_PARTNERS_APPS);
        // The partner grid gets no advertisements, only partner apps.
        displayGrid(null, partnersApps, partnersAppsGrid);
        // Apps from both grids go to the receiver, so a status change for an app in either grid
        // can be reported.
        ArrayList<App> allApps = new ArrayList<>();
        for (Bundle appBundle : apps) {
            allApps.add(layoutDataHelper.toApp(appBundle));
        }
        for (Bundle appBundle : partnersApps) {
            allApps.add(layoutDataHelper.toApp(appBundle));
        }
        registerPackageReceiver(allApps);

        String intentAction = getActivity().getIntent().getAction();
        // Registers with the layout update observer only on first creation and only when the
        // activity was started with the UPDATE_LAYOUT action.
        if (savedInstanceState == null && Actions.UPDATE_LAYOUT.equals(intentAction)) {
            // Registrar esse fragmento para receber notificações de atualização de layout
            MainActivity.getLayoutUpdateObserver().setFragment(this);
        }
    }

    /**
     * Converts the banner bundles from the arguments into Apps and passes them to the pager
     * adapter along with the carousel ads. The indicator gets one view per adapter page, and this
     * fragment listens for page changes.
     */
    private void displayBannerPager(ArrayList<Advertisement> advertisements, View fragmentView) {
        Parcelable[] banners = getArguments().getParcelableArray(MainActivity.EXTRAS.APPLICATIONS_BANNERS);
        ArrayList<App> bannerApps = new ArrayList<>();
        for (Parcelable banner : banners) {
            bannerApps.add(layoutDataHelper.toApp((Bundle) banner));
        }
        AdvertisementPagerAdapter pagerAdapter = new AdvertisementPagerAdapter(advertisements, bannerApps);
        ViewGroup indicators = (ViewGroup) fragmentView.findViewById(R.id.general_indicators);
        pageIndicator = new PageIndicator(indicators);
        pageIndicator.inflateViews(R.layout.indicator, pagerAdapter.getCount(), true);
        ViewPager viewpager = (ViewPager) fragmentView.findViewById(R.id.general_banner_pager);
        viewpager.setVisibility(View.VISIBLE);
        pagerManager = new PagerManager(viewpager, pagerAdapter);
        pagerManager.addOnPageChangeListeners(this);
    }

    /**
     * Puts ads before apps in one Object list, so onClick later checks each item's type. Example:
     * 1 ad and 3 app bundles give [ad, app1, app2, app3]. A null ad list gives apps only.
     */
    private void displayGrid(@Nullable ArrayList<Advertisement> advertisements,
            ArrayList<Bundle> appBundlesList, GridView gridView) {
        ArrayList<App> apps = new ArrayList<>();
        for (Bundle appBundle : appBundlesList) {
            App app = layoutDataHelper.toApp(appBundle);
            apps.add(app);
        }
        ArrayList<Object> items = new ArrayList<>();
        if (advertisements != null) {
            items.addAll(advertisements);
        }
        items.addAll(apps);
        AppGridAdapter gridAdapter = new AppGridAdapter(items);
        gridAdapter.setItemOnClickListener(onClickListener);
        gridView.setAdapter(gridAdapter);
    }

    private void registerPackageReceiver(ArrayList<App> apps) {
        // Registered on the activity and paired with the unregister in onDestroyView.
        packageReceiver = new PackageReceiver(apps, this);
        getActivity().registerReceiver(packageReceiver, PackageReceiver.getFilter());
        Log.i(TAG, MESSAGES.RECEIVER_ADDED_INFO);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-swipe runs only while the fragment is started.
        if (pagerManager != null) {
            pagerManager.enableAutoSwipe(6000, 3000);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Turns off every indicator, then turns on the one for the new page. For the selected page, a
     * user view is sent to the ad server only when its ImageView's tag is an Advertisement; banner
     * apps send nothing.
     */
    @Override
    public void onPageSelected(int position) {
        pageIndicator.disableChildren();
        pageIndicator.enableCurrentChild(position);
        ViewPager viewPager = pagerManager.getViewPager();
        if (viewPager != null) {
            AdvertisementPagerAdapter pagerAdapter = (AdvertisementPagerAdapter) viewPager.getAdapter();
            ImageView imageView = pagerAdapter.getImageViews().get(position);
            Object tag = null;
            if (imageView != null) {
                tag = imageView.getTag();
            }
            if (tag instanceof Advertisement) {
                MobAdServer.getInstance().sendUserView(((Advertisement) tag).getUserViewUrl(),
                        getContext().getApplicationContext(), null);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // The action button and the whole grid item share one branch.
        switch (v.getId()) {
            case R.id.button_app_action:
            case R.id.viewgroup_item_grid:
                AppGridAdapter.ViewHolder viewHolder = (AppGridAdapter.ViewHolder) v.getTag();
                if (viewHolder.getObject() instanceof App) {
                    App app = viewHolder.getApp();
                    PackageManager packageManager = getContext().getPackageManager();
                    if (app != null) {
                        // Installed and enabled launches the app. Installed but disabled opens its
                        // store page.
                        if (app.isInstalled(packageManager) && app.isEnabled(packageManager)) {
                            appHub.launch(app);
                        } else if (app.isInstalled(packageManager)) {
                            appHub.launchGooglePlayStore(app);
                        } else {
                            // For an app that is not installed: a non-empty package name other
                            // than the apps-club one opens the store. Otherwise the TIM Torcedor
                            // app opens its list screen with the extras from the arguments, and
                            // any other app opens in a web browser. Only these last two send a GA
                            // event.
                            if (app.getPackageName() != null && !app.getPackageName().isEmpty()
                                    && !app.getPackageName().equals(SpecialTreatment.TIM_APPS_CLUB_PACKAGE_NAME)) {
                                appHub.launchGooglePlayStore(app);
                            } else if (app.getName().equals(SpecialTreatment.TIM_TORCEDOR_APP.getName())) {
                                Bundle extras = new Bundle();
                                extras.putSerializable(AppActivity.EXTRAS.APPLICATIONS_TIM_TORCEDOR,
                                        getArguments().getSerializable(AppActivity.EXTRAS.APPLICATIONS_TIM_TORCEDOR));
                                appHub.displayAppScreen(app, Actions.VIEW_TIM_TORCEDOR_LIST, extras);
                                gaManager.sendEvent("icone_aplicativo", "apps_", app.getName());
                            } else {
                                appHub.launchWebBrowser(app);
                                gaManager.sendEvent("icone_aplicativo", "apps_", app.getName());
                            }
                        }
                    }
                } else {
                    // Non-App items are handled only when they are Advertisements.
                    if (viewHolder.getObject() instanceof Advertisement) {
                        adOnClickEvent.performAdEvent(viewHolder.getObject(), getActivity());
                    }
                }
                break;
            // The info button opens the detail screen. TIM Torcedor again gets its list action and
            // extras, and any other app gets a null action with empty extras.
            case R.id.button_app_info:
                viewHolder = (AppGridAdapter.ViewHolder) v.getTag();
                App app = viewHolder.getApp();
                Bundle extras = new Bundle();
                if (app.getName().equals(SpecialTreatment.TIM_TORCEDOR_APP.getName())) {
                    extras.putSerializable(AppActivity.EXTRAS.APPLICATIONS_TIM_TORCEDOR,
                            getArguments().getSerializable(AppActivity.EXTRAS.APPLICATIONS_TIM_TORCEDOR));
                    appHub.displayAppScreen(app, Actions.VIEW_TIM_TORCEDOR_LIST, extras);
                } else {
                    appHub.displayAppScreen(app, null, extras);
                }
                break;
        }
    }

    @Override
    public void onPackageStatusChanged(App packageApp, PackageReceiver.PackageStatus packageStatus) {
        Button actionButton = getActionButtonViewByTag(packageApp);
        if (actionButton != null) {
            switch (packageStatus) {
                case UNINSTALLED:
                    displayActionButtonLabel(actionButton, getString(R.string.install), R.color.selector_blue_blue_light);
                    break;
                case DISABLED:
                    displayActionButtonLabel(actionButton, getString(R.string.enable), R.color.selector_blue_blue_light);
                    break;
                case INSTALLED:
                    displayActionButtonLabel(actionButton, getString(R.string.open), R.color.light_blue);
                    break;
            }
        }
    }

    @Nullable
    private Button getActionButtonViewByTag(App app) {
        Button actionButton = null;
        View appItem;
        Object tag;
        for (int i = 0; i < appsGrid.getChildCount(); i++) {
            appItem = appsGrid.getChildAt(i);
            tag = appItem.getTag();
            if (tag instanceof AppGridAdapter.ViewHolder) {
                AppGridAdapter.ViewHolder viewHolder = (AppGridAdapter.ViewHolder) appItem.getTag();
                if (viewHolder.getObject() instanceof App) {
                    App gridApp = viewHolder.getApp();
                    if (app.getPackageName().equals(gridApp.getPackageName())) {
                        actionButton = (Button) appItem.findViewById(R.id.button_app_action);
                    }
                }
            }
        }
        for (int i = 0; i < partnersAppsGrid.getChildCount(); i++) {
            appItem = partnersAppsGrid.getChildAt(i);
            tag = appItem.getTag();
            if (tag instanceof AppGridAdapter.ViewHolder) {
                AppGridAdapter.ViewHolder viewHolder = (AppGridAdapter.ViewHolder) appItem.getTag();
                if (viewHolder.getObject() instanceof App) {
                    App gridApp = viewHolder.getApp();
                    if (app.getPackageName().equals(gridApp.getPackageName())) {
                        actionButton = (Button) appItem.findViewById(R.id.button_app_action);
                    }
                }
            }
        }
        return actionButton;
    }

    private void displayActionButtonLabel(Button actionButton, String text, @ColorRes int textColor) {
        actionButton.setText(text);
        // The colour resource is loaded as a state list, so selector resources keep their
        // per-state colours.
        actionButton.setTextColor(getResources().getColorStateList(textColor));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops auto-swipe to match the enable call in onStart.
        if (pagerManager != null) {
            pagerManager.disableAutoSwipe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver from onViewCreated, so each view lifetime holds exactly one
        // registration.
        getActivity().unregisterReceiver(packageReceiver);
        Log.i(TAG, MESSAGES.RECEIVER_REMOVED_INFO);
    }
}
