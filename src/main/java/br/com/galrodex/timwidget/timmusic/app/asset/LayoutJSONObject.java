/*
 * Wraps the parsed layout JSON and gives typed access to its sections: the "meuMenu" tab arrays,
 * the numbered groups under "aplicativos" and "servicos", the "ofertas" array and one app entry's
 * nested apps. Numbered groups are read by key "1", "2" and so on into an array, and the getters
 * pick positions from it. The public key constants name fields inside the returned items for
 * callers to read. Missing keys surface as JSONException, and a short group array as an index
 * error.
 */
package br.com.galrodex.timwidget.timmusic.app.asset;

import br.com.galrodex.timwidget.timmusic.model.SpecialTreatment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LayoutJSONObject extends JSONObject {

    public static final String FILE_NAME = "layout.json";

    private static final String VERSION_KEY = "version";

    private static final String SERVICES_KEY = "servicos";
    private static final String APPLICATIONS_KEY = "aplicativos";
    private static final String MY_MENU_NAME = "meuMenu";
    private static final String CARDS_NAME = "cards";
    private static final String BANNER_1_NAME = "banner1";
    private static final String BANNER_2_NAME = "banner2";
    private static final String OFFERS_NAME = "ofertas";
    private static final String APPS = "apps";
    public static final String POPUP_IMAGE_NAME = "popup-image";

    public static final String URL_NAME = "url";
    public static final String TITLE_NAME = "title";
    public static final String ICON_NAME = "icon";

    public static final String HDPI_NAME = "hdpi";
    public static final String XHDPI_NAME = "xhdpi";
    public static final String MDPI_NAME = "mdpi";

    public static final String IMAGE_NAME = "image";
    public static final String DESC_TITLE_NAME = "descriptiontitle";
    public static final String DESC_APP_NAME = "descriptionapp";
    public static final String DESCRIPTION_NAME = "description";

    public static final String CARD_LABEL_NAME = "card_label";
    public static final String CARD_LABEL_VALUE_DENY = "valuedeny";
    public static final String CARD_ICON_NAME = "card_icon";
    public static final String CARD_ICON_DENY = "card_icon_deny";

    public static final String TITLE_BG_COLOR_NAME = "title_bg_color";

    public static final String PACKAGE_NAME = "package";

    public static final String URL_MEUMENU = "url_meumenu";
    public static final String URL_POPUP = "url_popup";
    public static final String URL_OFERTAS = "url_ofertas";

    public LayoutJSONObject(String source) throws JSONException {
        // The whole source is parsed here, so malformed JSON fails at construction and not at the
        // first getter.
        super(source);
    }

    public String getLayoutVersion() throws JSONException {
        // toString returns the version as text whether it is stored as a number or a string, so
        // 3.2 and "3.2" both become "3.2".
        return get(VERSION_KEY).toString();
    }

    public JSONArray getMyMenuCards() throws JSONException {
        return getMyMenuTab(CARDS_NAME);
    }

    public JSONArray getMyMenuBanner1() throws JSONException {
        return getMyMenuTab(BANNER_1_NAME);
    }

    public JSONArray getMyMenuBanner2() throws JSONException {
        return getMyMenuTab(BANNER_2_NAME);
    }

    /**
     * Cards and both banners sit under the same "meuMenu" object, and a missing object or key
     * throws JSONException.
     */
    private JSONArray getMyMenuTab(String key) throws JSONException {
        JSONObject jsonObjectMyMenu = getJSONObject(MY_MENU_NAME);
        return jsonObjectMyMenu.getJSONArray(key);
    }

    public JSONArray getApplicationsTabBanners() throws JSONException {
        // Index 0 holds key "1", index 1 key "2" and index 2 key "3"; an entry whose key is
        // missing or not an array comes back as null.
        return getApplications()[0];
    }

    public JSONArray getApplicationsTabApps() throws JSONException {
        return getApplications()[1];
    }

    public JSONArray getApplicationsTabPartnerApps() throws JSONException {
        // With only keys "1" and "2" the array has length 2, so index 2 throws
        // ArrayIndexOutOfBoundsException, not JSONException.
        return getApplications()[2];
    }

    /**
     * Searches group "2", the same one getApplicationsTabApps returns, for the first entry whose
     * title equals the special-treatment app name.
     */
    public JSONArray getTIMTorcedorApplications() throws JSONException {
        /**
         * Pegar objeto Aplicativos
         */
        JSONArray jsonArrayApps = getApplications()[1];
        JSONObject timTorcedor = null;
        for (int i = 0; i < jsonArrayApps.length(); i++) {
            JSONObject app = jsonArrayApps.getJSONObject(i);
            // get throws JSONException for an entry without a title, even one before the match,
            // which ends the search.
            if (app.get(TITLE_NAME).equals(SpecialTreatment.TIM_TORCEDOR_APP.getName())) {
                timTorcedor = app;
                break;
            }
        }
        if (timTorcedor == null) {
            throw new JSONException("No entry titled " + SpecialTreatment.TIM_TORCEDOR_APP.getName());
        }
        // A matching entry without an "apps" array also throws JSONException.
        return timTorcedor.getJSONArray(APPS);
    }

    /**
     * The array is sized by the number of keys but filled by looking up "1" to "n", so keys "1"
     * and "3" give length 2: slot 0 from "1", slot 1 null since "2" is absent, and "3" is never
     * read.
     */
    private JSONArray[] getApplications() throws JSONException {
        JSONObject jsonObjectApplications = getJSONObject(APPLICATIONS_KEY);
        JSONArray[] applicationsArray = new JSONArray[jsonObjectApplications.length()];
        for (int i = 0; i < jsonObjectApplications.length(); i++) {
            try {
                applicationsArray[i] = jsonObjectApplications.getJSONArray(String.valueOf(i + 1));
            } catch (JSONException e) {
                applicationsArray[i] = null;
            }
        }
        return applicationsArray;
    }

    public JSONArray getServiceTabBanners() throws JSONException {
        return getServices()[0];
    }

    public JSONArray getServiceTabApps() throws JSONException {
        return getServices()[1];
    }

    /**
     * Same numbering scheme as getApplications, applied to the "servicos" object.
     */
    private JSONArray[] getServices() throws JSONException {
        JSONObject jsonObjectServices = getJSONObject(SERVICES_KEY);
        JSONArray[] serviceArray = new JSONArray[jsonObjectServices.length()];
        for (int i = 0; i < jsonObjectServices.length(); i++) {
            try {
                serviceArray[i] = jsonObjectServices.getJSONArray(String.valueOf(i + 1));
            } catch (JSONException e) {
                serviceArray[i] = null;
            }
        }
        return serviceArray;
    }

    public JSONArray getOffers() throws JSONException {
        // "ofertas" sits at the top level, not inside any tab object.
        return getJSONArray(OFFERS_NAME);
    }

}
