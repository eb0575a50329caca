// Stand-in for Fetch2: request priority (stored on the Request; this stand-in runs downloads in queue order).
package com.tonyodev.fetch2;

public enum Priority {
    LOW, NORMAL, HIGH
}
