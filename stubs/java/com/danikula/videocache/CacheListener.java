// Stand-in for AndroidVideoCache: told when a URL's video is fully cached (percentsAvailable is 100 here).
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
