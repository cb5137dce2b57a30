/*
 * Rewrites an equation both ways between tag references and alias references, using the project's
 * tag database. The keywords are first normalised to lower case. Then every tag found gets its
 * alias and every alias found gets its tag, and the pair {alias form, tag form} is returned.
 */
package org.renvimex.datamodule.tagdb;

import org.renvimex.datamodule.data;
import org.renvimex.datamodule.project.Project;

/**
 * Prevod vyrazu mezi zapisem s tagy adr(tag) a zapisem s aliasy alias(jmeno).
 */
public class EquationConverter {

    /**
     * Vrati {vyraz s aliasy, vyraz s tagy}. Tagy a aliasy, ktere databaze nezna, zustanou.
     */
    public static String[] convertEquation(Project project, String equation) {
        TagDatabase db = project.getData().db;
        // Any mix of letter case, such as ADR( or Alias(, becomes adr( or alias(, so that the
        // plain replace calls below match it.
        equation = equation.replaceAll("(a|A)(d|D)(r|R)\\(", "adr(").replaceAll("(a|A)(l|L)(i|I)(a|A)(s|S)\\(", "alias(");
        String aliasEquation = equation;
        String tagEquation = equation;
        for (String tag : data.findTags(aliasEquation, false)) {
            TagUnitNew unit = db.getTagUnitForTag(tag);
            if (unit != null) {
                aliasEquation = aliasEquation.replace("adr(" + tag + ")", "alias(" + unit.getAlias() + ")");
            }
        }
        for (String alias : data.findAliases(tagEquation, false)) {
            TagUnitNew unit = db.getTagUnitForAlias(alias);
            if (unit != null) {
                tagEquation = tagEquation.replace("alias(" + alias + ")", "adr(" + unit.getTag() + ")");
            }
        }
        return new String[]{aliasEquation, tagEquation};
    }
}
