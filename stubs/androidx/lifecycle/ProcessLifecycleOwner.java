// Stand-in for androidx.lifecycle:lifecycle-process (served as an AAR only): the process-wide
// LifecycleOwner. It follows the app's activities and tells its DefaultLifecycleObservers ON_START
// and ON_RESUME when the first activity starts and resumes, ON_PAUSE and ON_STOP when the last one
// pauses and stops (at once; the real one waits a moment), and an observer added late the events
// it missed. Starter, the app's Application, sets it going as the process starts.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner instance = new ProcessLifecycleOwner();
    private final List<DefaultLifecycleObserver> observers = new ArrayList<>();
    private Lifecycle.State state = Lifecycle.State.INITIALIZED;
    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            // Only a DefaultLifecycleObserver is accepted here; any other LifecycleObserver throws
            // ClassCastException, unlike the real owner.
            DefaultLifecycleObserver added = (DefaultLifecycleObserver) observer;
            observers.add(added);
            for (Event event : new Event[]{Event.ON_CREATE, Event.ON_START, Event.ON_RESUME}) {
                if (state.isAtLeast(event.getTargetState())) send(added, event);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }
    };

    public static LifecycleOwner get() {
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private void dispatch(Lifecycle.Event event) {
        state = event.getTargetState();
        for (DefaultLifecycleObserver observer : new ArrayList<>(observers)) send(observer, event);
    }

    private void send(DefaultLifecycleObserver observer, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                observer.onCreate(this);
                break;
            case ON_START:
                observer.onStart(this);
                break;
            case ON_RESUME:
                observer.onResume(this);
                break;
            case ON_PAUSE:
                observer.onPause(this);
                break;
            default:
                observer.onStop(this);
        }
    }

    /**
     * The app's Application (android:name in AndroidManifest.xml), so Android makes it as the
     * process starts, before any activity; it puts in a fresh owner, so each new Application (one
     * per Robolectric test) starts from no activities.
     */
    public static final class Starter extends Application implements Application.ActivityLifecycleCallbacks {
        private final ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        private int started, resumed;

        @Override
        public void onCreate() {
            super.onCreate();
            instance = owner;
            owner.dispatch(Lifecycle.Event.ON_CREATE);
            registerActivityLifecycleCallbacks(this);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0) owner.dispatch(Lifecycle.Event.ON_START);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (resumed++ == 0) owner.dispatch(Lifecycle.Event.ON_RESUME);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (--resumed == 0) owner.dispatch(Lifecycle.Event.ON_PAUSE);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--started == 0) owner.dispatch(Lifecycle.Event.ON_STOP);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
