// Stand-in for Cobblemon's SettableObservable: a value that can be read and replaced.
package com.cobblemon.mod.common.api.reactive;

public class SettableObservable<T> {
    private T value;

    public SettableObservable(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /**
     * This stub only stores the value; Cobblemon's also notifies subscribers.
     */
    public void set(T value) {
        this.value = value;
    }
}
