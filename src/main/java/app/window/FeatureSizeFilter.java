/*
 * Predicate that rejects a feature only when its rect has zero width and zero height.
 */
package app.window;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FeatureSizeFilter extends Lambda implements Function1 {
    public static final FeatureSizeFilter INSTANCE = new FeatureSizeFilter(1);

    public final Boolean hasNonEmptyBounds(SidecarDisplayFeature sidecarDisplayFeature) {
        Intrinsics.checkNotNullParameter(sidecarDisplayFeature, "$this$require");
        // For example, a 0×1800 line passes because one dimension is nonzero, while 0×0 fails.
        return Boolean.valueOf(sidecarDisplayFeature.getRect().width() != 0 || sidecarDisplayFeature.getRect().height() != 0);
    }

    @Override
    public final Object invoke(Object obj) {
        return hasNonEmptyBounds((SidecarDisplayFeature) obj);
    }

    public FeatureSizeFilter(int i) {
        super(i);
    }
}
