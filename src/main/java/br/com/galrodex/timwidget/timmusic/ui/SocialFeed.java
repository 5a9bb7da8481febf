/*
 * Wraps one inflated social-feed panel so callers can fill and label it without looking up views
 * themselves. The constructor finds the title, footer icon, footer description and footer button
 * once and keeps them, and sets the button's text, visibility and tag. The content frame and the
 * error-message view are looked up again on every call. Callers add rows to getFrame() using
 * getInflater(), and showErrorMessage first empties that frame so the message is shown alone.
 */
package br.com.galrodex.timwidget.timmusic.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;

public final class SocialFeed {

    private final ViewGroup view;
    private final TextView label;
    private final TextView description;
    private final Button button;
    private final ImageView footerIcon;

    /**
     * The view passed in must be a ViewGroup holding all four ids; otherwise the cast throws, or
     * findViewById returns null and the button setup throws.
     */
    public SocialFeed(View view) {
        this.view = (ViewGroup) view;
        this.label = (TextView) view.findViewById(R.id.social_feed_text_title);
        this.footerIcon = (ImageView) view.findViewById(R.id.image_footer_icon);
        this.description = (TextView) view.findViewById(R.id.text_footer_description);
        this.button = (Button) view.findViewById(R.id.button_footer_access);
        this.button.setText(R.string.access);
        this.button.setVisibility(View.VISIBLE);
        // The tag is the panel's root, so a listener that only receives the button can reach the
        // whole panel.
        this.button.setTag(this.view);
    }

    public void showErrorMessage(int stringId, Object... args){
        // Existing rows are cleared so that only the message shows; the count check skips the call
        // when the frame is already empty.
        if(getFrame().getChildCount() > 0){
            getFrame().removeAllViews();
        }
        TextView messageView = (TextView) this.view.findViewById(R.id.social_feed_error_message);
        // getString formats args into the resource's placeholders, so a string "%1$s" with args
        // ("x") shows "x".
        messageView.setText(this.view.getContext().getString(stringId, args));
        messageView.setVisibility(View.VISIBLE);
    }

    public void hideErrorMessage(){
        TextView messageView = (TextView) this.view.findViewById(R.id.social_feed_error_message);
        messageView.setVisibility(View.GONE);
    }

    public ViewGroup getFrame(){
        return (ViewGroup) view.findViewById(R.id.table_social_feed_frame);
    }

    public LayoutInflater getInflater(){
        return LayoutInflater.from(this.view.getContext());
    }

    public void setLabel(String name) {
        this.label.setText(name);
    }

    public void setDescription(String description) {
        this.description.setText(description);
    }

    /**
     * Sets the background drawable, not the image source.
     */
    public void setFooterIcon(int resource){
        this.footerIcon.setBackgroundResource(resource);
    }

    public View getButton() {
        return button;
    }

    public ViewGroup getView() {
        return view;
    }
}
