/*
 * Robolectric tests of embedding view helpers, driven with a real FlutterJNI and FlutterRenderer.
 * They cover surface callbacks passed through J_2 to a recording k_2 and redraw completions that
 * wait for the engine's first frame. They also cover f_2 built with 0 to 3 around four different
 * targets, and a_2 writing touch, mouse and scroll events into a packet that is read back as
 * 8-byte slots.
 */
package d0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.util.LongSparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlutterViewTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own resumed Activity for views
     * and the fully-drawn check.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The surface callback J_2 forwards to, recording each call. */
    static final class Surface implements k_2 {
        final List<String> calls = new ArrayList<>();

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            calls.add("created");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            calls.add("changed " + width + "x" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            calls.add("destroyed");
        }
    }

    @Test
    public void surfaceCallsAreForwardedAndAsyncRedrawsWaitForTheFirstFrame() {
        FlutterJNI engine = new FlutterJNI();
        FlutterRenderer renderer = new FlutterRenderer(engine);
        Surface surface = new Surface();
        l_2 view = new l_2(activity);
        J_2 forwarder = new J_2(surface, view, renderer);
        SurfaceHolder holder = view.getHolder();
        forwarder.surfaceCreated(holder);
        forwarder.surfaceChanged(holder, 1, 640, 480);
        forwarder.surfaceDestroyed(holder);
        assertEquals(List.of("created", "changed 640x480", "destroyed"), surface.calls);

        // Counters live in an array because lambdas can only capture effectively final locals;
        // drawn[0] counts the first completion, drawn[1] the second.
        int[] drawn = new int[2];
        forwarder.surfaceRedrawNeededAsync(holder, () -> drawn[0]++);
        assertEquals(0, drawn[0]);
        engine.onFirstFrame();
        assertEquals(1, drawn[0]);
        assertTrue(renderer.isDisplayingFlutterUi);
        // A second first-frame signal must not run the completion again, so it is expected to be
        // dropped once run.
        engine.onFirstFrame();
        assertEquals(1, drawn[0]);
        // Once the UI shows, a redraw completes at once.
        forwarder.surfaceRedrawNeededAsync(holder, () -> drawn[1]++);
        assertEquals(1, drawn[1]);
    }

    @Test
    public void eachKindOfUiDisplayedListener() {
        // Built with 0 around i_2, the test expects both flags h and i set and the activity's
        // fully-drawn report made, then h cleared.
        i_2 delegate = new i_2(activity);
        f_2 first = new f_2(0, delegate);
        first.onFlutterUiDisplayed();
        assertTrue(delegate.h && delegate.i);
        assertTrue(shadowOf(activity).getReportFullyDrawn());
        first.onFlutterUiNoLongerDisplayed();
        assertFalse(delegate.h);

        r relay = new r();
        boolean[] relayed = new boolean[1];
        relay.l_3.add(new FlutterUiDisplayListener() {
            @Override
            public void onFlutterUiDisplayed() {
                relayed[0] = true;
            }

            @Override
            public void onFlutterUiNoLongerDisplayed() {
                relayed[0] = false;
            }
        });
        // Built with 1 around r, the test expects its m flag and every listener in l_3 to follow
        // the UI state.
        f_2 second = new f_2(1, relay);
        second.onFlutterUiDisplayed();
        assertTrue(relay.m && relayed[0]);
        second.onFlutterUiNoLongerDisplayed();
        assertFalse(relay.m || relayed[0]);

        FlutterJNI engine = new FlutterJNI();
        FlutterRenderer renderer = new FlutterRenderer(engine);
        l_2 view = new l_2(activity);
        // Alpha starts at 0 so the first frame's change to 1 shows; reset to 0, it must stay there
        // after the second frame.
        view.setAlpha(0f);
        f_2 third = new f_2(2, new J_2(new Surface(), view, renderer));
        // Registered on the engine itself, so onFirstFrame reaches it the way a real frame would.
        engine.addIsDisplayingFlutterUiListener(third);
        engine.onFirstFrame();
        assertEquals(1f, view.getAlpha(), 0f);
        view.setAlpha(0f);
        engine.onFirstFrame(); // unregistered after the first
        assertEquals(0f, view.getAlpha(), 0f);

        f_2 fourth = new f_2(3, renderer);
        fourth.onFlutterUiNoLongerDisplayed();
        assertFalse(renderer.isDisplayingFlutterUi);
        fourth.onFlutterUiDisplayed();
        assertTrue(renderer.isDisplayingFlutterUi);
    }

    /**
     * One-pointer event with pointer id 2, pressure 0.5, down time 0 and event time 1500 ms;
     * precision 1 and no meta state, edges or flags.
     */
    private static MotionEvent event(int action, int toolType, int source, int buttons, float x, float y, float vscroll) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 2;
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 0.5f;
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, vscroll);
        return MotionEvent.obtain(0, 1500, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, buttons, 1, 1, 0, 0, source, 0);
    }

    private ByteBuffer packet(a_2 writer, MotionEvent event) {
        // 288 bytes: 36 slots of 8 bytes, addressed by index through field() and real().
        ByteBuffer packet = ByteBuffer.allocate(36 * 8);
        // An identity Matrix leaves the coordinates untransformed, so x 10 reads back as 10.0.
        writer.a(event, 0, a_2.b(event.getActionMasked()), 0, new Matrix(), packet, activity);
        return packet;
    }

    private static long field(ByteBuffer packet, int index) {
        return packet.getLong(index * 8);
    }

    private static double real(ByteBuffer packet, int index) {
        return packet.getDouble(index * 8);
    }

    @Test
    public void touchMouseAndScrollPackets() {
        a_2 writer = new a_2(new FlutterRenderer(new FlutterJNI()), true);
        ByteBuffer touch = packet(writer, event(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER,
                InputDevice.SOURCE_TOUCHSCREEN, 0, 10, 20, 0));
        long id = field(touch, 0);
        // Built with true, the writer is expected to put a positive id in slot 0 and hold the
        // event under that id in L.Q_2.h_3.f.
        assertTrue(id > 0);
        assertTrue(((LongSparseArray<?>) L.Q_2.h_3.f).get(id) instanceof MotionEvent);
        // 1500 ms event time × 1000 gives 1 500 000.
        assertEquals(1_500_000L, field(touch, 1));
        assertEquals(4, field(touch, 2)); // down
        assertEquals(0, field(touch, 3)); // touch
        // 1 | 2 << 3 is 1 + 16 = 17.
        assertEquals(1 | 2 << 3, field(touch, 5));
        assertEquals(10.0, real(touch, 7), 0);
        assertEquals(20.0, real(touch, 8), 0);
        assertEquals(0.5, real(touch, 14), 1e-6);

        // A mouse down with no buttons is remembered; its later events carry offsets from there.
        a_2 mouse = new a_2(new FlutterRenderer(new FlutterJNI()), false);
        ByteBuffer down = packet(mouse, event(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_MOUSE,
                InputDevice.SOURCE_MOUSE, 0, 100, 200, 0));
        // Built with false, this writer leaves slot 0 at 0, unlike the touch writer.
        assertEquals(0, field(down, 0));
        assertEquals(7, field(down, 2));
        assertEquals(4, field(down, 3));
        ByteBuffer move = packet(mouse, event(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_MOUSE,
                InputDevice.SOURCE_MOUSE, 0, 130, 190, 0));
        assertEquals(8, field(move, 2));
        // Worked: the move at (130, 190) keeps slot 7 at the down x of 100 and puts 130 − 100 = 30
        // and 190 − 200 = −10 in slots 29 and 30.
        assertEquals(100.0, real(move, 7), 0);
        assertEquals(30.0, real(move, 29), 0);
        assertEquals(-10.0, real(move, 30), 0);
        ByteBuffer up = packet(mouse, event(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_MOUSE,
                InputDevice.SOURCE_MOUSE, 0, 130, 190, 0));
        assertEquals(9, field(up, 2));
        ByteBuffer again = packet(mouse, event(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_MOUSE,
                InputDevice.SOURCE_MOUSE, MotionEvent.BUTTON_SECONDARY, 5, 5, 0));
        assertEquals(6, field(again, 2)); // forgotten after the up
        assertEquals(MotionEvent.BUTTON_SECONDARY, field(again, 11));

        ByteBuffer scroll = packet(mouse, event(MotionEvent.ACTION_SCROLL, MotionEvent.TOOL_TYPE_MOUSE,
                InputDevice.SOURCE_MOUSE, 0, 1, 1, 1f));
        assertEquals(3, field(scroll, 2));
        assertEquals(1, field(scroll, 4));
        float factor = android.view.ViewConfiguration.get(activity).getScaledVerticalScrollFactor();
        // A vertical scroll of 1 comes out as the negated scaled scroll factor of this context's
        // ViewConfiguration.
        assertEquals(-factor, real(scroll, 28), 1e-3);

        ByteBuffer ignored = ByteBuffer.allocate(8);
        // ACTION_OUTSIDE goes through the same call; the 8-byte buffer keeps position 0, so
        // nothing was written into it.
        mouse.a(event(MotionEvent.ACTION_OUTSIDE, 1, 0, 0, 0, 0, 0), 0, a_2.b(MotionEvent.ACTION_OUTSIDE), 0,
                new Matrix(), ignored, activity);
        assertEquals(0, ignored.position());
    }
}
