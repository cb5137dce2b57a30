/*
 * Keeps a project's tag records keyed by alias, an index from tag to alias, and per-tag reference
 * counts grouped by view and object, all inside one TagDatabaseData. An alias may be given with a
 * leading *, which is stripped before lookup. Reference changes update the nested counts and then
 * recompute the record's total. CopyIdData rebuilds the tag index and all totals from the alias
 * records.
 */
package org.renvimex.datamodule.tagdb;

import java.util.HashMap;
import java.util.Map;

/**
 * Databaze tagu projektu: aliasy (klic bez "*") a tagy "jmeno@spojeni" s pocty odkazu.
 */
public class TagDatabase {

    private TagDatabaseData dbData = new TagDatabaseData();

    /**
     * Nastavi data nactena z tag.db; vrati true, kdyz byla data doplnena a je treba je prepsat.
     */
    public boolean setDBData(Object obj) {
        // Maps that come back null from the stored object are replaced with empty ones, and the
        // return value tells the caller to rewrite the file.
        dbData = (TagDatabaseData) obj;
        boolean changed = false;
        if (dbData != null && dbData.tags == null) {
            dbData.tags = new HashMap<>();
            changed = true;
        }
        if (dbData != null && dbData.references == null) {
            dbData.references = new HashMap<>();
            changed = true;
        }
        return changed;
    }

    public TagDatabaseData getDBData() {
        return dbData;
    }

    public Map<String, String> getDbTag() {
        return dbData.tags;
    }

    public Map<String, TagUnitNew> getDbAlias() {
        return dbData.aliases;
    }

    //obnovi index tag -> alias a pocty odkazu podle zaznamu
    public void CopyIdData() {
        // The index is cleared first so that tags from removed records do not remain. If two
        // aliases share a tag, the index keeps whichever alias the iteration reaches last.
        dbData.tags.clear();
        for (Map.Entry<String, TagUnitNew> e : dbData.aliases.entrySet()) {
            dbData.tags.put(e.getValue().getTag(), e.getKey());
            e.getValue().setReferenceNo(countReferences(dbData.references.get(e.getValue().getTag())));
        }
    }

    /**
     * Sums every count over all views and objects. For example, view V1 with objects {a=2, b=1}
     * and view V2 with {a=1} gives 4; null refs count as 0.
     */
    private static int countReferences(TagReferencesForViews refs) {
        int no = 0;
        if (refs != null) {
            for (HashMap objs : refs.getViews().values()) {
                for (Object count : objs.values()) {
                    no += (Integer) count;
                }
            }
        }
        return no;
    }

    private static String aliasKey(String alias) {
        return alias.startsWith("*") ? alias.substring(1) : alias;
    }

    public boolean hasTag(String tag) {
        return dbData.tags.containsKey(tag);
    }

    public boolean hasAlias(String alias) {
        return dbData.aliases.containsKey(aliasKey(alias));
    }

    public void addValue(String alias, String tag) {
        dbData.aliases.put(alias, new TagUnitNew(alias, tag));
        dbData.tags.put(tag, alias);
    }

    public TagUnitNew getTagUnitForAlias(String alias) {
        return dbData.aliases.get(aliasKey(alias));
    }

    public TagUnitNew getTagUnitForTag(String tag) {
        String alias = dbData.tags.get(tag);
        return alias == null ? null : dbData.aliases.get(alias);
    }

    //zaznam pro tag nebo alias ("*jmeno")
    private TagUnitNew getUnit(String tagOrAlias) {
        if (tagOrAlias == null) {
            return null;
        }
        TagUnitNew unit = getTagUnitForTag(tagOrAlias);
        return unit != null ? unit : getTagUnitForAlias(tagOrAlias);
    }

    public void increaseReference(String tagOrAlias, String viewID, String objID) {
        TagUnitNew unit = getUnit(tagOrAlias);
        if (unit != null) {
            // The reference entry is created on first use and is keyed by the record's tag, not by
            // the input, so calls made with the alias and calls made with the tag share the same
            // counts.
            TagReferencesForViews refs = dbData.references.computeIfAbsent(unit.getTag(), k -> new TagReferencesForViews());
            refs.increaseReference(viewID, objID);
            unit.setReferenceNo(countReferences(refs));
        }
    }

    public void decreaseReference(String tagOrAlias, String viewID, String objID) {
        TagUnitNew unit = getUnit(tagOrAlias);
        if (unit != null && dbData.references.containsKey(unit.getTag())) {
            TagReferencesForViews refs = dbData.references.get(unit.getTag());
            refs.decreaseReference(viewID, objID);
            unit.setReferenceNo(countReferences(refs));
        }
    }

    public void decreaseReferenceTag(String tag, String viewID, String objID) {
        decreaseReference(tag, viewID, objID);
    }
}
