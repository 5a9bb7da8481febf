/*
 * Builds the main screen: a tab bar and a view pager kept on the same index, a settings drawer, an
 * optional full-screen offer popup, and the handling of downloaded layout updates. Page content
 * arrives as intent extras. It is split into one argument bundle per fragment and handed to a
 * pager adapter, in onCreate and again whenever an UPDATE_LAYOUT intent arrives. On a fresh start
 * the activity registers UpdateReceiver and launches LayoutService; the receiver stores a found
 * version, adds an update option to the settings fragment and asks the user. A shared
 * LayoutUpdateObserver polls on a background thread until three fragments of the expected kinds
 * have registered, then saves the layout version and deletes the backup directory.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.adapter.TabPagerAdapter;
import br.com.galrodex.timwidget.timmusic.adserver.UserViewHit;
import br.com.galrodex.timwidget.timmusic.app.Actions;
import br.com.galrodex.timwidget.timmusic.app.asset.LayoutJSONObject;
import br.com.galrodex.timwidget.timmusic.app.component.service.LayoutService;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.hardware.Device;
import br.com.galrodex.timwidget.timmusic.hardware.Screen;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.model.Offer;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;
import br.com.galrodex.timwidget.timmusic.network.ImageResponseHandler;
import br.com.galrodex.timwidget.timmusic.os.Version;
import br.com.galrodex.timwidget.timmusic.persistence.LayoutBackupManager;
import br.com.galrodex.timwidget.timmusic.persistence.preference.LayoutPreference;
import br.com.galrodex.timwidget.timmusic.ui.ActionBarCustomizer;
import br.com.galrodex.timwidget.timmusic.ui.PagerManager;
import br.com.galrodex.timwidget.timmusic.ui.TabBar;
import br.com.galrodex.timwidget.timmusic.ui.event.AdOnClickEvent;
import br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragment;
import br.com.galrodex.timwidget.timmusic.ui.fragment.MyMenuFragment;
import br.com.galrodex.timwidget.timmusic.ui.fragment.ServicesFragment;
import br.com.galrodex.timwidget.timmusic.ui.fragment.SettingsFragment;
import br.com.galrodex.timwidget.timmusic.ui.fragment.SocialFragment;
import br.com.galrodex.timwidget.timmusic.update.LayoutDataHelper;
import br.com.galrodex.timwidget.timmusic.util.ui.DrawableUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private TabBar tabBar;
    private PagerManager pagerManager;
    private DrawerLayout drawerLayout;
    private SettingsDrawerToggle drawerToggle;
    /**
     * Offer built from the last bundle of the OFFERS extra; the popup uses it for its image
     * drawable and its click handling.
     */
    private Offer instantOffer;
    /**
     * Stays null when the intent has no POPUP extra; onPause checks for that.
     */
    private PopupWindow offerPopup;
    /**
     * Set only when startLayoutService ran, so onDestroy unregisters it only in that case.
     */
    private UpdateReceiver updateReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A saved state means the activity is being recreated, so the service is started only on a
        // first creation. When the restore flag is set it is cleared and the service runs only on
        // the app's first run; otherwise the service always starts.
        if(savedInstanceState == null) {
            final LayoutPreference layoutPreference = LayoutPreference.getInstance(this.getApplicationContext());
            if(layoutPreference.isRestoration()) {
                layoutPreference.setRestore(false);
                Log.d(TAG, "Construindo o layout restaurado...");
                if(TimMenu.isRunningForTheFirstTime(this.getApplicationContext())) {
                    this.startLayoutService();
                }
            } else {
                this.startLayoutService();
            }
        }

        final String intentAction = this.getIntent().getAction();
        // An update-layout launch restarts the observer, which then waits for the rebuilt
        // fragments to register.
        if(Actions.UPDATE_LAYOUT.equals(intentAction)) {
            LayoutUpdateObserver.instance.observe(this.getApplication());
        }

        ActionBarCustomizer.customize(this.getSupportActionBar());
        // The settings image lives in the action bar's custom view, so the lookup comes after
        // customize; its clicks reach onClick, which toggles the drawer.
        final View settingsButton = this.getSupportActionBar().getCustomView().findViewById(R.id.image_actionbar_settings);
        settingsButton.setOnClickListener(this);
        // Tabs and drawer are built before the pager exists; pager callbacks and onTabChanged use
        // tabBar and pagerManager, which must both be set before any page event fires.
        this.displayTabs();
        this.createNavigationDrawer();

        final ViewPager viewpager = (ViewPager) findViewById(R.id.pager);
        this.pagerManager = new PagerManager(viewpager);

        this.displayMainPager(getTabs(), this.getIntent());
        final ArrayList<Bundle> offers = this.getIntent().getParcelableArrayListExtra(EXTRAS.OFFERS);
        // The intent must carry a non-empty OFFERS list, and only its last bundle is used: with
        // three bundles, index 2 is taken.
        this.instantOffer = new LayoutDataHelper(this.getApplicationContext()).toOffer(offers.get(offers.size() - 1));
        final Advertisement popupAd = this.getIntent().getParcelableExtra(EXTRAS.POPUP);

        if(popupAd != null)
            this.offerPopup = UIHelper.popup(popupAd, this.instantOffer, this.findViewById(android.R.id.tabcontent));
    }

    /**
     * Sends the device IMEI to the layout service when the launcher reports the phone permission
     * as granted, and the string "-1" otherwise.
     */
    private void startLayoutService() {
        // The receiver is registered before the service starts, so an update broadcast sent right
        // away is not missed. It unregisters itself after the first broadcast, or at onDestroy.
        this.updateReceiver = new UpdateReceiver(this);
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        localBroadcastManager.registerReceiver(updateReceiver, new IntentFilter(Actions.ACTION_UPDATE_FOUND));
        final Intent serviceIntent = new Intent(this, LayoutService.class);

        // A missing extra counts as not granted, because the default is false.
        final boolean phonePermissionGranted = this.getIntent().getBooleanExtra(EXTRAS.PHONE_PERMISSION_GRANTED, false);
        if(phonePermissionGranted)
            serviceIntent.putExtra(LayoutService.EXTRAS.IMEI, Device.getIMEI(this.getApplicationContext()));
        else
            serviceIntent.putExtra(LayoutService.EXTRAS.IMEI, "-1");

        this.startService(serviceIntent);
    }

    /**
     * Adds one tab per entry of pages_titles, each with an inflated custom_tab view. The title
     * text also serves as the tab's tag. The inflation has no parent, which is why the lint
     * warning is suppressed.
     */
    @SuppressLint("InflateParams")
    private void displayTabs() {
        final TabHost tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
        this.tabBar = new TabBar(tabHost);

        final CharSequence[] titles = getResources().getStringArray(R.array.pages_titles);
        for(final CharSequence title : titles) {
            final View tabView = getLayoutInflater().inflate(R.layout.custom_tab, null);
            final TextView titleView = (TextView) tabView.findViewById(R.id.tab_title);
            titleView.setText(title);

            tabBar.addTab((String) title, tabView, this);

            /* Remove as linhas separadoras das tabs */
            tabBar.getTabHost().getTabWidget().setDividerDrawable(null);
        }

        this.tabBar.setOnTabChangedEvent(this);
    }

    /**
     * The layout must be assigned before the toggle is built, because the toggle's constructor
     * reads the drawerLayout field.
     */
    private void createNavigationDrawer() {
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.main_navigation_drawer);
        this.drawerToggle = new SettingsDrawerToggle();
        this.drawerLayout.setDrawerListener(this.drawerToggle);
    }

    /**
     * Gives each fragment its arguments before the adapter is set, then shows page 1, the
     * applications fragment in getTabs order. onCreate and onNewIntent both call it with fresh
     * fragments.
     */
    private void displayMainPager(final Fragment[] tabs, final Intent intent) {
        setTabsResources(tabs, intent);

        final CharSequence[] titles = getResources().getStringArray(R.array.pages_titles);
        final TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs, titles);
        this.pagerManager.setAdapter(pagerAdapter);

        final ViewPager viewPager = this.pagerManager.getViewPager();
        if(viewPager != null) {
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount()); /* Mantém todos os fragmentos da ViewPager em memória */
            viewPager.setCurrentItem(1);
        }

        this.pagerManager.addOnPageChangeListeners(this);
    }

    /**
     * Seta os argumentos de cada fragmento das abas
     * a partir dos extras da intent.
     */
    private static void setTabsResources(final Fragment[] tabs, final Intent intent) {
        // Arguments for tab 0; the cards array is copied only when present, and the two banners
        // and the menu list are copied even if absent.
        final Bundle myMenuFragmentArguments = new Bundle();

                // The intent must have extras, or getExtras() returns null here.
                if(intent.getExtras().containsKey(EXTRAS.MY_MENU_CARDS))
                    myMenuFragmentArguments.putParcelableArray(EXTRAS.MY_MENU_CARDS, intent.getParcelableArrayExtra(EXTRAS.MY_MENU_CARDS));

                myMenuFragmentArguments.putParcelable(EXTRAS.MY_MENU_BANNER_1, intent.getParcelableExtra(EXTRAS.MY_MENU_BANNER_1));
                myMenuFragmentArguments.putParcelable(EXTRAS.MY_MENU_BANNER_2, intent.getParcelableExtra(EXTRAS.MY_MENU_BANNER_2));
                final ArrayList<Bundle> offers = intent.getParcelableArrayListExtra(EXTRAS.OFFERS);
                // The same last-offer rule as in onCreate applies here: an absent or empty OFFERS
                // list cannot be indexed.
                myMenuFragmentArguments.putParcelable(EXTRAS.OFFERS, offers.get(offers.size() - 1));
                myMenuFragmentArguments.putParcelableArrayList(EXTRAS.MY_MENU, intent.getParcelableArrayListExtra(EXTRAS.MY_MENU));
                // The indexes 0 to 3 must match the order in getTabs: my menu, applications,
                // services, social.
                tabs[0].setArguments(myMenuFragmentArguments);

                final Bundle applicationsFragmentArguments = new Bundle();
                applicationsFragmentArguments.putParcelableArray(EXTRAS.APPLICATIONS_BANNERS, intent.getParcelableArrayExtra(EXTRAS.APPLICATIONS_BANNERS));

                applicationsFragmentArguments.putSerializable(EXTRAS.APPLICATIONS_APPS, intent.getSerializableExtra(EXTRAS.APPLICATIONS_APPS));
                applicationsFragmentArguments.putSerializable(EXTRAS.APPLICATIONS_PARTNERS_APPS, intent.getSerializableExtra(EXTRAS.APPLICATIONS_PARTNERS_APPS));
                // This key comes from AppActivity's EXTRAS, not from this class's interface.
                applicationsFragmentArguments.putSerializable(AppActivity.EXTRAS.APPLICATIONS_TIM_TORCEDOR, intent.getSerializableExtra(AppActivity.EXTRAS.APPLICATIONS_TIM_TORCEDOR));
                applicationsFragmentArguments.putParcelableArrayList(EXTRAS.APPLICATIONS, intent.getParcelableArrayListExtra(EXTRAS.APPLICATIONS));
                tabs[1].setArguments(applicationsFragmentArguments);

                final Bundle servicesFragmentArguments = new Bundle();
                servicesFragmentArguments.putParcelableArray(EXTRAS.SERVICES_BANNERS, intent.getParcelableArrayExtra(EXTRAS.SERVICES_BANNERS));

                servicesFragmentArguments.putSerializable(EXTRAS.SERVICES_APPS, intent.getSerializableExtra(EXTRAS.SERVICES_APPS));
                // The list is read as parcelables but stored as a Serializable, which works
                // because ArrayList is Serializable; the fragment must read it back under the same
                // kind.
                servicesFragmentArguments.putSerializable(EXTRAS.SERVICES, intent.getParcelableArrayListExtra(EXTRAS.SERVICES));
                tabs[2].setArguments(servicesFragmentArguments);

                final Bundle socialFragmentArguments = new Bundle();
                socialFragmentArguments.putSerializable(EXTRAS.SOCIAL, intent.getParcelableArrayListExtra(EXTRAS.SOCIAL));
                tabs[3].setArguments(socialFragmentArguments);
    }

    /**
     * Returns new instances on every call, and their order fixes the argument indexes above. The
     * observer uses its length, 4, to get the expected count of 3.
     */
    private static Fragment[] getTabs() {
        return new Fragment[] {
                new MyMenuFragment(),
                new ApplicationsFragment(),
                new ServicesFragment(),
                new SocialFragment()
        };
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the original one.
        this.setIntent(intent);

        if(Actions.UPDATE_LAYOUT.equals(intent.getAction())) {
            LayoutUpdateObserver.instance.observe(this.getApplication());

            // Reconstrói as abas
            this.displayMainPager(getTabs(), intent);
            final SettingsFragment settingsFragment = (SettingsFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_settings);
            settingsFragment.removeUpdateOption();
        }
    }

    @Override
    public void onTabChanged(final String tabId) {
        int pos = this.tabBar.getTabHost().getCurrentTab();

        final ViewPager viewPager = this.pagerManager.getViewPager();
        if(viewPager != null)
            viewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {}

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        final ViewPager viewPager = this.pagerManager.getViewPager();
        if(viewPager != null) {
            final int pos = viewPager.getCurrentItem();
            this.tabBar.getTabHost().setCurrentTab(pos);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        final Tracker tracker = GAManager.getInstance(this).getTracker();
        final String[] tabsNames = getTabsNames(this);

        // Envia o nome da aba para o Google Analytics
        tracker.setScreenName(tabsNames[position]);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static String[] getTabsNames(final Context context) {
        return context.getResources().getStringArray(R.array.pages_titles);
    }

    /**
     * Keys shared with the code that starts this activity; each constant's value is the key string
     * used in the intent.
     */
    public static interface EXTRAS {

        static final String OFFERS = "offers";
        static final String POPUP = "popup";
        static final String MY_MENU = "meu_menu";
        static final String APPLICATIONS = "aplicativos";
        static final String MY_MENU_BANNER_1 = "my-menu-1";
        static final String MY_MENU_BANNER_2 = "my-menu-2";
        static final String MY_MENU_CARDS = "my-menu-cards";
        static final String SERVICES = "servicos";
        static final String SERVICES_BANNERS = "services-banners";
        static final String SERVICES_APPS = "services-apps";
        static final String APPLICATIONS_BANNERS = "applications-banners";
        static final String APPLICATIONS_APPS = "applications-apps";
        static final String APPLICATIONS_PARTNERS_APPS = "applications-partners-apps";
        static final String SOCIAL = "social";
        static final String PHONE_PERMISSION_GRANTED = "phone-permission-granted";
    }

    @Override
    public void onClick(final View view) {
        switch(view.getId()) {
            case R.id.image_actionbar_settings:
                final Fragment settingsFragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment_settings);
                if(this.drawerLayout.isDrawerOpen(settingsFragment.getView()))
                    this.drawerLayout.closeDrawer(Gravity.START);
                else
                    this.drawerLayout.openDrawer(Gravity.START);

                break;
        }
    }

    /**
     * An inner class, so it reads the activity's drawerLayout when constructed. Opening or closing
     * the drawer invalidates the options menu so it is rebuilt for the new state.
     */
    public final class SettingsDrawerToggle extends ActionBarDrawerToggle {

        public SettingsDrawerToggle() {
            super(MainActivity.this, drawerLayout, R.drawable.bt_menu_off,
                    R.string.access_header_menu_button_open, R.string.access_header_menu_button_close);
        }

        @Override
        public void onDrawerClosed(View view) {
            MainActivity.this.supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            MainActivity.this.supportInvalidateOptionsMenu();
        }

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must receive configuration changes to keep its indicator in step with the
        // drawer.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    public static LayoutUpdateObserver getLayoutUpdateObserver() {
        return LayoutUpdateObserver.instance;
    }

    /**
     * A single shared poller. observe starts it; each registered fragment is added through
     * setFragment; run checks on a background thread until three expected fragments are present;
     * and finish stops it.
     */
    public static final class LayoutUpdateObserver implements Runnable {

        private static final int EXECUTION_INTERVAL_TIME = 500; //millis
        /**
         * Created once in the static block below; all users reach the same object.
         */
        private static final LayoutUpdateObserver instance;
        private static final String INNER_TAG;
        private TimMenu application;
        private ArrayList<Fragment> fragments;
        private ScheduledThreadPoolExecutor threadPoolExecutor;

        static {
            instance = new LayoutUpdateObserver();
            INNER_TAG = LayoutUpdateObserver.class.getSimpleName();
        }

        private LayoutUpdateObserver() {
            // instance is still null while the static block builds the first object, so any later
            // construction throws.
            if(instance != null)
                throw new IllegalStateException("Este objeto é um singleton mas foi inicializado mais de uma vez");
        }

        /**
         * Each call stops the previous executor, replaces the fragment list and starts a new
         * single-thread executor. It polls run() immediately and then every 500 ms after the
         * previous run ends, until finish() is called.
         */
        void observe(final Application application) {
            if(this.threadPoolExecutor != null)
                this.threadPoolExecutor.shutdown();
            this.application = (TimMenu) application;
            this.fragments = new ArrayList<Fragment>();
            // One thread runs the polls, so two runs of this observer never overlap.
            threadPoolExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
            this.threadPoolExecutor.scheduleWithFixedDelay(this, 0L, EXECUTION_INTERVAL_TIME, TimeUnit.MILLISECONDS);
        }

        /**
         * observe must have run first, because it creates the list; fragments added before that
         * call have nowhere to go.
         */
        public void setFragment(final Fragment fragment) {
            this.fragments.add(fragment);
        }

        /**
         * Safe before any observe call, thanks to the null checks. Shutdown lets a run already in
         * progress finish but starts no new ones.
         */
        void finish() {
            if(this.threadPoolExecutor != null)
                this.threadPoolExecutor.shutdown();

            if(this.fragments != null)
                this.fragments.clear();
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Log.d(INNER_TAG, "Observando...");

            boolean fragmentsOk = false;
            // The expected count is 4 - 1 = 3. For example, my menu, applications and services
            // registered: ok. Two fragments, or any social fragment among three: not ok, and the
            // next poll follows 500 ms later.
            if(this.fragments.size() == getTabs().length - 1) {
                fragmentsOk = true;
                for(final Fragment fragment : this.fragments) {
                    final boolean isMyMenu = (fragment instanceof MyMenuFragment);
                    final boolean isApplications = (fragment instanceof ApplicationsFragment);
                    final boolean isServices = (fragment instanceof ServicesFragment);
                    if(!(isMyMenu || isApplications || isServices)) {
                        fragmentsOk = false;
                        break;
                    }
                }
            }

            if(fragmentsOk) {
                // The version is saved and the backup removed only once all three fragments are
                // present; finish then stops further polls from inside this run.
                this.saveLayoutVersion();
                final LayoutBackupManager backupManager = new LayoutBackupManager(this.application);
                backupManager.deleteBackupDir();

                this.finish();
            }
        }

        /**
         * Parses the downloaded layout's version text as a float, for example "2.1" becomes 2.1,
         * and stores it as the current version. Only a JSONException from reading the version is
         * handled; it is logged and reported to Google Analytics.
         */
        private void saveLayoutVersion() {
            final LayoutJSONObject layoutJsonObject = this.application.getLayoutJsonObject();
            final LayoutPreference layoutPreference = LayoutPreference.getInstance(this.application);

            try {
                final float newLayoutVersion = Float.parseFloat(layoutJsonObject.getLayoutVersion());
                layoutPreference.setVersion(newLayoutVersion);
                Log.d(INNER_TAG, String.format("Nova versão do layout(%s) carregada com sucesso", newLayoutVersion));
            } catch(JSONException e) {
                e.printStackTrace();
                final GAManager gaManager = GAManager.getInstance(this.application.getApplicationContext());
                final String errorMessage = "Não possível persistir a versão do layout baixado";
                gaManager.sendExceptionReport(e, errorMessage, true);
                Log.e(INNER_TAG, errorMessage);
            }
        }
    }

    /**
     * Static helper that holds no state; it only builds the offer popup.
     */
    private static final class UIHelper {

        @SuppressLint("NewApi")
        private static PopupWindow popup(final Advertisement advertisement, final Offer offer, final View container) {
            final Context context = container.getContext().getApplicationContext();
            final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final View popupView = LayoutInflater.from(context).inflate(R.layout.frame_offer_popup, null, false);
            final View popupCloseFrame = popupView.findViewById(R.id.frame_offer_popup_close);
            // Hidden until its position over the image has been computed below.
            popupCloseFrame.setVisibility(View.INVISIBLE);
            // True below API 11, or on ICS and later when the device reports a permanent menu key.
            // For example, API 21 without a menu key gives false and so gets the extra padding
            // below.
            final boolean hardwareButton = ((Version.API_LEVEL > 10 && (Version.isCompatibleWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && ViewConfiguration.get(context).hasPermanentMenuKey())) || Version.API_LEVEL < 11);

            // Sem teclas físicas, a partir do Lollipop o popup recebe um espaçamento extra
            if(!hardwareButton && Version.isCompatibleWith(Build.VERSION_CODES.LOLLIPOP)) {
                final int giantPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_giant);
                // With padding_giant at 20 px, the padding is left 20, top 60, right 20, bottom
                // 40.
                popupView.setPadding(giantPadding, giantPadding * 3, giantPadding, giantPadding * 2);
            }

            final ImageView popupImageView = (ImageView) popupView.findViewById(R.id.image_offer);
            final ImageResponseHandler imageHandler = new ImageResponseHandler(popupImageView, offer.getPopupImageDrawable(), new UserViewHit(advertisement.getUserViewUrl()));
            imageHandler.setOnClickListener(new AdOnClickEvent(), advertisement, offer);
            final HTTPRequestManager requestManager = HTTPRequestManager.getInstance(context);
            final int screenWidth = Screen.getInstance(context).metrics.widthPixels;
            final int screenHeight = Screen.getInstance(context).metrics.heightPixels;
            final int imageBase;

            // Forçando a imagem para ficar do tamanho máximo da tela
            // The popup image is 1.53 times as tall as wide: it takes 98 % of the side that limits it.
            final float aspectRatio = (float) screenHeight / screenWidth;
            // A 1080x1920 screen has a ratio of 1.78, so the base is 1080*98 = 105840. A 1200x1600
            // screen has a ratio of 1.33, so the base is round(156800/1.53) = 102484.
            if(aspectRatio > 1.53F)
                imageBase = screenWidth * 98;
            else
                imageBase = Math.round(screenHeight * 98 / 1.53F);

            // The integer division runs before the float conversion and truncates: 105840/100
            // gives 1058, so the image is 1058 wide and round(1058*1.53) = 1619 tall.
            final Float imageFloor = (float) (imageBase / 100);
            final int imageWidth = imageFloor.intValue();
            final int imageHeight = Math.round(imageFloor * 1.53F);

            // The existing params object is edited in place, so the new size applies when the view
            // is next laid out.
            final ViewGroup.LayoutParams layoutParams = popupImageView.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;

            // The request is posted so that it runs after the view is attached and laid out, which
            // makes the width and height passed to it the final sizes.
            popupImageView.post(new Runnable() {

                @Override
                public void run() {
                    requestManager.execute(advertisement.getImageUrl(), imageHandler, popupImageView.getWidth(), popupImageView.getHeight(), ImageView.ScaleType.FIT_CENTER);
                }
            });

            final View popupCloseButton = popupView.findViewById(R.id.ibutton_offer_popup_close);
            popupCloseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    popupWindow.dismiss();
                }
            });

            // The close frame and its button both dismiss the popup, so a tap on either area
            // closes it.
            popupCloseFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // The nested posts delay placement until both the image and the close frame have been
            // laid out and have real sizes.
            popupImageView.post(new Runnable() {

                @Override
                public void run() {
                    popupCloseFrame.post(new Runnable() {

                        @Override
                        public void run() {
                            final Rect popupImageRect = new Rect();
                            popupImageView.getLocalVisibleRect(popupImageRect);

                            // If the image's visible rect has right 1058 and top 0 and the close
                            // frame is 90 wide, x = 1058 - 90 - 30 = 938 and y = 0 + 22 = 22.
                            final int x = popupImageRect.right - popupCloseFrame.getWidth() - (popupCloseFrame.getWidth() / 3);
                            final int y = popupImageRect.top + (popupCloseFrame.getWidth() / 4);

                            // The cast requires the close frame's parent to be a RelativeLayout;
                            // its margins place the frame within that parent.
                            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupCloseFrame.getLayoutParams();
                            params.leftMargin = x;
                            params.topMargin = y;

                            popupCloseFrame.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            popupWindow.setContentView(popupView);
            // Not focusable, so key presses such as Back still go to the activity, while touches
            // on the popup reach its views.
            popupWindow.setFocusable(false);
            popupWindow.setTouchable(true);

            // Showing is deferred until the container is attached to the window, which gives the
            // popup its token. The image view's own posts run once the popup attaches it.
            container.post(new Runnable() {

                @Override
                public void run() {
                    popupWindow.showAtLocation(container, Gravity.BOTTOM, 0, 0);
                }
            });
            return popupWindow;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if(this.isFinishing() && this.offerPopup != null && this.offerPopup.isShowing()) {
            final PopupWindow popupWindow = this.offerPopup;
            if(popupWindow != null)
                popupWindow.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        final Fragment settingsFragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment_settings);

        if(this.drawerLayout.isDrawerOpen(settingsFragment.getView()))
            this.drawerLayout.closeDrawer(Gravity.START);
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any polling still in progress, so a layout update that is interrupted here does
        // not get its version saved by the observer.
        LayoutUpdateObserver.instance.finish();
        if(this.updateReceiver != null)
            LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(this.updateReceiver);
        DrawableUtils.unbindDrawables(this.drawerLayout);
    }

    /**
     * Static, and holds the activity only through a weak reference, so a pending broadcast does
     * not keep a destroyed activity alive.
     */
    public static final class UpdateReceiver extends BroadcastReceiver implements DialogInterface.OnClickListener {

        private final WeakReference<MainActivity> activityReference;

        public UpdateReceiver(final MainActivity activity) {
            this.activityReference = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
            // It unregisters before anything else, so each registration handles at most one
            // broadcast, even when the activity is already gone.
            localBroadcastManager.unregisterReceiver(this);

            final MainActivity activity = this.activityReference.get();
            if(activity != null) {
                if(Actions.ACTION_UPDATE_FOUND.equals(intent.getAction())) {
                    LayoutPreference layoutPreference = LayoutPreference.getInstance(activity.getApplicationContext());
                    // A missing version extra is stored as 0.0. The version and URL are stored so
                    // that onClick, or the settings option added next, can read them later.
                    layoutPreference.setNewVersion(intent.getFloatExtra(LayoutService.EXTRAS.FOUND_LAYOUT_VERSION, 0.0F));
                    layoutPreference.setNewVersionUrl(intent.getStringExtra(LayoutService.EXTRAS.UPDATE_URL));

                    // Adiciona a opção de atualização do layout
                    final SettingsFragment settingsFragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_settings);
                    settingsFragment.addUpdateOption();

                    final AlertDialog updateDialog = new AlertDialog.Builder(activity)
                            .setNegativeButton(R.string.cancel_br, this)
                            .setPositiveButton(R.string.to_update, this)
                            .create();

                    updateDialog.setTitle(R.string.app_name);
                    updateDialog.setMessage(context.getString(R.string.update_found));
                    // Not cancelable, so Back or a tap outside does not close the dialog; the user
                    // must pick one of the two buttons.
                    updateDialog.setCancelable(false);
                    updateDialog.show();
                }
            }
        }

        @Override
        public void onClick(final DialogInterface dialogInterface, final int whichButtonPressed) {
            final MainActivity activity = this.activityReference.get();
            if(activity != null) {
                if(whichButtonPressed == DialogInterface.BUTTON_POSITIVE) {
                    final LayoutPreference layoutPreference = LayoutPreference.getInstance(activity.getApplicationContext());
                    final String updateUrl =  layoutPreference.getNewVersionUrl();
                    final float newLayoutVersion = layoutPreference.getNewLayoutVersion();
                    final SettingsFragment settingsFragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_settings);
                    settingsFragment.displayLayoutUpdateScreen(updateUrl, newLayoutVersion);
                    // After clearing, any later call finds no activity and only dismisses the
                    // dialog.
                    this.activityReference.clear();
                }
            }

            dialogInterface.dismiss();
        }

    }

}
