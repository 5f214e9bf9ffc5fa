// Stand-in for the Flutter embedding (no registry serves it): the motion-event id counter.
package d0;

import java.util.concurrent.atomic.AtomicLong;

public final class H_2 {
    public static final AtomicLong a = new AtomicLong(0);
}
