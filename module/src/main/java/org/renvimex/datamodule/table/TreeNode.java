/*
 * Holds one folder of the tag table tree: its data, the child folders below it and the tag records
 * filed directly in it. getChild scans the children in insertion order and compares their data
 * with equals, so duplicates are allowed and only the first match is returned.
 */
package org.renvimex.datamodule.table;

import java.util.ArrayList;
import java.util.List;

import org.renvimex.datamodule.tagdb.TreeTagUnit;

/**
 * Uzel stromu tabulky tagu: slozka s podslozkami a tagy.
 */
public class TreeNode<T> {

    private final T data;
    private final List<TreeNode<T>> children = new ArrayList<>();
    private final List<TreeTagUnit> tags = new ArrayList<>();

    public TreeNode(T data) {
        this.data = data;
    }

    public void addChild(T child) {
        addChild(new TreeNode<T>(child));
    }

    public void addChild(TreeNode<T> child) {
        children.add(child);
    }

    //podslozka s danymi daty, jinak null
    public TreeNode<T> getChild(T child) {
        for (TreeNode<T> node : children) {
            if (node.data.equals(child)) {
                return node;
            }
        }
        return null;
    }

    public void addTag(TreeTagUnit tag) {
        tags.add(tag);
    }

    public List<TreeTagUnit> getTags() {
        return tags;
    }
}
