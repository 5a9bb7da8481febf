/*
 * Defers the ad view hit until its image has loaded: on image success it sends the stored view URL
 * through MobAdServer, without asking for a callback.
 */
package br.com.galrodex.timwidget.timmusic.adserver;

import android.content.Context;

import br.com.galrodex.timwidget.timmusic.network.ImageResponseHandler;

public class UserViewHit implements ImageResponseHandler.ImageCallback {

    private final String userViewUrl;

    public UserViewHit(String userViewUrl) {
        this.userViewUrl = userViewUrl;
    }

    @Override
    public void onImageSuccess(Context context) {
        MobAdServer mobAdServer = MobAdServer.getInstance();
        mobAdServer.sendUserView(userViewUrl, context, null);
    }

}
