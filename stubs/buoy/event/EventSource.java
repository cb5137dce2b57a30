/*
 * Stand-in for the buoy UI toolkit (buoy.event.EventSource), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * An object that sends events to the methods linked to them.
 */
public class EventSource {

    private final List<Object[]> links = new ArrayList<>();

    /**
     * Links events of the given type to the named method of the target. The method takes no
     * argument or the event; a method that does not exist is refused here.
     */
    public void addEventLink(Class eventType, Object target, String methodName) {
        links.add(new Object[]{eventType, target, findMethod(eventType, target, methodName)});
    }

    /**
     * Links events of the given type to the target's method processEvent.
     */
    public void addEventLink(Class eventType, Object target) {
        addEventLink(eventType, target, "processEvent");
    }

    private static Method findMethod(Class eventType, Object target, String name) {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && (m.getParameterCount() == 0
                        || (m.getParameterCount() == 1 && m.getParameterTypes()[0].isAssignableFrom(eventType)))) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new IllegalArgumentException("No method " + name + " for " + eventType.getName() + " in " + target.getClass().getName());
    }

    /**
     * Sends the event to every method linked to its type, on the event dispatch thread.
     */
    public void dispatchEvent(final EventObject event) {
        for (final Object[] link : new ArrayList<>(links)) {
            if (((Class) link[0]).isInstance(event)) {
                Runnable call = () -> {
                    try {
                        Method m = (Method) link[2];
                        if (m.getParameterCount() == 0) {
                            m.invoke(link[1]);
                        } else {
                            m.invoke(link[1], event);
                        }
                    } catch (ReflectiveOperationException ex) {
                        throw new RuntimeException(ex);
                    }
                };
                if (SwingUtilities.isEventDispatchThread()) {
                    call.run();
                } else {
                    SwingUtilities.invokeLater(call);
                }
            }
        }
    }
}
