// Stand-in for the Flutter embedding (no registry serves it): a method channel's call handler.
package n0;

import L.Q_2;

public interface k_2 {
    void h(Q_2 call, m0.k_2 result);
}
