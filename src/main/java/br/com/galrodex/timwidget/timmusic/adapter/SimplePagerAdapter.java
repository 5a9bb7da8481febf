/*
 * Inflates each ViewPager page directly from a layout resource, either one layout repeated for a
 * given page count or one layout per page taken from an array. After inflation, a weakly held
 * listener, if still alive, receives the view and its position before the view is added to the
 * container, and that view itself serves as the page key.
 */
package br.com.galrodex.timwidget.timmusic.adapter;

import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Enquanto o {@link SimpleFragmentStatePagerAdapter} utiliza-se com fragmentos o {@link SimplePagerAdapter}
 * infla as páginas diretamente como views, sem fragmentos.
 *
 * Pode preencher um número de páginas com um único layout ou usar um layout por página.
 */
public class SimplePagerAdapter extends PagerAdapter {

    public interface OnViewCreatedListener {

        void onPageViewCreated(View view, int position);
    }

    //referência de ID para o layout
    private final Integer[] items;
    /**
     * With the single-layout constructor this is independent of items, so a count of 5 gives five
     * pages from the same layout.
     */
    private final int numberOfPages;
    private WeakReference<OnViewCreatedListener> viewCreatedListenerReference;

    public SimplePagerAdapter(@LayoutRes int itemResId, @IntRange(from = 0) int count) {
        this.items = new Integer[]{itemResId};
        this.numberOfPages = count;
    }

    public SimplePagerAdapter(Integer[] itemResIds) {
        this.items = itemResIds;
        this.numberOfPages = itemResIds.length;
    }

    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        this.viewCreatedListenerReference = new WeakReference<OnViewCreatedListener>(listener);
    }

    @Override
    public int getCount() {
        return this.numberOfPages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        View view;
        // With a single entry every position uses items[0]; a one-element array from the second
        // constructor takes this path too.
        if (this.items.length > 1) {
            view = inflater.inflate(items[position], container, false);
        } else {
            view = inflater.inflate(items[0], container, false);
        }

        if (this.viewCreatedListenerReference != null) {
            OnViewCreatedListener listener = this.viewCreatedListenerReference.get();
            if (listener != null) {
                // Called before addView, so the listener sees the view while it still has no
                // parent.
                listener.onPageViewCreated(view, position);
            }
        }

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem (ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }
}
