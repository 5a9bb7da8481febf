package br.com.galrodex.timwidget.timmusic.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.galrodex.timwidget.timmusic.ui.fragment.DummySectionFragment;

/**
 * Essa adaptador é semelhante ao {@link SimpleFragmentStatePagerAdapter} e associa a cada aba um
 * fragmento e um título (label) fornecidos na construção.
 * Para uso correto o primeiro passo é criar os fragmentos e seus labels respectivamente,
 * depois basta atribuir o {@link TabPagerAdapter} como adaptador do ViewPager.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final Fragment[] tabs;
    private final CharSequence[] titles;
    private final int pageCount;

    public TabPagerAdapter(FragmentManager fragmentManager, Fragment[] tabs, CharSequence[] titles) {
        super(fragmentManager);
        this.tabs = tabs;
        this.titles = titles;
        // The count comes from tabs only. titles may be shorter, and its missing entries give a
        // null title.
        this.pageCount = tabs.length;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    /**
     * Caso seja fornecido um indice ao qual não há um relacionamento com o array de fragmentos
     * fornecido, será retornado um {@link DummySectionFragment}.
     * @param index indice da página
     * @return {@link Fragment}
     */
    @Override
    public Fragment getItem(int index) {
        Fragment fragment;
        try {
            // The same instances passed to the constructor are returned each time.
            fragment = this.tabs[index];
        } catch (IndexOutOfBoundsException e) {
            // A position outside tabs falls back to a DummySectionFragment.
            fragment = createFakeFragment(index);
        }
        return fragment;
    }

    /**
     * Renderiza o título da página
     * @param position posição da aba
     * @return título da aba ou null se não houver
     */
    @Override
    @Nullable
    public CharSequence getPageTitle (int position) {
        CharSequence title = null;
        try {
            title = this.titles[position];
        } catch (ArrayIndexOutOfBoundsException ignored) { }
        return title;
    }

    private static Fragment createFakeFragment(int index) {
        Fragment fragment = new DummySectionFragment();
        Bundle args = new Bundle();
        // section_number is 1-based. For example, index 4 is stored as 5.
        args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, index + 1);
        fragment.setArguments(args);
        return fragment;
    }
}
