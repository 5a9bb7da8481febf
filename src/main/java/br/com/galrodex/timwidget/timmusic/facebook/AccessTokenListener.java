package br.com.galrodex.timwidget.timmusic.facebook;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

import java.lang.ref.WeakReference;

/**
 * Listener das alterações realizadas no token de acesso do facebook.
 */
public final class AccessTokenListener extends AccessTokenTracker {

    /**
     * Weak reference, so the tracker does not keep the listener alive; once it is collected, token
     * changes are ignored.
     */
    private final WeakReference<TokenListener> callbackReference;

    public AccessTokenListener(TokenListener listener) {
        callbackReference = new WeakReference<>(listener);
    }

    /**
     * Stops tracking only when active, so calling it twice is harmless. Clearing the reference
     * also silences any change delivered later.
     */
    public void unregister() {

        if (isTracking()) {
            stopTracking();
        }

        callbackReference.clear();

    }

    /**
     * Notifica a listener que houve a modificação no token da conta logada na rede social.
     *
     * @param currentAccessToken Token de acesso atual.
     */
    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                               AccessToken currentAccessToken) {
        TokenListener callback = callbackReference.get();
        if (callback != null) {
            callback.onAccessTokenChanged();
        }
    }

    /**
     * Callback a ser invocada após a modificação no token de acesso à conta Facebook do
     * usuário logado.
     */
    public interface TokenListener {

        /**
         * Método para notificar que o token de acesso do usuário logado mudou.
         */
        void onAccessTokenChanged();

    }

}
