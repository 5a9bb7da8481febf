package com.welrotec.gmcctemplate.uiutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An indeterminate progress spinner: an arc of a given length that turns round a grey rim.
 */
public class ProgressWheel extends View {

	/**
	 * Degrees the bar moves per frame, and the time between frames in milliseconds.
	 */
	private static final int SPIN_STEP_DEGREES = 8;
	private static final long FRAME_DELAY_MS = 16;

	private static final int BAR_COLOR = 0xFF1E88E5;
	private static final int RIM_COLOR = 0xFFDDDDDD;
	private static final float BAR_WIDTH_DP = 6f;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleBounds = new RectF();

	/**
	 * Length of the bar, in degrees.
	 */
	private int mBarLength = 60;
	/**
	 * Where the bar starts, in degrees.
	 */
	private int mProgress = 0;
	private boolean mSpinning = false;

	private final Runnable mSpinRunnable = new Runnable() {
		@Override
		public void run() {
			mProgress = (mProgress + SPIN_STEP_DEGREES) % 360;
			invalidate();
			postDelayed(this, FRAME_DELAY_MS);
		}
	};

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BAR_WIDTH_DP,
				getResources().getDisplayMetrics());
		mBarPaint.setColor(BAR_COLOR);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(barWidth);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
		mRimPaint.setColor(RIM_COLOR);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(barWidth);
	}

	/**
	 * @param barLength the length of the turning bar, in degrees (e.g. 180 for half a circle)
	 */
	public void setBarLength(int barLength) {
		mBarLength = barLength;
		invalidate();
	}

	/**
	 * Starts the bar turning. It turns while the view is attached to a window.
	 */
	public void spin() {
		if (!mSpinning) {
			mSpinning = true;
			post(mSpinRunnable);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mSpinning) {
			removeCallbacks(mSpinRunnable);
			post(mSpinRunnable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mSpinRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The largest circle centred in the padded area, inset by half the stroke.
		float inset = mBarPaint.getStrokeWidth() / 2;
		float contentW = w - getPaddingLeft() - getPaddingRight();
		float contentH = h - getPaddingTop() - getPaddingBottom();
		float diameter = Math.min(contentW, contentH);
		float left = getPaddingLeft() + (contentW - diameter) / 2;
		float top = getPaddingTop() + (contentH - diameter) / 2;
		mCircleBounds.set(left + inset, top + inset, left + diameter - inset, top + diameter - inset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(mCircleBounds, 0, 360, false, mRimPaint);
		canvas.drawArc(mCircleBounds, mProgress - 90, mBarLength, false, mBarPaint);
	}
}
