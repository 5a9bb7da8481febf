/*
 * Shows a splash screen while the application initializes, then hands over to the next screen.
 * onCreate starts initialization and schedules a check 2500 ms later. That check shows the next
 * screen and finishes the splash once the application reports ready; otherwise it checks again
 * every 1250 ms. The phone-permission result runs initialization again with flags for granted or
 * refused, and onDestroy cancels any pending check.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.util.ui.DrawableUtils;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

    private static final long INITIAL_TIME_ON_SCREEN = 2500L;

    private static final String TAG = SplashActivity.class.getSimpleName();

    private TimMenu application;
    private Handler handler;


    private interface MESSAGES
    {
        String SPLASH = "Splash aguardando na tela enquanto aplicativo inicia...";
        String RUNNING_RUNNABLE = "Executando código pós splash";
    }




	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

        application = (TimMenu) getApplication();
        application.initialize(this, false, true);

		setContentView(R.layout.activity_splash);

        TextView copyrightTextView = (TextView) findViewById(R.id.text_splash_copyright);
        copyrightTextView.setText(getString(R.string.copyright).toUpperCase());

        handler = new Handler();
        waitOnScreen(INITIAL_TIME_ON_SCREEN);
	}


    private void waitOnScreen(final long time)
    {
        handler.postDelayed(new PostDelayAction(this), time);
        Log.d(TAG, MESSAGES.SPLASH);
    }

    /**
     * Only the first grant result is read. An empty permissions array, which Android returns when
     * the request is interrupted, is treated like a refusal.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case TimMenu.RequestCodes.PHONE_PERMISSION:
            {
                if(permissions.length > 0)
                {
                    int permissionResult = grantResults[0];

                    if (permissionResult == PackageManager.PERMISSION_GRANTED)
                    {
                        application.initialize(this, false, false);
                    }
                    else
                    {
                        application.initialize(this, true, false);
                    }
                }
                else
                {
                    application.initialize(this, true, false);
                }
            } break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes all pending PostDelayAction posts on this handler, so no check runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        DrawableUtils.unbindDrawables(findViewById(R.id.container));
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a pending post does not keep
     * it reachable. A cleared reference or a finishing activity ends the polling.
     */
    private static final class PostDelayAction implements Runnable
    {
        private final WeakReference<SplashActivity> activityReference;

        private PostDelayAction(SplashActivity activity)
        {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void run()
        {
            Log.d(TAG, MESSAGES.RUNNING_RUNNABLE);

            SplashActivity activity = activityReference.get();

            if(activity != null)
            {
                TimMenu application = (TimMenu) activity.getApplication();

                if(!activity.isFinishing())
                {
                    if(application.isReady())
                    {
                        application.displaySplashSubsequentScreen();
                        activity.finish();
                    }
                    else
                    {
                        // Not ready yet, so the next check goes on the same handler and onDestroy
                        // can still cancel it.
                        activity.waitOnScreen(1250L);
                    }
                }
            }
        }
    }



}
