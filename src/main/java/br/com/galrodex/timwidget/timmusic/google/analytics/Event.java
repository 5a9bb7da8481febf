package br.com.galrodex.timwidget.timmusic.google.analytics;

/**
 * Event categories; toString gives the category text that is reported, not the constant name.
 */
public enum Event {

    BUTTON_PRESS("button_press");

    private final String category;

    Event(String category) {
        this.category = category;
    }

    @Override
    public String toString() {
        return category;
    }
}
