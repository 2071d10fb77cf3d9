// Stand-in for androidx.lifecycle:lifecycle-process (served as an AAR only): the process-wide
// LifecycleOwner. It keeps the observers added; nothing here drives them (the real one follows the
// app's activities), so a caller delivers onStart itself.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();
    private final Lifecycle lifecycle = new Lifecycle() {
        final List<LifecycleObserver> observers = new ArrayList<>();

        @Override
        public void addObserver(LifecycleObserver observer) {
            observers.add(observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return State.CREATED;
        }
    };

    public static LifecycleOwner get() {
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
