// Stand-in for LiveEventBus (com.jeremyliao:live-event-bus, android.arch flavour), which no
// reachable registry serves: a message bus keyed by name, built on android.arch LiveData.
package com.jeremyliao.liveeventbus;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class LiveEventBus {

    private static final LiveEventBus INSTANCE = new LiveEventBus();

    private final Map<String, Bus<Object>> buses = new HashMap<>();
    private final Config config = new Config();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Observers get events while their owner is at least CREATED (true) or STARTED (false). */
    private boolean alwaysActive = true;
    /** Drops a channel and its last value once it has no observer left. */
    private boolean autoClear = false;

    private LiveEventBus() {
    }

    public static LiveEventBus get() {
        return INSTANCE;
    }

    public Config config() {
        return config;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Observable<T> with(String key, Class<T> type) {
        Bus<Object> bus = buses.get(key);
        if (bus == null) {
            bus = new Bus<>(key);
            buses.put(key, bus);
        }
        return (Observable<T>) bus;
    }

    public class Config {
        public Config lifecycleObserverAlwaysActive(boolean active) {
            alwaysActive = active;
            return this;
        }

        public Config autoClear(boolean clear) {
            autoClear = clear;
            return this;
        }
    }

    public interface Observable<T> {
        /** Sends the value to every observer of the channel; callable from any thread. */
        void post(T value);

        /** Receives only values posted after this call, while the owner lives. */
        void observe(LifecycleOwner owner, Observer<T> observer);

        /** Also receives the channel's last value, if one was posted before. */
        void observeSticky(LifecycleOwner owner, Observer<T> observer);
    }

    private final class Bus<T> implements Observable<T> {
        private final String key;
        private final Data<T> data = new Data<>();

        Bus(String key) {
            this.key = key;
        }

        @Override
        public void post(final T value) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                data.setValue(value);
            } else {
                // Each value is delivered; LiveData.postValue would drop all but the last one.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        data.setValue(value);
                    }
                });
            }
        }

        @Override
        public void observe(LifecycleOwner owner, Observer<T> observer) {
            attach(owner, new Delivery<>(data, observer, data.version));
        }

        @Override
        public void observeSticky(LifecycleOwner owner, Observer<T> observer) {
            attach(owner, new Delivery<>(data, observer, -1));
        }

        private void attach(LifecycleOwner owner, final Delivery<T> delivery) {
            final Lifecycle lifecycle = owner.getLifecycle();
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            if (alwaysActive) {
                // Active from now until the owner is destroyed, even while it is stopped.
                data.observeForever(delivery);
            } else {
                data.observe(owner, delivery);
            }
            lifecycle.addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        lifecycle.removeObserver(this);
                        data.removeObserver(delivery);
                        if (autoClear && !data.hasObservers()) {
                            synchronized (LiveEventBus.this) {
                                buses.remove(key);
                            }
                        }
                    }
                }
            });
        }
    }

    /** LiveData that counts the values set on it, so a new observer can skip the old one. */
    private static final class Data<T> extends MutableLiveData<T> {
        private int version;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }
    }

    /** Passes on the values set after the version it was created at. */
    private static final class Delivery<T> implements Observer<T> {
        private final Data<T> data;
        private final Observer<T> target;
        private final int startVersion;

        Delivery(Data<T> data, Observer<T> target, int startVersion) {
            this.data = data;
            this.target = target;
            this.startVersion = startVersion;
        }

        @Override
        public void onChanged(T value) {
            if (data.version > startVersion) {
                target.onChanged(value);
            }
        }
    }
}
