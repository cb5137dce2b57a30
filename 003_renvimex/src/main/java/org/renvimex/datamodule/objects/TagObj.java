package org.renvimex.datamodule.objects;

import java.beans.PropertyChangeSupport;
import java.util.ResourceBundle;

import org.renvimex.datamodule.project.Project;
import org.renvimex.datamodule.tagdb.TreeTagUnit;
import org.netbeans.swing.outline.Outline;

/**
 * Wraps one TreeTagUnit as bean properties for an Outline row. Call setTreeTagUnit before any
 * accessor. Setters that refocus the outline also need setOutline first.
 */
public class TagObj {

    private final ResourceBundle bundle = java.util.ResourceBundle.getBundle("org/renvimex/datamodule/objects/Bundle");
    
    private TreeTagUnit treeTagUnit=null;
    private Outline outline = null;
    private Project project = null;
    
    public TagObj() {
        PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    }
    
    public void setOutline(Outline o) {
        outline = o;
    }
    
    public Outline getOutline() {
        return outline;
    }

    public void setProject(Project p) {
        project = p;
    }
    
    public Project getProject() {
        return project;
    }

    public void setTreeTagUnit(TreeTagUnit tu) {
        treeTagUnit = tu;
    }
    
    public String getAlias() {
        return treeTagUnit.getAlias();
    }
    
    public void setAlias(String alias) {
        treeTagUnit.setAlias(alias);
    }

    public String getTag() {
        return treeTagUnit.getTag();
    }
    
    public void setTag(String alias) {
        treeTagUnit.setTag(alias);
        outline.requestFocus();
    }
    
    public String getDescription() {
        return treeTagUnit.getDescription();
    }
    
    public void setDescription(String text) {
        treeTagUnit.setDescription(text);
    }
    
    public String getUnit() {
        return treeTagUnit.getUnit();
    }
    
    public void setUnit(String text) {
        treeTagUnit.setUnit(text);
        outline.requestFocus();
    }
    
    public String getFormat() {
        return treeTagUnit.getFormat();
    }
    
    public void setFormat(String text) {
        treeTagUnit.setFormat(text);
    }

    /**
     * Returns the engineering-unit text; getEngunit below returns the engineering-unit type.
     */
    public String getEngunitText() {
        return treeTagUnit.getEngunit();
    }

    public String getEngunit() {
        return treeTagUnit.getEngunitType();
    }
    
    public void setEngunit(String text) {
        treeTagUnit.setEngunit(text);
        outline.requestFocus();
    }
    
    public Integer getTypeNo() {
        return treeTagUnit.getType();
    }

    public String getType() {
        return treeTagUnit.getTypeStr();
    }

    /**
     * Maps a localized label to a type code: VALUE 0, STRING 1, DATE 2, BOOLEAN 3. VALUE accepts
     * subtypes 0-3 and DATE 0-2, so an out-of-range subtype is reset to 0. Example: STRING with
     * subtype 5 changed to DATE ends with subtype 0. STRING and BOOLEAN keep the current subtype.
     */
    public void setType(String text) {
        int t=-1, sb=-1;
        if (text.equals(bundle.getString("VALUE"))) {
            t=0;
            if (treeTagUnit.getSubType()>3) sb=0;
        }
        else
        if (text.equals(bundle.getString("STRING"))) t=1;
        else
        if (text.equals(bundle.getString("DATE"))) {
            t=2;
            if (treeTagUnit.getSubType()>2) sb=0;
        }
        else
        if (text.equals(bundle.getString("BOOLEAN"))) t=3;

        // An unknown label, or the type already set, leaves the unit and the focus untouched.
        if (t<0 || t==treeTagUnit.getType()) return;

        System.out.println("....... "+treeTagUnit.getType()+" -> "+t);
        treeTagUnit.setType(t);
        
        // The subtype is written only when it must change.
        if (sb>=0 && sb!=treeTagUnit.getSubType()) treeTagUnit.setSubType(sb);
        
        outline.requestFocus();
    }

    public Integer getSubType() {
        return treeTagUnit.getSubType();
    }

    /**
     * Returns the localized label of the subtype for the current type. BOOLEAN always yields its
     * own label, and an unknown type yields an empty string.
     */
    public String getParameter() {
        switch (treeTagUnit.getType()) {
            case 0:
                switch (treeTagUnit.getSubType()) {
                    case 0: return bundle.getString("DECIMAL");
                    case 1: return bundle.getString("HEXADECIMAL");
                    case 2: return bundle.getString("OCTAL");
                    case 3: return bundle.getString("BINARY");
                }
            case 1:
                switch (treeTagUnit.getSubType()) {
                    case 0: return bundle.getString("AUTOMATIC");
                    case 1: return bundle.getString("GENERAL");
                    case 2: return bundle.getString("ETHERNETIP");
                    case 3: return bundle.getString("SIEMENS");
                    case 4: return bundle.getString("MODBUS");
                    case 5: return bundle.getString("OPC");
                }
            case 2:
                switch (treeTagUnit.getSubType()) {
                    case 0: return bundle.getString("DATE");
                    case 1: return bundle.getString("TIME");
                    case 2: return bundle.getString("DATETIME");
                }
            case 3:  return bundle.getString("BOOLEAN");
        }
        return "";
    }

    /**
     * Inverse of getParameter. Text must match the localized bundle strings, and unmatched text
     * leaves the subtype as it was. The DATE label names both a type and a date subtype.
     */
    public void setParameter(String text) {
        switch (treeTagUnit.getType()) {
            case 0:
                if (text.equals(bundle.getString("DECIMAL"))) { treeTagUnit.setSubType(0); break; }
                if (text.equals(bundle.getString("HEXADECIMAL"))) { treeTagUnit.setSubType(1); break; }
                if (text.equals(bundle.getString("OCTAL"))) { treeTagUnit.setSubType(2); break; }
                if (text.equals(bundle.getString("BINARY"))) { treeTagUnit.setSubType(3); break; }
                break;
            case 1:
                if (text.equals(bundle.getString("AUTOMATIC"))) { treeTagUnit.setSubType(0); break; }
                if (text.equals(bundle.getString("GENERAL"))) { treeTagUnit.setSubType(1); break; }
                if (text.equals(bundle.getString("ETHERNETIP"))) { treeTagUnit.setSubType(2); break; }
                if (text.equals(bundle.getString("SIEMENS"))) { treeTagUnit.setSubType(3); break; }
                if (text.equals(bundle.getString("MODBUS"))) { treeTagUnit.setSubType(4); break; }
                if (text.equals(bundle.getString("OPC"))) { treeTagUnit.setSubType(5); break; }
                break;
            case 2:
                if (text.equals(bundle.getString("DATE"))) { treeTagUnit.setSubType(0); break; }
                if (text.equals(bundle.getString("TIME"))) { treeTagUnit.setSubType(1); break; }
                if (text.equals(bundle.getString("DATETIME"))) { treeTagUnit.setSubType(2); break; }
                break;
            // BOOLEAN has a single subtype, so any text sets 0.
            case 3: treeTagUnit.setSubType(0); break;
        }
    }

    public Integer getUsageCount() {
        return treeTagUnit.getUsageCount();
    }
}
