/*
 * Registers a consumer for a context together with its executor, and removes it again by that
 * consumer.
 */
package backend;

import android.content.Context;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

/** Hands window layouts to listeners, each on its executor. */
public interface LayoutComponent {
    void addListener(Context context, Executor executor, Consumer consumer);

    void removeListener(Consumer consumer);
}
