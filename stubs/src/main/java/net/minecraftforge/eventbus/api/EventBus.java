// Stand-in for Forge's event bus implementation: only what the mod calls.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** A plain bus: listeners by priority (registration order within one priority), with cancelling. */
public class EventBus implements IEventBus {
    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type; // null for a bare Consumer whose event type is learnt when posting
        final Consumer<Event> call;
        final Map<Class<?>, Boolean> fits = new HashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.call = call;
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        Object receiver = statics ? null : target;
        // Only methods declared on the class itself are scanned, so inherited subscribers are
        // missed, and registering the same target again adds its listeners again; Forge scans
        // public methods including inherited ones and ignores a repeat registration.
        Method[] methods = owner.getDeclaredMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take one Event");
            method.setAccessible(true);
            add(new Listener(subscribe.priority(), subscribe.receiveCanceled(), params[0],
                    event -> invoke(method, receiver, event)));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        // The event type of a bare Consumer is not resolved here but learnt while posting; Forge
        // resolves it from the consumer's generic type when the listener is added and throws if it
        // cannot.
        add(new Listener(priority, false, null, (Consumer<Event>) (Consumer<?>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
        add(new Listener(priority, receiveCanceled, type, (Consumer<Event>) (Consumer<?>) listener));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (event.isCanceled() && !listener.receiveCanceled) continue;
            deliver(listener, event);
        }
        return event.isCanceled();
    }

    private void add(Listener listener) {
        int at = listeners.size();
        while (at > 0 && listeners.get(at - 1).priority.compareTo(listener.priority) > 0) at--;
        listeners.add(at, listener);
    }

    private void deliver(Listener listener, Event event) {
        if (listener.type != null) {
            if (listener.type.isInstance(event)) listener.call.accept(event);
            return;
        }
        // A bare Consumer carries no runtime type: the first event of each class tells. A cast
        // failing at the consumer's entry (top frame here) means the listener takes another type.
        Boolean fits = listener.fits.get(event.getClass());
        if (Boolean.FALSE.equals(fits)) return;
        if (fits != null) {
            listener.call.accept(event);
            return;
        }
        try {
            listener.call.accept(event);
            listener.fits.put(event.getClass(), true);
        } catch (ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            boolean atEntry = trace.length > 0 && (trace[0].getClassName().startsWith(EventBus.class.getName())
                    || trace[0].getClassName().contains("$$Lambda"));
            listener.fits.put(event.getClass(), !atEntry);
            if (!atEntry) throw e;
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
