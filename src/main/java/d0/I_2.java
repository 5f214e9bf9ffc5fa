/*
 * Runs b the first time the renderer reports Flutter UI displayed, then unregisters from the
 * flutterJNI of a's b when that b is set; c makes any later report a no-op.
 */
package d0;

import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

/**
 * Completes an async surface redraw: once Flutter UI is displayed it runs drawCompleteCallback,
 * once, and unregisters itself from the renderer.
 */
public final class I_2 implements FlutterUiDisplayListener {
    public final J_2 a;
    public final Runnable b;
    public boolean c;

    public I_2(J_2 forwarder, Runnable drawCompleteCallback) {
        this.a = forwarder;
        this.b = drawCompleteCallback;
    }

    @Override
    public final void onFlutterUiDisplayed() {
        if (c) return;
        c = true;
        b.run();
        if (a.b != null) {
            a.b.flutterJNI.removeIsDisplayingFlutterUiListener(this);
        }
    }

    @Override
    public final void onFlutterUiNoLongerDisplayed() {
    }
}
