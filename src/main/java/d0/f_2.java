/*
 * One FlutterUiDisplayListener whose reaction depends on a. Kind 0 sets flags h and i on an i_2
 * target and, on Android 10 or later, calls reportFullyDrawn on its a field. Kind 1 records the
 * state in an r target's m and forwards the event to each listener in its l_3 set. Kind 2 makes a
 * J_2's a view fully opaque and then unregisters itself, and any other kind sets or clears
 * isDisplayingFlutterUi on a FlutterRenderer.
 */
package d0;

import android.os.Build;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

import java.util.HashSet;

public final class f_2 implements FlutterUiDisplayListener {
    public final int a;
    public final Object b;

    public f_2(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    private void c() {
    }

    @Override
    public final void onFlutterUiDisplayed() {
        switch (a) {
            case 0:
                i_2 visitor = (i_2) b;
                // reportFullyDrawn is only called on API 29 (Q) and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    visitor.a.reportFullyDrawn();
                }
                visitor.h = true;
                visitor.i = true;
                break;
            case 1:
                r speechHelper = (r) b;
                speechHelper.m = true;
                for (FlutterUiDisplayListener listener : (HashSet<FlutterUiDisplayListener>) speechHelper.l_3) {
                    listener.onFlutterUiDisplayed();
                }
                break;
            case 2:
                J_2 forwarder = (J_2) b;
                forwarder.a.setAlpha(1.0f);
                FlutterRenderer renderer = forwarder.b;
                if (renderer != null) {
                    // Removing itself means the alpha change happens once per registration.
                    renderer.flutterJNI.removeIsDisplayingFlutterUiListener(this);
                }
                break;
            default:
                // Kind 3 and any other value treat the target as a FlutterRenderer.
                FlutterRenderer renderer2 = (FlutterRenderer) b;
                renderer2.isDisplayingFlutterUi = true;
                break;
        }
    }

    @Override
    public final void onFlutterUiNoLongerDisplayed() {
        switch (a) {
            case 0:
                i_2 visitor = (i_2) b;
                // Only h is cleared; i stays true once the UI has been shown.
                visitor.h = false;
                break;
            case 1:
                r speechHelper = (r) b;
                speechHelper.m = false;
                for (FlutterUiDisplayListener listener : (HashSet<FlutterUiDisplayListener>) speechHelper.l_3) {
                    listener.onFlutterUiNoLongerDisplayed();
                }
                break;
            case 2:
                // Kind 2 ignores the UI being hidden.
                break;
            default:
                FlutterRenderer renderer = (FlutterRenderer) b;
                renderer.isDisplayingFlutterUi = false;
                break;
        }
    }
}
