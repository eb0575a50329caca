/*
 * Single-method callback that hands an ArtistProfileResponse to the implementer.
 */
package com.solvovex.interfaces;

import com.solvovex.data.artistprofiledata.ArtistProfileResponse;

public interface ArtistProfileCallback {
    void onResponseReceived(ArtistProfileResponse response);
}
