/*
 * Shows a standby screen that closes on its button or as soon as the activity comes back after
 * being paused. When started with the FINISH_IMMEDIATLY extra, it shows a dark layout locked to
 * landscape and finishes itself 150 ms after each resume. An analytics event is posted on pause
 * unless that extra was set.
 */
package com.solvovex.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.solvovex.R;
import com.solvovex.utils.NetworkUtils;

public class StandByActivity extends Activity {
    public static final String FINISH_IMMEDIATLY = "finishImmediatly";
    private final static String TAG = "StandByActivity";
    private boolean finishNow = false;
    /**
     * Cleared on the first pause, so any later resume finishes the activity.
     */
    private boolean isNew = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        finishNow = getIntent().getBooleanExtra(FINISH_IMMEDIATLY, false);
        if (!finishNow) {
            setContentView(R.layout.activity_standby);
            this.findViewById(R.id.close_btn).setOnClickListener(clickListener);
        } else {
            setContentView(R.layout.activity_standby_dark);
            // Replaces the sensor-based landscape set at the start of onCreate with fixed
            // landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (finishNow) {
            // Finishing 150 ms after resume rather than at once lets the dark layout appear
            // briefly first.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 150);
        }
        if(!isNew){
            finish();
        }
    }

    @Override
    public void onPause() {
        isNew = false;
        if(!finishNow){
            // Any pause of the normal screen, whether closed by the button or left, posts
            // "closed".
            NetworkUtils.postAnalyticsData(this, "wakeUpScreen", "closed");
        }
        super.onPause();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkUtils.sendFirebaseEvent(StandByActivity.this, "standbyCloseButton", "standbyCloseButton");
            finish();
        }
    };


}
