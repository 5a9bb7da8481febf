package br.com.galrodex.timwidget.timmusic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.galrodex.timwidget.timmusic.R;

import java.lang.ref.WeakReference;

/**
 * Adaptador para GridView que possui suporte adicional para os elementos:
 * <ul>
 *     <li>View.OnClickListener guardado como referência fraca e aplicado aos itens criados</li>
 *     <li>Modo de exibição compactado para puxar o foco do usuário para um número mínimo e
 *     a possibilidade de expandir/encolher a lista de itens.
 * </ul>
 *
 * Implementações podem ignorar ou nao utilizar o recurso que limita o número de itens exibidos
 * operando sobre o método {@link GridAdapter#isShowingAllItems()} por tras dos bastidores.
 */
public abstract class GridAdapter extends BaseAdapter {
    /**
     * A fixed array. getItem indexes it directly, with no bounds handling beyond Java's own.
     */
    protected final Object[] items;
    private boolean displayAllItems;
    private int minimumNumberOfItems;
    protected WeakReference<View.OnClickListener> onClickListenerReference;

    protected GridAdapter(Object[] items) {
        // All items are shown until setMinimumNumberOfItems is called.
        this.displayAllItems = true;
        this.items = items;
    }

    public final void setItemOnClickListener(View.OnClickListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener. It reaches only
        // views bound after this call.
        this.onClickListenerReference = new WeakReference<View.OnClickListener>(listener);
    }

    public final void refreshViews(boolean displayAllItems) {
        this.displayAllItems = displayAllItems;
        notifyDataSetChanged();
    }

    public boolean isShowingAllItems() {
        return this.displayAllItems;
    }

    @Override
    public final int getCount() {
        // Example: with 10 items and a minimum of 4, the collapsed count is 4. With a minimum of 0
        // or of 10 or more, all 10 are shown.
        return this.displayAllItems || !this.isExpandable() ? this.items.length : this.getMinimumNumberOfItems();
    }

    public final boolean isExpandable() {
        // Expansion needs a positive minimum that is smaller than the item count.
        return this.getMinimumNumberOfItems() > 0 && this.items.length > this.getMinimumNumberOfItems();
    }

    @Override
    public final Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // Only newly inflated views get the item click listener. Recycled views keep whatever they
        // were given when created.
        if (convertView == null) {
            final int layout = R.layout.item_grid;
            itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            this.onViewCreate(itemView, position);
            if (this.onClickListenerReference != null) {
                final View.OnClickListener clickListener = this.onClickListenerReference.get();
                if (clickListener != null) {
                    itemView.setOnClickListener(clickListener);
                }
            }
        } else {
            itemView = this.onViewRecover(convertView, position);
        }
        return itemView;
    }

    /**
     * Chamado quando uma nova view de item é inflada; para mais detalhes analise
     * {@link GridAdapter#getView(int, View, ViewGroup)}
     *
     * @param convertView view recém-inflada do item
     * @param index posição do elemento na grade
     */
    protected abstract void onViewCreate(View convertView, int index);

    /**
     * Chamado quando uma view reciclada é reaproveitada; para mais detalhes analise
     * {@link GridAdapter#getView(int, View, ViewGroup)}
     *
     * @param convertView view de referencia para reciclagem de layout
     * @param index posição do elemento na grade
     * @return view a ser exibida na posição
     */
    protected abstract View onViewRecover(View convertView, int index);

    public final int getMinimumNumberOfItems() {
        return this.minimumNumberOfItems;
    }

    /**
     * @param count quantidade minima de items a serem exibidos enquanto {@link GridAdapter#isShowingAllItems()}
     *             não retorna 'true'
     * @see GridAdapter#isExpandable() Para saber se expansão é compatível com o parâmetro {@code count}
     */
    public final void setMinimumNumberOfItems(int count) {
        this.minimumNumberOfItems = count;
        // Setting a minimum also collapses the grid. Nothing here notifies observers, so an
        // attached grid updates only after refreshViews.
        this.displayAllItems = false;
    }
}
