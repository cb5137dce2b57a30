/*
 * Mutable import-preview row. Text fields start empty rather than null, and tun stays null until
 * it is set.
 */
package org.renvimex.datamodule.objects;

import org.renvimex.datamodule.tagdb.TagUnitNew;

/**
 * Tag nabizeny k importu (nahled stromu importu).
 */
public class ImportData {

    public String tag = "";
    public String alias = "";
    public String dataType = "";
    public String description = "";
    public TagUnitNew tun = null;
}
