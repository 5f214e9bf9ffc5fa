/*
 * Connects a sidecar-based window backend to per-activity layout listeners. addListener records an
 * executor and consumer for an activity. The first time an activity is seen it is attached to the
 * sidecar; after that, the new listener gets the last known layout again. removeListener drops
 * every registration for a consumer and detaches activities that have none left. Both methods run
 * under one static lock. Without a sidecar, or for a context that is not an Activity, addListener
 * answers at once with an empty WindowLayoutInfo.
 */
package app.window;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.util.Consumer;
import androidx.window.layout.WindowLayoutInfo;

import backend.LayoutComponent;
import callbacks.LayoutCallbackAdapter;
import kotlin.Unit;
import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutAdapter implements LayoutComponent {
    /**
     * Volatile, so a reference stored by one thread is seen complete by others.
     */
    public static volatile WindowLayoutAdapter instance;
    public final SidecarAdapter sidecar;
    /**
     * Holds one ActivityListener per addListener call; several entries may share an activity or a
     * consumer.
     */
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public static final ReentrantLock lock = new ReentrantLock();

    public WindowLayoutAdapter(SidecarCompat sidecarCompat) {
        this.sidecar = sidecarCompat;
        if (sidecarCompat != null) {
            // The layout callback is registered only when a sidecar exists; with null, both
            // methods below return early.
            sidecarCompat.setCallback(new LayoutCallbackAdapter(12, this));
        }
    }

    @Override
    public final void addListener(Context context, Executor executor, Consumer consumer) {
        Object result;
        Activity activity;
        WindowLayoutInfo windowLayoutInfo2;
        boolean z;
        // Only an Activity has a window to attach; any other context leaves result null and gets
        // an empty layout at the end.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }
        EmptyList emptyList = EmptyList.INSTANCE;
        if (activity != null) {
            ReentrantLock reentrantLock = lock;
            reentrantLock.lock();
            try {
                SidecarAdapter sidecarAdapter = this.sidecar;
                // With no backend, answer with an empty layout and register nothing. The lock is
                // released by hand on every exit, including this early return, because there is no
                // finally block.
                if (sidecarAdapter == null) {
                    consumer.accept(new WindowLayoutInfo(emptyList));
                    reentrantLock.unlock();
                    return;
                }
                CopyOnWriteArrayList copyOnWriteArrayList = this.listeners;
                // Whether the activity is already tracked is checked before the new entry is
                // added, since afterwards it would always match.
                if (copyOnWriteArrayList == null || copyOnWriteArrayList.isEmpty()) {
                    z = false;
                } else {
                    Iterator it = copyOnWriteArrayList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            z = false;
                            break;
                        } else if (((ActivityListener) it.next()).activity.equals(activity)) {
                            z = true;
                            break;
                        }
                    }
                }
                // The new listener is added in both cases; only the sidecar attach depends on
                // whether the activity was already tracked.
                ActivityListener activityListener = new ActivityListener(activity, executor, consumer);
                copyOnWriteArrayList.add(activityListener);
                if (z) {
                    // The activity is already tracked: hand the new listener the last known layout.
                    Iterator it2 = copyOnWriteArrayList.iterator();
                    Object next;
                    while (true) {
                        if (!it2.hasNext()) {
                            next = null;
                            break;
                        }
                        next = it2.next();
                        // New entries are appended at the end, so the first match is an earlier
                        // listener for the same activity.
                        if (activity.equals(((ActivityListener) next).activity)) {
                            break;
                        }
                    }
                    ActivityListener activityListener2 = (ActivityListener) next;
                    if (activityListener2 != null) {
                        windowLayoutInfo2 = activityListener2.lastInfo;
                    } else {
                        windowLayoutInfo2 = null;
                    }
                    // Nothing is sent again until the sidecar has delivered a layout for that
                    // activity, because lastInfo is null until then.
                    if (windowLayoutInfo2 != null) {
                        activityListener.lastInfo = windowLayoutInfo2;
                        // Delivered on the new listener's own executor, not directly on the
                        // calling thread.
                        activityListener.executor.execute(() -> activityListener.consumer.accept(windowLayoutInfo2));
                    }
                } else {
                    // The cast holds because the constructor only accepts a SidecarCompat.
                    SidecarCompat sidecarCompat = (SidecarCompat) sidecarAdapter;
                    Window window = activity.getWindow();
                    IBinder iBinder = null;
                    if (window != null) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        if (attributes != null) {
                            iBinder = attributes.token;
                        }
                    } else {
                        iBinder = null;
                    }
                    // The window token identifies the activity to the sidecar, and it is null
                    // until the window is attached.
                    if (iBinder != null) {
                        sidecarCompat.attachActivity(iBinder, activity);
                    } else {
                        // No window token yet: attach once the decor view is attached.
                        WindowAttachListener windowAttachListener = new WindowAttachListener(sidecarCompat, activity);
                        activity.getWindow().getDecorView().addOnAttachStateChangeListener(windowAttachListener);
                    }
                }
                result = Unit.INSTANCE;
                reentrantLock.unlock();
            } catch (Throwable th) {
                // Release the lock on any exception, then rethrow it.
                ReentrantLock reentrantLock2 = lock;
                reentrantLock2.unlock();
                throw th;
            }
        } else {
            result = null;
        }
        // A null result means the context was not an Activity.
        if (result == null) {
            consumer.accept(new WindowLayoutInfo(emptyList));
        }
    }

    @Override
    public final void removeListener(Consumer consumer) {
        boolean z;
        ReentrantLock reentrantLock = lock;
        reentrantLock.lock();
        try {
            // Without a sidecar, addListener never registered anything, so there is nothing to
            // remove.
            if (this.sidecar == null) {
                reentrantLock.unlock();
                return;
            }
            ArrayList arrayList = new ArrayList();
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ActivityListener activityListener = (ActivityListener) it.next();
                // Consumers are matched by identity, so one consumer registered for several
                // activities is removed from all of them.
                if (activityListener.consumer == consumer) {
                    arrayList.add(activityListener);
                }
            }
            this.listeners.removeAll(arrayList);
            // Detach every activity that has no listener left.
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                Activity activity = ((ActivityListener) it2.next()).activity;
                CopyOnWriteArrayList copyOnWriteArrayList = this.listeners;
                // Search the list left after removal to see whether the activity still has another
                // listener.
                if (copyOnWriteArrayList == null || copyOnWriteArrayList.isEmpty()) {
                    z = false;
                } else {
                    Iterator it3 = copyOnWriteArrayList.iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            z = false;
                            break;
                        } else if (((ActivityListener) it3.next()).activity.equals(activity)) {
                            z = true;
                            break;
                        }
                    }
                }
                // Detach only when no listener is left for the activity, so other consumers of the
                // same activity keep receiving updates.
                if (!z) {
                    SidecarAdapter sidecarAdapter = this.sidecar;
                    if (sidecarAdapter != null) {
                        ((SidecarCompat) sidecarAdapter).detachActivity(activity);
                    }
                }
            }
            reentrantLock.unlock();
        } catch (Throwable th) {
            ReentrantLock reentrantLock2 = lock;
            reentrantLock2.unlock();
            throw th;
        }
    }
}
