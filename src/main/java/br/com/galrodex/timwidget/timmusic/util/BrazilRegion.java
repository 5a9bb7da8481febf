package br.com.galrodex.timwidget.timmusic.util;

import java.util.Locale;

/**
 * Identifica a região brasileira.
 */
public interface BrazilRegion {
    /**
     * Fixed locale so feed dates parse the same way whatever the device's default locale is.
     */
    Locale LOCALE = new Locale("pt", "BR");
}
