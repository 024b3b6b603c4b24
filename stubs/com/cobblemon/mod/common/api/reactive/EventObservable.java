// Stand-in for Cobblemon's event observable: handlers subscribe with a priority and run in priority order on emit.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.Cancelable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private record Subscription<T>(Priority priority, long order, Consumer<T> handler) {}

    private final List<Subscription<T>> subscriptions = new CopyOnWriteArrayList<>();
    private long counter;

    public synchronized Runnable subscribe(Consumer<T> handler) {
        return add(Priority.NORMAL, handler);
    }

    public synchronized Runnable subscribe(Priority priority, Function1<? super T, Unit> handler) {
        return add(priority, handler::invoke);
    }

    private Runnable add(Priority priority, Consumer<T> handler) {
        Subscription<T> subscription = new Subscription<>(priority, counter++, handler);
        List<Subscription<T>> sorted = new ArrayList<>(subscriptions);
        sorted.add(subscription);
        sorted.sort((a, b) -> a.priority() != b.priority()
                ? Integer.compare(a.priority().ordinal(), b.priority().ordinal())
                : Long.compare(a.order(), b.order()));
        subscriptions.clear();
        subscriptions.addAll(sorted);
        return () -> subscriptions.remove(subscription);
    }

    /** Runs every handler in priority order. */
    @SafeVarargs
    public final void emit(T... events) {
        for (T event : events) {
            for (Subscription<T> subscription : subscriptions) {
                subscription.handler().accept(event);
            }
        }
    }

    /** Emits the events, then runs then for each one that was not cancelled. */
    public void post(T event, Consumer<T> then) {
        emit(event);
        if (!(event instanceof Cancelable cancelable && cancelable.isCanceled())) {
            then.accept(event);
        }
    }

    public int size() {
        return subscriptions.size();
    }
}
