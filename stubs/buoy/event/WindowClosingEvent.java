/*
 * Stand-in for the buoy UI toolkit (buoy.event.WindowClosingEvent), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.event;

import java.util.EventObject;

public class WindowClosingEvent extends EventObject {

    public WindowClosingEvent(Object source) {
        super(source);
    }
}
