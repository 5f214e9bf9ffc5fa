// Stand-in for the Flutter embedding (no registry serves it): the key event's response handler.
package flutter.view;

public interface y_2 {
    void a(boolean handled);
}
