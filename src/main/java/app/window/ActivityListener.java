/*
 * Holds one registration: the activity whose layout is watched, the executor and consumer that
 * receive it, and lastInfo, the latest layout delivered, which LayoutCallbackAdapter overwrites on
 * each new layout.
 */
package app.window;

import android.app.Activity;

import androidx.core.util.Consumer;
import androidx.window.layout.WindowLayoutInfo;

import java.util.concurrent.Executor;

/** One listener of one activity's layout, with the last layout it was given. */
public final class ActivityListener {
    public final Activity activity;
    public final Executor executor;
    public final Consumer consumer;
    public WindowLayoutInfo lastInfo;

    public ActivityListener(Activity activity, Executor executor, Consumer consumer) {
        this.activity = activity;
        this.executor = executor;
        this.consumer = consumer;
    }
}
