/*
 * Public math document type whose constructor passes all settings to mathDocumentInt, and whose
 * static tag check delegates unchanged to CheckTag.
 */
package org.renvimex.datamodule.math;

import java.util.Hashtable;

import org.renvimex.datamodule.check.CheckTag;

public class mathDocument extends mathDocumentInt {

    public mathDocument(final Hashtable tags, final Hashtable default_interfaces, final Boolean math_allow, final Boolean fun_allow) {
        super(tags, default_interfaces, math_allow, fun_allow);
    }

    public static boolean checkTag(final String tagname, final String natcmd) {
        return CheckTag.checkTag(tagname, natcmd);
    }
}
