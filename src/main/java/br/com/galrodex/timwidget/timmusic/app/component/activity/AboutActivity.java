/*
 * Shows an "about" screen with the app name in the title and the version name from the Application
 * object, and a back button in a custom action bar that closes the screen.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.ui.ActionBarCustomizer;
import br.com.galrodex.timwidget.timmusic.ui.listener.NonMultiTappingOnClickListener;

public class AboutActivity extends ActionBarActivity implements NonMultiTappingOnClickListener.OnClickListener {

    /**
     * Clicks on the action-bar back button go through this wrapper, which calls back into this
     * activity's onClick.
     */
    private final NonMultiTappingOnClickListener onClickListener = new NonMultiTappingOnClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        displayTimMenuActionBar();
        displayTitle();
        displayVersion();
    }

    private void displayTimMenuActionBar() {
        ActionBar actionBar = getSupportActionBar();
        ActionBarCustomizer.customizeAsInnerActivity(actionBar);

        // getCustomView is only non-null if customizeAsInnerActivity set a custom view, and that
        // view must contain the back button, or this line throws.
        View backButton = actionBar.getCustomView().findViewById(R.id.ibutton_action_bar_back);
        backButton.setOnClickListener(onClickListener);
    }

    private void displayTitle() {
        TextView titleView = (TextView) findViewById(R.id.text_about_title);
        // The string "about" is formatted with the app name and then upper-cased in the default
        // locale.
        String title = getString(R.string.about, getString(R.string.app_name)).toUpperCase();
        titleView.setText(title);
    }

    private void displayVersion() {
        // The cast assumes the manifest's Application class is TimMenu; any other class throws
        // ClassCastException here.
        TimMenu timMenu = (TimMenu) getApplication();
        String versionName = timMenu.getVersionName();

        TextView versionView = (TextView) findViewById(R.id.text_about_version);
        versionView.setText(getString(R.string.version, versionName));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibutton_action_bar_back:
                finish();
                break;
        }
    }
}
