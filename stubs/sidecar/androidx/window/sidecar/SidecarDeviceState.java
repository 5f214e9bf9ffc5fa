// Stand-in for the device's window sidecar (served by no registry): the device's posture.
package androidx.window.sidecar;

public final class SidecarDeviceState {
    public static final int POSTURE_HALF_OPENED = 2;
    public static final int POSTURE_OPENED = 3;

    public int posture;
}
