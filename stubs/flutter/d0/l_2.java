// Stand-in for the Flutter embedding (no registry serves it): the surface view Flutter draws into.
package d0;

import android.content.Context;
import android.view.SurfaceView;

public final class l_2 extends SurfaceView {
    public l_2(Context context) {
        super(context);
    }
}
