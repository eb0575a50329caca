/*
 * Robolectric tests for what the scanner does when the phone is laid flat, driven by fake
 * accelerometer readings. With a network it opens VideoListActivity, and without one it opens
 * StandByActivity. standbyAndBack pauses and stops the scanner while that screen is up, taps the
 * screen's button and checks that the screen finishes. It then restarts the scanner and returns
 * the next intent the scanner starts, which the tests expect to be StandByActivity with
 * FINISH_IMMEDIATLY set.
 */
package com.solvovex;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.solvovex.activity.ScannerActivity;
import com.solvovex.activity.StandByActivity;
import com.solvovex.activity.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StandbyTest {

    /**
     * setUp adds this sensor to the shadow SensorManager, so a listener registered for
     * TYPE_ACCELEROMETER receives the readings that layFlat sends.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        TestHost.start();
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
    }

    /**
     * Holds the phone upright, then lays it flat (gravity along y, then along z).
     */
    private void layFlat() {
        // Twelve readings with x at 0: y = 9.8 gives {0, 9.8, 0} six times, then y = 0 gives {0,
        // 0, 9.8} six times.
        for (float y : new float[]{9.8f, 9.8f, 9.8f, 9.8f, 9.8f, 9.8f, 0f, 0f, 0f, 0f, 0f, 0f}) {
            // The shadow passes each event straight to the registered listeners on this thread.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, y, 9.8f - y}).build());
        }
    }

    /**
     * Lays the phone flat, opens the screen the scanner starts and taps its button; returns the
     * screen the scanner shows when it is back.
     */
    private Intent standbyAndBack(Class<?> expected, int button) {
        // The controller is kept so that the scanner's lifecycle can be stepped by hand later.
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        ScannerActivity scanner = controller.get();
        layFlat();
        Intent standby = shadowOf(scanner).getNextStartedActivity();
        assertEquals(expected.getName(), standby.getComponent().getClassName());
        // Pausing and stopping the scanner mimics it going behind the screen it started.
        controller.pause().stop();

        // The screen is built from the same intent the scanner started, so it gets every extra the
        // scanner set.
        android.app.Activity screen = Robolectric.buildActivity(expected.asSubclass(android.app.Activity.class), standby).setup().get();
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());

        // Restarting and resuming brings the scanner back; whatever it starts at that point is
        // what the tests check.
        controller.restart().resume();
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void flatWhileOnlineOpensFeedInStandbyAndWakeUpReturns() {
        Intent back = standbyAndBack(VideoListActivity.class, R.id.wake_up_button_video_list);
        assertEquals(StandByActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(StandByActivity.FINISH_IMMEDIATLY, false));
    }

    @Test
    public void flatWhileOfflineOpensStandbyScreenAndCloseReturns() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app reads the device as offline and takes the
        // StandByActivity path.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent back = standbyAndBack(StandByActivity.class, R.id.close_btn);
        assertTrue(back.getBooleanExtra(StandByActivity.FINISH_IMMEDIATLY, false));

        StandByActivity dark = Robolectric.buildActivity(StandByActivity.class, back).setup().get();
        // Idling 200 ms lets delayed work posted by the standby screen run, after which the test
        // expects that screen to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(dark.isFinishing());
    }
}
