package com.welrotec.gmcctemplate.uiutil;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A scalable text view in the template's medium font (assets/fonts/medium.ttf)
 */
public class MediumTextView extends ScalableTextViewWithCustomFont {

	public MediumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected FontFactory.FontType getFontType() {
		return FontFactory.FontType.MEDIUM;
	}
}
