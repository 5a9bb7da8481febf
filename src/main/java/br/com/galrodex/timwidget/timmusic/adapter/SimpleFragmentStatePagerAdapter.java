package br.com.galrodex.timwidget.timmusic.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.galrodex.timwidget.timmusic.util.ui.DrawableUtils;

import java.lang.ref.WeakReference;

/**
 * Adaptador simples que pode ser utilizado com definições minimas para ser utilizado como de propósito geral.
 * Todas as páginas usam o mesmo layout, portanto não possui muita distinção quanto a posição do elemento.
 *
 * O conteúdo de cada página pode ser tratado através de {@link SimpleFragmentStatePagerAdapter.OnViewCreatedListener}
 * ou substituído por fragmentos próprios através de {@link SimpleFragmentStatePagerAdapter.StateFragmentListener}.
 */
public final class SimpleFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Escuta para criação do fragmento
     */
    public static interface OnViewCreatedListener {

        /**
         * método chamado quando a view do fragmento já foi criada e a activity também
         *
         * @param view inflação do layout do fragment
         * @param position position da view
         */
        void onPagerViewCreated(View view, int position);
    }

    /**
     * Presente no caso de preferir recursos customizados através do uso de Fragment no
     * SimpleFragmentStatePagerAdapter#getItem(int)
     *
     * Para mais informações sobre como configura-lo verifique o método {@link SimpleFragmentStatePagerAdapter#setStateFragmentListener(StateFragmentListener)}
     */
    public static interface StateFragmentListener {

        /**
         * The returned fragment replaces the default StateFragment for that page.
         */
        Fragment onGetItem(int position);
    }

    /**
     * Fragmento de conteúdo padrão para o {@link SimpleFragmentStatePagerAdapter}
     */
    public static class StateFragment extends Fragment {

        /**
         * Argument keys. StateFragment reads only LAYOUT_RES_ID and POSITION. IMAGE_RES_ID and
         * TEXT are never read here.
         */
        public static interface ARGS {
            //padrão essencial para uso
            String LAYOUT_RES_ID = "layout-res-id";
            String POSITION = "position";

            //ainda não implementado no fragment de forma automagica
            String IMAGE_RES_ID = "image-res-id";
            String TEXT = "text";
        }

        private int position;
        private WeakReference<OnViewCreatedListener> listenerReference;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the position is -1.
            this.position = getArguments() != null ? getArguments().getInt(ARGS.POSITION) : -1;
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Requires arguments that carry a layout id. There is no null check here.
            return inflater.inflate(getArguments().getInt(ARGS.LAYOUT_RES_ID), container, false);
        }

        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs once the view and the activity exist. The listener is a weak reference and is
            // never restored when the system recreates the fragment, so such pages get no
            // callback.
            OnViewCreatedListener listener = this.listenerReference != null ? this.listenerReference.get() : null;
            if (listener != null) {
                listener.onPagerViewCreated(this.getView(), this.position);
            }
        }

        /**
         * Used only by getItem for default pages.
         */
        private static StateFragment newInstance(int position, int layoutResId, OnViewCreatedListener listener) {
            StateFragment fragment = new StateFragment();
            fragment.setViewCreatedListener(listener);
            Bundle args = new Bundle();
            args.putInt(ARGS.LAYOUT_RES_ID, layoutResId);
            args.putInt(ARGS.POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Gives a fragment built outside newInstance the same arguments. A null listener keeps the
         * previous one.
         */
        public void setArgs(int position, int layoutResId, OnViewCreatedListener listener) {
            Bundle args = new Bundle();
            args.putInt(ARGS.LAYOUT_RES_ID, layoutResId);
            args.putInt(ARGS.POSITION, position);
            this.setArguments(args);
            if (listener != null) {
                this.listenerReference = new WeakReference<OnViewCreatedListener>(listener);
            }
        }

        public void setViewCreatedListener(OnViewCreatedListener listener) {
            // null is ignored, so an existing listener cannot be cleared.
            if (listener != null) {
                this.listenerReference = new WeakReference<OnViewCreatedListener>(listener);
            }
        }

        @Override
        public void onDestroyView() {
            //Tem a função de liberar referências para o CG
            super.onDestroyView();
            View view = this.getView();
            // Drawables are unbound only if a view is still attached to the fragment at this
            // point.
            if (view != null) {
                DrawableUtils.unbindDrawables(view);
            }
        }
    }

    /**
     * Número fixo de páginas, determinado na construção do adaptador.
     */
    private final int size;
    private final int layoutResId;
    /**
     * Both listeners are weak references, so callers must keep them alive for the pages to use
     * them.
     */
    private WeakReference<StateFragmentListener> stateFragmentListenerReference;
    private WeakReference<OnViewCreatedListener> onViewCreatedListenerReference;

    public SimpleFragmentStatePagerAdapter(FragmentManager fm, int layoutResId, int size) {
        super(fm);
        this.layoutResId = layoutResId;
        // The page count is fixed here and never changes.
        this.size = size;
    }

    /**
     * Escuta strutura alternativa para criação do fragmento de cada página
     *
     * @param stateFragmentListener fornecedor dos fragmentos das páginas
     */
    public void setStateFragmentListener(StateFragmentListener stateFragmentListener) {
        // Takes priority over the default fragments for every page while it is still reachable.
        this.stateFragmentListenerReference = new WeakReference<StateFragmentListener>(stateFragmentListener);
    }

    /**
     * Escuta a criação da view de cada fragmento
     *
     * @param viewCreatedListener escuta notificada após a criação da view
     */
    public void setOnViewCreatedListener(OnViewCreatedListener viewCreatedListener) {
        this.onViewCreatedListenerReference = new WeakReference<OnViewCreatedListener>(viewCreatedListener);
    }

    @Override
    public Fragment getItem(int position) {
        StateFragmentListener stateFragmentListener = this.stateFragmentListenerReference != null ? this.stateFragmentListenerReference.get() : null;
        OnViewCreatedListener onViewCreatedListener = this.onViewCreatedListenerReference != null ? this.onViewCreatedListenerReference.get() : null;
        // The view-created listener is handed only to default StateFragments, never to fragments
        // from the custom supplier.
        return stateFragmentListener != null ? stateFragmentListener.onGetItem(position) : StateFragment.newInstance(position, this.layoutResId, onViewCreatedListener);
    }

    @Override
    public int getCount() {
        return this.size;
    }

}
