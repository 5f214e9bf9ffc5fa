// Stand-in for the Flutter activity (no registry serves it): once created it lets the app register
// its method-call handlers by channel name, and hands each call from the Dart side to the handler
// of its channel.
package flutter.view;

import L.Q_2;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

public class e_2 extends Activity {
    private final HashMap<String, n0.k_2> handlers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine();
    }

    /** Called once the engine is set up, for the app to register its handlers. */
    public void configureFlutterEngine() {
    }

    public final void setMethodCallHandler(String channel, n0.k_2 handler) {
        handlers.put(channel, handler);
    }

    /** A method call from the Dart side; a channel without a handler answers not-implemented. */
    public final void invokeMethod(String channel, String method, Object arguments, m0.k_2 result) {
        n0.k_2 handler = handlers.get(channel);
        if (handler == null) {
            result.b();
        } else {
            handler.h(new Q_2(method, arguments), result);
        }
    }
}
