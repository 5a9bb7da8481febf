package br.com.galrodex.timwidget.timmusic.util.ui;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Libera as imagens de uma hierarquia de views quando a tela é destruída.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * Walks the view and its children: detaches the callbacks of backgrounds and image drawables,
     * so they no longer hold the views (and their activity), then removes the children of every
     * ViewGroup that allows it (an AdapterView does not). A null view is ignored.
     */
    public static void unbindDrawables(@Nullable View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                unbindDrawables(viewGroup.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                viewGroup.removeAllViews();
            }
        }
    }
}
