// Stand-in for the Flutter embedding (no registry serves it): a method call's result.
package m0;

public interface k_2 {
    /** Answers the call with a value. */
    void d(Object result);

    /** Answers that the method is not implemented. */
    void b();
}
