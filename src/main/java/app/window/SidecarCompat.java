/*
 * Bridges the device sidecar to a single layout callback. attachActivity records the window token,
 * registers it with the sidecar and reports the current layout at once, and later sidecar changes
 * arrive through report, which looks the activity up by token and passes the translated layout on.
 * The windows map is shared by those calls and the sidecar's callback, so every access to it is
 * synchronized, while the sidecar itself is called outside the lock. setCallback has to run before
 * the first attach, or that first layout is dropped.
 */
package app.window;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

import androidx.window.core.Bounds;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.HardwareFoldingFeature;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.sidecar.SidecarDeviceState;
import androidx.window.sidecar.SidecarDisplayFeature;
import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarWindowLayoutInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps the device's sidecar: attached activities' windows are registered with it, and their
 * layouts are translated into folding features, each invalid feature dropped.
 */
public final class SidecarCompat implements SidecarAdapter {
    public final SidecarInterface sidecar;
    /**
     * Keyed by window token because the sidecar reports by token rather than by activity.
     */
    public final LinkedHashMap<IBinder, Activity> windows = new LinkedHashMap<>();
    public LayoutCallback callback;

    public SidecarCompat(Context context) {
        this.sidecar = SidecarSupport.getSidecar(context);
        // Registered once here, so changes for tokens not in windows reach report but are ignored
        // there.
        sidecar.setSidecarCallback(this::report);
    }

    @Override
    public final void setCallback(LayoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void attachActivity(IBinder windowToken, Activity activity) {
        synchronized (windows) {
            windows.put(windowToken, activity);
        }
        sidecar.onWindowLayoutChangeListenerAdded(windowToken);
        // The first layout is pulled and reported right away instead of waiting for the sidecar to
        // signal a change.
        report(windowToken, sidecar.getWindowLayoutInfo(windowToken));
    }

    @Override
    public final void detachActivity(Activity activity) {
        IBinder windowToken = null;
        synchronized (windows) {
            // Finding an activity's token needs a scan of the values, and an activity that was
            // never attached returns without touching the sidecar.
            for (Map.Entry<IBinder, Activity> entry : windows.entrySet()) {
                if (entry.getValue().equals(activity)) windowToken = entry.getKey();
            }
            if (windowToken == null) return;
            windows.remove(windowToken);
        }
        sidecar.onWindowLayoutChangeListenerRemoved(windowToken);
    }

    private void report(IBinder windowToken, SidecarWindowLayoutInfo layout) {
        Activity activity;
        synchronized (windows) {
            activity = windows.get(windowToken);
        }
        // A token detached in the meantime, or a callback not yet set, drops the layout without
        // any delivery.
        if (activity != null && callback != null) {
            callback.onWindowLayoutChanged(activity, translate(layout, sidecar.getDeviceState()));
        }
    }

    /** Only a half-opened or opened device has folding features. */
    private static WindowLayoutInfo translate(SidecarWindowLayoutInfo layout, SidecarDeviceState state) {
        ArrayList<DisplayFeature> features = new ArrayList<>();
        // Posture picks the fold state: half-opened gives HALF_OPENED and opened gives FLAT, while
        // a null state or any other posture leaves it null, which yields an empty feature list.
        FoldingFeature.State foldState = state == null ? null
                : state.posture == SidecarDeviceState.POSTURE_HALF_OPENED ? FoldingFeature.State.HALF_OPENED
                : state.posture == SidecarDeviceState.POSTURE_OPENED ? FoldingFeature.State.FLAT : null;
        if (layout != null && layout.displayFeatures != null && foldState != null) {
            for (SidecarDisplayFeature feature : layout.displayFeatures) {
                // All four filters must pass; in WindowLayoutTest a zero-height fold across the
                // full width passes, while a fold with height and a hinge touching neither edge
                // are dropped.
                if (FoldTypeFilter.INSTANCE.isFoldType(feature)
                        && FeatureSizeFilter.INSTANCE.hasNonEmptyBounds(feature)
                        && ExcludeFlatFeatureFilter.INSTANCE.isNotFlatOrEmpty(feature)
                        && FeatureOriginFilter.INSTANCE.isAtOrigin(feature)) {
                    // Any type other than TYPE_FOLD that got past the filters becomes a hinge.
                    HardwareFoldingFeature.Type type = feature.getType() == SidecarDisplayFeature.TYPE_FOLD
                            ? HardwareFoldingFeature.Type.Companion.getFOLD()
                            : HardwareFoldingFeature.Type.Companion.getHINGE();
                    features.add(new HardwareFoldingFeature(new Bounds(feature.getRect()), type, foldState));
                }
            }
        }
        return new WindowLayoutInfo(features);
    }
}
