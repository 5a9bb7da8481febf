/*
 * Builds the extras for one activity launch and then starts it. launch first turns the layout JSON
 * into Bundles kept in instance fields by populateDefaultExtras. It then copies those fields into
 * the intent, adds a phone-permission flag, and sorts the advertisements into per-screen lists by
 * the text of their view name. Finally it starts the activity in a new task. The fields only carry
 * values from populateDefaultExtras to launch, and each instance may complete launch once; a later
 * call throws IllegalStateException.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.app.asset.LayoutJSONObject;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.os.Version;
import br.com.galrodex.timwidget.timmusic.update.LayoutDataHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class MainActivityLauncher
{

    private static final String JSON_FORMAT_ERROR_MESSAGE = "O json layout esperado não tem a mesma estrutura do json de layout do asset(padrão). O layot padrão será carregado.";
    private static final String TAG = MainActivityLauncher.class.getSimpleName();

    /**
     * Set only after startActivity returns, so a launch that throws before then leaves the
     * instance able to launch again.
     */
    private boolean launched;
    private Bundle myMenuBanner1;
    private Bundle myMenuBanner2;
    private Bundle[] serviceTabBanners;
    private Bundle[] applicationsTabBanners;
    private Bundle[] myMenuCards;
    private ArrayList<Bundle> applicationsTabPartners;
    private ArrayList<Bundle> applicationsTabApps;
    private ArrayList<Bundle> serviceTabApps;
    private ArrayList<Bundle> offers;
    private ArrayList<Bundle> timTorcedorApps;




    public void launch(
            LayoutJSONObject layoutJSONObject,
            List<Advertisement> advertisements,
            Intent intent,
            Context context) throws JSONException
    {
        if(launched)
            throw new IllegalStateException("Apenas uma execução deste método é permitido(por instância)");

        LayoutDataHelper layoutDataHelper = new LayoutDataHelper(context);

        try
        {
            populateDefaultExtras(layoutJSONObject, layoutDataHelper);
        }
        catch(JSONException e)
        {
            Log.w(TAG, e.getMessage());
            Log.e(TAG, JSON_FORMAT_ERROR_MESSAGE);

            populateDefaultExtras(layoutJSONObject, layoutDataHelper);
        }

        intent.putExtra(MainActivity.EXTRAS.MY_MENU_BANNER_1, myMenuBanner1);
        intent.putExtra(MainActivity.EXTRAS.MY_MENU_BANNER_2, myMenuBanner2);
        intent.putExtra(MainActivity.EXTRAS.APPLICATIONS_BANNERS, applicationsTabBanners);
        intent.putExtra(MainActivity.EXTRAS.APPLICATIONS_APPS, applicationsTabApps);
        intent.putExtra(MainActivity.EXTRAS.APPLICATIONS_PARTNERS_APPS, applicationsTabPartners);
        intent.putExtra(MainActivity.EXTRAS.SERVICES_BANNERS, serviceTabBanners);
        intent.putExtra(MainActivity.EXTRAS.SERVICES_APPS, serviceTabApps);
        intent.putExtra(AppActivity.EXTRAS.APPLICATIONS_TIM_TORCEDOR, timTorcedorApps);
        intent.putExtra(MainActivity.EXTRAS.MY_MENU_CARDS, myMenuCards);
        intent.putExtra(MainActivity.EXTRAS.OFFERS, offers);


        // The permission state travels to the started activity as a boolean extra next to the
        // layout data.
        setPhonePermissionStatus(intent, context);


        ArrayList<Advertisement> myMenuAds = new ArrayList<>();
        ArrayList<Advertisement> applicationsAds = new ArrayList<>();
        ArrayList<Advertisement> servicesAds = new ArrayList<>();
        ArrayList<Advertisement> socialAds = new ArrayList<>();
        Advertisement advertisement;
        String viewName;

        // Each ad goes to the first bucket whose word its view name contains, tested in the order
        // popup, meu_menu, aplicativos, servicos, social. For example, a view named
        // "popup_meu_menu" becomes the popup, and a name that matches none is dropped. Each popup
        // overwrites the previous one, so only the last popup in the list reaches the intent.
        for(int i = 0; i < advertisements.size(); i++)
        {
            advertisement = advertisements.get(i);
            viewName = advertisement.getView();

            if(viewName.contains("popup"))
            {
                intent.putExtra(MainActivity.EXTRAS.POPUP, advertisement);
            }
            else if(viewName.contains("meu_menu"))
            {
                myMenuAds.add(advertisement);
            }
            else if(viewName.contains("aplicativos"))
            {
                applicationsAds.add(advertisement);
            }
            else if(viewName.contains("servicos"))
            {
                servicesAds.add(advertisement);
            }
            else if(viewName.contains("social"))
            {
                socialAds.add(advertisement);
            }
        }

        // The four lists are added even when empty, so the reader finds every one of these keys.
        intent.putExtra(MainActivity.EXTRAS.MY_MENU, myMenuAds);
        intent.putExtra(MainActivity.EXTRAS.APPLICATIONS, applicationsAds);
        intent.putExtra(MainActivity.EXTRAS.SERVICES, servicesAds);
        intent.putExtra(MainActivity.EXTRAS.SOCIAL, socialAds);

        // Starting an activity from a Context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, and launch accepts any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        launched = true;
    }




    /**
     * Every field is assigned a new object, so a later call that completes replaces anything an
     * earlier failed call left half-filled. The two my-menu banners use only index 0 of their
     * arrays. Array and list sizes follow the JSON array lengths, so an empty JSON array gives an
     * empty extra. Cards and offers go through their own LayoutDataHelper converters. Offers are
     * read with getJSONObject, so an entry that is not an object throws JSONException.
     */
    private void populateDefaultExtras(LayoutJSONObject layoutJSONObject, LayoutDataHelper layoutDataHelper) throws JSONException
    {
        JSONArray banner;

        banner = layoutJSONObject.getMyMenuBanner1();
        myMenuBanner1 = layoutDataHelper.toBundle(banner, 0);

        banner = layoutJSONObject.getMyMenuBanner2();
        myMenuBanner2 = layoutDataHelper.toBundle(banner, 0);

        JSONArray bannerArray = layoutJSONObject.getApplicationsTabBanners();
        // The banner arrays are sized from length() up front and filled by index, so each slot is
        // set unless toBundle throws.
        applicationsTabBanners = new Bundle[bannerArray.length()];
        for(int i = 0; i < bannerArray.length(); i++)
        {
            applicationsTabBanners[i] = layoutDataHelper.toBundle(bannerArray, i);
        }

        JSONArray appsArray = layoutJSONObject.getApplicationsTabApps();
        applicationsTabApps = new ArrayList<>();
        for(int i = 0; i < appsArray.length(); i++)
        {
            applicationsTabApps.add(layoutDataHelper.toBundle(appsArray, i));
        }

        JSONArray partnersApps = layoutJSONObject.getApplicationsTabPartnerApps();
        applicationsTabPartners = new ArrayList<>();
        for(int i = 0; i < partnersApps.length(); i++)
        {
            applicationsTabPartners.add(layoutDataHelper.toBundle(partnersApps, i));
        }

        JSONArray servicesTabBanners = layoutJSONObject.getServiceTabBanners();
        serviceTabBanners = new Bundle[servicesTabBanners.length()];
        for(int i = 0; i < servicesTabBanners.length(); i++)
        {
            serviceTabBanners[i] = layoutDataHelper.toBundle(servicesTabBanners, i);
        }

        JSONArray serviceAppsJson = layoutJSONObject.getServiceTabApps();
        serviceTabApps = new ArrayList<>();
        for(int i = 0; i < serviceAppsJson.length(); i++)
        {
            serviceTabApps.add(layoutDataHelper.toBundle(serviceAppsJson, i));
        }

        JSONArray cardsJson = layoutJSONObject.getMyMenuCards();
        myMenuCards = new Bundle[cardsJson.length()];
        for(int i = 0; i < cardsJson.length(); i++)
        {
            myMenuCards[i] = layoutDataHelper.cardToBundle(cardsJson, i);
        }

        JSONArray offersJson = layoutJSONObject.getOffers();
        offers = new ArrayList<>();
        for(int i = 0; i < offersJson.length() ; i++)
        {
            offers.add(layoutDataHelper.getOfferBundle(offersJson.getJSONObject(i)));
        }

        JSONArray timTorcedorAppsJson = layoutJSONObject.getTIMTorcedorApplications();
        timTorcedorApps = new ArrayList<>();
        for(int i = 0; i < timTorcedorAppsJson.length() ; i++)
        {
            timTorcedorApps.add(layoutDataHelper.toBundle(timTorcedorAppsJson, i));
        }
    }

    /**
     * When Version.isCompatibleWith(M) is false, the extra is true without a check, because
     * permissions before M are granted at install. Otherwise it reflects the current runtime grant
     * of READ_PHONE_STATE.
     */
    private static void setPhonePermissionStatus(Intent intent, Context context)
    {
        boolean androidMCompatible = Version.isCompatibleWith(Build.VERSION_CODES.M);

        boolean permissionGranted =
                !androidMCompatible ||
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED;

        intent.putExtra(MainActivity.EXTRAS.PHONE_PERMISSION_GRANTED, permissionGranted);
    }

}
