package com.solvovex.utils.arutils.video;

import android.media.MediaPlayer;

/**
 * The player of one video layer; ContentCacheHelper gives it its source through the video cache.
 */
public class CustomMediaPlayer extends MediaPlayer {
}
