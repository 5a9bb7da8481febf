/*
 * Toggles a grid adapter between its collapsed and fully expanded items when the "see more" label
 * is clicked, swapping the label text and sending an analytics event whose prefix depends on the
 * hosting tab fragment. On expansion, it posts a scroll so the first newly revealed item comes
 * into view.
 */
package br.com.galrodex.timwidget.timmusic.ui.event;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.adapter.GridAdapter;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragment;

public class SeeMoreOnClickEvent implements View.OnClickListener{
	
	private final GridAdapter adapter;
	private final ScrollView container;
	private final String analyticsEventPrefix;
	
	public SeeMoreOnClickEvent(GridAdapter adapter, Fragment tabFragment) {
		this.adapter = adapter;
		// The fragment's view must already exist when this is built, since getView() returns null
		// before the fragment creates its view.
		this.container = (ScrollView) tabFragment.getView().findViewById(R.id.container);
		analyticsEventPrefix = (tabFragment instanceof ApplicationsFragment) ? "apps_" : "servicos_";
	}

	@Override
	public final void onClick(final View view) {
		// Clicks on a non-expandable adapter do nothing: no text change and no event.
		if (adapter.isExpandable()) {
			String eventLabel = "";
			TextView textView = (TextView) view;
			if (adapter.isShowingAllItems()) {
				adapter.refreshViews(false);
				textView.setText(container.getResources().getString(R.string.see_more_closed));
				eventLabel = "ocultar";
			} else {
				adapter.refreshViews(true);
				textView.setText(container.getResources().getString(R.string.see_more_open));
				eventLabel = "ver_mais";
				scrollScreenToExpandedItems();
			}
			// For example, collapsing inside an ApplicationsFragment sends "ocultar" as both event
			// values with the prefix "apps_".
			GAManager gaManager = GAManager.getInstance(view.getContext());
			gaManager.sendEvent(eventLabel, analyticsEventPrefix, eventLabel);
		}
	}
	
	private void scrollScreenToExpandedItems() {
		final GridView gridView = (GridView) container.findViewById(R.id.apps_grid);
		// Scroll once the grid has laid out the newly shown items
		gridView.post(new Runnable() {
			@Override
			public void run() {
				// The child at index getMinimumNumberOfItems() is the first item beyond the
				// collapsed set; with a minimum of 4, this is the fifth child.
				View appItemView = gridView.getChildAt(adapter.getMinimumNumberOfItems());
				Rect itemRect = new Rect();
				appItemView.getDrawingRect(itemRect);
				// This converts the item's rectangle into ScrollView coordinates, so the scroll
				// target below lines up the item's bottom edge with the bottom of the visible
				// area.
				container.offsetDescendantRectToMyCoords(appItemView, itemRect);
				container.smoothScrollTo(0, itemRect.bottom - container.getHeight());
			}
		});
	}

}
