/*
 * One tag database record: the alias-tag pair, descriptive fields, and a cached total of
 * references. Text fields default to empty strings, and type and reference count default to 0, so
 * the getters return non-null values unless a setter stores null.
 */
package org.renvimex.datamodule.tagdb;

import java.io.Serializable;

/**
 * Zaznam databaze tagu: alias, tag, typ, popisne udaje a pocet odkazu na tag.
 */
public class TagUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    private String alias = "";
    private String tag = "";
    private String description = "";
    private String unit = "";
    private String format = "";
    private String engunit = "";
    private Integer type = 0;
    private Integer referenceNo = 0;

    public TagUnit(String alias, String tag) {
        this.alias = alias;
        this.tag = tag;
    }

    /**
     * Copies only type, format, engunit, unit and description. Alias, tag and the reference count
     * stay as they are, so a record's settings can be carried to another record without changing
     * its identity.
     */
    public void copyParams(TagUnit unit) {
        setType(unit.getType());
        setFormat(unit.getFormat());
        setEngunit(unit.getEngunit());
        setUnit(unit.getUnit());
        setDescription(unit.getDescription());
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getEngunit() {
        return engunit;
    }

    public void setEngunit(String engunit) {
        this.engunit = engunit;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getReferenceNo() {
        return referenceNo;
    }

    /**
     * TagDatabase overwrites this value with its recomputed sum on every reference change and in
     * CopyIdData.
     */
    public void setReferenceNo(Integer referenceNo) {
        this.referenceNo = referenceNo;
    }
}
