// Stand-in for Fabric API's Event: keeps its listeners in registration order; invoker() calls them all.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private volatile T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        rebuild();
    }

    /** The object the game calls to notify every listener. */
    public final T invoker() {
        return invoker;
    }

    /** Adds a listener after those already registered. */
    public void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("Tried to register a null listener");
        }
        synchronized (listeners) {
            listeners.add(listener);
            rebuild();
        }
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        synchronized (listeners) {
            T[] array = (T[]) Array.newInstance(type, listeners.size());
            invoker = invokerFactory.apply(listeners.toArray(array));
        }
    }
}
