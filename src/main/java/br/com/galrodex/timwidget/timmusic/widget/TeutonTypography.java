package br.com.galrodex.timwidget.timmusic.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tipografia Teuton
 *
 */
public interface TeutonTypography {

    /**
     * These codes are the values read from the typography attribute. Each one maps to the asset
     * path of the same name below. Unknown codes fall back to TEUTON.
     */
    int TEUTON = 0;

    int TEUTON_BOLD = 1;

    int TEUTON_ITALIC = 2;

    int TEUTON_BOLD_ITALIC = 3;

    int TEUTON_HELL = 4;

    String TEUTON_FILE_NAME = "fonts/TeutonNormal.ttf";

    String TEUTON_BOLD_FILE_NAME = "fonts/TeutonNormal-Bold.ttf";

    String TEUTON_ITALIC_FILE_NAME = "fonts/TeutonNormal-Italic.ttf";

    String TEUTON_BOLD_ITALIC_FILE_NAME = "fonts/TeutonNormal-BoldItalic.ttf";

    String TEUTON_HELL_FILE_NAME = "fonts/TeutonHell.otf";

    /**
     * Obtém das propriedades recuperadas através do arquivo XML o elemento tipografia para ser
     * configurado
     *
     * @param context Contexto
     * @param attrs   atributos do arquivo XML
     */
    void parseAttributes(Context context, AttributeSet attrs);
}
