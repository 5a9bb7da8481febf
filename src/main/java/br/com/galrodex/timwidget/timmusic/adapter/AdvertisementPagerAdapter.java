/*
 * Pages a ViewPager through advertisements, one full-size ImageView per page, whose image is
 * downloaded over HTTP and which opens the ad when clicked. Views are cached by position in a
 * SparseArray that destroyItem never clears, so a returning page reuses its old view if that view
 * already holds a drawable; otherwise a new view is built and a new request started. The optional
 * app list is matched to the ads by index and supplies a placeholder drawable and the app passed
 * to the click handler.
 */
package br.com.galrodex.timwidget.timmusic.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;
import br.com.galrodex.timwidget.timmusic.network.ImageResponseHandler;
import br.com.galrodex.timwidget.timmusic.ui.event.AdOnClickEvent;

import java.util.List;

public class AdvertisementPagerAdapter extends PagerAdapter {
    /**
     * Entries are only added or replaced here, so getImageViews exposes every page built so far,
     * including pages currently detached.
     */
    private final SparseArray<ImageView> imageViews;
    private final List<Advertisement> advertisements;
    /**
     * May be null or shorter than advertisements, in which case the extra positions get no app.
     */
    @Nullable private final List<App> items;

    public AdvertisementPagerAdapter(List<Advertisement> advertisements, @Nullable List<App> items) {
        imageViews = new SparseArray<>();
        this.advertisements = advertisements;
        this.items = items;
    }

    @Override
    public int getCount() {
        return advertisements.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView itemView = imageViews.get(position);
        Advertisement advertisement = advertisements.get(position);
        App app = null;

        try {
            // A missing or short app list gives null instead of failing; with three ads and two
            // apps, position 2 gets no app.
            app = items != null ? items.get(position) : null;
        } catch (IndexOutOfBoundsException e) {
        }

        //Cria a view quando ainda não existe ou está sem imagem
        if (itemView == null || itemView.getDrawable() == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            itemView = new ImageView(container.getContext());
            itemView.setLayoutParams(layoutParams);
            itemView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Without an app there is no placeholder, so the view stays empty until the download
            // completes.
            Drawable drawable = app != null ? app.getImageResourceAsDrawable() : null;
            ImageResponseHandler imageHandler = new ImageResponseHandler(itemView, drawable, null);
            imageHandler.setOnClickListener(new AdOnClickEvent(), advertisement, app);
            HTTPRequestManager httpRequestManager = HTTPRequestManager.getInstance(container.getContext().getApplicationContext());
            httpRequestManager.execute(advertisement.getImageUrl(), imageHandler, itemView.getWidth(), itemView.getHeight(), ImageView.ScaleType.FIT_XY);
        }

        // Stored even on reuse, so the cache always holds the view last added for this position.
        imageViews.put(position, itemView);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @NonNull
    public SparseArray<ImageView> getImageViews() {
        return imageViews;
    }

}
