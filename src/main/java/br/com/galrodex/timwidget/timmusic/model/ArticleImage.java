package br.com.galrodex.timwidget.timmusic.model;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

/**
 * Imagem de uma notícia: o endereço lido do feed e, depois do download, o bitmap.
 */
public class ArticleImage {

    private String url;

    /**
     * Null until the image has been downloaded, or when the download failed.
     */
    @Nullable
    private Bitmap bitmap;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
