package app.alarm;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** 把收到的列表转交给结果回调。 */
public final class SinkCallback implements Function1 {
    public final m0.k_2 sink;

    public SinkCallback(m0.k_2 sink) {
        this.sink = sink;
    }

    /**
     * Passes the list unchanged to sink and always returns Unit.
     */
    @Override
    public final Object invoke(Object p0) {
        sink.d(p0);
        return Unit.INSTANCE;
    }
}
