/*
 * Button that takes its typeface from a font file in the app's assets, chosen by the integer
 * typography attribute of the TimButton styleable. Only the constructors that receive an
 * AttributeSet call parseAttributes, after the superclass has set up the view. The context-only
 * constructor keeps the platform typeface.
 */
package br.com.galrodex.timwidget.timmusic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import br.com.galrodex.timwidget.timmusic.R;

/**
 * Implementação do botão estilizado com a tipografia Teuton
 *
 */
public class TimButton extends Button implements TeutonTypography {

    public TimButton(Context context) {
        super(context);
    }

    public TimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout previews skip parsing, so no asset font is loaded there and the default typeface
        // is shown.
        if (!isInEditMode()) {
            parseAttributes(context, attrs);
        }
    }

    public TimButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            parseAttributes(context, attrs);
        }
    }

    /**
     * Maps the attribute value to one of five asset file names. Each call builds a new Typeface
     * from the assets instead of sharing one between views.
     */
    @Override
    public void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values =
                context.obtainStyledAttributes(attrs, R.styleable.TimButton);

        //padrão -> TEUTON, valores -> 0, 1, 2, 3, 4
        switch (values.getInt(R.styleable.TimButton_typography, TEUTON)) {
            // A missing attribute reads as TEUTON, and unlisted values also take the default case.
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

        // Returns the TypedArray for reuse, so it must not be read after this line.
        values.recycle();
    }
}
