/*
 * Predicate over a sidecar display feature that is false only for a fold whose rect has nonzero
 * width and height. Hinges, other types and zero-size folds pass.
 */
package app.window;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ExcludeFlatFeatureFilter extends Lambda implements Function1 {
    public static final ExcludeFlatFeatureFilter INSTANCE = new ExcludeFlatFeatureFilter(1);

    public final Boolean isNotFlatOrEmpty(SidecarDisplayFeature sidecarDisplayFeature) {
        Intrinsics.checkNotNullParameter(sidecarDisplayFeature, "$this$require");
        // For example, a fold of 0×1800 passes and a fold of 20×1800 fails.
        return Boolean.valueOf(sidecarDisplayFeature.getType() != SidecarDisplayFeature.TYPE_FOLD || sidecarDisplayFeature.getRect().width() == 0 || sidecarDisplayFeature.getRect().height() == 0);
    }

    @Override
    public final Object invoke(Object obj) {
        return isNotFlatOrEmpty((SidecarDisplayFeature) obj);
    }

    /**
     * The argument is the lambda's arity, which is 1 for this one-parameter predicate.
     */
    public ExcludeFlatFeatureFilter(int i) {
        super(i);
    }
}
