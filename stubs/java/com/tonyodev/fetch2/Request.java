// Stand-in for Fetch2: what to download (URL) and where to write it (file path).
package com.tonyodev.fetch2;

import org.jetbrains.annotations.NotNull;

public class Request {
    private final String url;
    private final String file;
    private Priority priority = Priority.NORMAL;
    private NetworkType networkType = NetworkType.ALL;

    public Request(@NotNull String url, @NotNull String file) {
        this.url = url;
        this.file = file;
    }

    @NotNull public String getUrl() { return url; }

    @NotNull public String getFile() { return file; }

    public void setPriority(@NotNull Priority priority) { this.priority = priority; }

    public void setNetworkType(@NotNull NetworkType networkType) { this.networkType = networkType; }
}
