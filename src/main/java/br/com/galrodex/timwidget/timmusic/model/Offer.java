/*
 * Holds one offer's title, link targets, two image files and display flags, and can show the popup
 * image full-screen in a PopupWindow over a given view. popUp marks the offer as showing and
 * builds the popup layout, choosing its padding from the device's button setup. It wires the close
 * button to dismiss the window and mark the offer shown, and wires the image to open url_popup and
 * log an analytics event. The window is kept only through a weak reference, so other code can
 * fetch and dismiss it via getPopup.
 */
package br.com.galrodex.timwidget.timmusic.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.google.analytics.Actions;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.os.Version;
import br.com.galrodex.timwidget.timmusic.ui.event.ActionViewOnClickEvent;

import java.io.File;
import java.lang.ref.WeakReference;

public class Offer {

    /**
     * Put in front of the title to form the analytics label when the popup image is tapped, giving
     * "ofertas_" followed by the title.
     */
    public static final String ANALYTICS_LABEL_PREFIX = "ofertas_";
    public static final String SHOWN_DECLARED_NAME = "shown";

    public static final int POPUP_IMAGE_INDEX = 1;

    private final String title;

    private String url, url_popup, url_meumenu, url_ofertas;

    /**
     * shown records that the user closed this offer's popup. showing is true from the start of
     * popUp until the close button clears it.
     */
    private boolean shown, showing;

    /** List of images. Index 0 = general offer image; Index 1 = popup image. */
    private final File[] images;

    private WeakReference<PopupWindow> popupWindowReference;

    public Offer(String title) {
        // Exactly two slots, filled by setImages. Both stay null until then.
        images = new File[2];
        this.title = title;
        setShown(false);
    }

    @SuppressLint("NewApi")
    public final void popUp(final View container) {
        showing = true;
        final Context context = container.getContext().getApplicationContext();
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final OnClickListener closePopup = new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Clears this flag
                showing = false;
                // Sets this offer as shown, so we know this offer must not be shown anymore
                setShown(true);
            }
        };
        // Gets the layout
        View layout = LayoutInflater.from(context)
            .inflate(R.layout.frame_offer_popup, null, false);
         boolean hardwareButton;
        // Devices up to API 10, or with a permanent menu key, have hardware buttons
        if (Version.API_LEVEL <= 10 || Version.isCompatibleWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && ViewConfiguration.get(context).hasPermanentMenuKey()) {
            hardwareButton = true;
        }
        else {
            hardwareButton = false;
        }
        // Set padding on the new layout...
        if (!hardwareButton && Version.isCompatibleWith(Build.VERSION_CODES.LOLLIPOP)) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_giant);
            // Only applied on API 21+ devices without hardware buttons. The top gets three times
            // and the bottom twice the base size, so a 20 px base gives 20, 60, 20, 40 (left, top,
            // right, bottom).
            layout.setPadding(padding, padding * 3, padding, padding * 2);
        }

        // Closes the popup if user taps on the button
        layout.findViewById(R.id.ibutton_offer_popup_close).setOnClickListener(closePopup);

        // Offer image
        ImageView image = (ImageView) layout.findViewById(R.id.image_offer);
        image.setContentDescription(context.getString(R.string.accessibility_offer, title));

        // Requires setImages to have supplied a popup file first. setBackground is only available
        // from API 16, so older releases fall back to setBackgroundDrawable.
        if (Version.isCompatibleWith(Build.VERSION_CODES.JELLY_BEAN)) {
            image.setBackground(Drawable.createFromPath(images[POPUP_IMAGE_INDEX].getPath()));
        }
        else {
            image.setBackgroundDrawable(Drawable.createFromPath(images[POPUP_IMAGE_INDEX].getPath()));
        }

        // Tapping the image opens url_popup, not url, and leaves the popup open.
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action handler
                ActionViewOnClickEvent actionViewOnClickEvent = new ActionViewOnClickEvent();
                // Opens the URL
                actionViewOnClickEvent.performAction(url_popup, context);
                // Sends to Google Analytics
                GAManager.getInstance(context).sendEvent(Actions.OFFER, Offer.ANALYTICS_LABEL_PREFIX, title);
            }
        });

        // Sets the view
        popupWindow.setContentView(layout);
        // As a popup, it don't need focus
        popupWindow.setFocusable(false);
        // Receives touch events
        popupWindow.setTouchable(true);
        // Keeps a weak reference, so it can be dismissed later
        popupWindowReference = new WeakReference<>(popupWindow);
        // Shows the pop up at the bottom
        container.post(new Runnable() {
            @Override
            public void run() {
                // Deferred to the container's message queue, so the window is shown once the
                // container can supply a window token rather than from inside the current call.
                popupWindow.showAtLocation(container, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    public String getTitle() {
		return title;
	}

    public File getImageFile() {
        return images[0];
    }

    /**
     * Decodes the file again on every call, so each call returns a separate Drawable. It requires
     * images[0] to be set.
     */
    public Drawable getImageDrawable() {
        return Drawable.createFromPath(images[0].getPath());
    }

    public File getPopupImageFile() {
        return images[POPUP_IMAGE_INDEX];
    }

    public Drawable getPopupImageDrawable() {
        return Drawable.createFromPath(images[POPUP_IMAGE_INDEX].getPath());
    }

    public void setImages(File image, File popUpImage) {
        this.images[0] = image;
        this.images[POPUP_IMAGE_INDEX] = popUpImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_popup() {
        return url_popup;
    }

    public void setUrl_popup(String url_popup) {
        this.url_popup = url_popup;
    }

    public String getUrl_meumenu() {
        return url_meumenu;
    }

    public void setUrl_meumenu(String url_meumenu) {
        this.url_meumenu = url_meumenu;
    }

    public String getUrl_ofertas() {
        return url_ofertas;
    }

    public void setUrl_ofertas(String url_ofertas) {
        this.url_ofertas = url_ofertas;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    @Nullable
    public PopupWindow getPopup() {
        // Null before popUp has run or once the window has been garbage-collected, so callers must
        // check before dismissing.
        return popupWindowReference != null ? popupWindowReference.get() : null;
    }
}
