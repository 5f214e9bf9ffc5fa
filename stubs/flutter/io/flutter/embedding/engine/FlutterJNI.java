// Stand-in for the Flutter engine (no registry serves it): keeps the UI-displayed listeners and
// calls each when the engine shows its first frame.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

import java.util.concurrent.CopyOnWriteArraySet;

public final class FlutterJNI {
    private final CopyOnWriteArraySet<FlutterUiDisplayListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Flutter's FlutterJNI requires the main thread here; this stub accepts listeners from any
     * thread.
     */
    public void addIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        listeners.add(listener);
    }

    public void removeIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        listeners.remove(listener);
    }

    /** The engine's first-frame signal. */
    public void onFirstFrame() {
        for (FlutterUiDisplayListener listener : listeners) {
            listener.onFlutterUiDisplayed();
        }
    }
}
