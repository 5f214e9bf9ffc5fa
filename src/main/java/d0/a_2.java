/*
 * Encodes one pointer of an Android MotionEvent as a fixed sequence of longs and doubles appended
 * to a caller's ByteBuffer. b translates an action into the phase code that a expects. a then maps
 * the tool type to a kind, transforms the position through the given matrix, reads buttons,
 * pressure, size, orientation, tilt and scroll axes, and writes them in order. A mouse pointer
 * that goes down with no buttons has its position kept in d, and its later events are rewritten as
 * phases 7, 8 and 9 with pan offsets from that position until phase 9 clears it. When c is set, a
 * copy of each encoded event is kept in the shared Q_2 under an id written at the start of the
 * record.
 */
package d0;

import L.Q_2;

import android.content.Context;
import android.graphics.Matrix;
import android.util.LongSparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.PriorityQueue;

public final class a_2 {
    public static final Matrix e = new Matrix();
    public final FlutterRenderer a;
    public final Q_2 b;
    public final boolean c;
    /**
     * Maps a pointerKind to the transformed position where a button-less mouse press began; an
     * entry exists only between such a press and its phase 9 event.
     */
    public final HashMap d = new HashMap();

    public a_2(FlutterRenderer renderer, boolean trackMotionEvents) {
        this.a = renderer;
        // All instances share the one Q_2 held in Q_2.h_3, created on first construction.
        if (Q_2.h_3 == null) {
            Q_2.h_3 = new Q_2(8);
        }
        this.b = Q_2.h_3;
        this.c = trackMotionEvents;
    }

    /**
     * Returns -1 for actions with no phase, such as hover enter or exit, which makes a write
     * nothing.
     */
    public static int b(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return 4;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                return 6;
            case MotionEvent.ACTION_MOVE:
                return 5;
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_SCROLL:
                return 3;
            case MotionEvent.ACTION_CANCEL:
                return 0;
            default:
                return -1;
        }
    }

    public final void a(
            MotionEvent event, int i, int phase, int signalKind, Matrix transformMatrix, ByteBuffer packet, Context context) {
        // Phase -1 leaves the packet untouched, so the buffer gets no record for this pointer.
        if (phase != -1) {
            int pointerId = event.getPointerId(i);
            // Packs the low three bits of the tool type with the pointer id above them; a finger
            // (tool type 1) with pointer id 2 gives 1 | 16 = 17.
            int pointerKind = event.getToolType(i) & 7 | pointerId << 3;
            int kind;
            long buttons;
            // Unknown tool types map to kind 5.
            switch (event.getToolType(i)) {
                case MotionEvent.TOOL_TYPE_FINGER:
                    kind = 0;
                    break;
                case MotionEvent.TOOL_TYPE_STYLUS:
                    kind = 2;
                    break;
                case MotionEvent.TOOL_TYPE_MOUSE:
                    kind = 1;
                    break;
                case MotionEvent.TOOL_TYPE_ERASER:
                    kind = 3;
                    break;
                default:
                    kind = 5;
                    break;
            }
            float[] screenPoint = new float[]{event.getX(i), event.getY(i)};
            transformMatrix.mapPoints(screenPoint);
            HashMap recentPositions = this.d;
            if (kind == 1) {
                // Mice report the low five button bits.
                buttons = event.getButtonState() & 31;
                // A mouse down with no buttons stores its position. Later events for that
                // pointerKind are sent with the remapped phases and kind 4.
                if (buttons == 0 && event.getSource() == InputDevice.SOURCE_MOUSE && phase == 4) {
                    recentPositions.put(pointerKind, screenPoint);
                }
            } else if (kind == 2) {
                // Stylus buttons sit at bit 4 and up; BUTTON_STYLUS_PRIMARY (0x20) becomes 2 and
                // BUTTON_STYLUS_SECONDARY (0x40) becomes 4.
                buttons = (event.getButtonState() >> 4) & 15;
            } else {
                buttons = 0;
            }
            boolean hasExistingPosition = recentPositions.containsKey(pointerKind);
            int dartPhase = -1;
            // For a tracked mouse pointer, down 4 becomes 7, move 5 becomes 8, and up 6 or cancel
            // 0 becomes 9. Any other phase, such as hover or scroll 3, returns without writing,
            // and the press that just stored its position is itself sent as 7.
            if (hasExistingPosition) {
                if (phase == 4) {
                    dartPhase = 7;
                } else if (phase == 5) {
                    dartPhase = 8;
                } else if (phase == 6 || phase == 0) {
                    dartPhase = 9;
                }
                if (dartPhase == -1) {
                    return;
                }
            }
            long motionEventId = 0;
            // When c is set, a copy from MotionEvent.obtain is kept in b's f and g under a new id
            // from H_2.a, separate from the caller's event; otherwise the id is 0.
            if (this.c) {
                Q_2 call = this.b;
                // Get next id
                long currentId = H_2.a.incrementAndGet();
                long id = currentId;
                // Store the motion event
                MotionEvent copy = MotionEvent.obtain(event);
                ((LongSparseArray) call.f).put(id, copy);
                ((PriorityQueue) call.g).add(id);
                motionEventId = id;
            }
            boolean needsScrollHandling = event.getActionMasked() == MotionEvent.ACTION_SCROLL;
            long millisTimestamp = event.getEventTime() * 1000; // convert from millis to micro
            // The order of the puts below is the record layout; inserting, removing or reordering
            // one shifts every later field.
            packet.putLong(motionEventId);
            packet.putLong(millisTimestamp);
            // Remapped events are sent with kind 4 instead of the tool kind.
            if (hasExistingPosition) {
                packet.putLong(dartPhase);
                packet.putLong(4);
            } else {
                packet.putLong(phase);
                packet.putLong(kind);
            }
            packet.putLong(needsScrollHandling ? 1 : 0);
            packet.putLong(pointerKind);
            packet.putLong(0);
            if (hasExistingPosition) {
                // A tracked pointer reports the press position, not the current one; its movement
                // goes into the pan offsets further down.
                float[] previousScreenPoint = (float[]) recentPositions.get(pointerKind);
                packet.putDouble(previousScreenPoint[0]);
                packet.putDouble(previousScreenPoint[1]);
            } else {
                packet.putDouble(screenPoint[0]);
                packet.putDouble(screenPoint[1]);
            }
            packet.putDouble(0);
            packet.putDouble(0);
            packet.putLong(buttons);
            packet.putLong(0);
            packet.putLong(0);
            packet.putDouble(event.getPressure(i));
            double maxPressureRange = 1;
            double minPressureRange = 0;
            InputDevice device = event.getDevice();
            if (device != null) {
                // The range stays 0..1 when the device or its range is missing.
                InputDevice.MotionRange pressureRange = device.getMotionRange(MotionEvent.AXIS_PRESSURE);
                if (pressureRange != null) {
                    minPressureRange = pressureRange.getMin();
                    maxPressureRange = pressureRange.getMax();
                }
            }
            packet.putDouble(minPressureRange);
            packet.putDouble(maxPressureRange);
            if (kind == 2) {
                // Hover distance is sent only for a stylus; other kinds get zeros.
                packet.putDouble(event.getAxisValue(MotionEvent.AXIS_DISTANCE, i));
                packet.putDouble(0);
            } else {
                packet.putDouble(0);
                packet.putDouble(0);
            }
            packet.putDouble(event.getSize(i));
            packet.putDouble(event.getToolMajor(i));
            packet.putDouble(event.getToolMinor(i));
            packet.putDouble(0);
            packet.putDouble(0);
            packet.putDouble(event.getAxisValue(MotionEvent.AXIS_ORIENTATION, i));
            if (kind == 2) {
                packet.putDouble(event.getAxisValue(MotionEvent.AXIS_TILT, i));
            } else {
                packet.putDouble(0);
            }
            packet.putLong(signalKind);
            if (needsScrollHandling) {
                // 48.0 is the fallback factor when no context is given; with a context, the
                // device's scaled scroll factors are used.
                double horizontalScrollFactor = 48.0;
                double verticalScrollFactor = 48.0;
                if (context != null) {
                    horizontalScrollFactor =
                            ViewConfiguration.get(context).getScaledHorizontalScrollFactor();
                    verticalScrollFactor =
                            ViewConfiguration.get(context).getScaledVerticalScrollFactor();
                }
                // Axis values are negated and scaled; a VSCROLL of 1.0 with factor 48 gives a
                // delta of -48.
                double scrollDeltaX = -event.getAxisValue(MotionEvent.AXIS_HSCROLL, i) * horizontalScrollFactor;
                double scrollDeltaY = -event.getAxisValue(MotionEvent.AXIS_VSCROLL, i) * verticalScrollFactor;
                packet.putDouble(scrollDeltaX);
                packet.putDouble(scrollDeltaY);
            } else {
                packet.putDouble(0);
                packet.putDouble(0);
            }
            if (hasExistingPosition) {
                float[] previousScreenPoint = (float[]) recentPositions.get(pointerKind);
                // Example: a press stored at (100, 200) and a current point of (130, 190) give
                // offsets (30, -10).
                packet.putDouble(screenPoint[0] - previousScreenPoint[0]);
                packet.putDouble(screenPoint[1] - previousScreenPoint[1]);
            } else {
                packet.putDouble(0);
                packet.putDouble(0);
            }
            packet.putDouble(0);
            packet.putDouble(0);
            packet.putDouble(1);
            packet.putDouble(0);
            packet.putLong(0);
            // Removing the entry after phase 9 ends the remapping, so this pointerKind's next
            // events go out with their own phase and kind.
            if (hasExistingPosition && dartPhase == 9) {
                recentPositions.remove(pointerKind);
            }
        }
    }
}
