// Stand-in for Forge's event bus: post hands an event to every listener of its type.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

/**
 * A class here, not Forge's interface. Listeners run in the order they were added, without
 * priorities or cancelling, and post returns nothing rather than whether the event was cancelled.
 */
public class IEventBus {
    private record Listener(Class<?> eventType, Consumer<Event> handler) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> eventType = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        listeners.add(new Listener(eventType, event -> listener.accept((T) event)));
    }

    /** Listens with each static @SubscribeEvent method of the class, by its parameter's event type. */
    public void register(Class<?> subscriber) {
        for (Method method : subscriber.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class)) {
                listeners.add(new Listener(method.getParameterTypes()[0], event -> invoke(method, event)));
            }
        }
    }

    public void post(Event event) {
        for (Listener listener : listeners) {
            if (listener.eventType.isInstance(event)) {
                listener.handler.accept(event);
            }
        }
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException exception) {
            throw exception.getCause() instanceof RuntimeException cause
                ? cause
                : new IllegalStateException(exception.getCause());
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
