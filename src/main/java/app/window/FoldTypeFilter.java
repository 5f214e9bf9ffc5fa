/*
 * Predicate that is true for fold and hinge features and false for any other reported type.
 */
package app.window;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FoldTypeFilter extends Lambda implements Function1 {
    public static final FoldTypeFilter INSTANCE = new FoldTypeFilter(1);

    public final Boolean isFoldType(SidecarDisplayFeature sidecarDisplayFeature) {
        Intrinsics.checkNotNullParameter(sidecarDisplayFeature, "$this$require");
        // Both are accepted because fold and hinge are treated alike for layout.
        return Boolean.valueOf(sidecarDisplayFeature.getType() == SidecarDisplayFeature.TYPE_FOLD || sidecarDisplayFeature.getType() == SidecarDisplayFeature.TYPE_HINGE);
    }

    @Override
    public final Object invoke(Object obj) {
        return isFoldType((SidecarDisplayFeature) obj);
    }

    public FoldTypeFilter(int i) {
        super(i);
    }
}
