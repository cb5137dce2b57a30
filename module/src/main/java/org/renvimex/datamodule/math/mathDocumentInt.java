/*
 * Plain text document that only keeps, for subclasses, the tag table, default interfaces and math
 * and function flags it was given. The references are stored as passed, so the tables stay shared
 * with the caller, and the boxed flags may be null.
 */
package org.renvimex.datamodule.math;

import java.util.Hashtable;

import javax.swing.text.PlainDocument;

/**
 * Dokument editoru vyrazu: tagy, vychozi rozhrani a povoleni matematiky a funkci.
 */
public class mathDocumentInt extends PlainDocument {

    protected final Hashtable tags;
    protected final Hashtable defaultInterfaces;
    protected final Boolean mathAllow;
    protected final Boolean funAllow;

    public mathDocumentInt(Hashtable tags, Hashtable defaultInterfaces, Boolean mathAllow, Boolean funAllow) {
        this.tags = tags;
        this.defaultInterfaces = defaultInterfaces;
        this.mathAllow = mathAllow;
        this.funAllow = funAllow;
    }
}
