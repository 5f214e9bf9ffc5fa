/*
 * Static helpers for the window sidecar: one obtains the sidecar implementation for a context's
 * application context, and the other reads the sidecar API version as a semantic version.
 */
package app.window;

import android.content.Context;
import android.text.TextUtils;

import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarProvider;

import kotlin.jvm.internal.Intrinsics;
import util.RadarUtils;
import version.SemanticVersion;

public abstract class SidecarSupport {
    public static final SidecarInterface getSidecar(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The application context is passed, not the caller's context.
        return SidecarProvider.getSidecarImpl(context.getApplicationContext());
    }

    /** Returns null when the sidecar is unavailable or reports no version. */
    public static final SemanticVersion parseApiVersion() {
        try {
            // Reading the version fails with NoClassDefFoundError when the sidecar classes are
            // absent, or with UnsupportedOperationException; both are caught and give null.
            String apiVersion = SidecarProvider.getApiVersion();
            if (!TextUtils.isEmpty(apiVersion)) {
                return RadarUtils.parseSemanticVersion(apiVersion);
            }
        } catch (NoClassDefFoundError | UnsupportedOperationException unused) {
        }
        return null;
    }
}
