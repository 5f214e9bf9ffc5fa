/*
 * Fans out a layout: every ActivityListener in the list of target, which must be a
 * WindowLayoutAdapter, whose activity equals the reported one records it and receives it through
 * its own executor.
 */
package callbacks;

import android.app.Activity;

import androidx.window.layout.WindowLayoutInfo;

import app.window.ActivityListener;
import app.window.SidecarAdapter;
import app.window.WindowLayoutAdapter;

/** The sidecar's callback: a layout of an activity goes to each of that activity's listeners. */
public final class LayoutCallbackAdapter implements SidecarAdapter.LayoutCallback {
    public final int kind;
    public final Object target;

    public LayoutCallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onWindowLayoutChanged(Activity activity, WindowLayoutInfo layout) {
        for (Object item : ((WindowLayoutAdapter) target).listeners) {
            ActivityListener listener = (ActivityListener) item;
            if (listener.activity.equals(activity)) {
                // lastInfo is set before the hand-off, so it already holds this layout when the
                // consumer runs.
                listener.lastInfo = layout;
                listener.executor.execute(() -> listener.consumer.accept(layout));
            }
        }
    }
}
