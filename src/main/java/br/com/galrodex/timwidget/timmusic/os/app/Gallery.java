/*
 * Gives access to the device's image collections on internal and external storage: it builds
 * cursor loaders for each, owns one change observer per collection tagged with its loader id, and
 * holds image counts that callers store after loading. The observers report changes only once
 * registered with a content resolver.
 */
package br.com.galrodex.timwidget.timmusic.os.app;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import br.com.galrodex.timwidget.timmusic.os.AppObserver;

public class Gallery {

	public static final int INTERNAL_LOADER_ID = 2;
	public static final int EXTERNAL_LOADER_ID = 3;

	public static final Uri INTERNAL_URI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
	public static final Uri EXTERNAL_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	private final Context context;

	private final AppObserver internalObserver;
	private final AppObserver externalObserver;

	private int internalImagesCount;
	private int externalImagesCount;

	public Gallery(Context context) {
		internalObserver = new AppObserver(INTERNAL_LOADER_ID);
		externalObserver = new AppObserver(EXTERNAL_LOADER_ID);
		this.context = context;
	}

	public CursorLoader loadAllInternalImages() {
		// Null projection, selection and sort order load every column of every image row in the
		// provider's default order.
		return new CursorLoader(context, Gallery.INTERNAL_URI, null, null, null, null);
	}

	public CursorLoader loadAllExternalImages() {
		return new CursorLoader(context, Gallery.EXTERNAL_URI, null, null, null, null);
	}

	public AppObserver getInternalObserver() {
		return internalObserver;
	}

	public int getAllImagesCount() {
		// Sums the counts last stored through the setters, both zero until set; for example 4
		// internal and 10 external give 14.
		return getInternalImagesCount() + getExternalImagesCount();
	}

	public AppObserver getExternalObserver() {
		return externalObserver;
	}

	public int getInternalImagesCount() {
		return internalImagesCount;
	}

	public void setInternalImagesCount(int internalImagesCount) {
		this.internalImagesCount = internalImagesCount;
	}

	public int getExternalImagesCount() {
		return externalImagesCount;
	}

	public void setExternalImagesCount(int externalImagesCount) {
		this.externalImagesCount = externalImagesCount;
	}

}
