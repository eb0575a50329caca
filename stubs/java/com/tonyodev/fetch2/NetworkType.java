// Stand-in for Fetch2: network type a request may use (stored only; this stand-in downloads on any network).
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
