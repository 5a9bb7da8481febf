package br.com.galrodex.timwidget.timmusic.ui.event;

import android.support.v4.view.ViewPager;

import br.com.galrodex.timwidget.timmusic.ui.Paginator;

/**
 * Classe responsável por efetuar a reorganização do posicionamento dos
 * viewpagers na tentativa de evitar sua sobreposição no ato da troca de grupos.
 * Aplica-se apenas quando os pagers possuem conteúdo em sua disposição.*
 */
public final class FasterPageChangeOnDragEvent implements
		ViewPager.OnPageChangeListener {
	// Tempo de duração de troca de página na ferramenta scroller do viewpager
	// em
	// milissegundos.
	// É útil definir uma duração menor para antecipar a troca de página,
	// pois com a duração normal do efeito surge um atraso que ocorre
	// juntamente com o final do arrastar da colunar no momento em que a troca
	// de página já ocorreu, o que faz com que as duas views fiquem
	// sobrepostas
	// na disposição do layout por algum tempo.
	private static final int PAGE_CHANGE_DURATION = 200;
	/**
	 * The duration given to the constructor is the normal value. PAGE_CHANGE_DURATION (200 ms)
	 * replaces it only while a drag is in progress.
	 */
	private Paginator paginator;
	private int pageChangingDuration;

	public FasterPageChangeOnDragEvent(Paginator paginator,
			int pageChangingDuration) {
		this.paginator = paginator;
		this.pageChangingDuration = pageChangingDuration;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// SCROLL_STATE_SETTLING changes nothing, so the settle that follows a drag still uses the
		// short duration until the pager goes idle.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			this.paginator.setPageChangingDuration(PAGE_CHANGE_DURATION);
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			this.paginator.setPageChangingDuration(this.pageChangingDuration);
		}

	}

}
