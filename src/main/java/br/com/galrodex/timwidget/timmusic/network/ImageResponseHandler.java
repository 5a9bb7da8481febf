package br.com.galrodex.timwidget.timmusic.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * Listener for one image load into one ImageView. The view is held weakly so a pending request
 * cannot keep a discarded view and its activity alive.
 */
public class ImageResponseHandler implements ImageLoader.ImageListener {
    private final WeakReference<ImageView> imageViewReference;
    @Nullable
    private Drawable errorDrawable;
    private View.OnClickListener onClickListener;
    private Object[] tags;

    @Nullable
    private ImageCallback callback;

    public ImageResponseHandler(ImageView imageView, @Nullable Drawable errorDrawable, @Nullable ImageCallback callback) {
        imageViewReference = new WeakReference<>(imageView);
        this.errorDrawable = errorDrawable;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(HTTPRequestManager.TAG, "Erro na requisição da imagem: " + error.getMessage());

        // If the view has already been collected, nothing is applied and the fields stay set.
        ImageView imageView = imageViewReference.get();
        if (imageView != null) {
            imageView.setImageDrawable(errorDrawable);
            if (onClickListener != null) {
                imageView.setOnClickListener(onClickListener);
                // tags is always assigned together with onClickListener, so index 1, the error
                // tag, exists here.
                imageView.setTag(tags[1]);
            }

            // Drops references after the final outcome. Any later callback then finds the view
            // reference empty and does nothing.
            errorDrawable = null;
            callback = null;
            imageViewReference.clear();
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        ImageView imageView = imageViewReference.get();
        Bitmap bitmap = response.getBitmap();

        // A null bitmap is the immediate cache-miss notice from ImageLoader. Clearing state on it
        // would lose the real image that arrives later.
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (onClickListener != null) {
                imageView.setOnClickListener(onClickListener);
                imageView.setTag(tags[0]);
            }
            if (callback != null) {
                // The application context is passed so the callback does not hold on to the view's
                // activity.
                callback.onImageSuccess(imageView.getContext().getApplicationContext());
            }

            // An immediate call that carries a bitmap means the image came from the memory cache.
            if (isImmediate) {
                Log.d(HTTPRequestManager.TAG, "Cache do request " + response.getRequestUrl());
            }

            imageViewReference.clear();
            errorDrawable = null;
            callback = null;
        }
    }

    /**
     * Método de conveniência para saber qual imagem foi clicada. Pode ser utilizado para, por
     * exemplo, identificar qual imagem está sendo clicada dentro de uma view holder (cuja mesma
     * view pode estar sendo utilizada como view do botão e como view da imagem)
     *
     * @param onClickListener Um view click listener a ser dispensado tanto para a imagem de
     *                        sucesso quanto de erro, que vai nos ajudar a saber qual das imagens
     *                        foi clicada a partir das tags
     * @param tags            Um array com 2 objetos. O primeiro vai ser a tag caso a view tenha
     *                        na verdade a imagem de sucesso, enquanto o segundo caso a tag
     *                        for da imagem com o erro
     */
    public void setOnClickListener(@NonNull View.OnClickListener onClickListener, @NonNull Object... tags) {
        // Exactly two tags are required: index 0 is used on success and index 1 on error.
        if (tags.length != 2) {
            throw new IllegalArgumentException("Array deve conter exatamente 2 objetos");
        }
        this.onClickListener = onClickListener;
        // The tags are copied so later changes to an array the caller passed do not alter the tags
        // applied.
        this.tags = new Object[tags.length];
        System.arraycopy(tags, 0, this.tags, 0, tags.length);
    }

    public interface ImageCallback {

        void onImageSuccess(Context context);
    }
}
