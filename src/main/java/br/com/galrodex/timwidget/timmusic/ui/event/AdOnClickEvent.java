/*
 * Handles taps on a view by its tag: an Advertisement, Offer or App has its URL opened through the
 * shared ActionViewOnClickEvent, and a GAManager analytics event is then sent. Each type gets its
 * own action and category prefix, with the ad's view, the offer's title or the app's name as the
 * label. A tag of any other type, or a null tag, does nothing.
 */
package br.com.galrodex.timwidget.timmusic.ui.event;

import android.content.Context;
import android.view.View;

import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.model.Offer;

public class AdOnClickEvent implements View.OnClickListener {

    /**
     * Created once per listener and reused for every click, whatever the tag type.
     */
    private final ActionViewOnClickEvent onClickEvent;

    public AdOnClickEvent() {
        this.onClickEvent = new ActionViewOnClickEvent();
    }

    @Override
    public void onClick(View v) {
        Context applicationContext = v.getContext().getApplicationContext();
        GAManager gaManager = GAManager.getInstance(applicationContext);

        Object tag = v.getTag();
        // The instanceof checks make the cast inside performAdEvent succeed on this path.
        if(tag instanceof Advertisement){
            performAdEvent(tag, applicationContext);
        } else if(tag instanceof Offer){
            Offer offer = (Offer) tag;

            onClickEvent.performAction(offer.getUrl(), applicationContext);
            gaManager.sendEvent("oferta", "ofertas_", offer.getTitle());
        } else if (tag instanceof App){
            App app = (App) tag;

            onClickEvent.performAction(app.getUrl(), applicationContext);
            gaManager.sendEvent("icone_aplicativo", "apps_", app.getName());
        }
    }

    /**
     * The tag must be an Advertisement, or the cast throws ClassCastException. The URL is opened
     * before the event is logged, so an exception from opening it skips the analytics call.
     */
    public void performAdEvent(Object tag, Context context) {
        Advertisement ad = (Advertisement) tag;

        onClickEvent.performAction(ad.getUrl(), context);
        GAManager gaManager = GAManager.getInstance(context.getApplicationContext());
        gaManager.sendEvent("icone_aplicativo", "ofertas_", ad.getView());
    }
}
