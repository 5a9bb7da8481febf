package br.com.galrodex.timwidget.timmusic.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import br.com.galrodex.timwidget.timmusic.util.ui.ImageUtils;

import java.lang.ref.WeakReference;

/**
 * Ação para exibir uma imagem do diretório de layout em um {@link ImageView}. Postada na view
 * ({@code View.post}), roda depois do layout, então a imagem é decodificada já no tamanho da view.
 */
public class BitmapFilePostAction implements Runnable {

    /**
     * Weak reference, so a pending action does not keep the view alive; if the view is gone, run
     * does nothing.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final String filePath;
    private final boolean reuseBitmap;

    /**
     * @param filePath    Caminho absoluto do arquivo da imagem.
     * @param reuseBitmap Passado ao decodificador como {@code tryToReuseBmp}.
     */
    public BitmapFilePostAction(ImageView imageView, String filePath, boolean reuseBitmap) {
        imageViewReference = new WeakReference<>(imageView);
        this.filePath = filePath;
        this.reuseBitmap = reuseBitmap;
    }

    @Override
    public void run() {

        ImageView imageView = imageViewReference.get();
        if (imageView != null) {

            // A view not laid out yet reports 0, which would sample the image down to nothing; the
            // image is then decoded at its own size.
            int width = imageView.getWidth() > 0 ? imageView.getWidth() : Integer.MAX_VALUE;
            int height = imageView.getHeight() > 0 ? imageView.getHeight() : Integer.MAX_VALUE;

            // A missing or unreadable file decodes to null, and the view keeps its current image.
            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(filePath, width, height, reuseBitmap);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

            // Cleared so that running the action again does nothing.
            imageViewReference.clear();

        }

    }

}
