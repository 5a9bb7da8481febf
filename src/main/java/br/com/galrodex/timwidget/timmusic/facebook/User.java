package br.com.galrodex.timwidget.timmusic.facebook;

import android.support.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.Profile;

/**
 * Classe com métodos estáticos que efetuam checagens referentes ao usuário do facebook.
 */
public final class User {

    /**
     * Static helpers only; no instances.
     */
    private User() {}

    /**
     * Verifica se o usuário logado concedeu a permissão para postagem de conteúdo.
     *
     * @return <code>true</code> caso o usuário logado tenha concedido a permissão; <code>false</code>
     *         caso contrário.
     */
    public static boolean hasPublishPermission() {
        AccessToken token = User.getToken();
        // Checks only the token, not the profile, so this can be true while isLoggedIn() is false.
        return token != null && token.getPermissions().contains(FacebookAPI.PERMISSIONS.PUBLISH);
    }

    /**
     * Atualiza o token de acesso atual.
     */
    public static void updateToken() {
        // Asynchronous; the new token reaches active AccessTokenTracker instances such as
        // AccessTokenListener.
        AccessToken.refreshCurrentAccessTokenAsync();
    }

    /**
     * Verifica se há uma conta do facebook logada.
     *
     * @return <code>true</code> caso tenha uma conta logada; <code>false</code> caso contrário.
     */
    public static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        // Both are required: a token whose profile has not loaded yet does not count as logged in.
        return accessToken != null && profile != null;
    }

    /**
     * @return O token de acesso atual; <code>null</code> caso não exista.
     */
    @Nullable
    public static AccessToken getToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Obtém o identificador do usuário logado na conta do facebook.
     * @return O identificador do usuário logado; <code>null</code> caso não exista.
     */
    @Nullable
    public static String getId() {
        // isLoggedIn() guards Profile.getCurrentProfile() against null before its fields are read.
        return isLoggedIn() ? Profile.getCurrentProfile().getId() : null;
    }

    /**
     * Obtém o nome do usuário logado na conta do facebook.
     * @return O nome do usuário logado; <code>null</code> caso não exista.
     */
    @Nullable
    public static String getName() {
        return isLoggedIn() ? Profile.getCurrentProfile().getName() : null;
    }

    /**
     * Obtém o caminho da página do usuário no facebook.
     * @return O caminho da página do usuário; <code>null</code> caso não exista.
     */
    @Nullable
    public static String getPageUrl() {
        return isLoggedIn() ? Profile.getCurrentProfile().getLinkUri().toString() : null;
    }

}
