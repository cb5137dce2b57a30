package org.renvimex.datamodule.tagdb;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Obsah tag.db: zaznamy podle aliasu a index tag -> alias.
 */
public class TagDatabaseData implements Serializable {

    private static final long serialVersionUID = 1L;

    public HashMap<String, TagUnitNew> aliases = new HashMap<>();
    public HashMap<String, String> tags = new HashMap<>();

    public TagDatabaseData() {
    }
}
