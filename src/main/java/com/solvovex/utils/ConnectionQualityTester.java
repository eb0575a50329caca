/*
 * Measures download throughput by fetching a URL on an AsyncTask and reports the result through a
 * listener. onPreExecute resets the success flag and starts bandwidth sampling from the
 * connection-class library. doInBackground reads the whole response, times the read loop, and
 * stores a rate in kilobytes per second. onPostExecute stops sampling. On success it takes the
 * sampled quality and converts the rate to kilobits per second, then calls the listener. The
 * results are kept in fields of the outer object and shared by every run.
 */
package com.solvovex.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ConnectionQualityTester {

    private static final String TAG = ConnectionQualityTester.class.getSimpleName();

    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    private OnConnectionTestedListener mListener;
    private String mURL = "http://speedtest.example/bridge/50k.jpg";
    private int mTries = 0;
    /**
     * These keep their previous values when a run fails, so a failed test reports the last
     * successful quality and speed, or UNKNOWN and 0 if no run has succeeded yet.
     */
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
    private double mConnectionSpeed = 0;
    private boolean success = true;
    private double rate = 0;

    /**
     * Each call starts a new task with url as its only argument; AsyncTask requires execute to be
     * called from the main thread.
     */
    public void getConnectionQuality(String url) {
        (new DownloadImage()).execute(url);
    }

    public void setOnConnectionQualityTestedListener(OnConnectionTestedListener listener) {
        mListener = listener;
    }

    public static interface OnConnectionTestedListener {
        void onTestDone(ConnectionQuality connectionClass, double speed, String url, boolean success);
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadImage extends AsyncTask<String,Void,Void> {
        private static final String TAG="ConnectionClass";
        private String mUrl;

        @Override
        protected void onPreExecute() {
            // Reset before every run, because a failure in an earlier run leaves it false.
            success = true;
            mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
            mDeviceBandwidthSampler.startSampling();
        }

        @Override
        protected Void doInBackground(String... urls) {
            long totalSize = 0;
            mUrl = urls[0];
            long startTimeNanos = System.nanoTime();
            InputStream is = null;
            BufferedInputStream istream = null;
            try {
                URL url = new URL(mUrl);

                is = url.openConnection().getInputStream();
                istream = new BufferedInputStream(is);
                byte[] buff = new byte[1024];
                long len = 0;
                // The timer restarts after the connection is open, so only the read loop is timed.
                // In the catch blocks, time counts from the earlier start and can include
                // connecting.
                startTimeNanos = System.nanoTime();
                while ((len = istream.read(buff)) != -1) {
                    totalSize += len;
                }
                long endTimeNanos = System.nanoTime();
                is.close();
                istream.close();

                long timeTakenNanos = endTimeNanos - startTimeNanos;
                // A zero duration would make the rate infinite, so it is raised to one nanosecond.
                if (timeTakenNanos == 0) {
                    timeTakenNanos = 1;
                }

                // Bytes divided by 1024 and then by seconds gives kilobytes per second: 51200
                // bytes in 0.5 s is 50 / 0.5 = 100, which onPostExecute turns into 800.
                rate = totalSize/ 1024d / (timeTakenNanos * Math.pow(10, -9));
            } catch (IOException e1) {
                e1.printStackTrace();
                // The rate below uses only the bytes read before the failure, and onPostExecute
                // ignores it because success is false.
                success = false;
                long endTimeNanos = System.nanoTime();
                long timeTakenNanos = endTimeNanos - startTimeNanos;
                if (timeTakenNanos == 0) {
                    timeTakenNanos = 1;
                }

                rate = totalSize/ 1024d / (timeTakenNanos * Math.pow(10, -9));
            } catch (Exception ex) {
                Log.e("error", "connection test error");
                success = false;
                long endTimeNanos = System.nanoTime();
                long timeTakenNanos = endTimeNanos - startTimeNanos;
                if (timeTakenNanos == 0) {
                    timeTakenNanos = 1;
                }

                rate = totalSize/ 1024d / (timeTakenNanos * Math.pow(10, -9));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Sampling stops before the quality is read, so the reported class covers the whole
            // download. The sampler reference is cleared at the end of this method.
            if(mDeviceBandwidthSampler != null)mDeviceBandwidthSampler.stopSampling();
            if (success) {
                mConnectionClass = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                mConnectionSpeed = rate * 8;
            }

            // AsyncTask runs onPostExecute on the main thread, so the listener is called there.
            if (mListener != null) {
                mListener.onTestDone(mConnectionClass, mConnectionSpeed, mUrl, success);
            }
            mDeviceBandwidthSampler=null;
        }

    }
}
