/*
 * Serializable holder of the records by alias, the tag-to-alias index and the per-tag view
 * references; all three maps start empty when the constructor builds the object.
 */
package org.renvimex.datamodule.tagdb;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Obsah tag.db: zaznamy podle aliasu, index tag -> alias a odkazy pohledu na tagy.
 */
public class TagDatabaseData implements Serializable {

    private static final long serialVersionUID = 1L;

    public HashMap<String, TagUnitNew> aliases = new HashMap<>();
    public HashMap<String, String> tags = new HashMap<>();
    public HashMap<String, TagReferencesForViews> references = new HashMap<>();

    public TagDatabaseData() {
    }
}
