/*
 * Extends TagUnit with a numeric subType and a path string, which start as 0 and "", and adds a
 * copyParams overload that also carries these two fields over from another TagUnitNew.
 */
package org.renvimex.datamodule.tagdb;

import java.io.Serializable;

public class TagUnitNew extends TagUnit implements Serializable {
  
    /**
     * Boxed, so setSubType accepts null and getSubType then returns null rather than 0.
     */
    private Integer subType = 0;

    private String path = "";
    
    public TagUnitNew(String newalias, String newtag) {
        super(newalias, newtag);
    }

    /**
     * Only an argument whose static type is TagUnitNew selects this overload, and it copies
     * subType and path as they are.
     */
    public void copyParams(TagUnitNew unit) {
        setType(unit.getType());
        setSubType( unit.getSubType() );
        setFormat(unit.getFormat() );
        setEngunit( unit.getEngunit() );
        setUnit( unit.getUnit() );
        setDescription( unit.getDescription() );
        setPath( unit.getPath() );
    }
    
    /**
     * Called whenever the argument's static type is TagUnit, even for a TagUnitNew. subType then
     * resets to 0 and path to "". Neither overload copies tag or alias.
     */
    @Override
    public void copyParams(TagUnit unit) {
        setType(unit.getType());
        setSubType(0);
        setFormat(unit.getFormat() );
        setEngunit( unit.getEngunit() );
        setUnit( unit.getUnit() );
        setDescription( unit.getDescription() );
        setPath( "" );
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
