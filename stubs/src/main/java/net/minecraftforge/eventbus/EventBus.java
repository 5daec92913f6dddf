// Plain stand-in of the host API for cyrator.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Listeners run HIGHEST..LOWEST, in registration order within one priority. */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled, long order, Consumer<Event> call) {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Class<?>, List<Listener>> byEvent = new ConcurrentHashMap<>();
    private long counter;

    @Override
    public void register(Object target) {
        // Registering the same target twice adds its listeners twice here, while Forge ignores a
        // target it already holds.
        boolean isClass = target instanceof Class<?>;
        Class<?> c = isClass ? (Class<?>) target : target.getClass();
        for (Method m : c.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event argument");
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(params[0]) && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                Type arg = pt.getActualTypeArguments()[0];
                generic = arg instanceof ParameterizedType ap ? ap.getRawType() : arg;
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(params[0], generic, sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, eventType(consumer), consumer);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> eventType(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type))
            throw new IllegalStateException("Failed to resolve consumer event type: " + consumer);
        return (Class<T>) type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        // Forge rejects a GenericEvent type here; this stub accepts it with no type-argument
        // filter, so the listener hears every type argument.
        add(eventType, null, priority, receiveCancelled, e -> consumer.accept((T) e));
    }

    private synchronized void add(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
        listeners.add(new Listener(type, generic, priority, receiveCanceled, counter++, call));
        byEvent.clear();
    }

    private synchronized List<Listener> listenersFor(Class<?> eventClass) {
        return byEvent.computeIfAbsent(eventClass, c -> listeners.stream().filter(l -> l.type.isAssignableFrom(c))
                .sorted(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order)).toList());
    }

    @Override
    public boolean post(Event event) {
        Type generic = event instanceof GenericEvent<?> g ? g.getGenericType() : null;
        for (Listener l : listenersFor(event.getClass())) {
            if (l.generic != null && !l.generic.equals(generic)) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            l.call.accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }
}
