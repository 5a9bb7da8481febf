package br.com.galrodex.timwidget.timmusic.util.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementa a funcionalidade disponível apenas nas API superiores a 17, de
 * retornar o próximo Id disponível para atrelar a uma view. *
 */
public class ViewIdGenerator {

	private ViewIdGenerator() {
	}

	private static final AtomicInteger S_NEXT_GENERATED_ID = new AtomicInteger(
			1);

	/**
	 * Gera um novo Id para uma view que ainda não possua Id único. Necessário
	 * para habilitar a gravação dos atributos de uma view através do
	 * InstanceState.
	 */
	@SuppressLint("NewApi")
	public static int generateId() {
		// From API 17 the platform generator is used. Below it the same counter scheme runs here,
		// separately from the platform's.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			for (;;) {
				final int result = S_NEXT_GENERATED_ID.get();
				// aapt-generated IDs have the high byte nonzero; clamp to the
				// range under that.
				int newValue = result + 1;
				if (newValue > 0x00FFFFFF)
					newValue = 1; // Roll over to 1, not 0.
				// If another thread advanced the counter in between, the loop retries, so
				// concurrent callers never get the same id.
				if (S_NEXT_GENERATED_ID.compareAndSet(result, newValue)) {
					return result;
				}
			}
		} else {
			return View.generateViewId();
		}
	}

}
