package org.renvimex.datamodule.tagdb;

import java.util.ArrayList;

import org.renvimex.datamodule.ProjectDataConstants;
import org.renvimex.datamodule.Utility;
import org.renvimex.datamodule.data;
import org.renvimex.datamodule.project.Project;
import org.openide.windows.WindowManager;

/**
 * Static helpers that check a tag or equation against the project tag database and open a
 * RegisterTag dialog for each tag or alias it lacks.
 */
public class TagDatabaseDialog {

    /**
     * While showDialog runs, isRun is true. tagModifiedConn holds the last tag after the
     * connection is added and ~ is handled.
     */
    public static String tagModifiedConn = "";
    public static boolean isRun = false;

    public static Boolean showDialog(Project currentProject, String tag) {
        return showDialog(currentProject, tag, "");
    }

    /**
     * Returns true only if a register dialog was cancelled or the tag is empty or "*". Returns
     * false when nothing was missing, when a $n$ placeholder remains, or when newTagDB is off.
     * Exceptions are swallowed and the flag gathered so far is returned.
     */
    public static Boolean showDialog(Project currentProject, String tag, String conn) {
        isRun = true;
        Boolean canceled = false;
        try {
            tag = tag.trim(); // Cut off the unnecessary spaces and tabs.

            if (ProjectDataConstants.newTagDB) {
                tag = data.addConn2Tag(tag, conn);
                if (tag.startsWith("=") == true) {
                    // Tags for which isTagOPC is true keep their ~ characters. All others lose
                    // every run of them.
                    if (!Utility.isTagOPC(currentProject, tag)) {
                        //1. Remove temporary ~ symbols from accepted variables
                        ArrayList<String> tags = data.findTags(tag, true);
                        for (String s : tags) {
                            String cleaned = new String(s);
                            cleaned.matches("^.*\\$[0-9]*\\$.*$");
                            cleaned = cleaned.replaceAll("[~]+", "");
                            if (!s.equals(cleaned)) {
                                // replace substitutes every occurrence of s in the equation, not
                                // just the first.
                                tag = tag.replace(s, cleaned);
                            }
                        }
                    }
                } else { // equation doesn't start with '='
                    // A plain tag holding a $n$ placeholder is never registered. It is stored and
                    // reported as not cancelled.
                    if (tag.matches("^.*\\$[0-9]*\\$.*$")) {
                        if (!Utility.isTagOPC(currentProject, tag)) {
                            tag = tag.replaceAll("[~]+", "");
                        }
                        tagModifiedConn = tag;
                        isRun = false;
                        return false; // tag still contains a $n$ placeholder
                    } else {
                        if (!Utility.isTagOPC(currentProject, tag)) {
                            tag = tag.replaceAll("[~]+", "");
                        }
                        if (tag.isEmpty() || tag.equals("*")) {
                            tagModifiedConn = tag;
                            isRun = false;
                            // Reports true here, the same value a cancelled dialog gives.
                            return true; // empty or wildcard tag, nothing to register
                        }

                    }
                }
                // Stored before any dialog opens, so it holds the cleaned tag even if registration
                // throws.
                tagModifiedConn = tag;
                try {
                    if (tag.startsWith("=") == true) {
                        ArrayList<String> tags = data.findTags(tag, false);
                        for (String s : tags) {
                            // After a cancel, the remaining tags and aliases get no dialog. Tags
                            // with a $n$ placeholder are always skipped.
                            if (canceled == false && s.matches("^.*\\$[0-9]*\\$.*$") == false) {
                                if (currentProject.getData().db.hasTag(s) == false) {
                                    RegisterTag AssignValue = new RegisterTag(WindowManager.getDefault().getMainWindow(), true, currentProject, s, conn, true);
                                    canceled = !AssignValue.showDialog();
                                }
                            }
                        }
                        ArrayList<String> aliases = data.findAliases(tag, false);
                        for (int j = 0; j < aliases.size(); j++) {
                            if (canceled == false) {
                                String al = aliases.get(j);
                                if (currentProject.getData().db.hasAlias(al) == false) {
                                    RegisterTag AssignValue = new RegisterTag(WindowManager.getDefault().getMainWindow(), true, currentProject, al, conn, false);
                                    canceled = !AssignValue.showDialog();
                                }
                            }
                        }
                    } else if (data.isAlias(tag) == true) {
                        if (currentProject.getData().db.hasAlias(tag) == false) {
                            // The first character of tag is dropped before it is passed on.
                            // hasAlias above was given the full text.
                            RegisterTag AssignValue = new RegisterTag(WindowManager.getDefault().getMainWindow(), true, currentProject, tag.substring(1), conn, false);
                            canceled = !AssignValue.showDialog();
                        }
                    } else {
                        if (data.isAlias(tag) == false && currentProject.getData().db.hasTag(tag) == false) {
                            RegisterTag AssignValue = new RegisterTag(WindowManager.getDefault().getMainWindow(), true, currentProject, tag, conn, true);
                            canceled = !AssignValue.showDialog();
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        // Also reached after either catch, so isRun is reset on exceptions. The early returns
        // reset it themselves.
        isRun = false;
        return canceled;
    }

    public static Boolean addWithoutDialog(Project currentProject, String tag, String alias, String views, String ids, boolean saveTagDb) {
        ArrayList<String> tags = new ArrayList<String>();
        ArrayList<String> aliases = new ArrayList<String>();
        if (tag.startsWith("=")) {
            tags = data.findTags(tag, false);
            aliases = data.findAliases(tag, false);
        } else {
            tags.add(tag);
            aliases.add(alias);
        }
        // Gives each tag an alias, defaulting to the tag text. E.g. tags [A, B, C] with aliases
        // [x] become aliases [x, B, C].
        while (aliases.size() < tags.size()) {
            aliases.add(tags.get(aliases.size()));
        }
        // Returns false only when an equation contains no tags. A plain tag always yields one
        // entry.
        if (!tags.isEmpty()) {
            for (int i = 0; i < tags.size(); i++) {
                try {
                    if (!currentProject.getData().db.hasTag(tags.get(i))) {
                        String newAlias = aliases.get(i);
                        int overPass = 10000;
                        // Tries at most 10000 renamed aliases. After that, addValue gets the last
                        // candidate whether or not it is free.
                        while (currentProject.getData().db.hasAlias(newAlias) && --overPass >= 0) {
                            newAlias = data.addIndex2Text(newAlias);
                        }
                        currentProject.getData().db.addValue(newAlias, tags.get(i));
                    }
                    // Runs for existing tags as well as newly added ones. An exception skips only
                    // this tag.
                    currentProject.getData().db.increaseReference(tags.get(i), views, ids);
                } catch (Exception e) {
                }
            }
            // Without saveTagDb, the entries added above are not written here.
            if (saveTagDb) {
                currentProject.getData().writeTagDb();
            }
            return true;
        }

        return false;
    }

    /**
     * Returns {tag, alias}. Each is "" when not found, and both stay "" if the lookup throws.
     */
    public static String[] applyTagSets(Project currentProject, String tag) {
        //return table of strings
        // [result tag, result alias]
        String resultTag = "";
        String resultAlias = "";
        try {
            if (tag.startsWith("=")) {
                String results[] = EquationConverter.convertEquation(currentProject, tag);
                // convertEquation yields alias first and tag second, so the order is swapped for
                // the result.
                resultAlias = results[0];
                resultTag = results[1];
            } else if (data.isAlias(tag)) {
                TagUnitNew ret = currentProject.getData().db.getTagUnitForAlias(tag);
                if (ret != null) {
                    resultTag = ret.getTag();
                    resultAlias = ret.getAlias();
                } else {
                    // For an unknown alias, the alias is returned without any "*" and the tag is
                    // left "".
                    resultAlias = tag.replace("*", "");
                }
            } else {
                TagUnitNew ret = currentProject.getData().db.getTagUnitForTag(tag);
                if (ret != null) {
                    resultTag = ret.getTag();
                    resultAlias = ret.getAlias();
                } else {
                    // An unknown plain tag is returned as the tag with an empty alias.
                    resultTag = tag;
                }
            }
        } catch (Exception e) {
        }
        String ret[] = new String[2];
        ret[0] = resultTag;
        ret[1] = resultAlias;

        return ret;
    }
}
