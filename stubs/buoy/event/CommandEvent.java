/*
 * Stand-in for the buoy UI toolkit (buoy.event.CommandEvent), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.event;

import java.util.EventObject;

public class CommandEvent extends EventObject {

    public CommandEvent(Object source) {
        super(source);
    }
}
