// Stand-in for the Flutter engine's renderer (no registry serves it): its own UI-displayed
// listener (d0.f_2 of the default kind) keeps isDisplayingFlutterUi.
package io.flutter.embedding.engine.renderer;

import io.flutter.embedding.engine.FlutterJNI;

public final class FlutterRenderer {
    public final FlutterJNI flutterJNI;
    public boolean isDisplayingFlutterUi;

    public FlutterRenderer(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
        flutterJNI.addIsDisplayingFlutterUiListener(new d0.f_2(3, this));
    }
}
