/*
 * Observable value holder keyed by a settings key, optionally persisted through SettingsManager
 * and read back on demand whenever the in-memory value is null. Every write goes through setValue,
 * which stores the value, notifies each subscription whose flags match the old and new values, and
 * then posts notifyTarget on the default EventBus if it is set. Observers are kept per owner, so
 * adding again for the same owner replaces the earlier subscription. Both constructors load any
 * stored value and write a default only when nothing is found.
 */
package com.quaravex.nitro.tools;

import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.managers.SettingsManager;

import java.util.EnumSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public final class Property<T> {
    public static final EventBus notifier = EventBus.getDefault();
    public String key;
    /**
     * Event object posted after each notification round; null means nothing is posted.
     */
    public Object notifyTarget;
    public boolean persistent;
    private T value;
    /**
     * Keyed by owner object; removeObserver with the same owner removes the subscription.
     */
    public final ConcurrentHashMap<Object, WeakHashMap> observers = new ConcurrentHashMap<>();
    /**
     * Passed to SettingsManager; the one-argument constructor sets it to true and the
     * three-argument constructor sets it to false.
     */
    public boolean global;

    public enum ObserverFlag {
        NULLED,
        CHANGED,
        INITIALIZED,
        UPDATED
    }

    public interface NotificationEvent {
        void setNewValue(Object obj);

        void setOldValue(Object obj);
    }

    public Property(String key) {
        this.key = key;
        this.persistent = true;
        this.notifyTarget = null;
        this.global = true;
        // No observers exist yet, so setValue(null) here only writes null to settings.
        if (getValue() == null) {
            setValue(null);
        }
    }

    /**
     * Flags combine with OR. Example with CHANGED: "a" to "b" notifies, "a" to "a" does not, and
     * "a" to null does. UPDATED fires for any non-null new value, even an equal one. NULLED fires
     * for any null new value. INITIALIZED fires only on a change from null to non-null.
     */
    public final synchronized void notifyObservers(T oldValue, T newValue) {
        for (WeakHashMap subscription : this.observers.values()) {
            EnumSet enumSet = (EnumSet) subscription.get("flags");
            // a subscription without flags is notified on every update
            boolean notify = true;
            if (enumSet != null) {
                boolean initialized = false;
                boolean changed = enumSet.contains(ObserverFlag.CHANGED) && ((newValue != null && !newValue.equals(oldValue)) || (newValue == null && oldValue != null));
                boolean updated = enumSet.contains(ObserverFlag.UPDATED) && newValue != null;
                boolean nulled = enumSet.contains(ObserverFlag.NULLED) && newValue == null;
                if (enumSet.contains(ObserverFlag.INITIALIZED) && oldValue == null && newValue != null) {
                    initialized = true;
                }
                notify = changed || updated || nulled || initialized;
            }
            if (notify) {
                ((Observing) subscription.get("callback")).onUpdate(newValue);
            }
        }
        if (this.notifyTarget != null) {
            notifier.post(this.notifyTarget);
        }
    }

    public final synchronized void addObserver(Object owner, EnumSet<ObserverFlag> enumSet, Observing<T> observing) {
        this.observers.put(owner, new Subscription(observing, enumSet));
    }

    public final void observeChanges(Object owner, Observing<T> observing) {
        addObserver(owner, EnumSet.of(ObserverFlag.CHANGED), observing);
    }

    public final synchronized void removeObserver(Object owner) {
        this.observers.remove(owner);
    }

    /**
     * Stores and notifies even when the new value equals the old one, so UPDATED subscribers hear
     * repeated writes.
     */
    public final synchronized void setValue(T newValue) {
        T oldValue = this.value;
        this.value = newValue;
        if (this.persistent) {
            SettingsManager.storeValue(this.key, newValue, this.global);
        }
        notifyObservers(oldValue, newValue);
    }

    public final synchronized T getValue() {
        // A stored null cannot be told apart from an unset value, so while persistent, each read
        // of a null value goes back to SettingsManager.
        if (this.value == null && this.persistent) {
            this.value = (T) SettingsManager.fetchValue(this.key, this.global);
        }
        return this.value;
    }

    /**
     * The same as getValue(); callers that read the property as get() use this form.
     */
    public final T get() {
        return getValue();
    }

    /**
     * The same as setValue(T), under the names set(T) and postValue(T) that callers use.
     */
    public final void set(T newValue) {
        setValue(newValue);
    }

    public final void postValue(T newValue) {
        setValue(newValue);
    }

    /**
     * A further alias of setValue, with the same storing and notification.
     */
    public final void update(T newValue) {
        setValue(newValue);
    }

    /**
     * The same as getValue(); callers that read the property as value() use this form.
     */
    public final T value() {
        return getValue();
    }

    /**
     * Uses a non-global key. When persistent is false, getValue returns null here, so defaultValue
     * is always set; no observer exists yet to be called.
     */
    public Property(String key, T defaultValue, boolean persistent) {
        this.key = key;
        this.persistent = persistent;
        this.notifyTarget = null;
        this.global = false;
        if (getValue() == null) {
            setValue(defaultValue);
        }
    }
}
