/*
 * Shows a Facebook login button and a "login later" link. A successful login disables both
 * controls and refreshes the access token asynchronously. Either refresh outcome, like the later
 * link, may open the main screen and then finishes the activity. The main screen opens only when
 * the START_MAIN extra is true, and is built from the application's layout JSON and ads. Login
 * results reach the callbacks through the shared callbackManager, which onActivityResult feeds.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.app.asset.LayoutJSONObject;
import br.com.galrodex.timwidget.timmusic.ui.listener.NonMultiTappingOnClickListener;
import br.com.galrodex.timwidget.timmusic.util.ui.DrawableUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;

public class LoginActivity extends FragmentActivity
        implements NonMultiTappingOnClickListener.OnClickListener,
        FacebookCallback<LoginResult>,
        AccessToken.AccessTokenRefreshCallback {

    /**
     * The login button registers with this manager, and onActivityResult must forward to it for
     * the login result to reach onSuccess, onCancel or onError.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final Button loginLaterButton = (Button) findViewById(R.id.login_later);
        //Sublinhado
        loginLaterButton.setPaintFlags(loginLaterButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginLaterButton.setOnClickListener(new NonMultiTappingOnClickListener(this));
        final LoginButton loginButton = (LoginButton) findViewById(R.id.button_login);
        resizeLoginButton(loginButton);
        loginButton.registerCallback(callbackManager, this);
    }

    /**
     * The icon is scaled by 1.45 with explicit bounds, which setCompoundDrawables uses as given. A
     * 24 px icon becomes round(34.8) = 35 px wide, and the right padding is 35 / 2 = 17 px by
     * integer division.
     */
    private void resizeLoginButton(LoginButton loginButton) {
        Drawable icon = getResources().getDrawable(R.drawable.com_facebook_button_icon);
        final float fbIconScale = 1.45F;
        int rightBound = Math.round(icon.getIntrinsicWidth() * fbIconScale);
        int bottomBound = Math.round(icon.getIntrinsicHeight() * fbIconScale);
        icon.setBounds(0, 0, rightBound, bottomBound);
        loginButton.setCompoundDrawables(icon, null, null, null);
        loginButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_login_button_text));
        loginButton.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_horizontal_login_button),
                getResources().getDimensionPixelSize(R.dimen.margin_vertical_login_button),
                rightBound / 2,
                getResources().getDimensionPixelSize(R.dimen.margin_vertical_login_button));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_later:
                displayMainScreenIfNeeded();
                finish();
                break;
        }
    }

    /**
     * Without the flag nothing is opened, and every caller finishes anyway, so the activity just
     * closes.
     */
    private void displayMainScreenIfNeeded() {

        if (hasStartMainFlag()) {
            try {
                displayMainScreen();
            } catch (JSONException e) {
                // A JSONException from reading the layout propagates unchecked instead of skipping
                // the main screen.
                throw new RuntimeException(e);
            }
        }
    }

    private boolean hasStartMainFlag() {
        // Missing extras and a missing key both read as false.
        return getIntent().getExtras() != null && getIntent().getExtras().getBoolean(EXTRAS.START_MAIN);
    }

    private void displayMainScreen() throws JSONException {
        final TimMenu application = (TimMenu) getApplication();
        final LayoutJSONObject jsonObject = application.getLayoutJsonObject();

        final Intent mainIntent = new Intent(this, MainActivity.class);
        new MainActivityLauncher().launch(jsonObject, application.getAds(), mainIntent, getApplicationContext());
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        if (loginResult.getAccessToken() != null) {
            final LoginButton loginButton = (LoginButton) findViewById(R.id.button_login);
            loginButton.setEnabled(false);
            loginButton.setOnClickListener(null);
            final View loginLater = findViewById(R.id.login_later);
            loginLater.setOnClickListener(null);
            loginLater.setEnabled(false);
            Toast.makeText(this, R.string.logging_in, Toast.LENGTH_SHORT).show();
            AccessToken.refreshCurrentAccessTokenAsync(this);
        }
    }

    @Override
    public void onCancel() {
        //Nada a realizar
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        Toast.makeText(this, getString(R.string.error_facebook), Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnTokenRefreshed(AccessToken accessToken) {
        displayMainScreenIfNeeded();
        finish();
    }

    @Override
    public void OnTokenRefreshFailed(FacebookException exception) {
        Toast.makeText(this, getString(R.string.error_facebook), Toast.LENGTH_LONG).show();
        displayMainScreenIfNeeded();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DrawableUtils.unbindDrawables(findViewById(R.id.container));
    }

    /**
     * Boolean extra; when true, leaving this screen opens the main screen.
     */
    public interface EXTRAS {
        String START_MAIN = "startMainActivity";
    }
}
