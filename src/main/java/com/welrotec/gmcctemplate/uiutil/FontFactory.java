/*
 * Loads four bundled font files from assets on demand and keeps each Typeface in its own static
 * field. After the first load, each request for a FontType returns that same object without
 * reading the asset again. REGULAR has no case of its own and is served by the default branch.
 */
package com.welrotec.gmcctemplate.uiutil;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * A factory class used to load given fonts
 * 
 */
class FontFactory {

	enum FontType {
		LIGHT, REGULAR, MEDIUM, BOLD
	}

	/**
	 * Paths are relative to the assets root of the AssetManager passed in.
	 */
	private static final String FONT_LIGHT = "fonts/light.ttf";
	private static final String FONT_REGULAR = "fonts/regular.ttf";
	private static final String FONT_MEDIUM = "fonts/medium.ttf";
	private static final String FONT_BOLD = "fonts/bold.ttf";

	/**
	 * Null until the matching type is first requested; once filled, each field is reused for the
	 * life of the class.
	 */
	private static Typeface sFontCacheLight = null;
	private static Typeface sFontCacheRegular = null;
	private static Typeface sFontCacheMedium = null;
	private static Typeface sFontCacheBold = null;

	/**
	 * Loads the given font
	 * 
	 * @param fontType
	 * @param assetManager
	 * @return the loaded font, as a Typeface object
	 */
	static Typeface getTypeface(FontType fontType, AssetManager assetManager) {
		// Every branch assigns t, so the caller receives the cached Typeface for the requested
		// type.
		Typeface t = null;

		switch (fontType) {
		case BOLD:
			if (sFontCacheBold == null) {
				sFontCacheBold = Typeface.createFromAsset(assetManager, FONT_BOLD);
			}
			t = sFontCacheBold;
			break;
		case LIGHT:
			if (sFontCacheLight == null) {
				sFontCacheLight = Typeface.createFromAsset(assetManager, FONT_LIGHT);
			}
			t = sFontCacheLight;
			break;
		case MEDIUM:
			if (sFontCacheMedium == null) {
				sFontCacheMedium = Typeface.createFromAsset(assetManager, FONT_MEDIUM);
			}
			t = sFontCacheMedium;
			break;
		// REGULAR arrives here, as would any value added to FontType without its own case.
		default:

			if (sFontCacheRegular == null) {
				sFontCacheRegular = Typeface.createFromAsset(assetManager, FONT_REGULAR);
			}
			t = sFontCacheRegular;
			break;
		}
		return t;
	}
}
