/*
 * Defers attaching an activity whose window has no token yet, retrying each time the decor view
 * reaches a window until a token is present.
 */
package app.window;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;

/** Attaches the activity once its decor view is attached and its window has a token. */
public final class WindowAttachListener implements View.OnAttachStateChangeListener {
    public final SidecarCompat sidecar;
    public final Activity activity;

    public WindowAttachListener(SidecarCompat sidecar, Activity activity) {
        this.sidecar = sidecar;
        this.activity = activity;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        IBinder token = activity.getWindow().getAttributes().token;
        if (token != null) {
            sidecar.attachActivity(token, activity);
            // The listener removes itself only after a successful attach, so a null token leaves
            // it waiting for the next attach event.
            view.removeOnAttachStateChangeListener(this);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
