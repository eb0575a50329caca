/*
 * Stand-in for the AR engine's tracker base type (Vuforia).
 */
package com.vuforia;

public abstract class Tracker {

    boolean started = false;

    public boolean start() {
        started = true;
        return true;
    }

    public void stop() {
        started = false;
    }
}
