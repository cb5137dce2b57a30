/*
 * Value holder for one import-tree node. The short constructor sets only the description and name,
 * leaving the other fields at their empty or zero defaults; the long constructor chains to it and
 * then fills the rest. toString returns nodeName, which Swing trees and lists display.
 */
package org.renvimex.datamodule.objects;

/**
 * Data uzlu stromu importu; zobrazuje se nazev uzlu.
 */
public class NodeData {

    public String nodeDescription = "";
    public String nodeName = "";
    public String datatype = "";
    public String description = "";
    public int blockNo = 0;
    public String format = "";
    public String path = "";
    public String plData = "";

    public NodeData(String nodeDescription, String nodeName) {
        this.nodeDescription = nodeDescription;
        this.nodeName = nodeName;
    }

    public NodeData(String nodeDescription, String nodeName, String datatype, String description, int blockNo, String format, String path, String plData) {
        this(nodeDescription, nodeName);
        this.datatype = datatype;
        this.description = description;
        this.blockNo = blockNo;
        this.format = format;
        this.path = path;
        this.plData = plData;
    }

    @Override
    public String toString() {
        return nodeName;
    }
}
