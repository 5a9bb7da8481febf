package br.com.galrodex.timwidget.timmusic.ui;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Indicador de páginas: uma view por página dentro de um {@link ViewGroup}. A página atual é a view
 * habilitada, de modo que o layout do indicador mostra os dois estados por {@code state_enabled}.
 */
public class PageIndicator {

    private final ViewGroup indicators;

    public PageIndicator(ViewGroup indicators) {
        this.indicators = indicators;
    }

    /**
     * Replaces any indicators already shown by {@code count} new ones, all disabled.
     *
     * @param layout           Layout de um indicador.
     * @param count            Número de páginas.
     * @param enableFirstChild {@code true} habilita o indicador da primeira página, a que o pager
     *                         mostra antes de qualquer troca de página.
     */
    public void inflateViews(@LayoutRes int layout, int count, boolean enableFirstChild) {
        indicators.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(indicators.getContext());
        for (int i = 0; i < count; i++) {
            View indicator = inflater.inflate(layout, indicators, false);
            indicator.setEnabled(false);
            indicators.addView(indicator);
        }
        if (enableFirstChild) {
            enableCurrentChild(0);
        }
    }

    public void disableChildren() {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            indicators.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * A position without an indicator is ignored.
     */
    public void enableCurrentChild(int position) {
        View indicator = indicators.getChildAt(position);
        if (indicator != null) {
            indicator.setEnabled(true);
        }
    }
}
