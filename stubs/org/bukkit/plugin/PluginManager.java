// Stand-in for the Bukkit API's PluginManager: knows the enabled plug-ins and hands events to the
// @EventHandler methods of registered listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Set<String> enabled = new HashSet<>();
    private final List<Listener> listeners = new ArrayList<>();

    public void enablePlugin(String name) {
        enabled.add(name);
    }

    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }

    /**
     * The plugin argument is ignored.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            for (Method m : listener.getClass().getMethods()) {
                // Handlers run in listener and reflection order, ignoring Bukkit's priorities and
                // ignoreCancelled.
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
                    invoke(m, listener, event);
                }
            }
        }
    }

    private void invoke(Method m, Listener listener, Object event) {
        try {
            m.invoke(listener, event);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
        }
    }
}
