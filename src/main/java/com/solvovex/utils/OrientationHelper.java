/*
 * Turns accelerometer readings into one of two states, HORIZONTAL or VERTICAL, and reports changes
 * to a callback. init fetches the sensor manager, which is static and shared by all instances, and
 * registers an anonymous listener that batches y-axis readings six at a time. The listener
 * averages each batch, classifies it and calls the callback only when the state differs from the
 * last one reported. Call init before deinit, because deinit unregisters through the manager that
 * init stored. setCallback can be called before or after init.
 */
package com.solvovex.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationHelper {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private static final String TAG = "OrientationHelper";
    private static SensorManager mSensorManager;
    private static Sensor accelerometer;
    private SensorEventListener mListener;
    private int counter = 0;
    private int eventValueTotal = 0;
    private int average = 0;
    private Callback callback;
    private int lastOrientation;


    public void init(Context context)
    {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if(mSensorManager != null) {

            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            mListener = new SensorEventListener() {

                public void onSensorChanged(SensorEvent event) {

                    counter++;
                    // Scaling by ten and truncating to int keeps one decimal of the y reading, so
                    // 9.81 becomes 98.
                    eventValueTotal += (int) (10 * event.values[1]);

                    // counter reaches 6 on the sixth event, so each average covers six readings,
                    // for example a total of 588 gives 588 / 6 = 98.
                    if (counter > 5) {
                        average = eventValueTotal / counter;
                        counter = 0;
                        eventValueTotal = 0;

                        // Integer division has already truncated, so a mean y reading just above
                        // 5.0 is needed to count as VERTICAL.
                        int orientation = average > 50 ? VERTICAL : HORIZONTAL;

                        if (callback != null) {
                            // lastOrientation starts at 0, which is HORIZONTAL, so a first
                            // horizontal batch is never reported. With no callback set,
                            // lastOrientation is not updated either.
                            if (orientation != lastOrientation) {
                                callback.onOrientationChanged(orientation);
                                lastOrientation = orientation;
                            }
                        }
                    }

                }

                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };

            mSensorManager.registerListener(mListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void deinit()
    {
        mSensorManager.unregisterListener(mListener);
        // lastOrientation is not reset, so after a later init a repeat of the old state is not
        // reported again.
        average = counter = eventValueTotal = 0;
    }


    public interface Callback
    {
        void onOrientationChanged(int orientation);
    }

    public OrientationHelper setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }
}
