/*
 * Serves as a launch screen that sets up crash reporting through Fabric and Crashlytics and then
 * sends the user to ScannerActivity once camera access is available. On the first run it resets
 * the stored camera permission preference. Before Android M, or when CAMERA is already granted,
 * the scanner opens at once. Otherwise a CameraPermissionFragment overlay is shown, and its button
 * callback asks for the permission at runtime. The scanner is only opened through
 * openSolvovexCameraView, which also finishes this activity.
 */
package com.solvovex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.solvovex.R;
import com.solvovex.interfaces.OverlayCallback;
import com.solvovex.overlay.CameraPermissionFragment;
import com.solvovex.utils.PersistentUtils;
import com.solvovex.utils.UiUtils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class StartActivity extends AppCompatActivity implements OverlayCallback {
    private static final String TAG = StartActivity.class.getSimpleName();


    /**
     * Request code shared by the permission request and the check in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_FROM_CAMERA = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        setContentView(R.layout.activity_start);
        // Runs only on the first launch: the preference is reset and the first-run mark is cleared
        // so this block never runs again.
        if (PersistentUtils.getFirstRun(this)) {
            PersistentUtils.setBoolean(this, false, PersistentUtils.PREF_CAMERA_PERMISSION);
            PersistentUtils.setFirstRun(this, false);
        }
        init();
    }


    /**
     * Only writes a debug log line.
     */
    public static void startTestMode() {
        Log.d(TAG, "Initialize Testmode");
    }

    private void init() {
        // Before Android M, permissions are granted at install time, so the runtime check is
        // skipped.
        if (checkBuildVersion() || isCameraAllowed()) {
            openSolvovexCameraView();
        } else {
            openOverlay();
        }
    }

    private void openOverlay() {
        CameraPermissionFragment fragment = new CameraPermissionFragment();
        fragment.setCallback(this);
        // The overlay stays in the container until this activity finishes after a grant.
        getSupportFragmentManager().beginTransaction().add(R.id.start_activity_container_fl, fragment).commit();
    }

    private boolean isCameraAllowed() {
        return ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkBuildVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }


    private void openSolvovexCameraView() {
        Intent intent = new Intent(this, ScannerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finishing removes the start screen from the back stack, so back from the scanner does
        // not return here.
        finish();
    }


    @Override
    public void OverlayButtonClicked(int button) {

        if (checkBuildVersion()) {
            // The preference is only written on the pre-M path.
            PersistentUtils.setBoolean(this, true, PersistentUtils.PREF_CAMERA_PERMISSION);
            openSolvovexCameraView();
        } else {
            if (isCameraAllowed()) {
                openSolvovexCameraView();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_PERMISSION_FROM_CAMERA);
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_FROM_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openSolvovexCameraView();
            } else {
                // After a denial the overlay stays, so pressing its button asks again.
                UiUtils.showToast(this, "Camera access permission denied!", Toast.LENGTH_SHORT);
            }
        }
    }

}
