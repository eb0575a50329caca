/*
 * Checks that scanning artworks makes the scanner download other artworks' layer videos into the
 * video cache. Two artworks are scanned until they play. The expected cache files are then derived
 * from the data set's default layers and awaited.
 */
package com.solvovex;

import com.solvovex.activity.ScannerActivity;
import com.solvovex.utils.fileutils.FileHelper;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vuforia.CameraDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefetchTest {

    @Test
    public void newArtworkPrefetchesThePredictedVideosIntoTheCache() throws Exception {
        TestHost.start();
        // The target starts hidden, so nothing is tracked until the scans below.
        CameraDevice.hideTarget();
        ScannerActivity scanner = ScannerTest.startScanner();
        ScannerTest.scanUntilPlaying(scanner, "aw-01");
        ScannerTest.scanUntilPlaying(scanner, "aw-02");

        List<File> expected = new ArrayList<>();
        for (JsonElement artwork : new JsonParser().parse(new FileReader(new File(System.getProperty("stubs.data"), "artworks.json"))).getAsJsonArray()) {
            JsonObject metadata = artwork.getAsJsonObject().getAsJsonObject("metadata");
            // The second scanned artwork and artworks without a languages block are left out of
            // the expected set.
            if (artwork.getAsJsonObject().get("id").getAsString().equals("aw-02") || !metadata.has("languages")) {
                continue;
            }
            for (JsonElement layer : metadata.getAsJsonObject("languages").getAsJsonObject("default").getAsJsonArray("layers")) {
                String file = layer.getAsJsonObject().get("filename").getAsString();
                if (file.endsWith(".mp4")) {
                    // The video cache names each file by the MD5 of its address, so
                    // Md5FileNameGenerator gives the name each download should have.
                    expected.add(new File(FileHelper.getVideoCacheDir(scanner), new Md5FileNameGenerator().generate("https://cdn.mediahost.example/" + file)));
                }
            }
        }
        TestHost.idleUntil(() -> expected.stream().allMatch(File::exists));
        // A file ending in "_part" would mean an unfinished download, so none may remain.
        String[] partial = FileHelper.getVideoCacheDir(scanner).list((dir, name) -> name.endsWith("_part"));
        assertTrue(partial.length == 0);
    }
}
