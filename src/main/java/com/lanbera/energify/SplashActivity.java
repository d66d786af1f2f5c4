/*
 * Shows the splash layout with its toolbar hidden, then after 1.5 seconds opens the landing screen
 * and finishes itself. A CountDownTimer started in onCreate drives this, and every path that
 * closes the splash early cancels it so the landing screen does not open late.
 */
package com.lanbera.energify;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

/**
 * Splash Activity for Energify
 *
 */
public class SplashActivity extends EGActivity {

    /**
     * Length of the splash in milliseconds; the timer ticks every 100 ms, but onTick does nothing,
     * so only onFinish matters.
     */
    protected int splashTime = 1500;
    private SplashCountDown splashTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initializeActionBar();

        splashTimer = new SplashCountDown(splashTime, 100);
        splashTimer.start();
    }

    /**
     * Hide action bar in Splash activity
     */
    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing to inflate
        return true;
    }

    /**
     * Finishing removes the splash from the back stack, so Back on the landing screen does not
     * return here.
     */
    private void startLandingActivity() {
        EGActivityManager.startLandingActivity(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A destroyed splash, e.g. on rotation, must not open the landing screen
        splashTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or home press cancels the splash and closes it
        if(((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) && event.getRepeatCount() == 0) {
            splashTimer.cancel();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private class SplashCountDown extends CountDownTimer {

        public SplashCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            startLandingActivity();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

}
