/*
 * Every call the app makes to its backend, through one OkHttp client and Gson. Answers come back
 * on OkHttp's threads: callers that touch views post to the UI thread themselves. A failed call
 * is logged and its callback is not called.
 */
package com.solvovex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.solvovex.data.AnalyticsEntity;
import com.solvovex.data.Headers;
import com.solvovex.data.Layer;
import com.solvovex.data.artistprofiledata.ArtistProfileResponse;
import com.solvovex.data.predictiondata.Language;
import com.solvovex.data.predictiondata.PredictionItem;
import com.solvovex.data.predictiondata.PredictionMetadata;
import com.solvovex.data.sharedartworkdata.SharedArtworkResponse;
import com.solvovex.interfaces.ArtistProfileCallback;
import com.solvovex.interfaces.SharedArtworkCallback;
import com.solvovex.utils.fileutils.DownloadHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";
    /**
     * Every relative path passed to get, and the analytics endpoint, is appended straight onto
     * this base, so it must keep its trailing slash.
     */
    private static final String API_URL = "https://bridge.app.example/api/public/";
    /**
     * The country LocationTester found, kept by the scanner for analytics.
     */
    public static final String PREF_COUNTRY_CODE = "pref_country_code";
    /**
     * Content type of the analytics body that Gson serialises.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client shared by every request, so all calls reuse its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void sendFirebaseEvent(Context context, String event, String value) {
        Bundle params = new Bundle();
        // Firebase Analytics receives the event name as given, with the value under the single
        // parameter key "value".
        params.putString("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    /**
     * Gathers device and app facts into an AnalyticsEntity, posts it as JSON, and only logs or
     * closes the outcome; callers never learn whether it arrived.
     */
    public static void postAnalyticsData(Context context, String eventType, String eventTypeData) {
        AnalyticsEntity entity = new AnalyticsEntity();
        entity.setEventType(eventType);
        entity.setEventTypeData(eventTypeData);
        entity.setUniqueDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        entity.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
        entity.setOsVersion(Build.VERSION.RELEASE);
        // A missing package info only leaves the app version unset; the event is still sent.
        try {
            entity.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogService.log(TAG, "no package info: " + e);
        }
        entity.setDeviceTimeStamp(System.currentTimeMillis());
        // The device country is passed as the default when reading the stored country code.
        entity.setCountryCode(PersistentUtils.getString(context, PREF_COUNTRY_CODE, Utils.getDeviceCountry()));
        entity.setOsType("android");
        Request request = new Request.Builder().url(API_URL + "analytics")
                .post(RequestBody.create(JSON, gson.toJson(entity))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogService.log(TAG, "analytics not sent: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, but the response must still be closed so OkHttp can
                // release its connection.
                response.close();
            }
        });
    }

    /**
     * Sends the file as an mp4 form part named "file" next to an "imageId" part, to the caller's
     * URL with the caller's method. The caller's Callback handles both outcomes, so none of
     * JsonCallback's logging applies. A null imageId is sent as the text "null".
     */
    public static void uploadMultipart(Context context, String url, String method, Headers headers, String imageId, File file, Callback callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imageId", String.valueOf(imageId))
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file))
                .build();
        // OkHttp rejects methods that take no body, such as GET, when a body is given, so the
        // method must be one like POST or PUT.
        Request.Builder request = new Request.Builder().url(url).method(method, body);
        // Headers are optional; each entry becomes one request header.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        client.newCall(request.build()).enqueue(callback);
    }

    /**
     * offset and limit go straight into the query: offset 20 and limit 10 ask for
     * "community/shared?offset=20&limit=10".
     */
    public static void callSharedArtworksApi(int offset, int limit, final SharedArtworkCallback callback) {
        get("community/shared?offset=" + offset + "&limit=" + limit, new JsonCallback() {
            @Override
            void onJson(String json) {
                callback.onResponseReceived(gson.fromJson(json, SharedArtworkResponse.class));
            }
        });
    }

    /**
     * The artist id is appended to the path unencoded.
     */
    public static void callArtistProfileApi(String artistId, final ArtistProfileCallback callback) {
        get("artist/" + artistId, new JsonCallback() {
            @Override
            void onJson(String json) {
                callback.onResponseReceived(gson.fromJson(json, ArtistProfileResponse.class));
            }
        });
    }

    /**
     * Asks which artworks are likely scanned next and prefetches their files: one row an
     * artwork, one item a layer file of the device's language, else of "default".
     */
    public static void callPredictionApi(final Activity activity, String artworkId) {
        get("prediction/" + artworkId, new JsonCallback() {
            @Override
            void onJson(String json) {
                PredictionMetadata[] predictions = gson.fromJson(json, PredictionMetadata[].class);
                // One row per prediction; a row stays null when no language or no layers are
                // found, and it is passed on that way to the download helper.
                PredictionItem[][] items = new PredictionItem[predictions.length][];
                String device = Utils.getDeviceLanguageCode();
                for (int i = 0; i < predictions.length; i++) {
                    Map<String, Language> languages = predictions[i].getLanguages();
                    // The device's language wins over "default": with device "fr" and languages
                    // {"en", "default"}, the "default" entry is used. A device key that is present
                    // but maps to null gives no layers, without falling back to "default".
                    Language language = languages == null ? null : languages.containsKey(device) ? languages.get(device) : languages.get("default");
                    if (language != null && language.getLayers() != null) {
                        items[i] = new PredictionItem[language.getLayers().size()];
                        for (int j = 0; j < items[i].length; j++) {
                            Layer layer = language.getLayers().get(j);
                            items[i][j] = new PredictionItem(layer.getVideo());
                        }
                    }
                }
                // Runs on the OkHttp thread that delivered the response, not on the UI thread.
                DownloadHelper.getInstance(activity).downloadPredictionList(activity, items);
            }
        });
    }

    /**
     * Issues a plain GET for a path relative to API_URL.
     */
    private static void get(String path, final JsonCallback callback) {
        client.newCall(new Request.Builder().url(API_URL + path).build()).enqueue(callback);
    }

    /**
     * Hands the body text to onJson only for 2xx answers; other status codes are logged with their
     * URL and body instead.
     */
    private abstract static class JsonCallback implements Callback {
        abstract void onJson(String json);

        @Override
        public void onFailure(Call call, IOException e) {
            LogService.log(TAG, call.request().url() + " failed: " + e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read before the status check so that error bodies can be logged too.
            // string() consumes the body and closes it, so it can be read only once.
            String body = response.body().string();
            if (response.isSuccessful()) {
                onJson(body);
            } else {
                LogService.log(TAG, call.request().url() + " answered " + response.code() + ": " + body);
            }
        }
    }
}
