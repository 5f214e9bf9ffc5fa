// Stand-in for the Flutter embedding (no registry serves it): the activity's view delegate, with
// whether the first frame was shown (h) and reported (i).
package d0;

import android.app.Activity;

public final class i_2 {
    public final Activity a;
    public boolean h;
    public boolean i;

    public i_2(Activity activity) {
        this.a = activity;
    }
}
