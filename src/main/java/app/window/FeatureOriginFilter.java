/*
 * Predicate that is true when the feature's rect starts at the left edge or the top edge.
 */
package app.window;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FeatureOriginFilter extends Lambda implements Function1 {
    public static final FeatureOriginFilter INSTANCE = new FeatureOriginFilter(1);

    public final Boolean isAtOrigin(SidecarDisplayFeature sidecarDisplayFeature) {
        Intrinsics.checkNotNullParameter(sidecarDisplayFeature, "$this$require");
        // For example, a rect whose left is 0 and top is 900 passes, while one with left 540 and
        // top 10 fails.
        return Boolean.valueOf(sidecarDisplayFeature.getRect().left == 0 || sidecarDisplayFeature.getRect().top == 0);
    }

    @Override
    public final Object invoke(Object obj) {
        return isAtOrigin((SidecarDisplayFeature) obj);
    }

    public FeatureOriginFilter(int i) {
        super(i);
    }
}
