package com.welrotec.gmcctemplate.uiutil;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A scalable text view in the template's regular font (assets/fonts/regular.ttf)
 */
public class RegularTextView extends ScalableTextViewWithCustomFont {

	public RegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected FontFactory.FontType getFontType() {
		return FontFactory.FontType.REGULAR;
	}
}
