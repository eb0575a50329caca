// Stand-in for Fetch2 (fetch2core): callback used by Fetch.enqueue for the queued request or the error.
package com.tonyodev.fetch2core;

import org.jetbrains.annotations.NotNull;

public interface Func<T> {
    void call(@NotNull T result);
}
