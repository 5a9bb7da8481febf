package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.adapter.AppGridAdapter;
import br.com.galrodex.timwidget.timmusic.app.component.activity.AppActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivityTest.openMainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsFragmentTest {

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Runs the main looper for that long: its clock moves on (taps count one second apart). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Installs a package with a launcher screen and tells the app as the system does. */
    public static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        broadcast(context, Intent.ACTION_PACKAGE_ADDED, packageName);
    }

    public static void disable(Context context, String packageName) {
        context.getPackageManager().setApplicationEnabledSetting(packageName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        broadcast(context, Intent.ACTION_PACKAGE_CHANGED, packageName);
    }

    public static void remove(Context context, String packageName) {
        shadowOf(context.getPackageManager()).deletePackage(packageName);
        broadcast(context, Intent.ACTION_PACKAGE_REMOVED, packageName);
    }

    /** As the system sends them: with the package's uid. */
    private static void broadcast(Context context, String action, String packageName) {
        context.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_UID, 10100));
        idle(100);
    }

    /** The grid cell showing the app or ad of that name, scrolled into view. */
    public static View cell(GridView grid, String name) {
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            grid.setSelection(position);
            idle(100);
            for (int i = 0; i < grid.getChildCount(); i++) {
                Object object = ((AppGridAdapter.ViewHolder) grid.getChildAt(i).getTag()).getObject();
                if (object instanceof App && ((App) object).getName().equals(name)
                        || object instanceof Advertisement && ((Advertisement) object).getTitle().equals(name)) {
                    return grid.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no cell " + name);
    }

    static Button button(GridView grid, String name) {
        return (Button) cell(grid, name).findViewById(R.id.button_app_action);
    }

    /** Taps the view a second after the last tap and returns the screen it asked for. */
    public static Intent tap(Activity activity, GridView grid, String name, int id) {
        idle(1000);
        cell(grid, name).findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a tap on " + name + " opens nothing", started);
        return started;
    }

    @Test
    public void carouselSwipesAndButtonsFollowThePackageState() throws Exception {
        MainActivity activity = openMainScreen();
        View view = tab(activity, ApplicationsFragment.class).getView();

        // The two carousel ads of the ad stand-in swipe by themselves.
        ViewPager carousel = (ViewPager) view.findViewById(R.id.general_banner_pager);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        assertEquals(2, carousel.getAdapter().getCount());
        Await.until("the carousel swipes", () -> carousel.getCurrentItem() == 1);
        assertTrue(((ViewGroup) view.findViewById(R.id.general_indicators)).getChildAt(1).isEnabled());

        GridView apps = (GridView) view.findViewById(R.id.apps_grid);
        GridView partners = (GridView) view.findViewById(R.id.partner_apps_grid);
        assertEquals("Abrir", button(apps, "TIM Torcedor").getText().toString());
        // The receiver relabels the buttons shown.
        Button spotify = button(partners, "Spotify");
        Button whatsApp = button(apps, "WhatsApp");
        assertEquals("Instalar", whatsApp.getText().toString());
        install(activity, "com.whatsapp");
        assertEquals("Abrir", whatsApp.getText().toString());
        disable(activity, "com.whatsapp");
        assertEquals("Ativar", whatsApp.getText().toString());
        Intent replacing = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.whatsapp"));
        activity.sendBroadcast(replacing.putExtra(Intent.EXTRA_UID, 10100).putExtra(Intent.EXTRA_REPLACING, true));
        idle(100);
        assertEquals("Ativar", whatsApp.getText().toString());
        remove(activity, "com.whatsapp");
        assertEquals("Instalar", whatsApp.getText().toString());

        assertEquals("Instalar", spotify.getText().toString());
        install(activity, "com.spotify.music");
        assertEquals("Abrir", spotify.getText().toString());

        // The view made again (back from the back stack) keeps its carousel.
        ApplicationsFragment fragment = tab(activity, ApplicationsFragment.class);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.general_banner_pager).getVisibility());
    }

    @Test
    public void tapsOpenTheAppTheStoreTheBrowserOrTheAppScreen() throws Exception {
        MainActivity activity = openMainScreen();
        View view = tab(activity, ApplicationsFragment.class).getView();
        GridView apps = (GridView) view.findViewById(R.id.apps_grid);

        Intent store = tap(activity, apps, "Facebook", R.id.button_app_action);
        assertEquals(Uri.parse("market://details?id=com.facebook.katana"), store.getData());

        install(activity, "com.whatsapp");
        Intent launch = tap(activity, apps, "WhatsApp", R.id.button_app_action);
        assertEquals("com.whatsapp", launch.getComponent().getPackageName());
        disable(activity, "com.whatsapp");
        store = tap(activity, apps, "WhatsApp", R.id.button_app_action);
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), store.getData());

        Intent browser = tap(activity, apps, "Apps Club", R.id.button_app_action);
        assertEquals(Uri.parse("http://appsclub.example/"), browser.getData());

        Intent ad = tap(activity, apps, "Netflix", R.id.button_app_action);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertTrue(ad.getDataString(), ad.getDataString().startsWith("http://ads.example/"));

        Intent list = tap(activity, apps, "TIM Torcedor", R.id.button_app_action);
        assertEquals(AppActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("tim-torcedor-list", list.getAction());
        assertEquals("TIM Torcedor", ((App) list.getParcelableExtra("app")).getName());
        assertEquals(3, ((ArrayList<Bundle>) list.getSerializableExtra("applications-tim-torcedor")).size());

        Intent info = tap(activity, apps, "Instagram", R.id.button_app_info);
        assertEquals(AppActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(null, info.getAction());
        assertEquals("com.instagram.android", ((App) info.getParcelableExtra("app")).getPackageName());
    }
}
