/*
 * Inflates one pager page per index, either a single layout repeated for a given page count or one
 * layout per page from an array. Each new page can be tagged with a prefix plus its index. It is
 * handed to an optional callback before being added to the container, and destroyed pages are
 * removed from it.
 */
package br.com.galrodex.timwidget.timmusic.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SimplePagerAdapter extends PagerAdapter {

    private final int numberOfPages;
    private final Integer[] items;
    private String tagPrefix;
    private PageViewCallback pageViewCallback;

    public SimplePagerAdapter(int layoutResId, int numberOfPages) {
        items = new Integer[] { layoutResId };
        this.numberOfPages = numberOfPages;
    }

    public SimplePagerAdapter(Integer[] layoutsResIds) {
        items = layoutsResIds;
        numberOfPages = layoutsResIds.length;
    }

    public void setTagsForPages(String tagPrefix) {
        this.tagPrefix = tagPrefix;
    }

    public void setPageViewCallback(PageViewCallback pageViewCallback) {
        this.pageViewCallback = pageViewCallback;
    }

    @Override
    public int getCount() {
        return numberOfPages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pageIndex) {
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        View view;
        // With a single layout every index uses items[0]; for example one layout and five pages
        // inflates it five times.
        if (items.length > 1) {
            view = layoutInflater.inflate(items[pageIndex], container, false);
        } else {
            view = layoutInflater.inflate(items[0], container, false);
        }
        if (tagPrefix != null) {
            // A prefix of "page" gives tags "page0", "page1" and so on, so pages can be looked up
            // by tag.
            view.setTag(tagPrefix + pageIndex);
        }
        if (pageViewCallback != null) {
            pageViewCallback.onPageViewReady(view, pageIndex);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, so identity comparison suffices.
        return view == object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void destroyItem(ViewGroup container, int pageIndex, Object object) {
        container.removeView((View) object);
    }

    public interface PageViewCallback {

        void onPageViewReady(View view, int pageIndex);
    }
}
