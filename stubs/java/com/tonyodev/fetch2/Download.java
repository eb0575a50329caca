// Stand-in for Fetch2: a download as reported to FetchListener callbacks.
package com.tonyodev.fetch2;

import org.jetbrains.annotations.NotNull;

public interface Download {
    /** The target file path. */
    @NotNull String getFile();

    @NotNull String getUrl();
}
