/*
 * Base grid adapter over an Object array that can show all items or only a fixed minimum count,
 * letting callers collapse and expand the grid with refreshViews. Subclasses set items before the
 * adapter is used and fill cells in onViewCreate and onViewRecover.
 */
package br.com.galrodex.timwidget.timmusic.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.galrodex.timwidget.timmusic.R;

public abstract class GridAdapter extends BaseAdapter {

    protected Object[] items;
    private boolean displayAllItems = true;
    private int minimumNumberOfItems = 0;
    protected View.OnClickListener onClickListener;

    public void setItemOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Zero or negative values are ignored; a positive value also switches the grid to collapsed.
     */
    public final void setMinimumNumberOfItems(int number) {
        if (number > 0) {
            minimumNumberOfItems = number;
            displayAllItems = false;
        }
    }

    public void refreshViews(boolean displayAll) {
        setDisplayAllItems(displayAll);
        notifyDataSetChanged();
    }

    public void setDisplayAllItems(boolean displayAll) {
        this.displayAllItems = displayAll;
    }

    public boolean isShowingAllGridItems() {
        return displayAllItems;
    }

    @Override
    public final int getCount() {
        // With 10 items and a minimum of 4, a collapsed grid reports 4; with 3 items the grid
        // isn't expandable, so all 3 are reported.
        if (displayAllItems || isExpandable() == false) {
            return items.length;
        }
        return minimumNumberOfItems;
    }

    public final boolean isExpandable() {
        return (minimumNumberOfItems > 0 && items.length > minimumNumberOfItems);
    }

    @Override
    public final Object getItem(int position) {
        return items[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The cell-level click listener is attached only to freshly inflated views; recycled ones
        // keep the one set when they were created.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);
            onViewCreate(view, position);
            if (onClickListener != null) {
                view.setOnClickListener(onClickListener);
            }
        } else {
            view = onViewRecover(convertView, position);
        }
        return view;
    }

    protected abstract void onViewCreate(View view, int position);

    protected abstract View onViewRecover(View view, int position);
}
