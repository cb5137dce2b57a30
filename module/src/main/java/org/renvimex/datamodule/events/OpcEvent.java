/*
 * Immutable event that carries a selected tag and its connection alias from the firing source to
 * OpcEventListener implementations.
 */
package org.renvimex.datamodule.events;

import java.util.EventObject;

/**
 * Vyber tagu v prohlizeci OPC UA: tag a alias spojeni.
 */
public class OpcEvent extends EventObject {

    private final String tag;
    private final String alias;

    public OpcEvent(Object source, String tag, String alias) {
        super(source);
        this.tag = tag;
        this.alias = alias;
    }

    public String getTag() {
        return tag;
    }

    public String getAlias() {
        return alias;
    }
}
