/*
 * Holds the settings of one datalog view: texts and their per-language variants, a list of
 * dlgTagsData entries, display and 3D options, column layout, text scale, and access levels with
 * read and write group lists. The copy constructor gives a view that shares no list or map with
 * its source. Tag entries are rebuilt through dlgTagsData's copy constructor, the maps and group
 * lists are refilled entry by entry, and immutable boxed values and strings are assigned directly.
 * The shorter value constructor forwards to the full one with is3d false and display "table". Any
 * field a constructor leaves alone keeps its declared default.
 */
package org.renvimex.datamodule.noobfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class datalogView {

    public datalogView() {
    }

    /**
     * The source and its dlgTags, nameLangs, descLangs and both group lists must be non-null,
     * since copy iterates each of them.
     */
    public datalogView(datalogView directoryData) {
        copy(directoryData);
    }

    public datalogView(String name, String desc, String datalog, List<dlgTagsData> dlgTags, Boolean showInMenu, Boolean hideID, Boolean hideDate) {
        this(name, desc, datalog, dlgTags, showInMenu, hideID, hideDate, false, "table");
    }

    /**
     * Keeps the caller's dlgTags list itself, not a copy, so later changes to that list show in
     * this view.
     */
    public datalogView(String name, String desc, String datalog, List<dlgTagsData> dlgTags, Boolean showInMenu, Boolean hideID, Boolean hideDate, Boolean is3d, String display) {
        this.name = name;
        this.desc = desc;
        this.datalog = datalog;
        this.dlgTags = dlgTags;
        this.showInMenu = showInMenu;
        this.hideID = hideID;
        this.hideDate = hideDate;
        this.is3d = is3d;
        this.display = display;
    }

    /**
     * Declared final so the call from the copy constructor cannot reach a subclass override before
     * the subclass is constructed.
     */
    public final void copy(datalogView dlgView) {
        this.name = dlgView.name;
        this.desc = dlgView.desc;
        this.datalog = dlgView.datalog;
        // Each tag entry is copied, so editing a tag in one view leaves the other view's tags
        // unchanged.
        this.dlgTags = new ArrayList<>();
        for (dlgTagsData data : dlgView.dlgTags) {
            this.dlgTags.add(new dlgTagsData(data));
        }
        this.colsWidth = dlgView.colsWidth;
        this.hiddenCols = dlgView.hiddenCols;
        if (dlgView.textScale == null) {
            this.textScale = null;
        } else {
            this.textScale = dlgView.textScale;
        }
        this.showInMenu = dlgView.showInMenu;
        this.hideID = dlgView.hideID;
        this.hideDate = dlgView.hideDate;
        this.display = dlgView.display;
        this.is3d = dlgView.is3d;
        this.type3d = dlgView.type3d;
        this.autoscale3d = dlgView.autoscale3d;
        this.min3d = dlgView.min3d;
        this.max3d = dlgView.max3d;
        this.min3dValue = dlgView.min3dValue;
        this.max3dValue = dlgView.max3dValue;
        this.nameLangs = new HashMap<>();
        for (Map.Entry<String, String> entry : dlgView.nameLangs.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            this.nameLangs.put(key, value);
        }
        this.descLangs = new HashMap<>();
        for (Map.Entry<String, String> entry : dlgView.descLangs.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            this.descLangs.put(key, value);
        }
        this.viewAcess = dlgView.viewAcess;
        this.writeAcess = dlgView.writeAcess;
        // Group IDs are copied into new lists in the same order.
        this.AccessWriteGroupIDs = new LinkedList<>();
        for (String groupID : dlgView.AccessWriteGroupIDs) {
            this.AccessWriteGroupIDs.add(groupID);
        }
        this.AccessReadGroupIDs = new LinkedList<>();
        for (String groupID : dlgView.AccessReadGroupIDs) {
            this.AccessReadGroupIDs.add(groupID);
        }
    }
    public String name = "";
    public String desc = "";
    public String datalog = "";
    public Boolean showInMenu = true;
    public Boolean hideID = false;
    public Boolean hideDate = false;
    public String display = "table";
    public Boolean is3d = false;
    //3D setting
    public String type3d = "surface";
    public Boolean autoscale3d = false;
    public Boolean min3d = false;
    public Boolean max3d = false;
    public Double min3dValue = 0d;
    public Double max3dValue = 100d;
    public List<String> datalogTags = null;
    public List<dlgTagsData> dlgTags = new ArrayList<>();
    public String colsWidth = "";
    public String hiddenCols = "";
    public Integer textScale = null;
    public Map<String, String> nameLangs = new HashMap<>();
    public Map<String, String> descLangs = new HashMap<>();
    public Integer viewAcess = -1;
    public Integer writeAcess = -1;
    public LinkedList<String> AccessReadGroupIDs = new LinkedList<>();
    public LinkedList<String> AccessWriteGroupIDs = new LinkedList<>();
}
