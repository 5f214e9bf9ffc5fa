// Stand-in for the Flutter embedding (no registry serves it). It plays two parts: a method call
// from Dart (f the method's name, g its arguments) and the motion-event tracker (f the events by
// id, g their ids in order), of which h_3 is the shared one.
package L;

import android.util.LongSparseArray;

import java.util.PriorityQueue;

public final class Q_2 {
    public static Q_2 h_3;
    public final Object f;
    public final Object g;

    /** A motion-event tracker; the kind is not read. */
    public Q_2(int kind) {
        this.f = new LongSparseArray<>();
        this.g = new PriorityQueue<Long>();
    }

    /** A method call. */
    public Q_2(String method, Object arguments) {
        this.f = method;
        this.g = arguments;
    }
}
