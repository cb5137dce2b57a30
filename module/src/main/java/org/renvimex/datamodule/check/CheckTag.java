/*
 * Accepts a name only when Utility.isTagOrAlias accepts it and it differs from natcmd, ignoring
 * case.
 */
package org.renvimex.datamodule.check;

import org.renvimex.datamodule.Utility;

/**
 * Kontrola nazvu tagu ve vyrazu.
 */
public class CheckTag {

    //tag "jmeno@spojeni" nebo alias "*jmeno", ktery se nejmenuje jako prikaz natcmd
    public static boolean checkTag(String tagname, String natcmd) {
        return new Utility().isTagOrAlias(tagname) && !tagname.equalsIgnoreCase(natcmd);
    }
}
