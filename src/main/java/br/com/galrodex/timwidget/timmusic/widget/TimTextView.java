/*
 * TextView that takes its typeface from an asset font file, chosen by the typography attribute of
 * the TimTextView styleable. The two constructors that take an AttributeSet call parseAttributes
 * once the TextView is built. The context-only constructor never reads attributes and keeps the
 * default typeface.
 */
package br.com.galrodex.timwidget.timmusic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;

/**
 * Implementação do texto estilizado com a tipografia Teuton
 *
 */
public class TimTextView extends TextView implements TeutonTypography {

    public TimTextView(Context context) {
        super(context);
    }

    public TimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor, asset fonts are not loaded and the view renders with the default
        // typeface.
        if (!isInEditMode()) {
            parseAttributes(context, attrs);
        }
    }

    public TimTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            parseAttributes(context, attrs);
        }
    }

    /**
     * Reads the typography value with TEUTON as the fallback and sets the matching asset font.
     * Every call creates a separate Typeface object from the assets.
     */
    @Override
    public void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TimTextView);

        //padrão -> TEUTON, valores -> 0, 1, 2, 3, 4
        switch (values.getInt(R.styleable.TimTextView_typography, TEUTON)) {
            // A missing or unknown value selects the plain TEUTON file.
            case TEUTON_BOLD:
                setTypeface(
                        Typeface.createFromAsset(getContext().getAssets(), TEUTON_BOLD_FILE_NAME));
                break;
            case TEUTON_ITALIC:
                setTypeface(
                        Typeface.createFromAsset(getContext().getAssets(), TEUTON_ITALIC_FILE_NAME));
                break;
            case TEUTON_BOLD_ITALIC:
                setTypeface(Typeface
                        .createFromAsset(getContext().getAssets(), TEUTON_BOLD_ITALIC_FILE_NAME));
                break;
            case TEUTON_HELL:
                setTypeface(Typeface
                        .createFromAsset(getContext().getAssets(), TEUTON_HELL_FILE_NAME));
                break;
            default:
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), TEUTON_FILE_NAME));
                break;
        }

        // Recycled only after getInt has been read, because the TypedArray must not be used once
        // it is recycled.
        values.recycle();
    }
}
