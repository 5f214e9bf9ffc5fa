// Stand-in for the Flutter embedding (no registry serves it): the surface callback that d0.J_2
// forwards to.
package d0;

import android.view.SurfaceHolder;

public interface k_2 extends SurfaceHolder.Callback {
}
