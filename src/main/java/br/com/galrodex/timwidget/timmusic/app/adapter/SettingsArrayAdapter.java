/*
 * Settings list adapter. The parent ArrayAdapter inflates viewgroup_settings_item and writes each
 * string from R.array.settings into its name view. This class adds the icon at the same index from
 * R.array.settings_icons and attaches one shared click listener to each row. Recycled rows reuse a
 * ViewHolder kept as the view tag.
 */
package br.com.galrodex.timwidget.timmusic.app.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import br.com.galrodex.timwidget.timmusic.R;

public final class SettingsArrayAdapter extends ArrayAdapter {

    private final int[] iconResIds;
    private View.OnClickListener onClickListener;

    public SettingsArrayAdapter(Context context) {
        super(context, R.layout.viewgroup_settings_item, R.id.text_settings_item_name, context.getResources().getStringArray(R.array.settings));
        String[] items = context.getResources().getStringArray(R.array.settings);
        TypedArray icons = context.getResources().obtainTypedArray(R.array.settings_icons);
        // Texts and icons are paired by index, so differing lengths fail at construction.
        if (items.length != icons.length()) {
            throw new IllegalStateException(MESSAGES.INVALID_CONFIG_ERROR);
        }
        iconResIds = new int[icons.length()];
        for (int i = 0; i < icons.length(); i++) {
            // An entry that is not a resource yields 0.
            iconResIds[i] = icons.getResourceId(i, 0);
        }
        // The TypedArray must be recycled once its ids are copied out.
        icons.recycle();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing null makes the parent inflate a fresh row.
            convertView = super.getView(position, null, parent);
            holder = new ViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The parent sets this position's text on the recycled row.
            super.getView(position, convertView, parent);
        }
        holder.iconView.setImageResource(iconResIds[position]);
        // The listener is applied on every bind, so a later setOnClickListener reaches recycled
        // rows; if none was set, rows get null.
        convertView.setOnClickListener(onClickListener);
        return convertView;
    }

    public final class ViewHolder {

        private final ImageView iconView;
        /**
         * The row index at the time the holder was created, returned by getPosition.
         */
        private final int position;

        private ViewHolder(View convertView, int position) {
            iconView = (ImageView) convertView.findViewById(R.id.image_settings_item_icon);
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    private interface MESSAGES {

        String INVALID_CONFIG_ERROR = "O número de ícones deve ser igual ao número de textos";
    }
}
