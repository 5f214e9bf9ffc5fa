// Stand-in for the Flutter embedding (no registry serves it): a reply to a message sent to Dart.
package n0;

public interface c_2 {
    void m(Object message);
}
