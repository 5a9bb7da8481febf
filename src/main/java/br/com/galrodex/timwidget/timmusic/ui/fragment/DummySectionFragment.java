package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Página provisória dos adaptadores de abas, usada numa posição sem fragmento: exibe apenas o número
 * da seção.
 */
public class DummySectionFragment extends Fragment {

    /**
     * Argument with the 1-based section number shown.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView sectionView = new TextView(getActivity());
        sectionView.setGravity(Gravity.CENTER);
        sectionView.setText(Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER)));
        return sectionView;
    }
}
