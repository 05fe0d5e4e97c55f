/*
 * Holds a single value and pushes it to lifecycle-bound observers. Unlike LiveData, it does not
 * replay to new observers: observe stamps each wrapper with the current version, so only later
 * values reach it. setValue bumps mVersion and dispatches. considerNotify delivers each version at
 * most once per observer, and only while the owner is at least CREATED. Wrappers track their
 * active state in mActiveCount, which drives the onActive and onInactive hooks, and a DESTROYED
 * owner drops its observer.
 */
package com.fenvaro.video.ui.widget.livedatabus;

import java.util.Iterator;
import java.util.Map;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public abstract class LiveEvent<T> {
    /**
     * Sentinel meaning no value has been set yet.
     */
    public static final Object NOT_SET = new Object();
    public SafeIterableMap<Observer<T>, ObserverWrapper> mObservers =
            new SafeIterableMap<>();
    public volatile Object mData = NOT_SET;
    public volatile Object mPendingData = NOT_SET;
    /**
     * Starts at -1 so the first setValue makes version 0.
     */
    public int mVersion = -1;
    public int mActiveCount = 0;
    /**
     * Guards against re-entry: a value set during dispatch only raises mDispatchInvalidated, and
     * the running loop starts over.
     */
    public boolean mDispatchingValue;
    public boolean mDispatchInvalidated;

    public void onActive() {
    }

    public void onInactive() {
    }

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        LifecycleBoundObserver wrapper = new LifecycleBoundObserver(owner, observer);
        // Example: after three setValue calls mVersion is 2. The new wrapper gets lastVersion 2,
        // so none of those values arrive, and version 3 is the first one delivered.
        wrapper.lastVersion = getVersion();
        ObserverWrapper existing = mObservers.putIfAbsent(observer, wrapper);
        // The same observer with another owner throws; with the same owner it is a no-op.
        if (existing != null && !existing.isAttachedTo(owner)) {
            throw new IllegalArgumentException("Cannot add the same observer"
                    + " with different lifecycles");
        }
        if (existing != null) {
            return;
        }
        // The lifecycle reports its current state to the new wrapper, which activates it without
        // delivering, since the versions match.
        owner.getLifecycle().addObserver(wrapper);
    }

    public void removeObserver(final Observer<T> observer) {
        assertMainThread("removeObserver");
        ObserverWrapper removed = mObservers.remove(observer);
        if (removed == null) {
            return;
        }
        // Detaches from the lifecycle before marking inactive, so mActiveCount and onInactive
        // still update.
        removed.detach();
        removed.activeStateChanged(false);
    }

    public void setValue(T value) {
        assertMainThread("setValue");
        mVersion++;
        mData = value;
        dispatchValue(null);
    }

    public int getVersion() {
        return mVersion;
    }

    public Lifecycle.State getObserverState() {
        // CREATED means observers receive values while only created, not just once started.
        return Lifecycle.State.CREATED;
    }

    public class LifecycleBoundObserver extends ObserverWrapper implements LifecycleEventObserver {
        public final LifecycleOwner owner;

        public LifecycleBoundObserver(LifecycleOwner owner, Observer<T> observer) {
            super(observer);
            this.owner = owner;
        }

        @Override
        public boolean shouldBeActive() {
            return owner.getLifecycle().getCurrentState().isAtLeast(getObserverState());
        }

        @Override
        public void onStateChanged(LifecycleOwner source,
                      Lifecycle.Event event) {
            // A destroyed owner unregisters the observer, so it is never notified again.
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            activeStateChanged(shouldBeActive());
        }

        @Override
        public boolean isAttachedTo(LifecycleOwner owner) {
            return this.owner == owner;
        }

        @Override
        public void detach() {
            owner.getLifecycle().removeObserver(this);
        }
    }

    public abstract class ObserverWrapper {
        public final Observer<T> observer;
        public boolean active;
        public int lastVersion = -1;

        public ObserverWrapper(Observer<T> observer) {
            this.observer = observer;
        }

        public abstract boolean shouldBeActive();

        public boolean isAttachedTo(LifecycleOwner owner) {
            return false;
        }

        public void detach() {
        }

        public void activeStateChanged(boolean newActive) {
            if (newActive == active) {
                return;
            }
            // immediately set active state, so we'd never dispatch anything to inactive
            // owner
            active = newActive;
            // Example: a count going from 0 to 1 fires onActive, and going from 1 to 0 fires
            // onInactive.
            boolean wasInactive = LiveEvent.this.mActiveCount == 0;
            LiveEvent.this.mActiveCount += !active ? -1 : 1;
            if (wasInactive && active) {
                onActive();
            }
            if (LiveEvent.this.mActiveCount == 0 && !active) {
                onInactive();
            }
            if (active) {
                // A newly active observer catches up on the latest value only if its lastVersion
                // is older.
                dispatchValue(this);
            }
        }
    }

    public final void dispatchValue(ObserverWrapper initiator) {
        if (mDispatchingValue) {
            mDispatchInvalidated = true;
            return;
        }
        mDispatchingValue = true;
        // restart when a new value arrives while dispatching
        do {
            mDispatchInvalidated = false;
            if (initiator != null) {
                considerNotify(initiator);
                initiator = null;
            } else {
                // iteratorWithAdditions also visits observers added during this pass.
                for (Iterator<Map.Entry<Observer<T>, ObserverWrapper>> iterator =
                     mObservers.iteratorWithAdditions();
                     iterator.hasNext(); ) {
                    considerNotify(iterator.next().getValue());
                    // Stops early so the restarted pass delivers the newer value from the first
                    // observer.
                    if (mDispatchInvalidated) {
                        break;
                    }
                }
            }
        } while (mDispatchInvalidated);
        mDispatchingValue = false;
    }

    @SuppressWarnings("unchecked")
    public final void considerNotify(ObserverWrapper observer) {
        if (!observer.active) {
            return;
        }

        // The owner's state can drop below CREATED before this wrapper hears about it, so it is
        // re-checked here.
        if (!observer.shouldBeActive()) {
            observer.activeStateChanged(false);
            return;
        }
        // The observer already has this version; skipping it avoids a duplicate delivery.
        if (observer.lastVersion >= mVersion) {
            return;
        }
        observer.lastVersion = mVersion;
        observer.observer.onChanged((T) mData);
    }

    public static void assertMainThread(String methodName) {
        if (!ArchTaskExecutor.getInstance().isMainThread()) {
            throw new IllegalStateException("Cannot invoke " + methodName + " on a background"
                    + " thread");
        }
    }
}
