package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Classe especializada em retornar os fragments correspondentes a cada página a
 * partir de seus respectivos indexes */
public class TabPagerAdapter extends PaginatorAdapter {

	// Lista de fragments que devem ser exibidos
	private final Fragment[] tabs;
	private CharSequence[] titles;

	public TabPagerAdapter(FragmentManager fragmentManager, Fragment[] tabs,
			CharSequence[] titles) {
		super(fragmentManager);
		this.tabs = tabs;
		this.titles = titles;
		// The page count follows titles, not tabs. Positions past the end of tabs get a
		// placeholder from createFakeFragment.
		this.pageCount = titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		try {
			fragment = this.tabs[position];
		} catch (IndexOutOfBoundsException e) {
			// Catching IndexOutOfBoundsException also covers ArrayIndexOutOfBoundsException, which
			// is what array indexing throws.
			fragment = this.createFakeFragment(position);
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence title = null;
		try {
			// A position outside titles yields a null title.
			title = this.titles[position];
		} catch (ArrayIndexOutOfBoundsException e) {

		}
		return title;
	}

}
