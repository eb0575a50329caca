/*
 * Listener that receives a MediaPlayer's buffering progress as an integer percent.
 */
package com.solvovex.interfaces;

import android.media.MediaPlayer;

public interface MediaBufferingUpdateListener {

    void onBufferingUpdate(MediaPlayer mp, int percent);

}
