/*
 * Walks through the app's screens and asserts nothing. It builds StartActivity from the package's
 * launch intent. For each screen it idles the main looper for one second, prints the screen's
 * class and visible view tree, and then builds the activity that the screen started. It stops
 * after three screens or when no activity was started. print walks the view tree recursively and
 * prints only views that have a resource id, text or content description.
 */
package com.solvovex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvovex.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a launcher would (mvn -B -ntp -q test -Pstart, add
 * -Dcamera=granted to grant the camera) and prints what each screen it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestHost.start();
        if ("granted".equals(System.getProperty("camera"))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // The loop ends after three screens, even if the third started another.
        for (int screens = 0; activity != null && screens < 3; screens++) {
            // The one-second idle lets delayed work run, such as a screen starting the next one or
            // finishing itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
            print(activity.getWindow().getDecorView(), "");
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component whose class is not on the classpath ends the run with an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // container skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Names are looked up only for ids whose top byte is 0x7f, the app's own resource package;
        // for example 0x7f0a0012 >>> 24 is 0x7f. View.NO_ID (-1) and framework ids (0x01...) print
        // no name.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String description = view.getContentDescription() == null ? "" : " [" + view.getContentDescription() + "]";
        if (!id.isEmpty() || !text.isEmpty() || !description.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text + description);
            // Only printed views push their children one level deeper; views that print nothing
            // pass their indent down unchanged.
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
