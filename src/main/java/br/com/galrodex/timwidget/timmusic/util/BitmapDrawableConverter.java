package br.com.galrodex.timwidget.timmusic.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Classe com finalidade de realizar conversões entre os objetos Bitmap_Drawable
 * e Bitmap.*
 */
public final class BitmapDrawableConverter {

	private BitmapDrawableConverter() {

	}

	/**
	 * Converte a instância fornecida de Drawable em um objeto Bitmap. Caso não
	 * seja um BitmapDrawable, o drawable é desenhado em um novo Bitmap.
	 */
	public static Bitmap getBitmap(Drawable imageDrawable) {

		if (imageDrawable instanceof BitmapDrawable) {
			// Returns the bitmap the drawable already holds, so changes to it also show through
			// the drawable.
			return ((BitmapDrawable) imageDrawable).getBitmap();
		} else {
			// Drawables without an intrinsic size report -1, and createBitmap rejects a width or
			// height of 0 or less.
			Bitmap bitmap = Bitmap.createBitmap(
					imageDrawable.getIntrinsicWidth(),
					imageDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The drawable's bounds stay set to the bitmap size after this call.
			imageDrawable.setBounds(0, 0, canvas.getWidth(),
					canvas.getHeight());
			imageDrawable.draw(canvas);

			return bitmap;
		}

	}
}
