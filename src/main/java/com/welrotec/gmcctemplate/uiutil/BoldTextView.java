package com.welrotec.gmcctemplate.uiutil;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A scalable text view in the template's bold font (assets/fonts/bold.ttf)
 */
public class BoldTextView extends ScalableTextViewWithCustomFont {

	public BoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected FontFactory.FontType getFontType() {
		return FontFactory.FontType.BOLD;
	}
}
