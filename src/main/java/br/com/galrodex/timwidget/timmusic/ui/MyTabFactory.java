package br.com.galrodex.timwidget.timmusic.ui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Conteúdo vazio das abas do {@link TabBar}: o TabHost serve apenas como barra de abas, e o conteúdo
 * de cada aba fica no ViewPager da tela.
 */
public class MyTabFactory implements TabHost.TabContentFactory {

    private final Context context;

    public MyTabFactory(Context context) {
        this.context = context;
    }

    /**
     * An empty view, so the tab content takes no room.
     */
    @Override
    public View createTabContent(String tag) {
        return new View(context);
    }
}
