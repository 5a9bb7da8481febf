package br.com.galrodex.timwidget.timmusic.ui;

import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import br.com.galrodex.timwidget.timmusic.task.AutoSwipeTask;

import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * Gerencia um {@link ViewPager}: o adaptador, os listeners de troca de página e a troca automática
 * de páginas ({@link AutoSwipeTask}), que volta à primeira página depois da última e espera enquanto
 * o usuário segura o pager.
 */
public class PagerManager {

    /**
     * Weak, so a manager kept by a fragment or a running timer does not keep the pager of a
     * destroyed view alive; getViewPager then returns null.
     */
    private final WeakReference<ViewPager> viewPagerReference;

    @Nullable
    private Timer autoSwipeTimer;

    public PagerManager(ViewPager viewPager) {
        viewPagerReference = new WeakReference<>(viewPager);
    }

    public PagerManager(ViewPager viewPager, PagerAdapter adapter) {
        this(viewPager);
        setAdapter(adapter);
    }

    public void setAdapter(PagerAdapter adapter) {
        ViewPager viewPager = viewPagerReference.get();
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
        }
    }

    @Nullable
    public ViewPager getViewPager() {
        return viewPagerReference.get();
    }

    public void addOnPageChangeListeners(ViewPager.OnPageChangeListener... listeners) {
        ViewPager viewPager = viewPagerReference.get();
        if (viewPager != null) {
            for (ViewPager.OnPageChangeListener listener : listeners) {
                viewPager.addOnPageChangeListener(listener);
            }
        }
    }

    /**
     * Starts swiping pages, replacing any auto swipe already running.
     *
     * @param delay  Tempo até a primeira troca, em milissegundos.
     * @param period Tempo entre as trocas seguintes, em milissegundos.
     */
    public void enableAutoSwipe(int delay, int period) {
        disableAutoSwipe();
        ViewPager viewPager = viewPagerReference.get();
        if (viewPager != null) {
            // A daemon timer, so a swipe still scheduled never keeps the process alive.
            autoSwipeTimer = new Timer(true);
            autoSwipeTimer.schedule(new AutoSwipeTask(viewPager), delay, period);
        }
    }

    public void disableAutoSwipe() {
        if (autoSwipeTimer != null) {
            autoSwipeTimer.cancel();
            autoSwipeTimer = null;
        }
    }
}
