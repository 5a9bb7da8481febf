/*
 * Shows the settings labels from one string array, each row with an icon taken from a parallel
 * typed array. Labels live in ArrayAdapter's list and icon ids in iconResIds, and the two are
 * matched by position. For that reason the constructor checks that both have the same length, and
 * adding works only through add(String, int). getView rebuilds a row unless the recycled view was
 * built for the same position.
 */
package br.com.galrodex.timwidget.timmusic.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import br.com.galrodex.timwidget.timmusic.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public final class SettingsArrayAdapter extends ArrayAdapter<String> {

    public static final class ViewHolder {
        private final ImageView iconView;
        private final int position;
        private final View convertView;

        private ViewHolder(View convertView, int position) {
            iconView = (ImageView) convertView.findViewById(R.id.image_settings_item_icon);
            this.position = position;
            this.convertView = convertView;
        }

        public int getPosition() {
            return position;
        }

        View getConvertView() {
            return convertView;
        }
    }

    private final ArrayList<Integer> iconResIds;
    private WeakReference<View.OnClickListener> onClickListenerReference;

    public SettingsArrayAdapter(Context context) {
        super(context, R.layout.item_settings, R.id.text_settings_item_name,
                new ArrayList(Arrays.asList(context.getResources().getStringArray(R.array.settings))));
        String[] items = context.getResources().getStringArray(R.array.settings);
        TypedArray ids = context.getResources().obtainTypedArray(R.array.settings_icons);

        // For example, five labels with four icons throw IllegalStateException.
        if (items.length != ids.length()) {
            throw new IllegalStateException(MESSAGES.INVALID_CONFIG_ERROR);
        }

        this.iconResIds = new ArrayList<Integer>();
        for (int i = 0; i < ids.length(); i++) {
            // An entry that is not a resource yields 0.
            this.iconResIds.add(ids.getResourceId(i, 0));
        }

        // A TypedArray has to be recycled once its values are read.
        ids.recycle();
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener. Rows bound after it is
     * collected get no listener.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListenerReference = new WeakReference<View.OnClickListener>(onClickListener);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = super.getView(position, null, parent);
            this.populateView(position, view);
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // A recycled view is reused only for its own position. A view built for row 2 but
            // asked for row 5 is dropped, and super.getView inflates a fresh row because null is
            // passed instead of it.
            if (viewHolder.getPosition() == position) {
                view = viewHolder.getConvertView();
            } else {
                view = super.getView(position, null, parent);
                this.populateView(position, view);
            }
        }
        return view;
    }

    private void populateView(int position, View convertView) {
        ViewHolder viewHolder = new ViewHolder(convertView, position);
        viewHolder.iconView.setImageResource(this.iconResIds.get(position));
        convertView.setTag(viewHolder);
        if (this.onClickListenerReference != null) {
            // The listener sits on the whole row and can read the row's position from the
            // ViewHolder tag.
            convertView.setOnClickListener(this.onClickListenerReference.get());
        }
    }



    @Override
    public void add(String object) {
        // Blocked so that no label can be added without an icon, which would leave iconResIds
        // shorter than the label list.
        throw new UnsupportedOperationException("método proibido; você deve usar a implementação add(String, int)");
    }

    public void add(String label, int iconResId) {
        super.add(label);
        this.iconResIds.add(iconResId);
    }

    private interface MESSAGES {
        String INVALID_CONFIG_ERROR = "O número de ícones deve ser igual ao número de textos";
    }
}
