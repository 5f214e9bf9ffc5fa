/*
 * Sets the contract between a per-activity layout source and one receiver: attach an activity
 * under its window token, detach it, and report later layouts through the callback set beforehand.
 */
package app.window;

import android.app.Activity;
import android.os.IBinder;

import androidx.window.layout.WindowLayoutInfo;

/** The device's layout source, by activity. */
public interface SidecarAdapter {
    void setCallback(LayoutCallback callback);

    void attachActivity(IBinder windowToken, Activity activity);

    void detachActivity(Activity activity);

    /** Told every layout of an attached activity. */
    interface LayoutCallback {
        void onWindowLayoutChanged(Activity activity, WindowLayoutInfo layout);
    }
}
