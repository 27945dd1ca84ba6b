// Stand-in host's event dispatch: registers @EventHandler methods and calls them by priority.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

final class EventBus extends HandlerList implements PluginManager {
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Logger logger;

    EventBus(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are looked at, so a non-public @EventHandler method is left
        // unregistered, where Bukkit would register it. A method with the wrong parameters is
        // skipped silently rather than logged as an error.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, annotation.priority(), annotation.ignoreCancelled()));
            }
        }
    }

    void call(Event event) {
        List<Handler> matching = handlers.stream()
                .filter(handler -> handler.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(Handler::priority))
                .toList();
        for (Handler handler : matching) {
            if (handler.ignoreCancelled && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException exception) {
                logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.listener.getClass().getName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    @Override
    protected void unregister(Listener listener) {
        handlers.removeIf(handler -> handler.listener == listener);
    }

    void unregister(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority,
            boolean ignoreCancelled) {
    }
}
