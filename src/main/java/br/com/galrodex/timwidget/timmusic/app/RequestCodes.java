/*
 * Holds an integer request code constant shared across the app.
 */
package br.com.galrodex.timwidget.timmusic.app;

public interface RequestCodes {

    int PERMISSION_CARDS = 2;

}
