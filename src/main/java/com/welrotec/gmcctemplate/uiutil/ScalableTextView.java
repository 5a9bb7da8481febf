package com.welrotec.gmcctemplate.uiutil;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that, when scalable, shrinks its text size so that its longest line fits the view's
 * width. The size given in the layout is the largest it takes.
 */
public class ScalableTextView extends TextView {

	/**
	 * The smallest size text is shrunk to, in scaled pixels.
	 */
	private static final float MIN_TEXT_SIZE_SP = 8f;

	private boolean mScalable = false;
	/**
	 * The text size before any scaling, in pixels.
	 */
	private float mBaseTextSize;

	public ScalableTextView(Context context) {
		super(context);
		mBaseTextSize = getTextSize();
	}

	public ScalableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaseTextSize = getTextSize();
	}

	public ScalableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBaseTextSize = getTextSize();
	}

	/**
	 * Turns the scaling on or off. Off gives the text its original size back.
	 */
	public void setScalable(boolean scalable) {
		mScalable = scalable;
		if (!scalable) {
			applyTextSize(mBaseTextSize);
		} else {
			fitText(getWidth());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			fitText(w);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText(getWidth());
	}

	private void fitText(int viewWidth) {
		if (!mScalable) {
			return;
		}
		int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0) {
			return;
		}
		Paint paint = new Paint(getPaint());
		paint.setTextSize(mBaseTextSize);
		float widest = 0;
		for (String line : getText().toString().split("\n")) {
			widest = Math.max(widest, paint.measureText(line));
		}
		float size = mBaseTextSize;
		if (widest > available) {
			float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
					getResources().getDisplayMetrics());
			size = Math.max(minSize, mBaseTextSize * available / widest);
		}
		applyTextSize(size);
	}

	private void applyTextSize(float size) {
		if (size > 0 && size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
