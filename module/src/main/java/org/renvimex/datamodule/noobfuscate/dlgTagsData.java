/*
 * Describes one tag entry of a datalog view. datalogView.copy duplicates its tag list through the
 * copy constructor here, which delegates to copy.
 */
package org.renvimex.datamodule.noobfuscate;

public class dlgTagsData {

    public dlgTagsData() {
    }

    public dlgTagsData(Integer id) {
        this.id = id;
    }

    public dlgTagsData(dlgTagsData directoryData) {
        copy(directoryData);
    }

    /**
     * Final because the copy constructor calls it. Each field is assigned from the source, and a
     * null used, name, desc or tag stays null. Sharing the String, Integer and Boolean values
     * keeps the two entries independent, because those types cannot change in place.
     */
    public final void copy(dlgTagsData directoryData) {
        this.id = directoryData.id;
        this.group = directoryData.group;
        this.collapsed = directoryData.collapsed;
        this.aggregate = directoryData.aggregate;
        if (directoryData.used == null) {
            this.used = null;
        } else {
            this.used = directoryData.used;
        }
        if (directoryData.name == null) {
            this.name = null;
        } else {
            this.name = directoryData.name;
        }
        if (directoryData.desc == null) {
            this.desc = null;
        } else {
            this.desc = directoryData.desc;
        }
        if (directoryData.tag == null) {
            this.tag = null;
        } else {
            this.tag = directoryData.tag;
        }
    }
    public Integer id = 0;
    public Boolean group = false;
    public Boolean collapsed = false;
    public Integer aggregate = 0;
    public Boolean used = null;
    public String name = null;
    public String desc = null;
    public String tag = null;
}
