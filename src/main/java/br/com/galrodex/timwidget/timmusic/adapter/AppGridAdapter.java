/*
 * Binds a fixed array of mixed items, advertisements and apps, to grid cells. The overrides
 * onViewCreate and onViewRecover both lead to populateView. populateView builds a ViewHolder over
 * the cell and fills it according to the item's type. It stores that holder as the tag of the
 * cell, the action button and the info button. Click listeners come from the inherited
 * onClickListenerReference, so one listener shared by every cell can reach the bound item through
 * the clicked view's tag.
 */
package br.com.galrodex.timwidget.timmusic.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.adserver.UserViewHit;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;
import br.com.galrodex.timwidget.timmusic.network.ImageResponseHandler;
import br.com.galrodex.timwidget.timmusic.ui.BitmapFilePostAction;
import br.com.galrodex.timwidget.timmusic.ui.event.AdOnClickEvent;

import java.util.List;

public final class AppGridAdapter extends GridAdapter {
    /**
     * Makes a touch on the name label behave like a touch on the info button: the button shows
     * pressed while the finger is down and is clicked when it lifts.
     */
    private static final class AppNameOnTouchEvent implements View.OnTouchListener {

        private final ImageButton appInfoButton;

        private AppNameOnTouchEvent(ImageButton appInfoButton) {
            this.appInfoButton = appInfoButton;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            // Down, cancel and up are consumed, and returning true on down is what keeps the later
            // events of the gesture coming here. Other actions, such as moves, return false.
            // Because these events are consumed, the label's own click handling doesn't receive
            // them, and the click reaches the listener through the info button.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    appInfoButton.setPressed(true);
                    consumed = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    appInfoButton.setPressed(false);
                    consumed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    appInfoButton.setPressed(false);
                    consumed = true;
                    appInfoButton.performClick();
                    break;
            }
            return consumed;
        }
    }

    /**
     * object holds whichever item the cell shows; app is set only for App items and stays null for
     * advertisements.
     */
    public static final class ViewHolder {
        private final ImageView icon;
        private final TextView name;
        private final ImageButton appInfoButton;
        private final Button button;
        private final View itemView;
        private App app;
        private Object object;

        private ViewHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.image_app_icon);
            name = (TextView) itemView.findViewById(R.id.text_app_name);
            appInfoButton = (ImageButton) itemView.findViewById(R.id.button_app_info);
            button = (Button) itemView.findViewById(R.id.button_app_action);
            this.itemView = itemView;
        }

        public App getApp() {
            return app;
        }

        public View getItemView() {
            return itemView;
        }

        public Object getObject() {
            return object;
        }

    }

    public AppGridAdapter(List<Object> items) {
        // Items are copied into a new array, so later changes to the passed list don't reach the
        // adapter.
        super(items.toArray(new Object[items.size()]));
    }

    @Override
    protected void onViewCreate(View convertView, int position) {
        Object object = items[position];
        populateView(convertView, object);
    }

    @Override
    protected View onViewRecover(View convertView, int position) {
        // The tag must be the ViewHolder set by populateView. If it already holds an equal item,
        // the cell is returned as is; otherwise the same cell is rebound to the new item.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder.object.equals(items[position])) {
            //Apenas dados armazenados como tag
            convertView = holder.getItemView();
        } else {
            //Dados passados de alguma outra view
            populateView(convertView, items[position]);
        }

        return convertView;
    }

    private void populateView(View convertView, Object item) {
        final Context context = convertView.getContext().getApplicationContext();
        final ViewHolder viewHolder = new ViewHolder(convertView);

        // Any item that is not an Advertisement is cast to App, so an item of another type fails
        // with ClassCastException.
        if (item instanceof Advertisement) {
            //CONVERTER ITEM EM ADVERTISEMENT(ANÚNCIO)
            Advertisement advertisement = (Advertisement) item;

            viewHolder.object = advertisement;

            //NOME
            String name = advertisement.getTitle();
            // A null or empty title is shown as "---".
            viewHolder.name.setText(name == null || name.isEmpty() ? "---" : name);

            //ESCONDER BOTÃO QUE ABRE A TELA DE CONFIGURAÇÕES DA APLICAÇÃO
            viewHolder.appInfoButton.setVisibility(View.INVISIBLE);

            //DEFINIR TEXTO DO BOTÃO PARA 'INSTALAR'
            viewHolder.button.setText(context.getString(R.string.install));
            viewHolder.button.setTextColor(context.getResources().getColorStateList(R.color.selector_blue_blue_light));

            //EXIBIÇÃO DA IMAGEM DO ANÚNCIO E CONTAGEM DA EXIBIÇÃO
            ImageResponseHandler imageHandler = new ImageResponseHandler(viewHolder.icon, null,
                    new UserViewHit(advertisement.getUserViewUrl()));
            imageHandler.setOnClickListener(new AdOnClickEvent(), advertisement, null);
            HTTPRequestManager httpRequestManager = HTTPRequestManager.getInstance(context);
            // The image request uses the icon's current width and height with center-crop scaling.
            // The handler also gets an AdOnClickEvent together with the advertisement.
            httpRequestManager.execute(advertisement.getImageUrl(), imageHandler,
                    viewHolder.icon.getWidth(), viewHolder.icon.getHeight(), ImageView.ScaleType.CENTER_CROP);
        } else {
            //CONVERTER ITEM EM APP PARA EXIBIÇÃO DAS INFORMAÇÕES DO APP
            App app = (App) item;
            // Set back to visible because a recycled cell may have shown an advertisement, whose
            // info button was hidden.
            viewHolder.appInfoButton.setVisibility(View.VISIBLE);

            displayIcon(app, viewHolder);
            viewHolder.name.setText(app.getName());
            viewHolder.app = app;
            viewHolder.object = app;

            //DEFINIR TEXTO DE AÇÃO (INSTALAR / HABILITAR / ABRIR)
            if (app.isInstalled(context.getPackageManager()) && app.isEnabled(context.getPackageManager())) {
                //CASO A APLICAÇÃO ESTEJA INSTALADA E ESTEJA HABILITADA
                viewHolder.button.setText(context.getString(R.string.open));
                // Installed and enabled shows "open"; installed but disabled shows "enable"; a
                // not-installed app depends on its package name below.
                viewHolder.button.setTextColor(context.getResources().getColor(R.color.light_blue));
            } else if (app.isInstalled(context.getPackageManager())) {
                //CASO A APLICAÇÃO ESTEJA INSTALADA MAS ESTEJA DESABILITADA

                viewHolder.button.setText(context.getString(R.string.enable));
                viewHolder.button.setTextColor(context.getResources().getColor(R.color.selector_blue_blue_light));
            } else {
                //CASO A APLICAÇÃO NÃO ESTEJA INSTALADA (NATIVO)

                //PACOTE EXISTE
                if (app.getPackageName() != null && !app.getPackageName().trim().isEmpty()) {

                    // A non-blank package name shows "install". A null or blank one, e.g. "  ",
                    // which trims to empty, falls through to "open".
                    viewHolder.button.setText(context.getString(R.string.install));
                    viewHolder.button.setTextColor(context.getResources().getColorStateList(R.color.selector_blue_blue_light));
                } else {

                    viewHolder.button.setText(context.getString(R.string.open));
                    viewHolder.button.setTextColor(context.getResources().getColor(R.color.light_blue));
                }
            }

            // The info button, the name label and the accessibility texts are wired only for apps
            // and only when a reference exists. If the weak reference was cleared, get() returns
            // null and the views get no listener.
            if (onClickListenerReference != null) {
                final View.OnClickListener clickItemListener = onClickListenerReference.get();
                viewHolder.appInfoButton.setOnClickListener(clickItemListener);
                viewHolder.name.setOnClickListener(clickItemListener);
                viewHolder.name.setOnTouchListener(new AppNameOnTouchEvent(viewHolder.appInfoButton));
                //ACESSIBILIDADE
                convertView.setContentDescription(app.getName() + " botão");
                String hint = context.getString(R.string.accessibility_app_details, app.getName());
                viewHolder.appInfoButton.setContentDescription(hint);
                viewHolder.name.setContentDescription(hint);
            }

        }

        // The action button gets the shared listener for both advertisements and apps.
        if (onClickListenerReference != null) {
            final View.OnClickListener clickListener = onClickListenerReference.get();
            viewHolder.button.setOnClickListener(clickListener);
        }

        //TAGS
        viewHolder.button.setTag(viewHolder);
        // Both buttons carry the holder so that a shared listener can find the item from the view
        // it receives.
        viewHolder.appInfoButton.setTag(viewHolder);

        // onViewRecover casts this tag back to ViewHolder.
        convertView.setTag(viewHolder);
    }

    /**
     * Posts a BitmapFilePostAction for the app's image path to the icon's queue, so it runs later
     * on the UI thread rather than during binding.
     */
    private static void displayIcon(App app, ViewHolder viewHolder) {
        String imagePath = app.getImageResource().getPath();
        final BitmapFilePostAction filePostAction = new BitmapFilePostAction(viewHolder.icon, imagePath, true);
        viewHolder.icon.post(filePostAction);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
