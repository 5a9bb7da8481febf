/*
 * Keeps a row of indicator views in step with a ViewPager. On each page selection, every child of
 * the indicator group is disabled and only the child at the selected position is enabled again.
 * The pager argument is not kept.
 */
package br.com.galrodex.timwidget.timmusic.ui.event;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

public class BannerOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private ViewGroup indicatorsViewGroup;

    public BannerOnPageChangeListener(ViewPager viewPager, ViewGroup indicatorsViewGroup) {
        this.indicatorsViewGroup = indicatorsViewGroup;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        disableIndicatorViewGroupChildren();

        enableCurrentIndicatorViewGroupChild(position);
    }

    private void disableIndicatorViewGroupChildren() {
        for (int i = 0; i < this.indicatorsViewGroup.getChildCount(); i++)
            this.indicatorsViewGroup.getChildAt(i).setEnabled(false);
    }

    private void enableCurrentIndicatorViewGroupChild(int position) {
        // The position must be below the indicator count, or getChildAt returns null. For example,
        // with three pages, selecting position 2 enables only the third indicator.
        this.indicatorsViewGroup.getChildAt(position).setEnabled(true);
    }

}
