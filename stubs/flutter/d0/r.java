// Stand-in for the Flutter embedding (no registry serves it): a view that relays the UI-displayed
// state (m) to its listeners (l_3).
package d0;

import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

import java.util.HashSet;

public final class r {
    public boolean m;
    public final HashSet<FlutterUiDisplayListener> l_3 = new HashSet<>();
}
