/*
 * Callback that receives each OpcEvent a source fires.
 */
package org.renvimex.datamodule.events;

import java.util.EventListener;

/**
 * Posluchac vyberu tagu v prohlizeci OPC UA.
 */
public interface OpcEventListener extends EventListener {

    void opcEventOccurred(OpcEvent e);
}
