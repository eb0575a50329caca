/*
 * Drives ScannerActivity under Robolectric with CameraDevice showing and hiding artworks whose
 * metadata comes from the data set's artworks.json. A scan waits until the scanner reports that
 * artwork as last tracked, and scanUntilPlaying also waits for MultiVideoPlayerHelper to report
 * PLAYING. The tests check layer choice by locale, pausing when the target is lost, the info panel
 * and its buttons, and the status messages. Update alerts and the developer record button are also
 * covered. Locale and server country are changed by some tests and restored in tearDown.
 */
package com.solvovex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvovex.activity.ScannerActivity;
import com.solvovex.activity.VideoListActivity;
import com.solvovex.stubs.StandInServer;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.PersistentUtils;
import com.solvovex.utils.arutils.video.MultiVideoPlayerHelper;
import com.solvovex.utils.arutils.video.VideoPlayerHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vuforia.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private StandInServer server;
    private ScannerActivity scanner;

    @Before
    public void setUp() {
        server = TestHost.start();
        // Each test starts with no target in view, so a scan begins from a clean state.
        CameraDevice.hideTarget();
    }

    @After
    public void tearDown() {
        // Several tests change the default locale or the server's country; restoring both keeps
        // later tests on the US defaults.
        Locale.setDefault(Locale.US);
        server.setCountry("US");
    }

    /**
     * The scanner's metadata of an artwork of the stand-in's data set, as its cloud sends it.
     */
    static JsonObject metadata(String artworkId) throws Exception {
        // The data directory comes from the "stubs.data" system property; an id that is not in the
        // file throws IllegalArgumentException.
        JsonArray artworks = new JsonParser().parse(new FileReader(new File(System.getProperty("stubs.data"), "artworks.json"))).getAsJsonArray();
        for (JsonElement artwork : artworks) {
            if (artwork.getAsJsonObject().get("id").getAsString().equals(artworkId)) {
                return artwork.getAsJsonObject().getAsJsonObject("metadata");
            }
        }
        throw new IllegalArgumentException(artworkId);
    }

    static ScannerActivity startScanner() {
        return Robolectric.buildActivity(ScannerActivity.class).setup().get();
    }

    static MultiVideoPlayerHelper players(ScannerActivity scanner) {
        // The players object is a private field of the activity, so it is read by reflection.
        return ReflectionHelpers.getField(scanner, "mPlayers");
    }

    static void scan(ScannerActivity scanner, String artworkId, JsonObject metadata) throws Exception {
        // The id, the name and the metadata string are passed in that order, and the wait ends
        // when the scanner has taken up this artwork.
        CameraDevice.showTarget(artworkId, artworkId, metadata.toString());
        TestHost.idleUntil(() -> artworkId.equals(scanner.getmLastTrackedImageId()));
    }

    static void scanUntilPlaying(ScannerActivity scanner, String artworkId) throws Exception {
        scan(scanner, artworkId, metadata(artworkId));
        TestHost.idleUntil(() -> players(scanner).getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING);
    }

    private String message() {
        // Gives null whenever the message layout is not visible, so assertions can tell "no
        // message" apart from an empty text.
        return scanner.findViewById(R.id.messageLayout).getVisibility() == View.VISIBLE
                ? ((TextView) scanner.findViewById(R.id.messageTxt)).getText().toString() : null;
    }

    @Test
    public void recognisedArtworkPlaysAllLayersShowsInfoAndPausesWhenLost() throws Exception {
        scanner = startScanner();
        scanUntilPlaying(scanner, "aw-01");
        VideoPlayerHelper[] list = players(scanner).getPlayerList();
        // aw-01 has two layers, and both must be playing, with layer 0 on its first file.
        assertEquals(2, players(scanner).getLayerCount());
        assertEquals(VideoPlayerHelper.MEDIA_STATE.PLAYING, list[0].getStatus());
        assertEquals(VideoPlayerHelper.MEDIA_STATE.PLAYING, list[1].getStatus());
        assertEquals("aw-01-l1.mp4", list[0].getmVideoFileName());
        assertEquals(scanner.getString(R.string.message_icon_info_txt), message());

        CameraDevice.hideTarget();
        // Losing the target pauses every layer; the test waits on layer 0 and then checks layer 1.
        TestHost.idleUntil(() -> list[0].getStatus() == VideoPlayerHelper.MEDIA_STATE.PAUSED);
        assertEquals(VideoPlayerHelper.MEDIA_STATE.PAUSED, list[1].getStatus());
    }

    @Test
    public void layersFollowTheDeviceLanguageElseDefaultAndOldFormatPlaysItsVideo() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        scanner = startScanner();
        scanUntilPlaying(scanner, "aw-02");
        // With a German locale the "de" layer is chosen.
        assertEquals("aw-02-de.mp4", players(scanner).getPlayerList()[0].getmVideoFileName());

        Locale.setDefault(Locale.FRANCE);
        scanUntilPlaying(scanner, "aw-06");
        // aw-06 has no French layer, so the default layer plays.
        assertEquals("aw-06-l1.mp4", players(scanner).getPlayerList()[0].getmVideoFileName());

        JsonObject old = metadata("aw-07");
        // The old format lists languages as an array of code and video; no entry matches the
        // French locale, so the artwork's own single video plays.
        old.add("languages", new JsonParser().parse("[{\"code\":\"de\",\"video\":\"aw-06-de.mp4\"}]"));
        scan(scanner, "aw-07", old);
        TestHost.idleUntil(() -> players(scanner).getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING);
        assertEquals("aw-07.mp4", players(scanner).getPlayerList()[0].getmVideoFileName());
        assertEquals(1, players(scanner).getLayerCount());
        assertEquals(scanner.getString(R.string.message_icon_info_txt), message());
    }

    @Test
    public void tappingInfoShowsPanelWithLinkButtonsAndBackHidesIt() throws Exception {
        scanner = startScanner();
        JsonObject metadata = metadata("aw-01");
        JsonObject info = metadata.getAsJsonObject("languages").getAsJsonObject("default").getAsJsonObject("info");
        // Removing the profile links leaves only the ids in the info.
        info.remove("twitterProfileLink");
        info.remove("facebookProfileLink");
        info.remove("instagramProfileLink");
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        // The package is installed before the scan, and the address expected below for that button
        // uses the app's own scheme.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebookApp);
        scan(scanner, "aw-01", metadata);
        scanner.findViewById(R.id.messageLayout2).performClick();
        // The second message layout opens the gallery site; the first one opens the info panel.
        assertEquals("https://gallery.example", shadowOf(scanner).getNextStartedActivity().getDataString());
        scanner.findViewById(R.id.messageLayout).performClick();

        assertEquals(View.VISIBLE, scanner.findViewById(R.id.metadata_layout).getVisibility());
        assertEquals(info.get("artistName").getAsString(), ((TextView) scanner.findViewById(R.id.artist_name)).getText().toString());
        assertEquals(info.get("artworkName").getAsString(), ((TextView) scanner.findViewById(R.id.artwork_title)).getText().toString());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.browser_button).getVisibility());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.instagram_button).getVisibility());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.facebook_button).getVisibility());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.twitter_button).getVisibility());

        scanner.findViewById(R.id.browser_button).performClick();
        assertEquals(info.get("websiteLink").getAsString(), shadowOf(scanner).getNextStartedActivity().getDataString());
        // with only an id, each button opens the profile by its id
        scanner.findViewById(R.id.twitter_button).performClick();
        assertEquals("https://twitter.com/adalindqvist", shadowOf(scanner).getNextStartedActivity().getDataString());
        scanner.findViewById(R.id.facebook_button).performClick();
        assertEquals("fb://page/100000000000001", shadowOf(scanner).getNextStartedActivity().getDataString());
        scanner.findViewById(R.id.instagram_button).performClick();
        assertEquals("https://www.instagram.com/adalindqvist", shadowOf(scanner).getNextStartedActivity().getDataString());

        scanner.onBackPressed();
        // Back hides the panel and brings back every camera control listed below.
        assertEquals(View.GONE, scanner.findViewById(R.id.metadata_layout).getVisibility());
        for (int control : new int[]{R.id.zoomLayout, R.id.camera_swap_button, R.id.flashButton, R.id.headphoneButton,
                R.id.camera_left_frame, R.id.camera_right_frame}) {
            assertEquals(View.VISIBLE, scanner.findViewById(control).getVisibility());
        }
        scan(scanner, "aw-02", metadata("aw-02"));
        scanner.findViewById(R.id.messageLayout).performClick();
        // For aw-02 that profile button stays gone.
        assertEquals(View.GONE, scanner.findViewById(R.id.twitter_button).getVisibility());
    }

    @Test
    public void messagesForNoConnectionNothingFoundAndTorchOnFrontCamera() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network at start shows the no-connection message; after seven seconds of idling,
        // the seven-second message replaces it.
        shadowOf(cm).setActiveNetworkInfo(null);
        scanner = startScanner();
        assertEquals(scanner.getString(R.string.message_no_conn_txt), message());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(scanner.getString(R.string.message_7sec_txt), message());

        scanner.findViewById(R.id.flashButton).performClick();
        // The torch turns on with the back camera; after the swap to the front camera, a flash tap
        // shows the flashlight message instead.
        assertTrue(CameraDevice.getInstance().isFlashTorchOn());
        scanner.findViewById(R.id.camera_swap_button).performClick();
        assertEquals(CameraDevice.CAMERA_DIRECTION_FRONT, CameraDevice.getInstance().getCameraDirection());
        scanner.findViewById(R.id.flashButton).performClick();
        assertEquals(scanner.getString(R.string.message_flashlight_txt), message());
    }

    @Test
    public void feedButtonOpensTheFeedOutsideStandby() {
        scanner = startScanner();
        scanner.findViewById(R.id.feed_button).performClick();
        Intent started = shadowOf(scanner).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), started.getComponent().getClassName());
        // Opened from the scanner, the feed must not be in standby.
        assertFalse(started.getBooleanExtra(VideoListActivity.STANDBY_FLAG, false));
    }

    @Test
    public void headphonesContentShowsHeadphonesMessage() throws Exception {
        scanner = startScanner();
        scanUntilPlaying(scanner, "aw-03");
        // play posts the headphone alert to the main looper, so the message is shown only after
        // that looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scanner.getString(R.string.message_headphones_txt), message());
    }

    @Test
    public void newerContentShowsUpdateAlertEachTimeWithStoreLinkOutsideChina() throws Exception {
        scanner = startScanner();
        scan(scanner, "aw-12", metadata("aw-12"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        // Content that needs a newer app shows an alert and loads no layer, so layer 0 still has
        // no file name.
        assertNull(players(scanner).getPlayerList()[0].getmVideoFileName());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the app's store page.
        assertEquals("market://details?id=com.solvovex", shadowOf(scanner).getNextStartedActivity().getDataString());

        CameraDevice.showTarget("aw-12", "aw-12", metadata("aw-12").toString());
        // Showing the same artwork again opens a new alert, and a third show while it is still
        // open keeps that alert.
        TestHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second.isShowing());
        CameraDevice.showTarget("aw-12", "aw-12", metadata("aw-12").toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateAlertInChinaOpensNoStore() throws Exception {
        server.setCountry("CN");
        scanner = startScanner();
        // The country code is fetched asynchronously and stored in preferences, so the test waits
        // for it before scanning.
        TestHost.idleUntil(() -> "CN".equals(PersistentUtils.getString(scanner, NetworkUtils.PREF_COUNTRY_CODE, null)));
        scan(scanner, "aw-12", metadata("aw-12"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // In China the negative button is hidden and the positive one starts no activity.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void tapsOnInfoImageEnableDevModeAndShowRecordButton() throws Exception {
        Locale.setDefault(Locale.CHINA);
        scanner = startScanner();
        scan(scanner, "aw-02", metadata("aw-02"));
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.cn_info_layout).getVisibility());
        assertEquals(View.GONE, scanner.findViewById(R.id.rec_button).getVisibility());
        // Seven taps on the info image enable the record button, and tapping the info layout then
        // opens the recording layout.
        for (int i = 0; i < 7; i++) {
            scanner.findViewById(R.id.cn_info_messageImg1).performClick();
        }
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.rec_button).getVisibility());
        scanner.findViewById(R.id.cn_info_layout).performClick();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.rec_layout).getVisibility());
    }
}
