/*
 * Calls the network helpers directly against the server from TestHost.start and checks what they
 * return or send. The paging, upload and analytics tests compare the answers with server.feed()
 * and server.analyticsEvents(). The location and connection-speed testers are checked through
 * their callbacks. Asynchronous results are collected through queues or holder arrays and then
 * awaited.
 */
package com.solvovex;

import android.app.Application;
import android.provider.Settings;

import com.solvovex.data.sharedartworkdata.SharedArtworkResponse;
import com.solvovex.geolocation.LocationTester;
import com.solvovex.stubs.StandInServer;
import com.solvovex.utils.ConnectionQualityTester;
import com.solvovex.utils.NetworkUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestHost.start();
    }

    private SharedArtworkResponse page(int offset, int limit) throws InterruptedException {
        // The callback puts the answer into a one-slot queue; poll waits up to 10 seconds and
        // gives null if no answer came.
        BlockingQueue<SharedArtworkResponse> answer = new ArrayBlockingQueue<>(1);
        NetworkUtils.callSharedArtworksApi(offset, limit, answer::add);
        return answer.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void feedPagesByOffsetAndEndsWithAnEmptyPage() throws Exception {
        int total = server.feed().size();
        SharedArtworkResponse first = page(0, 10);
        assertEquals(10, first.size());
        assertEquals(server.feed().get(0).getAsJsonObject("artwork").get("id").getAsString(), first.get(0).getArtwork().getId());
        assertNotNull(first.get(0).getArtist().getDisplayName());
        assertNotNull(first.get(0).getVideoMeta().getCompressedWidth());
        // Offset 10 returns the remainder of the feed, and an offset equal to the total returns an
        // empty page.
        assertEquals(total - 10, page(10, 10).size());
        assertEquals(0, page(total, 10).size());
    }

    @Test
    public void uploadedClipComesFirstInTheFeed() throws Exception {
        // The upload is expected to return HTTP 200 and to place the new clip first, so both page
        // reads below see it at index 0.
        assertEquals(200, TestHost.upload(app, "aw-03", "recorded clip"));
        assertEquals("aw-03", page(0, 10).get(0).getArtwork().getId());
        // The bytes behind compressVideoUrl must equal the uploaded text.
        assertEquals("recorded clip", new String(download(page(0, 1).get(0).getCompressVideoUrl())));
    }

    private byte[] download(String file) throws IOException {
        return new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://cdn.media-host.example/" + file).build()).execute().body().bytes();
    }

    @Test
    public void analyticsEventIsStoredWithDeviceFields() throws Exception {
        // a device has an id; Robolectric's settings start without one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        NetworkUtils.postAnalyticsData(app, "shareButton", "aw-01");
        // The event is posted asynchronously, so the test waits until the server has recorded one
        // with that type.
        TestHost.idleUntil(() -> server.analyticsEvents().stream().anyMatch(e -> e.get("eventType").getAsString().equals("shareButton")));
        JsonObject event = server.analyticsEvents().stream().filter(e -> e.get("eventType").getAsString().equals("shareButton")).findFirst().get();
        assertEquals("aw-01", event.get("eventTypeData").getAsString());
        // Each of the six device fields must be present and non-empty.
        for (String field : new String[]{"uniqueDeviceId", "deviceName", "osVersion", "deviceTimeStamp", "countryCode", "osType"}) {
            assertTrue(field, event.has(field) && !event.get(field).getAsString().isEmpty());
        }
    }

    @Test
    public void locationTesterReportsTheCountry() throws Exception {
        server.setCountry("DE");
        BlockingQueue<String> country = new ArrayBlockingQueue<>(2);
        LocationTester tester = new LocationTester();
        // The success flag and the response are joined, so "true:DE" checks both at once.
        tester.setCallback((response, success) -> country.add(success + ":" + response));
        tester.callLocationApis();
        assertEquals("true:DE", country.poll(10, TimeUnit.SECONDS));
        server.setCountry("US");
    }

    @Test
    public void connectionTestReportsSuccessAndSpeedAndAFailedDownloadAsFailed() throws Exception {
        // One-element arrays serve as mutable holders for the lambda; -1 marks that the listener
        // has not fired yet.
        double[] speed = {-1};
        boolean[] success = {false};
        ConnectionQualityTester tester = new ConnectionQualityTester();
        tester.setOnConnectionQualityTestedListener((quality, kbps, url, ok) -> {
            speed[0] = kbps;
            success[0] = ok;
        });
        tester.getConnectionQuality("http://speedtest.example/bridge/50k.jpg");
        TestHost.idleUntil(() -> speed[0] >= 0);
        assertTrue(success[0]);
        assertTrue(speed[0] > 0);
        // A positive, finite speed rules out a division by a zero duration.
        assertFalse(Double.isInfinite(speed[0]));

        // Resetting to -1 makes the next wait stop only at the second callback.
        speed[0] = -1;
        tester.getConnectionQuality("http://speedtest.example/bridge/missing.jpg");
        TestHost.idleUntil(() -> speed[0] >= 0);
        assertFalse(success[0]);
    }
}
