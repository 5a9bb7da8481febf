/*
 * Binds an array of App models to grid cells for GridAdapter, labelling each cell's action button
 * by whether the app is installed and enabled. populateView builds a fresh ViewHolder, fills it
 * and sets it as the tag on the cell, the action button and the info icon. All of these share the
 * inherited onClickListener, so a click handler can read the App from the clicked view's tag.
 * onViewCreate and onViewRecover both go through populateView.
 */
package br.com.galrodex.timwidget.timmusic.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.model.App;

public final class AppGridAdapter extends GridAdapter {

    public AppGridAdapter(App[] items) {
        // Stored as the inherited items; every position indexes into it, so it must be in range.
        this.items = items;
    }

    @Override
    protected void onViewCreate(View view, int position) {
        populateView(view, (App) items[position]);
    }

    private void populateView(View view, App item) {
        Context context = view.getContext();
        ViewHolder holder = new ViewHolder(view);
        holder.icon.setImageDrawable(item.getImageResourceAsDrawable());
        holder.name.setText(item.getName());
        holder.app = item;
        // There are four cases. Installed and enabled shows Open. Installed but disabled shows
        // Enable. Not installed with a null or empty package name also shows Open, since there is
        // no package to install. Anything else shows Install.
        if (item.isInstalled(context.getPackageManager()) && item.isEnabled(context.getPackageManager())) {
            holder.button.setText(context.getString(R.string.open));
            holder.button.setTextColor(context.getResources().getColor(R.color.light_blue));
        }
        else if (item.isInstalled(context.getPackageManager())) {
            holder.button.setText(context.getString(R.string.enable));
            holder.button.setTextColor(context.getResources().getColor(R.color.selector_blue_blue_light));
        }
        else if (item.getPackageName() == null || item.getPackageName().equals("")) {
            holder.button.setText(context.getString(R.string.open));
            holder.button.setTextColor(context.getResources().getColor(R.color.light_blue));
        }
        else {
            holder.button.setText(context.getString(R.string.install));
            // The Install label takes the blue selector as a color state list, so its color
            // follows the button's states.
            holder.button.setTextColor(context.getResources().getColorStateList(R.color.selector_blue_blue_light));
        }
        holder.button.setTag(holder);
        holder.button.setOnClickListener(onClickListener);
        holder.appInfo.setTag(holder);
        holder.appInfo.setOnClickListener(onClickListener);
        view.setTag(holder);
    }

    @Override
    protected View onViewRecover(View convertView, int position) {
        // Items are matched by name. On a match the view is reused, with its button relabelled for
        // the app's current install or enable state; otherwise it is rebound to the item at this
        // position.
        App holderItem = ((ViewHolder) convertView.getTag()).getApp();
        App arrayItem = (App) items[position];
        if (holderItem.getName().equals(arrayItem.getName())) {
            populateView(convertView, arrayItem);
            // populateView has just replaced the tag with a new holder whose item view is
            // convertView, so this returns the same view as the branch below.
            return ((ViewHolder) convertView.getTag()).getItemView();
        }
        populateView(convertView, arrayItem);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0L;
    }

    /**
     * Caches the cell's child views. app is set by populateView after construction, so it is null
     * until then.
     */
    public static final class ViewHolder {

        private final ImageView icon;
        private final TextView name;
        private final ImageView appInfo;
        private final Button button;
        private final View itemView;
        private App app;

        private ViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.image_app_icon);
            this.name = (TextView) view.findViewById(R.id.text_app_name);
            this.appInfo = (ImageView) view.findViewById(R.id.button_app_info);
            this.button = (Button) view.findViewById(R.id.button_app_action);
            itemView = view;
        }

        public App getApp() {
            return app;
        }

        public View getItemView() {
            return itemView;
        }
    }
}
