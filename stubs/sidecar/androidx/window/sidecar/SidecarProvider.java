// Stand-in for the device's window sidecar (served by no registry): the device holds the posture
// and features that a run sets, and calls back for each registered window when they change.
package androidx.window.sidecar;

import android.content.Context;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class SidecarProvider {
    /** The sidecar's API version; null or empty when the device reports none. */
    public static String apiVersion = "1.0.0";
    public static final Device device = new Device();

    private SidecarProvider() {
    }

    public static SidecarInterface getSidecarImpl(Context context) {
        return device;
    }

    public static String getApiVersion() {
        return apiVersion;
    }

    public static final class Device implements SidecarInterface {
        private final LinkedHashSet<IBinder> windows = new LinkedHashSet<>();
        private final SidecarDeviceState state = new SidecarDeviceState();
        private List<SidecarDisplayFeature> features = new ArrayList<>();
        private SidecarCallback callback;

        /** Sets the posture and the features, and reports the new layout of every window. */
        public synchronized void setLayout(int posture, List<SidecarDisplayFeature> displayFeatures) {
            state.posture = posture;
            features = new ArrayList<>(displayFeatures);
            if (callback == null) return;
            for (IBinder window : new ArrayList<>(windows)) {
                callback.onWindowLayoutChanged(window, getWindowLayoutInfo(window));
            }
        }

        public synchronized boolean isRegistered(IBinder windowToken) {
            return windows.contains(windowToken);
        }

        @Override
        public synchronized void setSidecarCallback(SidecarCallback callback) {
            this.callback = callback;
        }

        @Override
        public synchronized SidecarWindowLayoutInfo getWindowLayoutInfo(IBinder windowToken) {
            SidecarWindowLayoutInfo info = new SidecarWindowLayoutInfo();
            info.displayFeatures = new ArrayList<>(features);
            return info;
        }

        @Override
        public synchronized void onWindowLayoutChangeListenerAdded(IBinder windowToken) {
            windows.add(windowToken);
        }

        @Override
        public synchronized void onWindowLayoutChangeListenerRemoved(IBinder windowToken) {
            windows.remove(windowToken);
        }

        @Override
        public synchronized SidecarDeviceState getDeviceState() {
            SidecarDeviceState copy = new SidecarDeviceState();
            copy.posture = state.posture;
            return copy;
        }
    }
}
