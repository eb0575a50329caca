/*
 * A concrete list of SharedArtworkData, so Gson can read a top-level JSON array without a
 * TypeToken.
 */
package com.solvovex.data.sharedartworkdata;

import java.util.ArrayList;

public class SharedArtworkResponse extends ArrayList<SharedArtworkData> {

}
