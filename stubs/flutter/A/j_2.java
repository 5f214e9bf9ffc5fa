// Stand-in for the Flutter embedding (no registry serves it): a deferred action of a given kind
// on a target, kept by the view.
package A;

public final class j_2 {
    public final int a;
    public final Object b;

    public j_2(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }
}
