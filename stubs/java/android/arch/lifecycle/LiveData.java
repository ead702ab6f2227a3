// Stand-in for android.arch.lifecycle.LiveData: it ships in lifecycle livedata-core, which the Maven
// registry does not serve. An observer gets the latest value on the main thread while its owner is
// at least STARTED (always, when observed forever), and is dropped when its owner is DESTROYED.
package android.arch.lifecycle;

import android.arch.core.executor.ArchTaskExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private static final Object UNSET = new Object();

    private final Map<Observer<T>, Subscription> subscriptions = new LinkedHashMap<>();
    private volatile Object value = UNSET;
    private Object posted = UNSET;
    private int version = -1;
    private int activeCount;

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        mainThreadOnly();
        if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED && subscribe(owner, observer)) {
            owner.getLifecycle().addObserver(subscriptions.get(observer));
        }
    }

    public void observeForever(Observer<T> observer) {
        mainThreadOnly();
        if (subscribe(null, observer)) {
            subscriptions.get(observer).update();
        }
    }

    private boolean subscribe(LifecycleOwner owner, Observer<T> observer) {
        Subscription existing = subscriptions.get(observer);
        if (existing != null && existing.owner != owner) {
            throw new IllegalArgumentException("The observer is already bound to another owner");
        }
        if (existing == null) {
            subscriptions.put(observer, new Subscription(owner, observer));
        }
        return existing == null;
    }

    public void removeObserver(Observer<T> observer) {
        mainThreadOnly();
        Subscription subscription = subscriptions.remove(observer);
        if (subscription != null) {
            if (subscription.owner != null) subscription.owner.getLifecycle().removeObserver(subscription);
            subscription.setActive(false);
        }
    }

    public void removeObservers(LifecycleOwner owner) {
        for (Subscription subscription : new ArrayList<>(subscriptions.values())) {
            if (subscription.owner == owner) removeObserver(subscription.observer);
        }
    }

    protected void postValue(T newValue) {
        synchronized (subscriptions) {
            boolean pending = posted != UNSET;
            posted = newValue;
            if (pending) return;
        }
        // Called on the main thread, executeOnMainThread runs this update before postValue
        // returns, whereas LiveData always posts it to the main looper, so there the new value
        // arrives on a later turn of the loop.
        ArchTaskExecutor.getInstance().executeOnMainThread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                Object latest;
                synchronized (subscriptions) {
                    latest = posted;
                    posted = UNSET;
                }
                setValue((T) latest);
            }
        });
    }

    protected void setValue(T newValue) {
        mainThreadOnly();
        version++;
        value = newValue;
        for (Subscription subscription : new ArrayList<>(subscriptions.values())) {
            subscription.deliver();
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return value == UNSET ? null : (T) value;
    }

    int getVersion() {
        return version;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }

    private void mainThreadOnly() {
        if (!ArchTaskExecutor.getInstance().isMainThread()) {
            throw new IllegalStateException("LiveData is used on the main thread only");
        }
    }

    private class Subscription implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<T> observer;
        boolean active;
        int seenVersion = -1;

        Subscription(LifecycleOwner owner, Observer<T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
            } else {
                update();
            }
        }

        void update() {
            setActive(owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
            deliver();
        }

        void setActive(boolean nowActive) {
            if (nowActive == active) return;
            active = nowActive;
            activeCount += nowActive ? 1 : -1;
            if (nowActive && activeCount == 1) onActive();
            if (!nowActive && activeCount == 0) onInactive();
        }

        @SuppressWarnings("unchecked")
        void deliver() {
            // Only the active flag left by the last lifecycle event is checked here, whereas
            // LiveData also rechecks before each delivery that the owner is still at least
            // STARTED, and deactivates the observer if it is not.
            if (active && seenVersion < version && subscriptions.get(observer) == this) {
                seenVersion = version;
                observer.onChanged((T) value);
            }
        }
    }
}
