package d0;

import android.view.SurfaceHolder;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/**
 * Forwards surface creation, change and destruction to the k_2 callback it wraps. For asynchronous
 * redraw requests it registers an I_2 listener, carrying the draw-complete callback, with the
 * renderer's UI-displayed listeners.
 */
public final class J_2 implements SurfaceHolder.Callback2 {
    public final k_2 c;
    public FlutterRenderer b;
    public final l_2 a;

    public final A.j_2 d;

    public J_2(
            k_2 surfaceCallback, l_2 surfaceListener, FlutterRenderer renderer) {
        new f_2(2, this);
        this.d = new A.j_2(15, this);
        this.c = surfaceCallback;
        this.b = renderer;
        this.a = surfaceListener;
    }

    /**
     * Synchronous redraw requests are ignored; only the async variant reacts.
     */
    @Override
    public final void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable drawCompleteCallback) {
        // With no renderer attached, the draw-complete callback is never handed on.
        FlutterRenderer renderer = this.b;
        if (renderer != null) {
            I_2 listener = new I_2(this, drawCompleteCallback);
            renderer.flutterJNI.addIsDisplayingFlutterUiListener(listener);
            // If Flutter UI is already showing, the listener is triggered at once instead of
            // waiting for a later display event.
            if (renderer.isDisplayingFlutterUi) {
                listener.onFlutterUiDisplayed();
            }
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        this.c.surfaceCreated(holder);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.c.surfaceChanged(holder, format, width, height);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.c.surfaceDestroyed(holder);
    }
}
