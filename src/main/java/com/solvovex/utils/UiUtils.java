/*
 * Small UI helpers: toasts, a fade-out of an image view that restarts from full opacity on every
 * call, and the default display's width in pixels.
 */
package com.solvovex.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class UiUtils {

    private static final long FADE_OUT_MS = 1500;

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Shows the view at full opacity, then fades it out.
     */
    public static void animateAlpha(ImageView imageView) {
        // Cancelling first stops a running fade from overwriting the alpha reset.
        imageView.animate().cancel();
        imageView.setAlpha(1f);
        imageView.setVisibility(View.VISIBLE);
        imageView.animate().alpha(0f).setDuration(FADE_OUT_MS).start();
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
