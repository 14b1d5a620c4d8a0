// Stand-in (stubs/) for Forge's EventBus: posts each event to its listeners.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus<E> {
    public final List<Consumer<E>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Consumer<E> listener) { listeners.add(listener); }

    public void post(E event) { listeners.forEach(listener -> listener.accept(event)); }
}
