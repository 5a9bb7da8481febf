/*
 * Sets a ProfilePictureView to the logged-in user's profile, or to the bundled user icon when
 * nobody is logged in, as a Runnable meant to run later.
 */
package br.com.galrodex.timwidget.timmusic.facebook;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.util.ui.ImageUtils;

import com.facebook.login.widget.ProfilePictureView;

import java.lang.ref.WeakReference;

/**
 * Ação para popular a imagem do perfil.
 */
public class ProfilePicturePostAction implements Runnable {

    /**
     * Weak so a queued action does not keep a discarded view alive; if the view is gone, run does
     * nothing.
     */
    private final WeakReference<ProfilePictureView> profilePictureReference;

    public ProfilePicturePostAction(ProfilePictureView profilePicture) {
        profilePictureReference = new WeakReference<>(profilePicture);
    }

    @Override
    public void run() {

        ProfilePictureView profilePicture = profilePictureReference.get();
        if (profilePicture != null) {

            try {

                String profileId = User.getId();
                if (profileId != null) {
                    profilePicture.setProfileId(profileId);
                } else {
                    // The drawable is turned into a Bitmap because setDefaultProfilePicture takes
                    // a bitmap.
                    Resources resources = profilePicture.getContext().getResources();
                    Drawable defaultDrawable = resources.getDrawable(R.drawable.icon_user);
                    Bitmap defaultBitmap = ImageUtils.toBitmap(defaultDrawable);
                    profilePicture.setDefaultProfilePicture(defaultBitmap);
                }

            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

            // Cleared after the first run, so running the action again does nothing.
            profilePictureReference.clear();

        }

    }

}
