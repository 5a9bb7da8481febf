package br.com.galrodex.timwidget.timmusic.ui;

import android.support.v7.app.ActionBar;

import br.com.galrodex.timwidget.timmusic.R;

/**
 * Troca o conteúdo da action bar por uma das duas views customizadas do app: a da tela principal,
 * com o botão do menu de configurações ({@code R.id.image_actionbar_settings}), e a das telas
 * internas, com o botão de voltar ({@code R.id.ibutton_action_bar_back}). Os chamadores buscam esses
 * botões em {@link ActionBar#getCustomView()} logo depois.
 */
public final class ActionBarCustomizer {

    /**
     * Static helpers only; no instances.
     */
    private ActionBarCustomizer() {}

    public static void customize(ActionBar actionBar) {
        showCustomView(actionBar, R.layout.actionbar_main);
    }

    public static void customizeAsInnerActivity(ActionBar actionBar) {
        showCustomView(actionBar, R.layout.actionbar_inner);
    }

    /**
     * Only the custom view is shown: no title and no home icon. Screens that also want the home
     * area set their own display options afterwards.
     */
    private static void showCustomView(ActionBar actionBar, int layoutResId) {
        actionBar.setCustomView(layoutResId);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
