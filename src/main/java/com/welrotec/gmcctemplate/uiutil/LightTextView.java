package com.welrotec.gmcctemplate.uiutil;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A scalable text view in the template's light font (assets/fonts/light.ttf)
 */
public class LightTextView extends ScalableTextViewWithCustomFont {

	public LightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected FontFactory.FontType getFontType() {
		return FontFactory.FontType.LIGHT;
	}
}
