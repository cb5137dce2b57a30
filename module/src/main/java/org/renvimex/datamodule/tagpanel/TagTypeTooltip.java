/*
 * Maps a record's numeric type to a localised label by using it as an index into TYPES. A null
 * type or an out-of-range value, such as 7 or -1, falls back to index 0.
 */
package org.renvimex.datamodule.tagpanel;

import java.util.ResourceBundle;

import org.renvimex.datamodule.tagdb.TagUnitNew;

/**
 * Text typu tagu pro strom a tooltip.
 */
public class TagTypeTooltip {

    private static final String[] TYPES = {"VALUE", "STRING", "DATE", "BOOLEAN", "MULTIPLECHOICE", "VALUEARRAY"};

    public static String getTagType(TagUnitNew unit) {
        int type = unit.getType() == null ? 0 : unit.getType();
        return ResourceBundle.getBundle("org/renvimex/datamodule/tagdb/Bundle").getString(TYPES[type >= 0 && type < TYPES.length ? type : 0]);
    }
}
