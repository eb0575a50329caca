/*
 * Callback that receives the integer id of the overlay button that was clicked.
 */
package com.solvovex.interfaces;

public interface OverlayCallback {

    void OverlayButtonClicked(int id);

}
