/*
 * Extends a tag database entry with a usage count and text views of its unit and type for display.
 * The copy constructor carries over alias, tag, parameters and reference count, plus the usage
 * count when the source is also a TreeTagUnit. getTypeStr and setTypeStr translate between numeric
 * type codes and labels read from the same resource bundle, so a label produced by one is accepted
 * by the other.
 */
package org.renvimex.datamodule.tagdb;

import java.beans.PropertyVetoException;
import java.util.ResourceBundle;

import org.renvimex.datamodule.Utility;
import org.renvimex.datamodule.data;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;

public class TreeTagUnit extends TagUnitNew {
	private final ResourceBundle bundle = java.util.ResourceBundle.getBundle("org/renvimex/datamodule/tagdb/Bundle");
    private final ExplorerManager mgr= new ExplorerManager();
    private Integer usageCount = 0;

    public TreeTagUnit(String alias, String tag) {
        super(alias, tag);
    }

    //kopie zaznamu databaze tagu (alias, tag, parametry a pocet odkazu)
    public TreeTagUnit(TagUnitNew src) {
        super(src.getAlias(), src.getTag());
        copyParams(src);
        setReferenceNo(src.getReferenceNo());
        // For any other TagUnitNew source the usage count keeps its initial value of 0.
        if (src instanceof TreeTagUnit) {
            usageCount = ((TreeTagUnit) src).usageCount;
        }
    }

    public Integer getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(Integer usageCount) {
        this.usageCount = usageCount;
    }

    //jednotka k zobrazeni; meritko "#a#b#c" jako "=a*x/b+c"
    public String getEngunitType() {
        String engunit = getEngunit();
        try {
            // Only units shaped like "#a#b#c" are converted; any other unit, or one whose
            // conversion throws, is returned as stored.
            if (engunit.matches("^#.+#.+#.+$")) {
                return new Utility().getUnitText(engunit);
            }
        } catch (Exception ex) {
        }
        return engunit;
    }

    /**
     * Input is ignored, so the displayed unit always comes from the stored engunit.
     */
    public void setEngunitType(String s){
        //leave empty
    }

    public String getTypeStr(){
        //DODELI IME SPOREDU TIPOT
        int type = getType();
        // Type codes: 1 string, 2 date, 3 boolean, 4 multiple choice, 5 value array. Any other
        // value is shown as a value.
        if(type==1)return bundle.getString("STRING");
        if(type==2)return bundle.getString("DATE");
        if(type==3)return bundle.getString("BOOLEAN");
        if(type==4)return bundle.getString("MULTIPLECHOICE");
        if(type==5)return bundle.getString("VALUEARRAY");
        //po default (0 ili due) povrati float
        return bundle.getString("VALUE");
    }

    public void setTypeStr(String str){
        // Text that matches no label leaves the type unchanged, but the node selection below still
        // runs.
        if(str.equals(bundle.getString("VALUE")))setType(0);
        else if(str.equals(bundle.getString("STRING")))setType(1);
        else if(str.equals(bundle.getString("DATE")))setType(2);
        else if(str.equals(bundle.getString("BOOLEAN")))setType(3);
        else if(str.equals(bundle.getString("MULTIPLECHOICE")))setType(4);
        else if(str.equals(bundle.getString("VALUEARRAY")))setType(5);
        try {
            // A vetoed selection is only logged; the type set above stays in place.
            mgr.setSelectedNodes(new Node[]{Node.EMPTY});
        } catch (PropertyVetoException ex) {
            data.printStackTrace(ex);
        }
    }
}
