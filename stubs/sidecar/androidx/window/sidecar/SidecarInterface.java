// Stand-in for the device's window sidecar (served by no registry).
package androidx.window.sidecar;

import android.os.IBinder;

/**
 * Unlike the real window sidecar interface, this stub has no onDeviceStateListenersChanged method
 * and its callback has no onDeviceStateChanged, so posture changes are only read through
 * getDeviceState.
 */
public interface SidecarInterface {
    void setSidecarCallback(SidecarCallback callback);

    SidecarWindowLayoutInfo getWindowLayoutInfo(IBinder windowToken);

    void onWindowLayoutChangeListenerAdded(IBinder windowToken);

    void onWindowLayoutChangeListenerRemoved(IBinder windowToken);

    SidecarDeviceState getDeviceState();

    interface SidecarCallback {
        void onWindowLayoutChanged(IBinder windowToken, SidecarWindowLayoutInfo layout);
    }
}
