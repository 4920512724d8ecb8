// Stand-in for Paper's PluginManager: finds @EventHandler methods and calls them with events that fit.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {

    private record Handler(Listener listener, Method method, Class<?> eventType, boolean ignoreCancelled) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are seen here, while Paper also registers non-public handler
        // methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, method, method.getParameterTypes()[0], annotation.ignoreCancelled()));
            }
        }
    }

    // Handlers with ignoreCancelled are skipped once an earlier handler has cancelled the event.
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.eventType().isInstance(event) || (handler.ignoreCancelled() && event.isCancelled())) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException failure) {
                // Paper logs a handler's failure and goes on to the next handler, while here it
                // ends the dispatch.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method(), failure.getCause());
            } catch (IllegalAccessException failure) {
                throw new IllegalStateException(failure);
            }
        }
    }
}
