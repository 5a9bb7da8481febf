/*
 * Abstract text view that loads the subclass's font from FontFactory and hands the XML scalable
 * flag on to ScalableTextView. The constructors that take attributes parse them before init, so
 * setScalable receives the value from XML. The constructor that takes only a context always passes
 * false.
 */
package com.welrotec.gmcctemplate.uiutil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.welrotec.gmcctemplate.R;

/**
 * An abstract class to create a custom font type for the contained text
 * 
 */
abstract class ScalableTextViewWithCustomFont extends ScalableTextView {

	/**
	 * Stays false unless the XML scalable attribute sets it.
	 */
	private boolean isScalable = false;

	public ScalableTextViewWithCustomFont(Context context) {
		super(context);
		init();
	}

	public ScalableTextViewWithCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(attrs);
		init();
	}

	public ScalableTextViewWithCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttributes(attrs);
		init();
	}

	private void init() {
		// The layout editor skips font loading and keeps the default typeface.
		if (!this.isInEditMode()) {
			Typeface ntf = FontFactory.getTypeface(getFontType(), getContext().getAssets());

			if (ntf != null) {
				// The current typeface's style is reused so that bold or italic from XML survives
				// the font change.
				Typeface otf = this.getTypeface();
				if (otf != null) {
					this.setTypeface(ntf, otf.getStyle());
				} else {
					this.setTypeface(ntf);
				}
			}
		}
		// This runs even in edit mode and when no font was found.
		setScalable(isScalable);
	}

	private void parseAttributes(AttributeSet attrs) {
		// Only the scalable attribute is read here, and its absence leaves the default.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScalableTextView);
		int N = a.getIndexCount();

		for (int i = 0; i < N; i++) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.ScalableTextView_scalable) {
				isScalable = a.getBoolean(attr, isScalable);
			}
		}
		a.recycle();
	}

	/**
	 * @return the font type, according to the FontType enum
	 */
	protected abstract FontFactory.FontType getFontType();
}
