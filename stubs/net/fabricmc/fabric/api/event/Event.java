// Stand-in for Fabric API's Event: a list of listeners; register adds one, invoker() calls them all in order.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.function.Function;

public final class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private T[] handlers;
    private volatile T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        this.handlers = newArray(0);
        this.invoker = invokerFactory.apply(handlers);
    }

    public T invoker() {
        return invoker;
    }

    /**
     * Fabric API's Event can also register a listener under a phase id; this stub has no phases.
     */
    public synchronized void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("Tried to register a null listener");
        }
        T[] grown = newArray(handlers.length + 1);
        System.arraycopy(handlers, 0, grown, 0, handlers.length);
        grown[handlers.length] = listener;
        handlers = grown;
        invoker = invokerFactory.apply(grown);
    }

    @SuppressWarnings("unchecked")
    private T[] newArray(int length) {
        return (T[]) Array.newInstance(type, length);
    }
}
