package br.com.galrodex.timwidget.timmusic.ui;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.update.LayoutDataHelper;

/**
 * Cartão de uma função do "Meu Menu" (contatos, galeria...) montado a partir de um cartão do
 * layout: título do aplicativo sobre a sua cor, ícone, rótulo da função, valor, mensagem e
 * descrição. O valor ({@code R.id.text_card_feature_value}) fica vazio até quem usa o cartão o
 * preencher.
 */
public class AppCard {

    private final View view;
    private final App card;

    /**
     * The view is inflated with the container's layout params but not attached, so the caller
     * chooses where to add it.
     *
     * @param backgroundColor Cor de fundo do cartão.
     */
    public AppCard(ViewGroup container, Bundle card, LayoutDataHelper layoutDataHelper,
                   @ColorInt int backgroundColor) {
        this.card = layoutDataHelper.toApp(card);
        view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_app_card, container, false);
        view.setBackgroundColor(backgroundColor);

        TextView appName = (TextView) view.findViewById(R.id.text_card_app_name);
        appName.setText(this.card.getName());
        // 0 (no color in the layout) leaves the title transparent over the card.
        appName.setBackgroundColor(layoutDataHelper.getAppNameBackgroundColor(card));

        String label = layoutDataHelper.getCardFunctionLabel(card);
        ((TextView) view.findViewById(R.id.text_card_feature_label)).setText(label);

        ImageView icon = (ImageView) view.findViewById(R.id.image_card_icon);
        icon.setContentDescription(label);
        icon.post(new BitmapFilePostAction(icon, layoutDataHelper.getCardIconFile(card).getPath(), false));

        ((TextView) view.findViewById(R.id.text_card_message)).setText(layoutDataHelper.getAppMessage(card));
        ((TextView) view.findViewById(R.id.text_card_description)).setText(layoutDataHelper.getAppDescription(card));
    }

    public View getView() {
        return view;
    }

    /**
     * O cartão como {@link App}: nome, ícone e valor exibidos quando a permissão é negada.
     */
    public App getCard() {
        return card;
    }
}
