package br.com.galrodex.timwidget.timmusic.util.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import br.com.galrodex.timwidget.timmusic.os.MemoryCacheManager;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Set;

/**
 * Static helpers for decoding, downsampling, resizing and reusing bitmaps. The private constructor
 * keeps the class from being instantiated.
 */
public final class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();

    private ImageUtils() {
    }

    /**
     * De {@link Drawable} para {@link Bitmap} por causa das diferenças entre versões da API.
     *
     * @param imageDrawable
     * @return
     */
    public static Bitmap toBitmap(final Drawable imageDrawable) {
        Bitmap bitmap;
        if (imageDrawable instanceof BitmapDrawable) {
            // This is the drawable's own bitmap, not a copy, so recycling it also breaks the
            // drawable.
            bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
        } else {
            // Other drawables are rasterized at their intrinsic size. A drawable with no intrinsic
            // size reports -1, and createBitmap then throws IllegalArgumentException.
            bitmap = Bitmap.createBitmap(imageDrawable.getIntrinsicWidth(),
                    imageDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            imageDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            imageDrawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Verifica se um {@link ImageView} tem uma imagem atachada.
     *
     * @param imageView
     * @return
     */
    public static boolean hasAttachedDrawable(final ImageView imageView) {
        boolean hasDrawable = false;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            hasDrawable = true;
            // A BitmapDrawable without a bitmap counts as no image. Any other non-null drawable
            // counts as attached.
            if (drawable instanceof BitmapDrawable) {
                hasDrawable = ((BitmapDrawable) drawable).getBitmap() != null;
            }
        }
        return hasDrawable;
    }

    /**
     * Lendo e comprimindo bitmaps de arquivos. Método recomendado pela documentação do Android
     *
     * @param res         {@link Resources}
     * @param resId       Resource id
     * @param reqWidth    Largura requerida
     * @param reqHeight   Altura requerida
     * @param reuseBitmap não utilizado
     * @return {@link Bitmap} comprimido
     **/
    public static Bitmap decodeSampledBitmapFromResource(final Resources res, final int resId,
            int reqWidth, final int reqHeight, boolean reuseBitmap) {

        // Primeiro decodificar com inJustDecodeBounds=true para verificar tamanho da imagem
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated. This call returns null and only
        // fills outWidth and outHeight.
        BitmapFactory.decodeResource(res, resId, options);

        //calcula o valor menor tamanho de inSampleSize que é uma potência de dois e que com
        //reqWidth e reqHeight tome essa largura
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        //decodifica bitmap com inSampleSize configurado
        options.inJustDecodeBounds = false;

        // inJustDecodeBounds must be false here, or this decode also returns null.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Lendo e comprimindo bitmaps a partir de um arquivo. Método recomendado pela documentação do
     * Android
     *
     * @param filePath       Caminho absoluto do arquivo
     * @param reqWidth       Largura requerida
     * @param reqHeight      Altura requerida
     * @param tryToReuseBmp  não utilizado
     * @return {@link Bitmap} comprimido
     **/
    public static Bitmap decodeSampledBitmapFromFile(final String filePath, int reqWidth,
            final int reqHeight, boolean tryToReuseBmp) {

        //Primeiro decodificar bitmap com inJustDecodeBounds=true para verificar o tamanho
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        //calcula o valor menor tamanho de inSampleSize que é uma  potência de dois e que com
        //reqWidth e reqHeight tome essa largura
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        //decodificar bitmap com inSampleSize configurado
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Redimensionando um bitmap.
     *
     * @param recyclableBitmap {@link Bitmap}
     * @param width            Número em pixels
     * @param height           Número em pixels
     * @return {@link Bitmap}
     */
    public static Bitmap getResizedBitmap(final Bitmap recyclableBitmap, final int width,
            final int height) {

        // Scaling is independent per axis, so aspect ratio is not kept. For example, 200x100 to
        // 100x100 gives scales of 0.5 and 1.0.
        int recyclableBmpWidth = recyclableBitmap.getWidth();
        int recyclableBmpHeight = recyclableBitmap.getHeight();

        // Calcula a escala
        float scaleWidth = (float) width / recyclableBmpWidth;
        float scaleHeight = (float) height / recyclableBmpHeight;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // Redimensiona o bitmap
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" A NEW BITMAP
        Bitmap resizedBitmap = Bitmap
                .createBitmap(recyclableBitmap, 0, 0, recyclableBmpWidth, recyclableBmpHeight,
                        matrix, false
                             );
        // The input is recycled, so callers must not touch it after this call. At the same size
        // createBitmap may return the input itself, which must then stay alive.
        if (resizedBitmap != recyclableBitmap) {
            recyclableBitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Configura as opções para reutilizar um bitmap do conjunto de bitmaps reutilizáveis.
     *
     * @param options     {@link BitmapFactory.Options}
     * @param reqWidth    Número em pixels
     * @param reqHeight   Número em pixels
     */
    private static void addInBitmapOptions(final BitmapFactory.Options options, final int reqWidth,
            final int reqHeight) {

        //Tentar localizar um bitmap existente para reutilizar
        options.inMutable = true;
        // inMutable must be set because only a mutable bitmap can serve as inBitmap. It also keeps
        // the decoded result usable for later reuse.
        Bitmap inBitmap = getBitmapFromReusableSet(options, reqWidth, reqHeight);

        if (inBitmap != null) {
            options.inBitmap = inBitmap;
            Log.d(TAG, MESSAGES.BITMAP_REUSED);
        }
    }

    /**
     * Localiza um bitmap existente para ser reutilizado através do conjunto de bitmaps a ser
     * reutilizado.
     *
     * @param options   {@link BitmapFactory.Options}
     * @param reqWidth  Número em pixels
     * @param reqHeight Número em pixels
     */
    private static Bitmap getBitmapFromReusableSet(final BitmapFactory.Options options, int reqWidth,
            final int reqHeight) {
        Bitmap bitmap = null;

        // The set is shared through the MemoryCacheManager singleton. The isEmpty check is made
        // outside the lock and serves only as a shortcut.
        Set<SoftReference<Bitmap>> reusableBitmaps = MemoryCacheManager.getInstance().reusableBitmaps;

        if (!reusableBitmaps.isEmpty()) {
            // Iteration and removal happen while holding the set's own lock. Other code touching
            // the set must lock the same object.
            synchronized (MemoryCacheManager.getInstance().reusableBitmaps) {
                final Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
                while (iterator.hasNext()) {
                    Bitmap item = iterator.next().get();

                    // Cleared soft references and immutable bitmaps can never be reused, so they
                    // are dropped from the set.
                    if (null != item && item.isMutable()) {
                        //Verifica se a diminuição do tamanho da imagem pode ser usada
                        if (canUseForInBitmap(item, options, reqWidth, reqHeight)) {
                            bitmap = item;

                            // Remove the bitmap from the collection since we need to return
                            // a unique one.
                            iterator.remove();
                            break;
                        }
                    } else {
                        //Remove se o item expirou
                        iterator.remove();
                    }

                }
            }
        }

        return bitmap;
    }

    /**
     * Configura os parâmetros de tamanho para inBitmap. Quando localizado um tamanho válido é
     * retornado true; senão, false é retornado.
     *
     * @param candidate     {@link Bitmap}
     * @param targetOptions {@link BitmapFactory.Options}
     * @param reqWidth      Número em pixels
     * @param reqHeight     Número em pixels
     */
    private static boolean canUseForInBitmap(final Bitmap candidate,
            final BitmapFactory.Options targetOptions, int reqWidth, final int reqHeight) {

        boolean canUse = true;

        // From KITKAT on, a candidate fits if its allocation is large enough. Before that,
        // dimensions must match exactly and inSampleSize must be 1. This branch overwrites
        // targetOptions.inSampleSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //Em Kitkat ou posteriores, verifica apenas o tamanho alocado de um bitmap reciclado
            //para configurar como reutilizável
            targetOptions.inSampleSize = reqWidth > 0 && reqHeight > 0 ?
                    calculateInSampleSize(targetOptions, reqWidth, reqHeight) :
                    1; //Obtém o inSampleSize necessário para o bitmap

            int width = targetOptions.outWidth / targetOptions.inSampleSize; //Obtém a largura considerando o inSampleSize

            int height = targetOptions.outHeight / targetOptions.inSampleSize; // Obtém a altura considerando o inSampleSize

            // Bytes per pixel come from the candidate's config. For example, 1000x800 with a
            // 200x200 request gives a sample size of 2, so 500*400*4 = 800000 bytes for ARGB_8888.
            int byteCount = width * height * getBytesPerPixel(candidate.getConfig()); // Calcula a quantidade nova de memória de acordo com a largura considerando o inSampleSize

            canUse = byteCount <= candidate.getAllocationByteCount();
        } else {
            //Em versões inferiores a Kitkat, somente bitmap com o mesmo tamanho
            //e com o inSampleSize igual a 1 pode ser usado
            canUse = candidate.getWidth() == targetOptions.outWidth
                    && candidate.getHeight() == targetOptions.outHeight
                    && targetOptions.inSampleSize == 1;
        }

        return canUse;
    }

    /**
     * Calcula o inSampleSize, uma potência de dois, para reduzir o bitmap ao tamanho requerido.
     *
     * @param options   {@link BitmapFactory.Options}
     * @param reqWidth  Número em pixels
     * @param reqHeight Número em pixels
     */
    private static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth,
            final int reqHeight) {
        // Valor real de largura e altura
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // If neither side exceeds the request, the sample size stays 1. Otherwise it doubles while
        // both halved sides stay strictly above the request. For example, 2048x1536 with a 100x100
        // request gives 8, which decodes to 256x192.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calcula o maior inSampleSize
            // que vai ser o tamanho de uma potência de dois,
            // e que possa manter a largura e altura acima da largura e altura requeridas.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        Log.d(TAG, String.format(MESSAGES.SAMPLE_SIZE, inSampleSize));
        return inSampleSize;
    }

    /**
     * Obtíendo a quantidade de bytes por pixel.
     *
     * De acordo com a configuração verifica a quantidade de bytes por pixel
     *
     * @param config Configuração do bitmap
     * @return Quantida de bytes
     */
    @SuppressWarnings("deprecation")
    private static int getBytesPerPixel(final Bitmap.Config config) {

        // Set default value
        int bytesPerPixel = 1;

        // A null config, or any config not listed here, keeps the default of 1 byte per pixel.
        if (config == Bitmap.Config.ARGB_8888) {
            bytesPerPixel = 4;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            bytesPerPixel = 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            bytesPerPixel = 1;
        }

        return bytesPerPixel;
    }

    /**
     * Mensagens em formato String
     */
    private interface MESSAGES {
        String BITMAP_REUSED = "Decoder reaproveitou um bitmap";
        /**
         * %s receives the sample size, so a value of 4 logs as "1/4".
         */
        String SAMPLE_SIZE = "Sample size: 1/%s the size of the original image";
    }
}
