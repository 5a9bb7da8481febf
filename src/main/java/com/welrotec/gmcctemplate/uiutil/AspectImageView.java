/*
 * ImageView that overrides its measured size so that its shape follows the drawable's aspect
 * ratio, or a square, and is then scaled by a percentage. The constructors that receive XML
 * attributes read the orientation, square and scale settings. onMeasure starts from the size
 * measured on the first pass and uses it as the fixed base for every later pass.
 */
package com.welrotec.gmcctemplate.uiutil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrotec.gmcctemplate.R;

public class AspectImageView extends ImageView
{

  /**
   * The base is captured once, so later measure passes scale from the first measured size and
   * ignore later size changes.
   */
  private boolean mHaveBase = false;
  private int mBaseW;
  private int mBaseH;
  private boolean mIsHorizontal = true;
  private boolean mMakeSquare = false;
  private int mScalePercent = 100;

  public AspectImageView(Context context)
  {
    super(context);
  }

  public AspectImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    parseAttributes(attrs);
  }

  public AspectImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    parseAttributes(attrs);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    Drawable d = getDrawable();
    // The drawable's intrinsic width and height provide the ratio, so a drawable must be set
    // before the view is measured.
    int dw = d.getIntrinsicWidth(),
        dh = d.getIntrinsicHeight();
    int w, h;

    if (!mHaveBase) {
      //first use this view's natural size as the basis for scaling
      mHaveBase = true;
      mBaseW = getMeasuredWidth();
      mBaseH = getMeasuredHeight();
    }
    w = mBaseW;
    h = mBaseH;
    if (mMakeSquare) {
      // A square copies the side chosen by mIsHorizontal onto the other side.
      if (mIsHorizontal) {
        h = w;
      } else {
        w = h;
      }
    } else {
      if (mIsHorizontal) {
        // Integer math truncates: a base width of 200 with a 400x300 drawable gives a height of
        // 200*300/400 = 150.
        h = w * dh / dw;
      } else {
        w = h * dw / dh;
      }
    }
    // The percentage applies to both sides after the ratio step; at 50 percent, 200x150 becomes
    // 100x75.
    w = mScalePercent * w / 100;
    h = mScalePercent * h / 100;
    setMeasuredDimension(w, h);
  }

  private void parseAttributes(AttributeSet attrs)
  {
    // Attributes that are not set in XML keep the field defaults: horizontal, not square, and 100
    // percent.
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AspectImageView);

    for (int i = 0; i < a.getIndexCount(); i++) {
      int attr = a.getIndex(i);
      if (attr == R.styleable.AspectImageView_isHorizontal) {
        mIsHorizontal = a.getBoolean(attr, mIsHorizontal);
      } else if (attr == R.styleable.AspectImageView_makeSquare) {
        mMakeSquare = a.getBoolean(attr, mMakeSquare);
      } else if (attr == R.styleable.AspectImageView_scalePercent) {
        mScalePercent = a.getInt(attr, mScalePercent);
      }
    }
    a.recycle();
  }
}
