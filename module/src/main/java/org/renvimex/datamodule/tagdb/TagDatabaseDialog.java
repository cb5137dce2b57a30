package org.renvimex.datamodule.tagdb;

import java.util.ArrayList;

import org.renvimex.datamodule.ProjectDataConstants;
import org.renvimex.datamodule.Utility;
import org.renvimex.datamodule.data;
import org.renvimex.datamodule.project.Project;
import org.openide.windows.WindowManager;

public class TagDatabaseDialog {
    /**
     * Holds the tag as processed by the last showDialog call, including the value returned early
     * for a tag with a connection attached.
     */
    public static String tagModifiedConn = ""; //Tag with addition $X$, data connected with this tag
    /**
     * True only while showDialog is running. Every return path resets it, including after a
     * swallowed exception.
     */
    public static boolean isRun = false;
    
    public static Boolean showDialog(Project project, String tag) {
        return showDialog(project, tag, "");
    }    
    
    /**
     * Returns true only if a RegisterTag dialog's showDialog returned false, or early for an empty
     * or "*" tag. Returns false when nothing needed registering, when newTagDB is off, or on an
     * early return for a tag with a connection.
     */
    public static Boolean showDialog(Project project, String tag, String unit) {
        isRun = true; //Set to true for every call
        Boolean ret = false;
        try {
             // A null tag throws here, and the outer catch turns that into a false return.
             tag = tag.trim();
             if(ProjectDataConstants.newTagDB){
                 tag = data.addConn2Tag(tag, unit);           //Replace tag name with tag name containing connection
                 if(tag.startsWith("=")){  //in this case tag is actually EquationData string
                     if(!Utility.isTagOPC(project, tag)){      //If some tag in equation is not OPC, then we have to remove ~$ $~
                         ArrayList<String> tags = data.findTags(tag, true); //find all tags in equation
                         for(String t:tags){
                             String t1 = t.replaceAll("[~]+", "");   //Remove ~$ $~
                             if(!t.equals(t1)){     //if there is difference it means that ~$ $~ is found  
                                 tag = tag.replace(t, t1); //Replace old tag name with new tag name
                             }
                         }
                     }                 
                 } else {
                    // "[0-9]*" also accepts an empty index, so "a$$" matches as well as "a$3$".
                    if(tag.matches("^.*\\$[0-9]*\\$.*$")){ //tag has connection attached
                        if(!Utility.isTagOPC(project, tag))tag = tag.replaceAll("[~]+", "");   //Remove ~$ $~
                        tagModifiedConn = tag;
                        isRun = false;
                        // A tag with a connection is never checked against the database.
                        return false;
                    } else { //ov tag (ne ima prikon)
                        if(!Utility.isTagOPC(project, tag))tag = tag.replaceAll("[~]+", ""); //Remove ~$ $~
                        if(tag.isEmpty() || tag.equals("*")){
                            tagModifiedConn = tag;
                            isRun = false;
                            return true;
                        }
                    }                 
                 }
                 // Set for equations too, after any "~" removal.
                 tagModifiedConn = tag;  //Save tag name with '~$? $~'' for later use
                 
                 try{ //Search for tags in project's database
                     if(tag.startsWith("=")){
                         //Search by tag
                         ArrayList<String> tagsStr = data.findTags(tag, false);
                         for(String s: tagsStr){  //For every tag in this tag array list, check if it exists in project's database
                             // Once one dialog sets ret, the remaining tags and all aliases get no
                             // dialog.
                             if(!ret){
                                // Tags with a connection index are skipped, like the single-tag
                                // early return above.
                                if(!s.matches("^.*\\$[0-9]*\\$.*$")){
                                    if(!project.getData().db.hasTag(s)){
                                        //does not exists in DB
                                        RegisterTag dlg = new RegisterTag(WindowManager.getDefault().getMainWindow(), true, project, s, unit, true);
                                        ret = !dlg.showDialog();
                                    }
                                }
                             }
                         }
                         //For every alias in tag, check if exists in database
                         ArrayList<String> aliasStr = data.findAliases(tag, false);
                         for(int i=0;i<aliasStr.size();i++){
                             if(!ret){
                                String s = aliasStr.get(i);
                                if(!project.getData().db.hasAlias(s)){   //alias does not exists in DB
                                    RegisterTag dlg = new RegisterTag(WindowManager.getDefault().getMainWindow(), true, project, s, unit, false);
                                    ret = !dlg.showDialog();
                                }
                             }
                         }
                     } else if(data.isAlias(tag) && !project.getData().db.hasAlias(tag)){ //a1 - alias
                        // The dialog gets the alias without its first character, while hasAlias
                        // was checked with the full string.
                        RegisterTag dlg = new RegisterTag(WindowManager.getDefault().getMainWindow(), true, project, tag.substring(1), unit, false);
                        ret = !dlg.showDialog();
                    } else if(!data.isAlias(tag) && !project.getData().db.hasTag(tag)){ //abc
                        RegisterTag dlg = new RegisterTag(WindowManager.getDefault().getMainWindow(), true, project, tag, unit, true);
                        ret = !dlg.showDialog();
                    }
                 }
                 catch(Exception exception){}
             }
        }
        catch(Exception exception){}
        isRun = false;
        return ret;        
    }
    
    /**
     * Returns false only when no tag is found, e.g. an equation with no tags. For a plain tag,
     * unit is used as its alias.
     */
    public static Boolean addWithoutDialog(Project project, String tag, String unit, String uuidTag, String uuidAlarm, boolean indexData) {
        ArrayList<String> tagsStr = new ArrayList<>();
        ArrayList<String> alias = new ArrayList<>();
        if(tag.startsWith("=")){
            tagsStr = data.findTags(tag, false);
            alias = data.findAliases(tag, false);
        }
        else{
            tagsStr.add(tag);
            alias.add(unit);
        }

        // Aliases pair with tags by index, e.g. tags [a,b,c] and aliases [x] give [x,b,c].
        while(alias.size()<tagsStr.size()){  //Missing aliases default to the tag name
            alias.add(tagsStr.get(alias.size()));
        }
        
        if(!tagsStr.isEmpty()){
            for(int i=0; i<tagsStr.size(); i++){
                // A failure on one tag skips only that tag.
                try{
                    if(!project.getData().db.hasTag(tagsStr.get(i))){  //if tag doesn't already exists in project's database 
                        String aliasName = alias.get(i);
                        
                        int attempts = 10000; //Keep trying in case there are many identical aliases
                        // hasAlias is tested first, so the counter drops only on a clash. After
                        // 10000 renames the last name is stored even if it still clashes.
                        while(project.getData().db.hasAlias(aliasName) && --attempts >=0){  //if alias already exists
                            aliasName = data.addIndex2Text(aliasName);
                        }
                        
                        project.getData().db.addValue(aliasName, tagsStr.get(i));  //Add ALIAS and TAG into database
                    }
                    // Runs even when the tag already existed, so each call adds one reference.
                    project.getData().db.increaseReference(tagsStr.get(i), uuidTag, uuidAlarm); //increase reference     
                }
                catch(Exception err){
                }
            }
            if(indexData){
                project.getData().writeTagDb();
            }
            return true;
        }
        return false;
    }

    /**
    * Format: {tag, alias}
    */
    public static String[] applyTagSets(Project project,String tag) {
        return applyTagSets(project, tag, "");
    }
    
    /*format: {tag, alias}*/
    public static String[] applyTagSets(Project project,String tag,String oldalias) {
        String atag = "",
                aalias = "";
        try {
            if (tag.startsWith("=")) {
                // The whole equation is kept as the tag. The alias is read from the key "<part
                // after ;>@<oldalias>", e.g. "=x;y" with "z" gives "y@z".
                if (tag.matches("^=.+;.+$")) {
                    atag = tag;
                    String[] arr = tag.split(";");
                    // The regex does not guarantee two parts: "=a;;" splits to a single element.
                    if (arr != null && arr.length >= 2) {
                        aalias = project.getData().db.getDbTag().get(arr[1] + "@" + oldalias);
                        if (aalias == null) {
                            aalias = "";
                        }
                    }
                } else {
                    // convertEquation puts the alias first, the reverse of this method's result.
                    String[] converted = EquationConverter.convertEquation(project, tag);
                    aalias = converted[0];
                    atag = converted[1];
                }
            } else if (data.isAlias(tag)) {
                TagUnitNew tagUnit = project.getData().db.getTagUnitForAlias(tag);
                if (tagUnit != null) {
                    atag = tagUnit.getTag();
                    aalias = tagUnit.getAlias();
                } else {
                    // Unknown alias: the tag stays "" and only "*" is removed from the alias.
                    aalias = tag.replace("*", "");
                }
            } else { // normal tag
                TagUnitNew tagUnit = project.getData().db.getTagUnitForTag(tag);
                if (tagUnit != null) {
                    atag = tagUnit.getTag();
                    aalias = tagUnit.getAlias();
                } else {
                    // Unknown tag: the alias stays "". Any exception returns whatever was set
                    // before it.
                    atag = tag;
                }
            }

        } catch (Exception e) {

        }
        return new String[]{atag, aalias};
    }
}
