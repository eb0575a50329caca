// Stand-in for Fetch2: why a download failed or could not be queued.
package com.tonyodev.fetch2;

public enum Error {
    /** The server answered with a non-2xx status. */
    REQUEST_NOT_SUCCESSFUL,
    /** Any other failure (I/O error, bad URL, queue refused the request). */
    UNKNOWN
}
