// Stand-in for Fetch2 (fetch2core): a block of a download; this stand-in downloads in one block, so it has no members.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
