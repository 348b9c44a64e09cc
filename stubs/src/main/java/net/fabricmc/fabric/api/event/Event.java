// Stand-in for Fabric API's Event (host library, not served here): keeps its listeners, its invoker calls them in order.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    public Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        update();
    }

    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        listeners.add(listener);
        update();
    }

    @SuppressWarnings("unchecked")
    private void update() {
        invoker = invokerFactory.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
    }
}
