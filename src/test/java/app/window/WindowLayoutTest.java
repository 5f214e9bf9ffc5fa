/*
 * Checks the layout chain end to end with SidecarProvider's test device: its posture and features
 * go through SidecarCompat's filters and translation, and WindowLayoutAdapter then hands them to
 * consumers. Listeners run on Runnable::run, so layouts arrive synchronously and can be asserted
 * right after each call. It also covers activities without a token, a non-activity context, the
 * API version parse and window insets.
 */
package app.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.IBinder;

import androidx.core.util.Consumer;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.sidecar.SidecarDeviceState;
import androidx.window.sidecar.SidecarDisplayFeature;
import androidx.window.sidecar.SidecarProvider;

import app.metrics.WindowMetricsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import version.SemanticVersion;

@RunWith(RobolectricTestRunner.class)
public class WindowLayoutTest {
    /**
     * The device is a static shared object, so each test sets its own layout before building
     * adapters.
     */
    private final SidecarProvider.Device device = SidecarProvider.device;

    private static SidecarDisplayFeature feature(int type, Rect rect) {
        SidecarDisplayFeature feature = new SidecarDisplayFeature();
        feature.setType(type);
        feature.setRect(rect);
        return feature;
    }

    /** A consumer that keeps what it was given. */
    static final class Layouts implements Consumer<WindowLayoutInfo> {
        final List<WindowLayoutInfo> seen = new ArrayList<>();

        @Override
        public void accept(WindowLayoutInfo info) {
            seen.add(info);
        }

        /**
         * Throws when nothing was seen, so a test that may get no layout checks seen first.
         */
        WindowLayoutInfo last() {
            return seen.get(seen.size() - 1);
        }
    }

    @Test
    public void listenersOfAnActivityShareItsTranslatedLayout() {
        // A fold across the middle; a fold with an area and a hinge off both edges are dropped.
        device.setLayout(SidecarDeviceState.POSTURE_HALF_OPENED, List.of(
                feature(1, new Rect(0, 400, 800, 400)),
                feature(1, new Rect(0, 400, 800, 450)),
                feature(2, new Rect(10, 10, 20, 800))));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IBinder window = activity.getWindow().getAttributes().token;
        WindowLayoutAdapter adapter = new WindowLayoutAdapter(new SidecarCompat(activity));
        Layouts first = new Layouts();
        adapter.addListener(activity, Runnable::run, first);
        assertTrue(device.isRegistered(window));
        assertEquals(1, first.seen.size());
        FoldingFeature fold = (FoldingFeature) first.last().getDisplayFeatures().get(0);
        // Of the three features only the zero-height fold across the full width survives; it keeps
        // its rect, and its state comes from the half-opened posture.
        assertEquals(1, first.last().getDisplayFeatures().size());
        assertEquals(new Rect(0, 400, 800, 400), fold.getBounds());
        assertEquals(FoldingFeature.State.HALF_OPENED, fold.getState());

        Layouts second = new Layouts();
        adapter.addListener(activity, Runnable::run, second);
        // assertSame shows that the second listener gets the very object the first one got, not a
        // newly translated layout.
        assertSame(first.last(), second.last());

        // A posture change reaches both listeners, and opened maps to FLAT.
        device.setLayout(SidecarDeviceState.POSTURE_OPENED, List.of(feature(2, new Rect(390, 0, 410, 800))));
        assertEquals(FoldingFeature.State.FLAT,
                ((FoldingFeature) first.last().getDisplayFeatures().get(0)).getState());
        assertEquals(first.last(), second.last());

        adapter.removeListener(first);
        // The window stays registered while any listener of the activity remains, and the last
        // removal unregisters it.
        assertTrue(device.isRegistered(window));
        adapter.removeListener(second);
        assertFalse(device.isRegistered(window));
        device.setLayout(SidecarDeviceState.POSTURE_OPENED, List.of());
        // After removal a new layout no longer reaches this listener, so it still holds only its
        // two.
        assertEquals(2, second.seen.size());
    }

    @Test
    public void anActivityWithoutAWindowTokenAttachesOnceItsDecorViewIs() {
        device.setLayout(SidecarDeviceState.POSTURE_OPENED, List.of());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        // The activity was created but not started, so its window has no token yet.
        assertNull(activity.getWindow().getAttributes().token);
        WindowLayoutAdapter adapter = new WindowLayoutAdapter(new SidecarCompat(activity));
        Layouts layouts = new Layouts();
        adapter.addListener(activity, Runnable::run, layouts);
        // Without a token nothing can be attached, so no layout has been delivered.
        assertTrue(layouts.seen.isEmpty());
        controller.start().resume().visible();
        // Making the activity visible attaches its decor view, so the token gets registered and
        // the first layout, with no features, arrives.
        assertTrue(device.isRegistered(activity.getWindow().getAttributes().token));
        assertEquals(List.of(), layouts.last().getDisplayFeatures());
    }

    @Test
    public void aContextThatIsNoActivityGetsAnEmptyLayout() {
        device.setLayout(SidecarDeviceState.POSTURE_OPENED, List.of(feature(2, new Rect(390, 0, 410, 800))));
        Layouts layouts = new Layouts();
        new WindowLayoutAdapter(new SidecarCompat(RuntimeEnvironment.getApplication()))
                .addListener(RuntimeEnvironment.getApplication(), Runnable::run, layouts);
        // The device reports a hinge, yet an application context still gets an empty feature list.
        assertEquals(List.of(), layouts.last().getDisplayFeatures());
    }

    @Test
    public void sidecarAndItsVersion() {
        assertSame(device, SidecarSupport.getSidecar(RuntimeEnvironment.getApplication()));
        String version = SidecarProvider.apiVersion;
        // apiVersion is static, so the finally block puts it back for the other tests.
        try {
            SidecarProvider.apiVersion = "1.2.3-beta";
            assertEquals(new SemanticVersion(1, 2, 3, "beta"), SidecarSupport.parseApiVersion());
            SidecarProvider.apiVersion = "1.2";
            // "1.2" has no patch and the empty string matches nothing, so both parse to null.
            assertNull(SidecarSupport.parseApiVersion());
            SidecarProvider.apiVersion = "";
            assertNull(SidecarSupport.parseApiVersion());
        } finally {
            SidecarProvider.apiVersion = version;
        }
        // The device's own version parses with an empty description.
        assertEquals(new SemanticVersion(1, 0, 0, ""), SidecarSupport.parseApiVersion());
    }

    @Test
    public void currentWindowInsets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only checks that the current insets convert to a WindowInsets.
        assertNotNull(WindowMetricsHelper.INSTANCE.getCurrentInsets(activity).toWindowInsets());
    }
}
