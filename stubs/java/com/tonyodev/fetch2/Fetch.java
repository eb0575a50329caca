// Stand-in for Fetch2: the download manager API the app uses; Impl.getInstance builds one (see FetchImpl).
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Fetch {
    @NotNull Fetch addListener(@NotNull FetchListener listener);

    /** Queues the request; func gets the request once queued, func2 the error if it cannot be queued. */
    @NotNull Fetch enqueue(@NotNull Request request, @Nullable Func<Request> func, @Nullable Func<Error> func2);

    /** Cancels queued and running downloads (running ones stop and delete their file). */
    @NotNull Fetch cancelAll();

    /** Forgets all downloads (unfinished ones are stopped; completed files are kept). */
    @NotNull Fetch removeAll();

    final class Impl {
        private Impl() { }

        @NotNull public static Fetch getInstance(@NotNull FetchConfiguration configuration) {
            return new FetchImpl(configuration);
        }
    }
}
