/*
 * Fixed action names sent as the action of Google Analytics events, for example Actions.OFFER when
 * an offer popup image is tapped in Offer.
 */
package br.com.galrodex.timwidget.timmusic.google.analytics;

public interface Actions {

    String FACEBOOK_LOGIN = "facebook_login";
    String FACEBOOK_LOGOUT = "facebook_logout";
    String FACEBOOK_SHARE = "apps_compartilhar";
    String SEE_MORE = "ver_mais";
    String SOCIAL = "redes_sociais";
    String HIDE = "ocultar";
    String BANNER = "banner";
    String OFFER = "oferta";
    String NEWS = "noticias";
    String CARD = "banner_integracao";
    String APP = "icone_aplicativo";
    String SERVICE = "icone_servico";

}
