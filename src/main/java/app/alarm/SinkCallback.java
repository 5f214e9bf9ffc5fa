package app.alarm;

import com.zalberen.jack_radar.MainActivity;

import java.util.List;

/** 把收到的列表转交给结果回调。 */
public final class SinkCallback implements E0.l_2 {
    public final m0.k_2 sink;

    public SinkCallback(m0.k_2 sink) {
        this.sink = sink;
    }

    /**
     * Passes the list unchanged to sink and always returns u0.g_2.a.
     */
    @Override
    public final Object j(Object p0) {
        List v = (List) p0;
        int marker = MainActivity.ZERO;
        sink.d(v);
        return u0.g_2.a;
    }
}
