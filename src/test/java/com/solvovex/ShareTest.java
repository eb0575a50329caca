package com.solvovex;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.solvovex.activity.ScannerActivity;
import com.solvovex.activity.ShareActivityGlobal;
import com.solvovex.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        // Every test gets this clip; the share test reads its text back through the content URI,
        // so the text must stay equal to the string checked there.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "solvovexClip.mp4").toPath(), "recorded clip".getBytes());
    }

    private ShareActivityGlobal share(String imageId) {
        // setup() runs create, start and resume, so the buttons exist and respond to clicks.
        return Robolectric.buildActivity(ShareActivityGlobal.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivityGlobal.class).putExtra("imageId", imageId)).setup().get();
    }

    @Test
    public void recordingTheTrackedArtworkOpensShareWithItsId() throws Exception {
        ScannerActivity scanner = ScannerTest.startScanner();
        ScannerTest.scan(scanner, "aw-04", ScannerTest.metadata("aw-04"));
        scanner.findViewById(R.id.rec_button).performClick();
        // Robolectric's main looper runs only when told to; this moves its clock on 11 seconds so
        // delayed work posted after the record click, if due by then, runs before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ShareActivityGlobal.class.getName(), next.getComponent().getClassName());
        assertEquals("aw-04", next.getStringExtra("imageId"));
    }

    @Test
    public void shareOffersTheClipThroughTheFileProvider() throws Exception {
        ShareActivityGlobal activity = share("aw-01");
        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri clip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", clip.getScheme());
        // The test needs the send intent to carry a read grant for the content URI, so the app
        // that receives the clip can open it.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening the URI through the app's own resolver shows that it resolves to the clip
        // written in setUp.
        try (InputStream in = activity.getContentResolver().openInputStream(clip)) {
            assertEquals("recorded clip", new java.util.Scanner(in).nextLine());
        }
    }

    @Test
    public void saveWithPermissionPutsTheClipInDcim() {
        // The grant is made before the screen is built, so the permission is already held when the
        // save click is handled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareActivityGlobal activity = share("aw-01");
        activity.findViewById(R.id.save_button).performClick();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .listFiles((dir, name) -> name.startsWith("captured-file-") && name.endsWith(".mp4"));
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_done_global).getVisibility());
    }

    @Test
    public void uploadPutsTheClipFirstInTheFeedAndShowsDoneUnlessRefused() throws Exception {
        // The test expects this upload to be refused, so this screen's done view must stay hidden.
        ShareActivityGlobal refused = share("aw-99");
        refused.findViewById(R.id.share_on_solvovex_button).performClick();
        ShareActivityGlobal activity = share("aw-05");
        activity.findViewById(R.id.share_on_solvovex_button).performClick();
        // The upload answer arrives on another thread and is posted back to the main looper, so
        // the check polls while idling the looper, for at most ten seconds.
        TestHost.idleUntil(() -> activity.findViewById(R.id.save_done_global).getVisibility() == View.VISIBLE);
        // Index 0 must be the newest upload, so aw-05 has to appear ahead of anything the refused
        // upload could have added.
        assertEquals("aw-05", server.feed().get(0).getAsJsonObject("artwork").get("id").getAsString());
        // The wait and the idle give the refused upload's answer time to arrive and run; without
        // them the final check could pass only because nothing had happened yet.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(View.VISIBLE, refused.findViewById(R.id.save_done_global).getVisibility());
    }

    @Test
    public void backFinishes() {
        ShareActivityGlobal activity = share("aw-01");
        activity.findViewById(R.id.cancel_button1).performClick();
        assertTrue(activity.isFinishing());
    }
}
