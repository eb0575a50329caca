/*
 * Finds the device's country code by querying public IP-geolocation services on separate
 * background threads, reporting through TesterCallback. callLocationApis starts ipApiCall and
 * ipInfoCall together. Each opens its own HttpURLConnection, reads the body with readStream and
 * extracts a country code, from plain text for ipapi.co and from Gson-parsed JSON for ipinfo.io.
 * The threads share responseSent, so only the first success reports (code, true), and
 * firstErrorReceived, so the first failure is absorbed and a later one reports (null, false).
 * setCallback must be called before callLocationApis, and the callback runs on a worker thread,
 * not on the caller's thread.
 */
package com.solvovex.geolocation;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocationTester {

    private static final String TAG = "LocationTester";

    /**
     * Set through setCallback. The worker threads call it without a null check.
     */
    private TesterCallback callback;
    private Gson gson = new Gson();
    /**
     * Flipped by the first success, so later successes are dropped. A success is still reported
     * even after one failure has been counted.
     */
    private boolean responseSent = false;
    /**
     * With the two lookups started by callLocationApis, this makes (null, false) fire only when
     * both of them fail.
     */
    private boolean firstErrorReceived = false;

    /**
     * Each service has its own connection, stream and raw body: 1 is used by geoIpCall, 2 by
     * ipInfoCall and 3 by ipApiCall.
     */
    private HttpURLConnection connection1;
    private HttpURLConnection connection2;
    private HttpURLConnection connection3;
    private InputStream stream1;
    private InputStream stream2;
    private InputStream stream3;
    private String result1;
    private String result2;
    private String result3;

    /**
     * geoIpUrl and ipInfoUrl return JSON. The whole body from ipApiUrl is used as the country
     * code.
     */
    private String geoIpUrl = "http://freegeoip.net/json";
    private String ipInfoUrl = "http://ipinfo.io/json";
    private String ipApiUrl = "https://ipapi.co/country/";

    /**
     * Starts both lookups and returns at once. Results arrive later through the callback.
     */
    public void callLocationApis() {
        ipApiCall();
        ipInfoCall();
    }

    private void ipApiCall(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(ipApiUrl);
                    connection3 = (HttpURLConnection) url.openConnection();
                    // The 2.5-second connect and read limits bound how long an unresponsive
                    // service can delay its failure.
                    connection3.setReadTimeout(2500);
                    connection3.setConnectTimeout(2500);
                    connection3.setRequestMethod("GET");
                    connection3.setDoInput(true);
                    connection3.connect();
                    int response = connection3.getResponseCode();
                    if (response != HttpURLConnection.HTTP_OK) {
                        // A non-200 status becomes an exception so that it takes the same failure
                        // path as network errors.
                        throw new IOException("HTTP error code: " + response);
                    }
                    stream3 = connection3.getInputStream();
                    if (null != stream3) {
                        result3 = readStream(stream3, 5000);
                        // readStream ends every line with a newline, and trim removes it, so a
                        // body of "US\n" becomes "US". If readStream returned null, trim throws
                        // and the catch counts it as a failure.
                        String countryCode = result3.trim();
                        // Check, then set: the first thread to get here reports its code, and
                        // later ones drop theirs.
                        if (!responseSent) {
                            callback.onResponseReceived(countryCode, true);
                            responseSent = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // only report failure once both lookups have failed
                    if (!firstErrorReceived) {
                    firstErrorReceived = true;
                    } else
                    callback.onResponseReceived(null, false);
                }
            }
        };

        Thread myThread = new Thread(runnable);
        myThread.start();
    }

    /**
     * Same flow as ipApiCall, run against geoIpUrl, but the JSON is parsed into FreegeoipResponse
     * and its country code is reported.
     */
    private void geoIpCall(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(geoIpUrl);
                    connection1 = (HttpURLConnection) url.openConnection();
                    connection1.setReadTimeout(2500);
                    connection1.setConnectTimeout(2500);
                    connection1.setRequestMethod("GET");
                    connection1.setDoInput(true);
                    connection1.connect();
                    int response = connection1.getResponseCode();
                    if (response != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP error code: " + response);
                    }
                    stream1 = connection1.getInputStream();
                    if (null != stream1) {
                        result1 = readStream(stream1, 5000);
                        FreegeoipResponse freegeoipResponse = gson.fromJson(result1, FreegeoipResponse.class);
                        String countryCode = freegeoipResponse.getCountryCode();
                        if (!responseSent) {
                            callback.onResponseReceived(countryCode, true);
                            responseSent = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!firstErrorReceived) {
                        firstErrorReceived = true;
                    }
                    else
                        callback.onResponseReceived(null, false);
                }
            }
        };

        Thread myThread = new Thread(runnable);
        myThread.start();
    }

    /**
     * Same flow, run against ipInfoUrl. The JSON is parsed into IpinfoResponse and its country
     * field is reported.
     */
    private void ipInfoCall() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(ipInfoUrl);
                    connection2 = (HttpURLConnection) url.openConnection();
                    connection2.setReadTimeout(2500);
                    connection2.setConnectTimeout(2500);
                    connection2.setRequestMethod("GET");
                    connection2.setDoInput(true);
                    connection2.connect();
                    int response = connection2.getResponseCode();
                    if (response != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP error code: " + response);
                    }
                    stream2 = connection2.getInputStream();
                    if (null != stream2) {
                        result2 = readStream(stream2, 5000);
                        IpinfoResponse ipinfoResponse = gson.fromJson(result2, IpinfoResponse.class);
                        String countryCode = ipinfoResponse.getCountry();
                        if (!responseSent) {
                            callback.onResponseReceived(countryCode, true);
                            responseSent = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!firstErrorReceived) {
                        firstErrorReceived = true;
                    }
                    else
                        callback.onResponseReceived(null, false);
                }
            }
        };

        Thread myThread = new Thread(runnable);
        myThread.start();
    }

    public void setCallback(TesterCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads the whole stream line by line and adds a newline after each line, so a one-line body
     * gets a trailing newline. Returns null if reading throws.
     */
    private String readStream(InputStream is, int maxReadSize) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder rawResult = new StringBuilder();
        String tempString;
        try {
            while ((tempString = reader.readLine()) != null) {
                rawResult.append(tempString).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return rawResult.toString();
    }

    /**
     * Receives either (countryCode, true) for the first success or (null, false) after failures,
     * always called on a worker thread.
     */
    public interface TesterCallback {
        void onResponseReceived(String response, boolean success);
    }

}
