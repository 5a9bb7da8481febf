/*
 * Wraps a TabHost. The constructor calls setup(), which must happen before any tab is added. Each
 * tab added shows a caller-supplied indicator view, and its content comes from a MyTabFactory
 * built with the given context.
 */
package br.com.galrodex.timwidget.timmusic.ui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class TabBar {

    private TabHost tabHost;

    public TabBar(TabHost tabHost) {
        this.tabHost = tabHost;
        this.tabHost.setup();
    }

    public void addTab(String tag, View customView, Context context) {
        final TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(tag);

        tabSpec.setIndicator(customView);
        tabSpec.setContent(new MyTabFactory(context));

        this.tabHost.addTab(tabSpec);
    }

    public void setOnTabChangedEvent(TabHost.OnTabChangeListener listener) {
        this.tabHost.setOnTabChangedListener(listener);
    }

    public TabHost getTabHost() {
        return tabHost;
    }

}
