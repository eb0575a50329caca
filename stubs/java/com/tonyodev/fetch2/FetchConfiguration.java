// Stand-in for Fetch2: configuration of a Fetch instance (here only how many downloads may run at once).
package com.tonyodev.fetch2;

import android.content.Context;
import org.jetbrains.annotations.NotNull;

public class FetchConfiguration {
    final int downloadConcurrentLimit;

    private FetchConfiguration(int downloadConcurrentLimit) {
        this.downloadConcurrentLimit = downloadConcurrentLimit;
    }

    public static class Builder {
        private int downloadConcurrentLimit = 1;

        public Builder(@NotNull Context context) { }

        @NotNull public Builder setDownloadConcurrentLimit(int limit) {
            this.downloadConcurrentLimit = Math.max(1, limit);
            return this;
        }

        @NotNull public FetchConfiguration build() {
            return new FetchConfiguration(downloadConcurrentLimit);
        }
    }
}
