// Stand-in for Cobblemon's event observable: handlers subscribe with a priority (default NORMAL) and run
// in priority order, then in subscription order, on emit.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private record Subscription<T>(Priority priority, Consumer<T> handler) {}

    private final List<Subscription<T>> subscriptions = new CopyOnWriteArrayList<>();

    public void subscribe(Consumer<T> handler) {
        add(Priority.NORMAL, handler);
    }

    public void subscribe(Priority priority, Function1<? super T, Unit> handler) {
        add(priority, handler::invoke);
    }

    private synchronized void add(Priority priority, Consumer<T> handler) {
        int index = 0;
        while (index < subscriptions.size() && subscriptions.get(index).priority().ordinal() <= priority.ordinal()) {
            index++;
        }
        subscriptions.add(index, new Subscription<>(priority, handler));
    }

    /** Runs every handler, in order, for each event. */
    @SafeVarargs
    public final void emit(T... events) {
        for (T event : events) {
            for (Subscription<T> subscription : subscriptions) {
                subscription.handler().accept(event);
            }
        }
    }
}
