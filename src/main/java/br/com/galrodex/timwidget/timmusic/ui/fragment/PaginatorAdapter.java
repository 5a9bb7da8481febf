package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Uma classe base para implementação de adaptadores de componentes Paginator.
 * O adaptador de paginator é o responsável por criar os fragments de cada página
 * e assegurar sua utilização caso seja necessário. *
 */
public abstract class PaginatorAdapter extends FragmentStatePagerAdapter {
	// Total de páginas
	protected int pageCount;

	/**
	 * Subclasses must set pageCount themselves; getCount returns it as is, so it stays 0 until
	 * they do.
	 */
	protected PaginatorAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Cria um fragment genérico para preencher um espaço de em nenhum dado está
	 * disponível.
	 */
	protected Fragment createFakeFragment(int position) {
		Fragment fragment = new DummySectionFragment();
		Bundle args = new Bundle();
		// section_number is 1-based: position 2 is stored as 3.
		args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return this.pageCount;
	}

}
