/*
 * Single-method callback that hands a SharedArtworkResponse list to the implementer.
 */
package com.solvovex.interfaces;

import com.solvovex.data.sharedartworkdata.SharedArtworkResponse;

public interface SharedArtworkCallback {
    void onResponseReceived(SharedArtworkResponse response);
}
