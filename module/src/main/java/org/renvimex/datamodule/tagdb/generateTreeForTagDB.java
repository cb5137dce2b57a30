/*
 * Builds tag trees either from a project's tag database or from a map of import data, with each
 * constructor filling one result that the getters return. The first constructor fills a TreeNode
 * hierarchy under "/" with TreeTagUnit objects. The other two first build a nested LinkedHashMap
 * tree, where a null value marks a leaf, then turn it into DefaultMutableTreeNode nodes with
 * buildTagTree or buildDataTree. A tag string is split at "@" into a name part and a CS part. The
 * CS becomes the top folder, and name parts separated by "." or "," become subfolders.
 */
package org.renvimex.datamodule.tagdb;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.data;
import org.renvimex.datamodule.objects.ImportData;
import org.renvimex.datamodule.objects.NodeData;
import org.renvimex.datamodule.project.Project;
import org.renvimex.datamodule.table.TreeNode;
import org.renvimex.datamodule.tagpanel.TagTypeTooltip;

/**
 * An instance is used for one build. The fields that its constructor leaves unset keep their
 * defaults.
 */
public class generateTreeForTagDB {
    
    /**
     * Read only by the second constructor, to label its root with the "ALIASES" or "TAGS" key.
     */
    private final ResourceBundle bundle = java.util.ResourceBundle.getBundle("org/renvimex/datamodule/tagdb/Bundle");
    
    /**
     * Set only by the first constructor. It stays null after the other two.
     */
    private TreeNode<String> root = null;
    /**
     * Set by the second and third constructors. It stays null after the first.
     */
    private DefaultMutableTreeNode rootTag = null;
    /**
     * Counts leaves added by the import constructor, one per array element, so a tag with count 10
     * adds 10.
     */
    private int tagsNo = 0;
    
    /**
     * Any exception ends the build silently, and root keeps whatever children were added before
     * it.
     */
    public generateTreeForTagDB(final Project project, final JRadioButton jRadioButtonShowTagsnames) {
        root = new TreeNode<String>("/");

        // Cleared before the build; nothing in this class adds to it.
        project.getData().spojeNoExist.clear();
        try {
            List<ProjectData.spojeniAll> spojeniAll= project.getData().getSpojeNonHide();
            for (ProjectData.spojeniAll item : spojeniAll) {
                // These children exist before the tag loop, which looks up CS nodes by name with
                // getChild and adds a new one only when none is returned.
                root.addChild(item.getAlias());
            }
            
            TagDatabase tempDB=project.getData().db;
            Map< String,TagUnitNew>dbtags=tempDB.getDbAlias();             
            for(Map.Entry<String,TagUnitNew> ee:dbtags.entrySet()) {
                String key=ee.getKey();
                TagUnitNew tagUnit=ee.getValue();
                TreeTagUnit tu=new TreeTagUnit(tagUnit);
                // The usage count is seeded from the unit's reference number.
                tu.setUsageCount(tu.getReferenceNo());
                String csTag=tu.getTag();
                String[] tagParts=csTag.split("@");
                // Only tags with exactly one "@" are placed. "Motor.Speed@PLC1" gives
                // ["Motor.Speed","PLC1"], while "a@b@c" is skipped. "Motor@" is also skipped,
                // because split drops the trailing empty part.
                if(tagParts!=null&&tagParts.length==2){
                    // is selected show alias instead of csTag
                    String csTagDescription="";
                    // With the radio button unselected, folders come from the name part of the
                    // tag. With it selected, they come from the map key.
                    if(!jRadioButtonShowTagsnames.isSelected())csTagDescription=tagParts[0];                         
                    else {
                        csTagDescription=key;
                    }
                    // add CS node
                    TreeNode<String> nodeCs = root.getChild(tagParts[1]);
                    // When no node is found, the child is added by name and fetched again, so
                    // nodeCs points at the stored child.
                    if(nodeCs==null){
                        root.addChild(tagParts[1]);
                        nodeCs = root.getChild(tagParts[1]);
                    }
                    if(nodeCs!=null){
                        // An empty description puts the tag directly under its CS node. For
                        // example, "@PLC1" splits into ["", "PLC1"].
                        if(csTagDescription==null||csTagDescription.isEmpty()){
                            // add without subtree
                            nodeCs.addTag(tu);
                        }
                        else{
                            // The last part is the tag's own name, so only the first length-1
                            // parts become folders. "Motor.Speed" gives one folder, "Motor".
                            String[] nameParts=csTagDescription.split("\\.|,");
                            // add TO subtree
                            TreeNode<String>p=nodeCs;
                            for(int i=0;i<nameParts.length-1;i++){
                                // When keys are shown, a first part equal to the CS is skipped.
                                // Key "PLC1.Motor.Speed" under CS "PLC1" therefore yields the
                                // folder Motor, not PLC1/Motor.
                                if(!jRadioButtonShowTagsnames.isSelected()||i>0||nameParts.length==1||!nameParts[0].equals(tagParts[1])){
                                    // An existing folder with the same name is reused, so tags
                                    // with a shared prefix end up under one branch.
                                    TreeNode<String>q=p.getChild(nameParts[i]);
                                    if(q==null){
                                        q=new TreeNode<String>(nameParts[i]);
                                        p.addChild(q);
                                        p=q;
                                    }
                                    else p=q;
                                }
                            }
                            // add tagUnit
                            p.addTag(tu); 
                        }

                    } // if(nodeCs!=null){
                }
            } // for(Map.Entry<String,TagUnitNew> ee:dbtags.entrySet()) {


        }            
        catch(Exception ex) {
        }
    }    
    
    /**
     * Builds a String-labelled tree for the project database, limited to one CS when CSname is
     * given. A failing entry is printed and skipped. A failure outside the loop is printed and
     * leaves rootTag as a bare root.
     */
    public generateTreeForTagDB(final Project project, final String CSname, final boolean showTagsnames, 
            final boolean includeDataType) {
        rootTag = new DefaultMutableTreeNode(bundle.getString(showTagsnames ? "ALIASES" : "TAGS"));
        try{
            // Each key maps to a child map when it is a folder, or to null when it is a leaf
            // label.
            Map<String,Map> tree=new LinkedHashMap<>();
            TagDatabase tempDB=project.getData().db;
            Map< String,TagUnitNew>dbtags=tempDB.getDbAlias();             
            if(dbtags!=null){
                for(Map.Entry<String,TagUnitNew> ee:dbtags.entrySet()) {
                    try{
                        TagUnitNew tagUnit=ee.getValue();
                        String csTag=tagUnit.getTag();

                        // Skips tags that start with "=" after trimming, that contain "$digits$",
                        // or that contain adr(...) or alias(...) in any letter case.
                        if(!csTag.trim().startsWith("=")&&  // no reinterpret
                            !csTag.matches("^.*\\$[0-9]*\\$.*$")&&      // no variable
                            !csTag.matches("^.*(a|A)(d|D)(r|R)\\(.+\\).*$")&& // no address
                            !csTag.matches("^.*(a|A)(l|L)(i|I)(a|A)(s|S)\\(.+\\).*$") // nie alias
                            ){
                            
                            String[] tagParts=csTag.split("@");
                            // check if can list it
                            if(tagParts!=null&&tagParts.length==2){
                                // CS
                                if(CSname==null||CSname.trim().isEmpty()||tagParts[1].equals(CSname)){
                                    String tagName=tagParts[0];
                                    // The alias then supplies the folder names and the leaf text
                                    // in place of the name part.
                                    if(showTagsnames)tagName=tagUnit.getAlias();
                                    String[] nameParts=tagName.split("\\.|,");
                                    
                                    // add CS as parent
                                    List<String> plist=new LinkedList<>();
                                    // The CS is always the first folder of the path.
                                    plist.add(tagParts[1]);
                                    // Folders are added only for names of two or more parts. A
                                    // single-part name becomes a leaf directly under its CS.
                                    if(nameParts!=null&&nameParts.length>=2){
                                        // add but check to skip CS at first pos
                                        for(int i=0;i<nameParts.length-1;i++)
                                            if(!showTagsnames||i>0||nameParts.length==1||!nameParts[0].equals(tagParts[1])) 
                                                plist.add(nameParts[i]);
                                    }
                                    // Walks the path and creates missing maps on the way, so t
                                    // ends at the deepest folder where the leaf goes.
                                    Map<String,Map> t=tree;
                                    for(String plItem:plist){
                                        Map<String,Map> t2=t.get(plItem);
                                        if(t2==null){
                                            t2=new LinkedHashMap<>();
                                            t.put(plItem,t2);
                                        }
                                        t=t2;
                                    }  
                                    String tagUnitNode;
                                    // With aliases the label reads "*Alias  [Name@CS]", otherwise
                                    // "Name@CS  [*Alias]". For example, "Speed@PLC1
                                    // [*MotorSpeed]".
                                    if(showTagsnames)tagUnitNode="*"+tagUnit.getAlias()+"  ["+tagUnit.getTag()+"]";
                                    else tagUnitNode=tagUnit.getTag()+"  "+"[*"+tagUnit.getAlias()+"]";

                                    
                                    // The type text comes from TagTypeTooltip and is appended in
                                    // parentheses at the end of the label.
                                    if(includeDataType) {
                                        String dType=TagTypeTooltip.getTagType(tagUnit);
                                        tagUnitNode+="  ("+dType+")";
                                    }
                                    // add as leaf item
                                    t.put(tagUnitNode, null);
                                }
                            }
                        }                            
                    } catch (Exception ex) {
                        data.printStackTrace(ex);
                    }
                }
                // Runs only when dbtags is non-null; otherwise the root gets no children.
                buildTagTree(tree, rootTag);
            } // if (dbtags!=null){
            return;
        } catch (Exception ex) {
            data.printStackTrace(ex);
        }
    }   
 
    //Constructor
    public generateTreeForTagDB(final Map<String,ImportData> dbtags,final String rootName, 
            final String CSname, final boolean showTagsnames, 
            final boolean includeDataType, String filterType) {
        // Reset before counting the leaves added below. A null dbtags throws NullPointerException
        // at the loop, which is outside the per-entry try.
        tagsNo=0;
        // The root carries a NodeData with an empty description and the given name.
        rootTag = new DefaultMutableTreeNode(new NodeData("",rootName));
        Map<String,Map> tree=new LinkedHashMap<>();
        for(Map.Entry<String,ImportData> ee:dbtags.entrySet()) {
            try{
                ImportData tagUnit=ee.getValue();
                String csTag=tagUnit.tag;
                // filter not to be listed
                if( !csTag.trim().startsWith("=")&&  // no reinterpret
                    !csTag.matches("^.*\\$[0-9]*\\$.*$")&&      // no variable
                    !csTag.matches("^.*(a|A)(d|D)(r|R)\\(.+\\).*$")&& // no address
                    !csTag.matches("^.*(a|A)(l|L)(i|I)(a|A)(s|S)\\(.+\\).*$") // nie alias
                    ){

                    String[] tagParts=csTag.split("@");
                    // check if can list it
                    if(tagParts!=null&&tagParts.length==2){
                        // tag which is for CS
                        if(CSname==null||CSname.trim().isEmpty()||tagParts[1].equals(CSname)){
                            // The type may carry a count, as in "INT (10)", which gives cnt 10 and
                            // type "INT". An unparseable count leaves cnt at 0, but the suffix is
                            // still cut.
                            String dataType=tagUnit.dataType;
                            int cnt=0;
                            if(dataType.contains(" (")){
                                try{
                                    cnt=Integer.parseInt(StringUtils.substringBetween(dataType, " (", ")"));
                                }
                                catch(Exception ex){}
                                dataType=dataType.substring(0, dataType.indexOf(" ("));
                                
                            }
                            else if(dataType.contains("[")){
                                // A bracket suffix is cut without reading a count, so "REAL [4]"
                                // becomes "REAL" with cnt 0.
                                dataType=dataType.substring(0, dataType.indexOf("[")).trim();
                            }
                            // A negative count is treated as a plain tag.
                            if(cnt<0)cnt=0;
                            // A non-empty filterType keeps only tags whose stripped type matches
                            // it exactly.
                            if(!filterType.isEmpty()&&!dataType.equals(filterType))continue;
                            
                            // text to show
                            String tagName=tagParts[0];
                            if(showTagsnames)tagName=tagUnit.alias; 
                            String[] nameParts=tagName.split("\\.|,");

                            List<String> plist=new LinkedList<>();
                            // For arrays (cnt > 0) every name part becomes a folder, including the
                            // last. So "Motor.Speeds" with count 3 gets folders Motor/Speeds
                            // holding three element leaves. For plain tags the last part is left
                            // out.
                            if(nameParts!=null&&nameParts.length>0){
                                // add but check to skip CS at first pos
                                for(int i=0;i<nameParts.length-((cnt>0)?0:1);i++)
                                    if(!showTagsnames||i>0||nameParts.length==1||!nameParts[0].equals(tagParts[1])) 
                                        plist.add(nameParts[i]);
                            }
                            Map<String,Map> t=tree;
                            for(String plItem:plist){
                                Map<String,Map> t2=t.get(plItem);
                                if(t2==null){
                                    t2=new LinkedHashMap<>();
                                    t.put(plItem,t2);
                                }
                                t=t2;
                            }  
                            if(cnt>0){
                                // add array
                                for(int i=0;i<cnt;i++){ 
                                    String tagUnitNode;
                                    String tagUnitInd="["+i+"]";
                                    // For type 3 the index splits into a word and a bit of 32, so
                                    // i = 37 gives "[1].5".
                                    if(tagUnit.tun.getType()==3){
                                        tagUnitInd="["+i/32+"]."+(i%32);
                                    }
                                    String tagUnitIndAlias=tagUnit.alias+tagUnitInd;
                                    String tagUnitIndTag=tagUnit.tag+tagUnitInd;
                                    String[] tagUnitIndTagAt=tagUnit.tag.split("@");
                                    if(tagUnitIndTagAt!=null&&tagUnitIndTagAt.length>=2){
                                        // The index goes before the "@", so "Speeds@PLC1" with
                                        // "[2]" gives "Speeds[2]@PLC1".
                                        tagUnitIndTag=tagUnitIndTagAt[0]+tagUnitInd+"@"+tagUnitIndTagAt[1];
                                    }
                                    // The display text and the name are joined by the separator.
                                    // In the alias form the name is prefixed with "*".
                                    if(showTagsnames)tagUnitNode=tagUnitIndAlias+";;><;;*"+tagUnitIndAlias;
                                    else tagUnitNode=tagUnitIndTag+";;><;;"+tagUnitIndTag;

                                    if(includeDataType) {
                                        // The type is appended to the second field, so the node
                                        // name that buildDataTree reads back carries it too.
                                        tagUnitNode+="  ("+dataType+")";
                                    }
                                    // add as leaf item
                                    t.put(tagUnitNode+";;><;;"+tagUnitIndAlias+";;><;;"+dataType+";;><;;"+tagUnit.description+";;><;;"+tagUnit.tun.getFormat()+";;><;;"+tagUnit.tun.getPath(), null);
                                    // The count rises once per element, even when an equal key has
                                    // already collapsed into one map entry.
                                    tagsNo++;
                                }
                            }
                            else{
                                String tagUnitNode;
                                if(showTagsnames)tagUnitNode=tagUnit.alias+";;><;;*"+tagUnit.alias;
                                else tagUnitNode=tagUnit.tag+";;><;;"+tagUnit.tag;

                                if(includeDataType) {
                                    tagUnitNode+="  ("+dataType+")";
                                }
                               // add as leaf item
                                t.put(tagUnitNode+";;><;;"+tagUnit.alias+";;><;;"+dataType+";;><;;"+tagUnit.description
                                        +";;><;;"+tagUnit.tun.getFormat()+";;><;;"+tagUnit.tun.getPath(), null);
                                tagsNo++;
                            }
                        }
                    }
                }                            
            } catch (Exception ex) {
                data.printStackTrace(ex);
            }
        }
        // Runs even when nothing passed the filters, which gives a root with no children.
        buildDataTree(tree, rootTag);
    }    
    
    /**
     * Adds the folders in sorted order and recurses into each, then adds the sorted leaves, so
     * folders always come before leaves. Entries with null keys are skipped.
     */
    private void buildTagTree(Map<String,Map> tagtree, final DefaultMutableTreeNode parent) {     
        
        // items which HAVE subitems => non leaf
        Map<String,Map> nonLeafItems=new HashMap<>();
        for(Map.Entry<String,Map> ee:tagtree.entrySet()) {
            Map<String,Map> subPLeafItems=ee.getValue();
            String itemInTagTree=ee.getKey();
            if(subPLeafItems!=null&&itemInTagTree!=null){
                nonLeafItems.put(itemInTagTree, subPLeafItems);
            }
        }
        // leaf items and parent items are in ordered list => need to sort
        TreeSet<String> keys=new TreeSet<>(nonLeafItems.keySet());
        for(String nonItemLeafName:keys) { 
            Map<String,Map> subPLeafItems=nonLeafItems.get(nonItemLeafName);
            
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(nonItemLeafName);
            parent.add(node);                    
            //  add if exist its subfolder items
            buildTagTree(subPLeafItems, node);      
        }
        // leaf-----------
        List<String> leafItems=new ArrayList<>();
        for(Map.Entry<String,Map> ee:tagtree.entrySet()) {
            Map<String,Map> subPLeafItems=ee.getValue();
            String itemInTagTree=ee.getKey();
            if(subPLeafItems==null&&itemInTagTree!=null){
                leafItems.add(itemInTagTree);
            }
        }        
        // Leaves are sorted the same way and placed after all the folders of this level.
        Collections.sort(leafItems);
        for(String nLeafItem:leafItems) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(nLeafItem);
            parent.add(node);        
        }
    }

    /**
     * Mirrors buildTagTree, but its nodes carry NodeData and its leaves are left unsorted. Each
     * leaf key is split back into the fields that the import constructor joined.
     */
    private void buildDataTree(Map<String,Map> tagtree, final DefaultMutableTreeNode parent) {     
        
        // items which HAVE subitems => non leaf
        Map<String,Map> nonLeafItems=new HashMap<>();
        for(Map.Entry<String,Map> ee:tagtree.entrySet()) {
            Map<String,Map> subPLeafItems=ee.getValue();
            String itemInTagTree=ee.getKey();
            if(subPLeafItems!=null&&itemInTagTree!=null){
                nonLeafItems.put(itemInTagTree, subPLeafItems);
            }
        }
        // leaf items and parent items are in ordered list => need to sort
        TreeSet<String> keys=new TreeSet<>(nonLeafItems.keySet());
        for(String nonItemLeafName:keys) { 
            Map<String,Map> subPLeafItems=nonLeafItems.get(nonItemLeafName);
            
            // Folder nodes get a NodeData with an empty description and the folder name.
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new NodeData("",nonItemLeafName));
            parent.add(node);                    
            //  add if exist its subfolder items
            buildDataTree(subPLeafItems, node);      
        }
        // leaf-----------
        List<String> leafItems=new ArrayList<>();
        for(Map.Entry<String,Map> ee:tagtree.entrySet()) {
            Map<String,Map> subPLeafItems=ee.getValue();
            String itemInTagTree=ee.getKey();
            if(subPLeafItems==null&&itemInTagTree!=null){
                leafItems.add(itemInTagTree);
            }
        }        
        // Leaves keep the LinkedHashMap insertion order, which is the order of dbtags iteration.
        for(String nLeafItem:leafItems) {
            // These defaults apply when a key has no separator: the whole key becomes the name,
            // and blockNo stays 0.
            String nodeName=nLeafItem; 
            String nodeDescription=""; 
            String datatype="";
            String description="";
            String format="";
            String path="";
            String plData="";
            int blockNo=0;
            try{
                // Leaf keys are fields joined by ";;><;;" in the import constructor, so no field
                // value may contain that separator. With fewer than seven fields, the read of a
                // missing index throws, and the fields assigned before it are kept. The node is
                // still added.
                // The fields are display, name, alias, data type, description, format and the
                // path (JSON list), as the import constructor writes them.
                String[] fields=nLeafItem.split(";;><;;");
                // A key with no separator keeps the defaults set above.
                if(fields!=null&&fields.length>1){
                    nodeName=fields[1];
                    nodeDescription=fields[0];
                    datatype=fields[3];
                    description=fields[4];
                    format=fields[5];
                    path=fields[6];
                    // The path text is stored twice, as path and as plData for the NodeData.
                    plData=fields[6];
                    // The path field is parsed as a JSON list of strings. Its first element is
                    // parsed again as a paramsData object, whose length becomes blockNo. Any parse
                    // failure leaves blockNo at 0.
                    Type listType = new TypeToken <LinkedList < String >> (){}.getType();
                    LinkedList<String> ll = new Gson().fromJson(plData, listType); 
                    if(ll!=null&&ll.size()>0)  {
                            ProjectData.paramsData params = new Gson().fromJson(ll.get(0), ProjectData.paramsData.class);
                            blockNo=params.length;
                    }     
                }
            }            
            catch(Exception ex){}

            // The node is built from whatever fields were read, including the defaults.
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new NodeData(nodeDescription,nodeName,datatype,description,blockNo,format,path, plData));
            parent.add(node);        
        }
    }    

    /**
     * Returns null unless the first constructor was used.
     */
    public TreeNode<String> getRoot() {
        return root;
    }

    /**
     * Returns null after the first constructor.
     */
    public DefaultMutableTreeNode getRootTag() {
        return rootTag;
    }
    
    /**
     * Returns a nonzero value only after the import constructor.
     */
    public int getTagsNo() {
        return tagsNo;
    }
    
}
