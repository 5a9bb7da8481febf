/*
 * Turns entries of a downloaded layout JSON into Android Bundles, and those Bundles into App and
 * Offer models whose images are files under LayoutDirectory.getDir. toBundle reads the fields
 * shared by all entries, and cardToBundle adds the card-only fields on top of it. The getCard and
 * getApp readers expect a Bundle built by cardToBundle. Each image field in the JSON is an object
 * keyed by density, and getStringByDensity keeps only the file name that fits this device, so the
 * Bundles hold plain file names. toApp and toOffer then join those names to the layout directory.
 */
package br.com.galrodex.timwidget.timmusic.update;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.hardware.Screen;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.model.Offer;
import br.com.galrodex.timwidget.timmusic.os.LayoutDirectory;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LayoutDataHelper {

    private final Context context;

    public LayoutDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Every card key read here is required: JSONObject.get throws JSONException when a key is
     * missing, and that aborts the whole card, unlike the optional keys that toBundle tolerates.
     */
    public Bundle cardToBundle(JSONArray array, int i) throws JSONException {
        Bundle bundle = toBundle(array, i);

        JSONObject cardEntry = array.getJSONObject(i);
        bundle.putString("title_bg_color", cardEntry.get("title_bg_color").toString());
        bundle.putString("card_label", cardEntry.get("card_label").toString());
        bundle.putString("valuedeny", cardEntry.get("valuedeny").toString());

        bundle.putString("card_icon", getStringByDensity(cardEntry.getJSONObject("card_icon")));
        bundle.putString("card_icon_deny", getStringByDensity(cardEntry.getJSONObject("card_icon_deny")));

        bundle.putString("descriptiontitle", cardEntry.get("descriptiontitle").toString());
        bundle.putString("descriptionapp", cardEntry.get("descriptionapp").toString());
        return bundle;
    }

    /**
     * Only "title" and "package" are required here; image, URLs and description may be absent, so
     * toApp has to cope with any of them missing.
     */
    public Bundle toBundle(JSONArray array, int i) throws JSONException {
        Bundle bundle = new Bundle();
        bundle.putString("title", array.getJSONObject(i).get("title").toString());

        // "image" tem precedência sobre "icon" quando ambos vierem
        String imageKey = null;
        if (array.getJSONObject(i).has("icon")) {
            imageKey = "icon";
        }
        // The precedence comes from order: this check runs second and overwrites imageKey, and the
        // file name is stored under the winning key, so toApp checks the same two keys in the same
        // order.
        if (array.getJSONObject(i).has("image")) {
            imageKey = "image";
        }
        if (imageKey != null) {
            JSONObject imageObject = array.getJSONObject(i).getJSONObject(imageKey);
            bundle.putString(imageKey, getStringByDensity(imageObject));
        }

        // Sem as URLs completas, usa só "url", se houver
        try {
            // JSONObject.get throws on the first missing key, and any keys put before it stay in
            // the Bundle; e.g. with url_popup present and url_meumenu missing, url_popup is kept,
            // the exception goes to analytics, and the catch adds "url" only if the entry has it.
            bundle.putString("url_popup", array.getJSONObject(i).get("url_popup").toString());
            bundle.putString("url_meumenu", array.getJSONObject(i).get("url_meumenu").toString());
            bundle.putString("url_ofertas", array.getJSONObject(i).get("url_ofertas").toString());
            bundle.putString("url", array.getJSONObject(i).get("url").toString());
        } catch (Exception e) {
            GAManager.getInstance(context).sendExceptionReport(e, null, false);
            if (array.getJSONObject(i).has("url")) {
                bundle.putString("url", array.getJSONObject(i).get("url").toString());
            }
        }
        // Unlike the URLs, a missing "package" is not caught and ends the call with JSONException.
        bundle.putString("package", array.getJSONObject(i).get("package").toString());
        if (array.getJSONObject(i).has("description")) {
            bundle.putString("description", array.getJSONObject(i).get("description").toString());
        }
        return bundle;
    }

    // Retorna a imagem de acordo com a densidade em pixels do aparelho.
    private String getStringByDensity(JSONObject json) throws JSONException {
        String fileName;
        // An LDPI or MDPI screen reads "mdpi", TVDPI or HDPI reads "hdpi", and every other density
        // falls through to "xhdpi". The JSON must carry the key that matches the device, or
        // JSONException is thrown.
        Screen.Density density = Screen.getDensity(context);
        if (density.equals(Screen.Density.LDPI) || density.equals(Screen.Density.MDPI)) {
            fileName = json.get("mdpi").toString();
        } else if (density.equals(Screen.Density.TVDPI) || density.equals(Screen.Density.HDPI)) {
            fileName = json.get("hdpi").toString();
        } else {
            fileName = json.get("xhdpi").toString();
        }
        return fileName;
    }

    public App toApp(Bundle bundle) {
        App application = new App(bundle.getString("title"));
        File imageFile = null;
        // Same precedence as toBundle: "image" first, then "icon"; with neither key the App gets a
        // null image file.
        if (bundle.containsKey("image")) {
            imageFile = new File(LayoutDirectory.getDir(context), bundle.getString("image"));
        } else if (bundle.containsKey("icon")) {
            imageFile = new File(LayoutDirectory.getDir(context), bundle.getString("icon"));
        }
        application.setImageResource(imageFile);

        File iconDenyFile = null;
        if (bundle.containsKey("card_icon_deny")) {
            iconDenyFile = new File(LayoutDirectory.getDir(context), bundle.getString("card_icon_deny"));
        }
        application.setIconDeny(iconDenyFile);
        application.setUrl(bundle.getString("url"));
        application.setUrl_popup(bundle.getString("url_popup"));
        application.setUrl_meumenu(bundle.getString("url_meumenu"));
        application.setUrl_ofertas(bundle.getString("url_ofertas"));

        String packageName = bundle.getString("package");
        // An empty package string leaves the package name unset on the App.
        if (!packageName.equals("")) {
            application.setPackageName(packageName);
        }
        if (bundle.containsKey("valuedeny")) {
            application.setValueDeny(bundle.getString("valuedeny"));
        }
        application.setDescription(bundle.getString("description"));

        return application;
    }

    /**
     * Relies on cardToBundle having stored "card_icon"; a Bundle from toBundle alone does not have
     * it.
     */
    public File getCardIconFile(Bundle cardFunction) {
        return new File(LayoutDirectory.getDir(context), cardFunction.getString("card_icon"));
    }

    public String getCardFunctionLabel(Bundle cardFunction) {
        return cardFunction.getString("card_label");
    }

    public String getCardFunctionValueDeny(Bundle cardFunction) {
        return cardFunction.getString("valuedeny");
    }

    public String getAppMessage(Bundle cardFunction) {
        return cardFunction.getString("descriptiontitle");
    }

    public String getAppDescription(Bundle cardFunction) {
        return cardFunction.getString("descriptionapp");
    }

    // 0 se a função não tem cor definida.
    public int getAppNameBackgroundColor(Bundle cardFunction) {
        // A non-blank value goes through Color.parseColor, e.g. "#FF0000" gives 0xFFFF0000, and a
        // text it cannot parse throws IllegalArgumentException; a blank string counts as no color,
        // the same as an absent key.
        String color = cardFunction.getString("title_bg_color");
        return (color == null || color.trim().isEmpty()) ? 0 : Color.parseColor(color);
    }

    /**
     * Every key is required: getString and getJSONObject throw JSONException when one is missing,
     * so this never returns a partial offer Bundle.
     */
    public Bundle getOfferBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        bundle.putString("title", json.getString("title"));
        bundle.putString("image", getStringByDensity(json.getJSONObject("image")));
        bundle.putString("popup-image", getStringByDensity(json.getJSONObject("popup-image")));
        bundle.putString("url", json.getString("url"));
        bundle.putString("url_popup", json.getString("url_popup"));
        bundle.putString("url_meumenu", json.getString("url_meumenu"));
        bundle.putString("url_ofertas", json.getString("url_ofertas"));
        return bundle;
    }

    public Offer toOffer(Bundle bundle) {
        Offer offer = new Offer(bundle.getString("title"));
        // Both image names are joined to the layout directory, so the Bundle should come from
        // getOfferBundle, which stores the density-specific names under these keys.
        File image = new File(LayoutDirectory.getDir(context), bundle.getString("image"));
        File popupImage = new File(LayoutDirectory.getDir(context), bundle.getString("popup-image"));
        offer.setImages(image, popupImage);
        offer.setUrl(bundle.getString("url"));
        offer.setUrl_popup(bundle.getString("url_popup"));
        offer.setUrl_meumenu(bundle.getString("url_meumenu"));
        offer.setUrl_ofertas(bundle.getString("url_ofertas"));
        return offer;
    }
}
