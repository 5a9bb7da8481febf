package br.com.galrodex.timwidget.timmusic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import br.com.galrodex.timwidget.timmusic.R;

import com.facebook.login.widget.LoginButton;

/**
 * Classe para criar um botão customizado do Facebook.
 */
public final class TimFacebookButton extends LoginButton implements TeutonTypography {

    /**
     * Without attributes, the default LoginButton typeface is kept.
     */
    public TimFacebookButton(Context context) {
        super(context);
    }

    public TimFacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Asset fonts are not loaded in the layout editor preview.
        if (!isInEditMode()) {
            // set attributes
            parseAttributes(context, attrs);
        }
    }

    public TimFacebookButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            parseAttributes(context, attrs);
        }
    }

    /**
     * Parse TimButton specific attributes from the XML with the given
     * tag and set these attributes to this instance
     *
     * @param context holding the application environment
     * @param attrs   carrying the attributes set inside the XML
     */
    @Override
    public void parseAttributes(Context context, AttributeSet attrs) {
        // The typography attribute of TimButton is the typeface choice. Values 1–4 pick a Teuton
        // variant, and 0 or any other value falls back to TeutonNormal.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TimButton);

        int typeface = values.getInt(R.styleable.TimButton_typography, TEUTON);

        switch (typeface) {
            case TEUTON_BOLD:
                // Every call creates a new Typeface from assets; none is cached here.
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), TEUTON_BOLD_FILE_NAME));
                break;
            case TEUTON_ITALIC:
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), TEUTON_ITALIC_FILE_NAME));
                break;
            case TEUTON_BOLD_ITALIC:
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), TEUTON_BOLD_ITALIC_FILE_NAME));
                break;
            case TEUTON_HELL:
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), TEUTON_HELL_FILE_NAME));
                break;
            default:
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), TEUTON_FILE_NAME));
                break;
        }

        // TypedArray is a shared resource and must be recycled after its values are read.
        values.recycle();
    }
}
