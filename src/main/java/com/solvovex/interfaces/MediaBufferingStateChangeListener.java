/*
 * Listener told when a MediaPlayer starts or stops buffering, through the inProgress flag.
 */
package com.solvovex.interfaces;

import android.media.MediaPlayer;

public interface MediaBufferingStateChangeListener {

    void onBufferingStateChange(MediaPlayer mp, boolean inProgress);

}
