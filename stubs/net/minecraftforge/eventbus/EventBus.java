// Stand-in for Forge's EventBus: an in-memory bus that calls its listeners by priority, skipping the rest once an event is cancelled.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        add(new ConsumerListener(listener));
    }

    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + method);
            }
            method.setAccessible(true);
            add(new MethodListener(sub.priority(), method, statics ? null : target));
        }
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener listener : snapshot) {
            if (event.isCanceled()) break;
            listener.handle(event);
        }
        return event.isCanceled();
    }

    private void add(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            // A stable sort keeps registration order inside one priority.
            listeners.sort(Comparator.comparing(l -> l.priority));
        }
    }

    private abstract static class Listener {
        final EventPriority priority;

        Listener(EventPriority priority) {
            this.priority = priority;
        }

        abstract void handle(Event event);
    }

    private static final class MethodListener extends Listener {
        private final Method method;
        private final Object owner;

        MethodListener(EventPriority priority, Method method, Object owner) {
            super(priority);
            this.method = method;
            this.owner = owner;
        }

        @Override
        void handle(Event event) {
            if (!method.getParameterTypes()[0].isInstance(event)) return;
            try {
                method.invoke(owner, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException r) throw r;
                if (cause instanceof Error err) throw err;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A Consumer listener, usually a method reference such as CommonEvents::onLightning. Its event
     * type is erased, so the lambda class Java generates has no trace of it. The lambda does carry
     * it in one place: its accept(Object) casts the argument to the parameter type before calling
     * the method. So each event class is tried once: a ClassCastException thrown by that cast means
     * "not my type" and the class is remembered as rejected; otherwise it is remembered as accepted.
     * The cast is told apart from a ClassCastException thrown inside the listener's own code by the
     * top stack frame: the JVM hides the lambda class's frames, so a failing cast shows up at the
     * call in {@link #call} (or in the lambda class itself when hidden frames are shown), whereas an
     * error in the listener's body has a frame of the listener's method on top. Once the cast has
     * failed often, the JIT may throw a shared ClassCastException with no stack trace at all; for an
     * event class the listener has not yet accepted, that too is taken as the cast.
     */
    private static final class ConsumerListener extends Listener {
        private final Consumer<Event> consumer;
        private final Set<Class<?>> accepted = new HashSet<>();
        private final Set<Class<?>> rejected = new HashSet<>();

        @SuppressWarnings("unchecked")
        ConsumerListener(Consumer<? extends Event> consumer) {
            super(EventPriority.NORMAL);
            this.consumer = (Consumer<Event>) consumer;
        }

        @Override
        void handle(Event event) {
            Class<?> type = event.getClass();
            synchronized (this) {
                if (rejected.contains(type)) return;
            }
            try {
                call(event);
            } catch (ClassCastException e) {
                boolean known;
                synchronized (this) {
                    known = accepted.contains(type);
                }
                if (known || !isOwnCast(e)) throw e;
                synchronized (this) {
                    rejected.add(type);
                }
                return;
            }
            synchronized (this) {
                accepted.add(type);
            }
        }

        private void call(Event event) {
            consumer.accept(event);
        }

        private boolean isOwnCast(ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length == 0) return true;
            StackTraceElement top = trace[0];
            if (top.getClassName().equals(consumer.getClass().getName())) return true;
            return top.getClassName().equals(ConsumerListener.class.getName()) && top.getMethodName().equals("call");
        }
    }
}
