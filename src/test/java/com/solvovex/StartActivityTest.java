/*
 * Robolectric tests for how StartActivity deals with the camera permission. When CAMERA is already
 * granted, it starts ScannerActivity and finishes. Otherwise it stays open with an overlay whose
 * button asks for CAMERA. A granted answer then opens the scanner, and a denied one shows a toast
 * and leaves the overlay in place. A last test checks that the pref_camera_permission preference
 * is cleared on the first start only.
 */
package com.solvovex;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.solvovex.activity.ScannerActivity;
import com.solvovex.activity.StartActivity;
import com.solvovex.overlay.CameraPermissionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void grantedCameraOpensScannerAndFinishes() {
        // The grant must come before setupActivity, because the tests expect StartActivity to act
        // on the permission while it is being set up.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void overlayAsksForCameraAndAGrantOpensScanner() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        assertFalse(start.isFinishing());
        start.findViewById(R.id.overlay_select_btn).performClick();
        // The shadow records the permission request rather than showing a system dialog, so the
        // tests feed the answer back by hand using the same request code.
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScannerActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void denialShowsToastAndKeepsOverlay() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.overlay_select_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        // The toast's exact text is checked, so any change to its wording breaks this test.
        assertEquals("Camera access permission denied!", ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());
        // The overlay button is still in the view tree, so the user can ask again.
        assertNotNull(start.findViewById(R.id.overlay_select_btn));
    }

    @Test
    public void firstRunClearsCameraPreferenceOnce() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_camera_permission", true).commit();
        Robolectric.setupActivity(StartActivity.class);
        // Reading with a default of true means a deleted key would fail here; only an explicit
        // false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_camera_permission", true));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_camera_permission", true).commit();
        // The second start runs against the same preferences, so whatever marks the first run has
        // to persist between the two starts.
        Robolectric.setupActivity(StartActivity.class);
        // The value set back to true survives the second start; the default of false makes a
        // missing key fail this check.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_camera_permission", false));
    }
}
