/*
 * Wraps one TreeTagUnit of a project's tag database as an editable property bean. Each edit
 * changes the unit and sends a string-encoded property-change event to every open window whose
 * class name ends with "TagsDatabaseTopComponent". The unit's path is a JSON list of strings:
 * entry 0 holds the type parameter, entry 1 the write scale and entry 2 the serialized LimitsData.
 * Every reader parses that list again and falls back to a default when an entry is missing or
 * unreadable. Limit edits go through setTag(String, String), which clears the CAS alarms built
 * from the old limits, moves tag references, rebuilds the alarms through checkLimitsAlarms and
 * then stores the tag database.
 */
package org.renvimex.datamodule.objects;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.ProjectData.alarmCAS;
import org.renvimex.datamodule.Utility;
import org.renvimex.datamodule.data;
import org.renvimex.datamodule.objects.AttrSetData.MultipleChoiceData;
import org.renvimex.datamodule.project.Project;
import org.renvimex.datamodule.tagdb.TagDatabaseDialog;
import org.renvimex.datamodule.tagdb.TagUnitNew;
import org.renvimex.datamodule.tagdb.TreeTagUnit;
import org.netbeans.swing.outline.Outline;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class TagObj {

  /**
   * Localized labels from this bundle are both shown to the user and compared against incoming
   * text in setType and setParameter, so a display string passed back in must match the bundle
   * text exactly.
   */
  private final ResourceBundle bundle = ResourceBundle.getBundle("org/renvimex/datamodule/objects/Bundle");
  /**
   * The wrapped unit; every accessor except getTag() dereferences it without a null check, so it
   * must be set before the bean is used.
   */
  private TreeTagUnit treeTagUnit = null;
  /**
   * Table that gets keyboard focus back after edits; may be null, in which case focus is left
   * alone.
   */
  private Outline outline = null;
  /**
   * Supplies the project name embedded in every notification and the data store used for
   * references and alarms; most setters dereference it directly, so it must be set before they
   * run.
   */
  private Project project = null;
  /**
   * saveAs, highLighter and diffColor are only stored, copied and returned; no other method here
   * reads them.
   */
  private Integer saveAs = 0;
  private String highLighter = null;
  private String diffColor = null;

  public TagObj() {
  }

  /**
   * Copies a bean for separate editing: the tag unit is duplicated through its copy constructor,
   * while outline and project stay shared with the source.
   */
  public TagObj(TagObj src) {
    // A distinct unit means setters on the copy change the copy's unit and not the unit held by
    // src.
    this.treeTagUnit = new TreeTagUnit(src.treeTagUnit);
    this.outline = src.outline;
    this.project = src.project;
    this.saveAs = src.saveAs;
    this.highLighter = src.highLighter;
    this.diffColor = src.diffColor;
  }

  public void setOutline(Outline outline) {
    this.outline = outline;
  }

  public Outline getOutline() {
    return outline;
  }

  public void setProject(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }

  /**
   * Asks every open tags-database window of this project to redraw, then returns focus to the
   * outline; it is skipped entirely when no project is set.
   */
  private void refreshView() {
    if (project != null) {
      for (final Mode m : WindowManager.getDefault().getModes()) {

        for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m)) {
          // Windows are matched by class-name suffix, so any window class with that name ending
          // receives the event.
          if (t.getClass().getName().endsWith("TagsDatabaseTopComponent")) {
            // The old and new values passed are true and false so that the two differ and the
            // property-change event is actually delivered; the property name carries the real
            // payload.
            t.firePropertyChange("TagsDatabaseTopComponent#" + project.getName(), true, false);
          }
        }
      }
    }
    // Focus is restored even when no project is set, so callers can rely on the outline regaining
    // focus after an edit.
    if (outline != null) {
      outline.requestFocus();
    }
  }

  public void setTreeTagUnit(TreeTagUnit tagUnitModif) {
    this.treeTagUnit = tagUnitModif;
  }

  public TreeTagUnit getTreeTagUnit() {
    return this.treeTagUnit;
  }

  /**
   * Getters such as this one delegate straight to the wrapped unit and hold no state of their own.
   */
  public String getAlias() {
    return this.treeTagUnit.getAlias();
  }

  /**
   * Only announces a rename: the unit's alias is left unchanged here, and the event carries
   * project name, new alias and current alias joined by ">>#;#<<". An unchanged alias sends
   * nothing and just refocuses the outline.
   */
  public void setAlias(String alias) {
    if (!alias.equals(treeTagUnit.getAlias())) {
      for (final Mode m : WindowManager.getDefault().getModes()) {

        for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m)) {
          if (t.getClass().getName().endsWith("TagsDatabaseTopComponent")) {
            // Uses project without a check, so this branch requires project to be set; a null
            // alias throws at the equals call above.
            t.firePropertyChange("TagsDatabaseTopComponentAlias>>#;#<<" + project.getName() + ">>#;#<<" + alias + ">>#;#<<" + this.treeTagUnit.getAlias(), true, false);
          }
        }
      }
    } else if (outline != null) {
      outline.requestFocus();
    }
  }

  /**
   * The only getter that tolerates a missing unit, returning an empty string instead of throwing.
   */
  public String getTag() {
    if (this.treeTagUnit != null) {
      return this.treeTagUnit.getTag();
    } else {
      return "";
    }
  }

  /**
   * Renames the tag, which is written as name@connection. Input "Temp@plc1" gives name Temp and
   * connection plc1. Input "Temp" keeps the connection of the current tag, so with current tag
   * "Old@plc1" the result is "Temp@plc1". Only the rename event is sent; the unit itself is not
   * changed here.
   */
  public void setTag(String tag) {
    boolean setFocus = true;
    String tagName = tag;
    String connName = "";
    String[] params;
    // Input such as "Temp@" splits to a single element, leaves the connection empty and so changes
    // nothing; with "a@b@c" only the first two parts are used and the rest is dropped.
    if (tag.contains("@")) {
      params = tag.split("@");
      if (params != null) {
        if (params.length >= 2) {
          tagName = params[0];
          connName = params[1];
        }
      }
    } else {
      // no connection given: keep the one of the current tag
      params = this.treeTagUnit.getTag().split("@");
      if (params != null) {
        if (params.length >= 2) {
          connName = params[1];
        }
      }
    }

    // A tag that ends up without a connection is never announced, so a name without "@" on a unit
    // whose tag also lacks "@" is ignored.
    if (!connName.isEmpty()) {
      tag = tagName + "@" + connName;
      // Equal tags send nothing; the event carries project name, new tag and current tag joined by
      // ">>#;#<<".
      if (!tag.equals(this.treeTagUnit.getTag())) {
        // When a rename is announced, focus is not requested here.
        setFocus = false;
        for (final Mode m : WindowManager.getDefault().getModes()) {

          for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m)) {
            if (t.getClass().getName().endsWith("TagsDatabaseTopComponent")) {
              t.firePropertyChange("TagsDatabaseTopComponentTag>>#;#<<" + project.getName() + ">>#;#<<" + tag + ">>#;#<<" + this.treeTagUnit.getTag(), true, false);
            }
          }
        }
      }
    }
    // Focus returns to the outline only when no rename was sent.
    if (setFocus && (outline != null)) {
      outline.requestFocus();
    }
  }

  public String getDescription() {
    return this.treeTagUnit.getDescription();
  }

  /**
   * Stores the new description first, then broadcasts a parameter change and redraws; unit and
   * format follow the same steps with their own key.
   */
  public void setDescription(String description) {
    String oldValue = this.treeTagUnit.getDescription();
    this.treeTagUnit.setDescription(description);

    for (final Mode m : WindowManager.getDefault().getModes()) {

      for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m)) {
        if (t.getClass().getName().endsWith("TagsDatabaseTopComponent")) {
          // The payload is ">;<"-separated: prefix, project name, parameter key ("desc"), tag,
          // alias, old value, new value. The old value was captured before the setter ran, so a
          // listener receives both versions.
          t.firePropertyChange("TagsDatabaseChangeParameter>;<" + project.getName() + ">;<desc>;<" + this.treeTagUnit.getTag() + ">;<" + this.treeTagUnit.getAlias() + ">;<" + oldValue + ">;<" + description, true, false);
        }
      }
    }

    // Redraw comes after the change event, so windows refresh with the stored value already in the
    // unit.
    refreshView();
  }

  public String getUnit() {
    return this.treeTagUnit.getUnit();
  }

  /**
   * Same pattern as setDescription, with parameter key "unit" in the broadcast.
   */
  public void setUnit(String unit) {
    String oldValue = this.treeTagUnit.getUnit();
    this.treeTagUnit.setUnit(unit);
    for (final Mode m : WindowManager.getDefault().getModes()) {

      for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m)) {
        if (t.getClass().getName().endsWith("TagsDatabaseTopComponent")) {
          t.firePropertyChange("TagsDatabaseChangeParameter>;<" + project.getName() + ">;<unit>;<" + this.treeTagUnit.getTag() + ">;<" + this.treeTagUnit.getAlias() + ">;<" + oldValue + ">;<" + unit, true, false);
        }
      }
    }

    refreshView();
  }

  public String getFormat() {
    return this.treeTagUnit.getFormat();
  }

  /**
   * Same pattern as setDescription, with parameter key "format" in the broadcast.
   */
  public void setFormat(String format) {
    String oldValue = this.treeTagUnit.getFormat();
    this.treeTagUnit.setFormat(format);
    for (final Mode m : WindowManager.getDefault().getModes()) {

      for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m)) {
        if (t.getClass().getName().endsWith("TagsDatabaseTopComponent")) {
          t.firePropertyChange("TagsDatabaseChangeParameter>;<" + project.getName() + ">;<format>;<" + this.treeTagUnit.getTag() + ">;<" + this.treeTagUnit.getAlias() + ">;<" + oldValue + ">;<" + format, true, false);
        }
      }
    }

    refreshView();
  }

  /**
   * Returns the raw stored engineering-unit text, while getEngunit returns the type form or a
   * placeholder.
   */
  public String getEngunitText() {
    return this.treeTagUnit.getEngunit();
  }

  public String getEngunit() {
    if (!ProjectData.EngUnitForScriptConn) {
      if (this.treeTagUnit.getTag().endsWith("@script")) {
        return bundle.getString("UNAVAILABLE");
      }
    }
    return this.treeTagUnit.getEngunitType();
  }

  /**
   * Stores the engineering-unit text and broadcasts it. When the text has the scale form of three
   * '#'-prefixed fields, it also derives the matching write scale and stores it in entry 1 of the
   * path list.
   */
  public void setEngunit(String engunitText) {
    String oldValue = this.treeTagUnit.getEngunit();
    this.treeTagUnit.setEngunit(engunitText);
    for (final Mode m : WindowManager.getDefault().getModes()) {

      for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m)) {
        if (t.getClass().getName().endsWith("TagsDatabaseTopComponent")) {
          t.firePropertyChange("TagsDatabaseChangeParameter>;<" + project.getName() + ">;<engunit>;<" + this.treeTagUnit.getTag() + ">;<" + this.treeTagUnit.getAlias() + ">;<" + oldValue + ">;<" + engunitText, true, false);
        }
      }
    }

    // Example input "#2#0.5#10" matches; plain text such as "mA" skips the scale step and only the
    // unit change is kept.
    if (engunitText.matches("^#.+#.+#.+$")) {
      try {
        // The inverse scale replaces the text only when Utility returns something; otherwise the
        // input form itself is stored.
        String str = new Utility().getInverseScale(engunitText);
        if (!str.isEmpty()) {
          engunitText = str;
        }
        if (!engunitText.isEmpty()) {
          String path = this.treeTagUnit.getPath();
          java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
          }.getType();
          LinkedList<String> json_list = new Gson().fromJson(path, groupType);

          if (json_list == null) {
            json_list = new LinkedList<String>();
          }
          // The identity scale is stored as an empty string, so readers treat it as "no scale" and
          // getWriteScale returns null for it.
          if (engunitText.equals("#1.0#1.0#0.0")) {
            engunitText = "";
          }
          // The list is padded so the scale always lands at index 1: [] becomes ["", scale], ["p"]
          // becomes ["p", scale], and a longer list has index 1 replaced, keeping entries 0 and 2.
          if (json_list.size() >= 2) {
            json_list.set(1, engunitText);
          } else {
            if (json_list.isEmpty()) {
              json_list.add("");
            }
            json_list.add(engunitText);
          }

          // The path is rewritten as JSON and broadcast as a "path" parameter change with the old
          // and new path strings.
          str = new Gson().toJson(json_list, LinkedList.class);
          this.treeTagUnit.setPath(str);
          for (final Mode m : WindowManager.getDefault().getModes()) {
            for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m)) {
              if (t.getClass().getName().endsWith("TagsDatabaseTopComponent")) {
                // The old value sent is the path read before the rewrite, so listeners can compare
                // both JSON lists.
                t.firePropertyChange("TagsDatabaseChangeParameter>;<" + project.getName() + ">;<path>;<" + this.treeTagUnit.getTag() + ">;<" + this.treeTagUnit.getAlias() + ">;<" + path + ">;<" + str, true, false);
              }
            }
          }
        }
      } catch (Exception ex) {
        data.printStackTrace(ex);
      }
    }

    refreshView();
  }

  public String getWriteScaleText() {
    if (!ProjectData.EngUnitForScriptConn) {
      if (this.treeTagUnit.getTag().endsWith("@script")) {
        return bundle.getString("UNAVAILABLE");
      }
    }
    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);
      // A list with fewer than two entries means no scale was ever stored.
      if ((json_list != null) && (json_list.size() >= 2)) {
        String unit = json_list.get(1);
        if (!unit.isEmpty()) {
          return new Utility().getUnitText(unit);
        }
      }
    } catch (Exception ex) {
    }
    return bundle.getString("NOTSET");
  }

  /**
   * Parses entry 1 of the path into three numbers, or returns null when no scale is stored.
   */
  public Double[] getWriteScale() {
    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);
      if ((json_list != null) && (json_list.size() >= 2)) {
        String unit = json_list.get(1);
        if (!unit.isEmpty()) {
          // The stored form starts with '#', so splitting "#2#0.5#10" yields ["", "2", "0.5",
          // "10"]; the numbers sit at indexes 1 to 3, which is why at least four parts are
          // required.
          String[] params = unit.split("#");
          if ((params != null) && (params.length >= 4)) {
            // Each part is parsed on its own, so one unreadable number stays 0.0 while the others
            // are still read, e.g. "#2#x#10" gives {2.0, 0.0, 10.0}.
            Double[] scale = new Double[]{0.0, 0.0, 0.0};
            try {
              scale[0] = Double.valueOf(params[1]);
            } catch (Exception ex) {
            }
            try {
              scale[1] = Double.valueOf(params[2]);
            } catch (Exception ex) {
            }
            try {
              scale[2] = Double.valueOf(params[3]);
            } catch (Exception ex) {
            }
            return scale;
          }
        }
      }
    } catch (Exception ex) {
    }
    return null;
  }

  /**
   * Returns the raw scale string from entry 1, or an empty string when none is stored.
   */
  public String getWriteScalePar() {
    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);
      if ((json_list != null) && (json_list.size() >= 2)) {
        String unit = json_list.get(1);
        if (!unit.isEmpty()) {
          return unit;
        }
      }
    } catch (Exception ex) {
    }

    return "";

  }

  /**
   * Writes the scale as "#a#b#c" into entry 1 of the path and redraws; no parameter-change event
   * is sent from here.
   */
  public void setWriteScale(Double scale0, Double scale1, Double scale2) {
    String s0 = scale0.toString();
    // Trailing ".0" is dropped so whole numbers come out short: 2.0 becomes "2" while 0.5 stays
    // "0.5".
    if (s0.endsWith(".0")) {
      s0 = s0.substring(0, s0.length() - 2);
    }
    String s1 = scale1.toString();
    if (s1.endsWith(".0")) {
      s1 = s1.substring(0, s1.length() - 2);
    }
    String s2 = scale2.toString();
    if (s2.endsWith(".0")) {
      s2 = s2.substring(0, s2.length() - 2);
    }
    String params = "#" + s0 + "#" + s1 + "#" + s2;
    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);

      if (json_list == null) {
        json_list = new LinkedList<String>();
      }
      // The identity scale (1.0, 1.0, 0.0) formats as "#1#1#0" and is stored as an empty string,
      // the same "no scale" marker setEngunit uses.
      if (params.equals("#1#1#0")) {
        params = "";
      }
      // Same padding as in setEngunit, so index 0 always exists before the scale is placed at
      // index 1.
      if (json_list.size() >= 2) {
        json_list.set(1, params);
      } else {
        if (json_list.isEmpty()) {
          json_list.add("");
        }
        json_list.add(params);
      }

      // Any parse or serialization failure is printed and leaves the path unchanged.
      this.treeTagUnit.setPath(new Gson().toJson(json_list, LinkedList.class));

      refreshView();
    } catch (Exception ex) {
      data.printStackTrace(ex);
    }
  }

  public Integer getTypeNo() {
    return this.treeTagUnit.getType();
  }

  public String getType() {
    return this.treeTagUnit.getTypeStr();
  }

  /**
   * Maps localized type text to a code: VALUE 0, STRING 1, DATE 2, BOOLEAN 3, MULTIPLECHOICE 4,
   * VALUEARRAY 5. Unknown text leaves the unit untouched.
   */
  public void setType(String typeText) {
    Integer type = -1;
    Integer subType = -1;
    // A subtype outside the new type's range is reset to 0: a tag with subtype 3 switched to DATE
    // gets subtype 0, because DATE accepts up to 2 here; VALUE accepts up to 3.
    if (typeText.equals(bundle.getString("VALUE"))) {
      type = 0;
      if (this.treeTagUnit.getSubType() > 3) {
        subType = 0;
      }
    } else if (typeText.equals(bundle.getString("STRING"))) {
      type = 1;
    } else if (typeText.equals(bundle.getString("DATE"))) {
      type = 2;
      if (this.treeTagUnit.getSubType() > 2) {
        subType = 0;
      }
    } else if (typeText.equals(bundle.getString("BOOLEAN"))) {
      type = 3;
    } else if (typeText.equals(bundle.getString("MULTIPLECHOICE"))) {
      type = 4;
    } else if (typeText.equals(bundle.getString("VALUEARRAY"))) {
      type = 5;
    }

    // Selecting the current type again changes nothing and skips the redraw.
    if (type >= 0) {
      if (!type.equals(this.treeTagUnit.getType())) {
        this.treeTagUnit.setType(type);

        // The subtype is only adjusted together with a real type change.
        if (subType >= 0) {
          if (!subType.equals(this.treeTagUnit.getSubType())) {
            this.treeTagUnit.setSubType(subType);
          }
        }

        // The redraw is queued on the Swing event thread instead of run immediately.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            refreshView();
          }
        });

      }
    }

  }

  public Integer getSubType() {
    return this.treeTagUnit.getSubType();
  }

  public String getPath() {
    return this.treeTagUnit.getPath();
  }

  /**
   * Reads entry 0 of the path as an integer, the format code for value, date and array types;
   * missing or non-numeric content yields 0.
   */
  public Integer getIntegerParam() {
    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);
      if ((json_list != null) && (json_list.size() > 0)) {
        String unit = json_list.get(0);
        return Integer.valueOf(unit);
      }
    } catch (Exception ex) {
    }
    return 0;
  }

  /**
   * Reads entry 0 as a JSON paramsData object; any failure or missing entry gives a fresh object
   * named "automatic".
   */
  public ProjectData.paramsData getStringParam() {
    ProjectData.paramsData data = null;
    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);
      if ((json_list != null) && (json_list.size() > 0)) {
        String unit = json_list.get(0);
        data = new Gson().fromJson(unit, ProjectData.paramsData.class);
        if (data != null) {
          return data;
        }
      }
    } catch (Exception ex) {
    }
    // The fallback is built fresh on each call, so callers may modify it.
    data = new ProjectData.paramsData();
    data.name = "automatic";
    return data;
  }

  /**
   * Reads entry 0 as a JSON list of strings; the fallback is the two-item list ["false", "true"].
   */
  public LinkedList<String> getListParam() {
    LinkedList<String> data = null;
    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);
      if ((json_list != null) && (json_list.size() > 0)) {
        String unit = json_list.get(0);
        data = new Gson().fromJson(unit, groupType);
        if (data != null) {
          return data;
        }
      }
    } catch (Exception ex) {
    }
    // This default matches what setParameter stores for BOOLEAN tags.
    data = new LinkedList<String>();
    data.add("false");
    data.add("true");
    return data;
  }

  /**
   * Reads entry 0 as BoolData JSON, falling back to a newly constructed BoolData.
   */
  public BoolData getBoolParam() {
    BoolData data = null;
    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);
      if ((json_list != null) && (json_list.size() > 0)) {
        String unit = json_list.get(0);
        data = new Gson().fromJson(unit, BoolData.class);
        if (data != null) {
          return data;
        }
      }
    } catch (Exception ex) {
    }
    data = new BoolData();
    return data;
  }

  /**
   * Reads entry 0 as a JSON map of MultipleChoiceData in insertion order; an empty map is returned
   * when nothing readable is stored.
   */
  public LinkedHashMap<String, MultipleChoiceData> getMapParam() {
    LinkedHashMap<String, MultipleChoiceData> data = null;
    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);
      if ((json_list != null) && (json_list.size() > 0)) {
        String unit = json_list.get(0);
        java.lang.reflect.Type mapType = new TypeToken<LinkedHashMap<String, MultipleChoiceData>>() {
        }.getType();
        data = new Gson().fromJson(unit, mapType);
        if (data != null) {
          return data;
        }
      }
    } catch (Exception ex) {
    }
    data = new LinkedHashMap<String, MultipleChoiceData>();
    return data;
  }

  /**
   * Serializes one parameter object into entry 0 of the path and broadcasts the path change when a
   * project is set. Entries 1 and 2 (scale and limits) are preserved.
   */
  public void setParam(Object param) {
    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);
      if (json_list == null) {
        json_list = new LinkedList<String>();
      }

      String str = "";
      // Classes are compared exactly, so only Integer, paramsData, LinkedList, LinkedHashMap and
      // BoolData themselves are serialized; any other class, including a subclass of these, stores
      // an empty string.
      if (param.getClass().equals(Integer.class)) {
        str = param.toString();
      } else if (param.getClass().equals(ProjectData.paramsData.class)) {
        str = new Gson().toJson(param, ProjectData.paramsData.class);
      } else if (param.getClass().equals(LinkedList.class)) {
        str = new Gson().toJson(param, LinkedList.class);
      } else if (param.getClass().equals(LinkedHashMap.class)) {
        str = new Gson().toJson(param, LinkedHashMap.class);
      } else if (param.getClass().equals(BoolData.class)) {
        str = new Gson().toJson(param, BoolData.class);
      }

      // Replaces entry 0 or creates it when the path is empty, so the list always has at least one
      // entry afterwards.
      if (json_list.size() > 0) {
        json_list.set(0, str);
      } else {
        json_list.add(str);
      }

      str = new Gson().toJson(json_list, LinkedList.class);
      this.treeTagUnit.setPath(str);

      // Without a project no event is sent, but refreshView still runs and refocuses the outline.
      if (project != null) {
        for (final Mode m : WindowManager.getDefault().getModes()) {
          for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m)) {
            if (t.getClass().getName().endsWith("TagsDatabaseTopComponent")) {
              t.firePropertyChange("TagsDatabaseChangeParameter>;<" + project.getName() + ">;<path>;<" + this.treeTagUnit.getTag() + ">;<" + this.treeTagUnit.getAlias() + ">;<" + path + ">;<" + str, true, false);
            }
          }
        }
      }
      refreshView();
    } catch (Exception ex) {
      data.printStackTrace(ex);
    }
  }

  /**
   * Builds the display text of the type parameter from entry 0. The reading depends on the tag
   * type, and unknown codes fall back to a default label instead of failing.
   */
  public String getParameter() {
    try {
      switch (this.treeTagUnit.getType()) {
        case 0: {
          switch (getIntegerParam()) {
            case 0: {
              return bundle.getString("DECIMAL");
            }
            case 1: {
              return bundle.getString("HEXADECIMAL");
            }
            case 2: {
              return bundle.getString("OCTAL");
            }
            case 3: {
              return bundle.getString("BINARY");
            }
            default: {
              return bundle.getString("DECIMAL");
            }
          }
        }
        case 1: {
          // A stored null name is treated as empty and so displayed as AUTOMATIC; matching is
          // case-insensitive, so "MODBUS" shows as "Modbus".
          String str = getStringParam().name;
          if (str == null) {
            str = "";
          }
          switch (str.toLowerCase()) {
            case "automatic": {
              return bundle.getString("AUTOMATIC");
            }
            case "general": {
              return bundle.getString("GENERAL");
            }
            case "ethernet/ip": {
              return "EtherNet/IP";
            }
            case "siemens": {
              return "Siemens";
            }
            case "modbus": {
              return "Modbus";
            }
            case "opc": {
              return "OPC";
            }
            default: {
              return bundle.getString("AUTOMATIC");
            }
          }
        }
        case 2: {
          switch (getIntegerParam()) {
            case 0: {
              return bundle.getString("DATE");
            }
            case 1: {
              return bundle.getString("TIME");
            }
            case 2: {
              return bundle.getString("DATETIME");
            }
            case 3: {
              return bundle.getString("INTERVAL");
            }
            default: {
              return bundle.getString("DATETIME");
            }
          }
        }
        case 3: {
          return bundle.getString("BOOLEAN");
        }
        case 4: {
          return String.format(bundle.getString("ITEMS"), getMapParam().size());
        }
        // Array size is clamped into 1 to 10000 for display: a stored 0 shows "1" and 20000 shows
        // "10000".
        case 5: {
          Integer iParam = getIntegerParam();
          if (iParam <= 0) {
            iParam = 1;
          } else if (iParam > 10000) {
            iParam = 10000;
          }
          return iParam.toString();
        }
        // Types outside 0 to 5 fall through to an empty string, as does any exception after it is
        // printed.
        default: {
          break;
        }
      }
      return "";
    } catch (Exception ex) {
      data.printStackTrace(ex);
      return "";
    }
  }

  /**
   * Inverse of getParameter: turns the chosen display text back into the stored form via setParam.
   * Text that matches no option, and the multiple-choice and array types, store nothing.
   */
  public void setParameter(String parameter) {
    switch (this.treeTagUnit.getType()) {
      case 0: {
        if (parameter.equals(bundle.getString("DECIMAL"))) {
          setParam(0);
          return;
        } else if (parameter.equals(bundle.getString("HEXADECIMAL"))) {
          setParam(1);
          return;
        } else if (parameter.equals(bundle.getString("OCTAL"))) {
          setParam(2);
          return;
        } else if (parameter.equals(bundle.getString("BINARY"))) {
          setParam(3);
          return;
        }
        break;
      }
      case 1: {
        ProjectData.paramsData data = new ProjectData.paramsData();
        if (parameter.equals(bundle.getString("AUTOMATIC"))) {
          data.name = "automatic";
          setParam(data);
          return;
        } else if (parameter.equals(bundle.getString("GENERAL"))) {
          data.name = "general";
          setParam(data);
          return;
        } else if (parameter.equals("EtherNet/IP")) {
          data.name = "ethernet/ip";
          setParam(data);
          return;
        } else if (parameter.equals("Siemens")) {
          data.name = "siemens";
          setParam(data);
          return;
        } else if (parameter.equals("Modbus")) {
          data.name = "modbus";
          setParam(data);
          return;
        } else if (parameter.equals("OPC")) {
          data.name = "opc";
          setParam(data);
          return;
        }
        break;
      }
      case 2: {
        if (parameter.equals(bundle.getString("DATE"))) {
          setParam(0);
          return;
        } else if (parameter.equals(bundle.getString("TIME"))) {
          setParam(1);
          return;
        } else if (parameter.equals(bundle.getString("DATETIME"))) {
          setParam(2);
          return;
        } else if (parameter.equals(bundle.getString("INTERVAL"))) {
          setParam(3);
          return;
        }
        break;
      }
      // For BOOLEAN the incoming text is ignored and the fixed list ["false", "true"] is always
      // written.
      case 3: {
        LinkedList<String> strList = new LinkedList<String>();
        strList.add("false");
        strList.add("true");
        setParam(strList);
        return;
      }
    }
  }

  public Integer getUsageCount() {
    return this.treeTagUnit.getUsageCount();
  }

  /**
   * Plain accessors for per-view values that this class only carries.
   */
  public Integer getSaveAs() {
    return saveAs;
  }

  public void setSaveAs(Integer saveAs) {
    this.saveAs = saveAs;
  }

  public String getHighLighter() {
    return highLighter;
  }

  public void setHighLighter(String highLighter) {
    this.highLighter = highLighter;
  }

  public String getDiffColor() {
    return this.diffColor;
  }

  public void setDiffColor(String diffColor) {
    this.diffColor = diffColor;
  }

  /**
   * Reads entry 2 of the path as LimitsData; a list shorter than three entries or unreadable JSON
   * gives a new LimitsData with its own defaults.
   */
  public LimitsData getLimits() {
    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);
      // Fewer than three entries means limits were never saved; setTag(String, String) pads the
      // list when it first writes them.
      if ((json_list != null) && (json_list.size() >= 3)) {
        String unit = json_list.get(2);
        LimitsData data = new Gson().fromJson(unit, LimitsData.class);
        if (data != null) {
          return data;
        }
      }
    } catch (Exception ex) {
    }
    return new LimitsData();
  }

  /**
   * getLimits already catches its own parse errors, so these fallbacks apply only if reading a
   * LimitsData field itself throws.
   */
  public Boolean getLimitWarningLow() {
    try {
      return getLimits().warningLow;
    } catch (Exception ex) {
    }
    return false;
  }

  public Boolean getLimitWarningHigh() {
    try {
      return getLimits().warningHigh;
    } catch (Exception ex) {
    }
    return false;
  }

  public Boolean getLimitCriticalLow() {
    try {
      return getLimits().criticalLow;
    } catch (Exception ex) {
    }
    return false;
  }

  public Boolean getLimitCriticalHigh() {
    try {
      return getLimits().criticalHigh;
    } catch (Exception ex) {
    }
    return false;
  }

  public Boolean getLimitWarningLowAlarm() {
    try {
      return getLimits().warningLowAlarm;
    } catch (Exception ex) {
    }
    return false;
  }

  public Boolean getLimitWarningHighAlarm() {
    try {
      return getLimits().warningHighAlarm;
    } catch (Exception ex) {
    }
    return false;
  }

  public Boolean getLimitCriticalLowAlarm() {
    try {
      return getLimits().criticalLowAlarm;
    } catch (Exception ex) {
    }
    return false;
  }

  public Boolean getLimitCriticalHighAlarm() {
    try {
      return getLimits().criticalHighAlarm;
    } catch (Exception ex) {
    }
    return false;
  }

  /**
   * The hex colors in these getters are returned only when reading the limits throws; otherwise
   * the stored color is returned as is.
   */
  public String getLimitWarningLowColor() {
    try {
      return getLimits().warningLowColor;
    } catch (Exception ex) {
    }
    return "#0000FF";
  }

  public String getLimitWarningHighColor() {
    try {
      return getLimits().warningHighColor;
    } catch (Exception ex) {
    }
    return "#FF0000";
  }

  public String getLimitCriticalLowColor() {
    try {
      return getLimits().criticalLowColor;
    } catch (Exception ex) {
    }
    return "#00FFFF";
  }

  public String getLimitCriticalHighColor() {
    try {
      return getLimits().criticalHighColor;
    } catch (Exception ex) {
    }
    return "#FFC800";
  }

  /**
   * A limit may be a number or a tag reference. Numbers are returned unchanged, while a tag is
   * turned into display text by data.getTagAliasForShow from the stored tag and alias; if the
   * check throws, the raw stored value is returned.
   */
  public String getLimitCriticalHighValue() {
    LimitsData limits = getLimits();
    try {
      if (!data.isNumber(limits.criticalHighValue)) {
        return data.getTagAliasForShow(limits.criticalHighValue, limits.criticalHighAlias);
      }
    } catch (Exception ex) {
    }
    return limits.criticalHighValue;
  }

  public String getLimitCriticalLowValue() {
    LimitsData limits = getLimits();
    try {
      if (!data.isNumber(limits.criticalLowValue)) {
        return data.getTagAliasForShow(limits.criticalLowValue, limits.criticalLowAlias);
      }
    } catch (Exception ex) {
    }
    return limits.criticalLowValue;
  }

  public String getLimitWarningHighValue() {
    LimitsData limits = getLimits();
    try {
      if (!data.isNumber(limits.warningHighValue)) {
        return data.getTagAliasForShow(limits.warningHighValue, limits.warningHighAlias);
      }
    } catch (Exception ex) {
    }
    return limits.warningHighValue;
  }

  public String getLimitWarningLowValue() {
    LimitsData limits = getLimits();
    try {
      if (!data.isNumber(limits.warningLowValue)) {
        return data.getTagAliasForShow(limits.warningLowValue, limits.warningLowAlias);
      }
    } catch (Exception ex) {
    }
    return limits.warningLowValue;
  }

  /**
   * Same lookup as the four limit-value getters, selected by property name; an unknown name
   * returns an empty string.
   */
  public String getTag(String limit) {
    try {
      LimitsData limits = getLimits();

      switch (limit) {
        case "limitWarningLowValue":
          try {
            if (!data.isNumber(limits.warningLowValue)) {
              return data.getTagAliasForShow(limits.warningLowValue, limits.warningLowAlias);
            } else {
              return limits.warningLowValue;
            }
          } catch (Exception ex) {
            return limits.warningLowValue;
          }
        case "limitWarningHighValue":
          try {
            if (!data.isNumber(limits.warningHighValue)) {
              return data.getTagAliasForShow(limits.warningHighValue, limits.warningHighAlias);
            } else {
              return limits.warningHighValue;
            }
          } catch (Exception ex) {
            return limits.warningHighValue;
          }
        case "limitCriticalLowValue":
          try {
            if (!data.isNumber(limits.criticalLowValue)) {
              return data.getTagAliasForShow(limits.criticalLowValue, limits.criticalLowAlias);
            } else {
              return limits.criticalLowValue;
            }
          } catch (Exception ex) {
            return limits.criticalLowValue;
          }
        case "limitCriticalHighValue":
          try {
            if (!data.isNumber(limits.criticalHighValue)) {
              return data.getTagAliasForShow(limits.criticalHighValue, limits.criticalHighAlias);
            } else {
              return limits.criticalHighValue;
            }
          } catch (Exception ex) {
            return limits.criticalHighValue;
          }
      }
    } catch (Exception ex) {
    }
    return "";

  }

  /**
   * Sets one limit, chosen by property name, to a number or a tag and resynchronizes CAS alarms,
   * tag references, the stored path and open windows. It always returns false. A limit whose
   * enable flag is off keeps its value, but alarms, path and database are still rewritten.
   */
  public boolean setTag(String alarmTag, String limit) {
    LimitsData limits = getLimits();
    // A copy of the limits before the edit, sent to project windows at the end so they can tell
    // what changed.
    LimitsData originLim = new LimitsData(limits);
    String tag = "";

    switch (limit) {
      case "limitWarningLowValue": {
        if (limits.warningLow) {
          tag = limits.warningLowValue;
          // Alarms must be cleared while limits still holds the old value, because getCasAlarms
          // finds them by comparing their thresholds with the limit values.
          checkLimitsAlarms(project, getTag(), getAlias(), limits, true);
          // The old tag, if any, gives up the reference this limit held on it.
          if (!data.isNumber(tag)) {
            project.getData().db.decreaseReferenceTag(tag, "tagDB", "");
          }
          // A non-numeric entry opens the tag dialog with "script"; a false result is the branch
          // that reads the chosen tag from tagModifiedConn, and applyTagSets returns it as {tag,
          // alias}.
          if (!data.isNumber(alarmTag)) {
            Boolean done = TagDatabaseDialog.showDialog(project, alarmTag, "script");
            if (!done) {
              String tagOut = TagDatabaseDialog.tagModifiedConn;
              try {
                String[] t = TagDatabaseDialog.applyTagSets(project, tagOut);
                limits.warningLowValue = t[0];
                limits.warningLowAlias = t[1];
                project.getData().db.increaseReference(limits.warningLowValue, "tagDB", "");
              } catch (Exception ex) {
              }
            } else if (!data.isNumber(tag)) {
              // Cancelled: the old tag stays the limit, so it keeps its reference.
              project.getData().db.increaseReference(tag, "tagDB", "");
            }
          } else {
            // A numeric limit has no tag, so its alias is cleared.
            limits.warningLowValue = alarmTag;
            limits.warningLowAlias = "";
          }
        }
      }
      break;
      // The other three limit names repeat the same steps on their own fields and enable flags.
      case "limitWarningHighValue": {
        if (limits.warningHigh) {
          tag = limits.warningHighValue;
          checkLimitsAlarms(project, getTag(), getAlias(), limits, true);
          if (!data.isNumber(tag)) {
            project.getData().db.decreaseReferenceTag(tag, "tagDB", "");
          }
          if (!data.isNumber(alarmTag)) {
            Boolean done = TagDatabaseDialog.showDialog(project, alarmTag, "script");
            if (!done) {
              String tagOut = TagDatabaseDialog.tagModifiedConn;
              try {
                String[] t = TagDatabaseDialog.applyTagSets(project, tagOut);
                limits.warningHighValue = t[0];
                limits.warningHighAlias = t[1];
                project.getData().db.increaseReference(limits.warningHighValue, "tagDB", "");
              } catch (Exception ex) {
              }
            } else if (!data.isNumber(tag)) {
              // Cancelled: the old tag stays the limit, so it keeps its reference.
              project.getData().db.increaseReference(tag, "tagDB", "");
            }
          } else {
            limits.warningHighValue = alarmTag;
            limits.warningHighAlias = "";
          }
        }
      }
      break;
      case "limitCriticalLowValue": {
        if (limits.criticalLow) {
          tag = limits.criticalLowValue;
          checkLimitsAlarms(project, getTag(), getAlias(), limits, true);
          if (!data.isNumber(tag)) {
            project.getData().db.decreaseReferenceTag(tag, "tagDB", "");
          }
          if (!data.isNumber(alarmTag)) {
            Boolean done = TagDatabaseDialog.showDialog(project, alarmTag, "script");
            if (!done) {
              String tagOut = TagDatabaseDialog.tagModifiedConn;
              try {
                String[] t = TagDatabaseDialog.applyTagSets(project, tagOut);
                limits.criticalLowValue = t[0];
                limits.criticalLowAlias = t[1];
                project.getData().db.increaseReference(limits.criticalLowValue, "tagDB", "");
              } catch (Exception ex) {
              }
            } else if (!data.isNumber(tag)) {
              // Cancelled: the old tag stays the limit, so it keeps its reference.
              project.getData().db.increaseReference(tag, "tagDB", "");
            }
          } else {
            limits.criticalLowValue = alarmTag;
            limits.criticalLowAlias = "";
          }
        }
      }
      break;
      case "limitCriticalHighValue": {
        if (limits.criticalHigh) {
          tag = limits.criticalHighValue;
          checkLimitsAlarms(project, getTag(), getAlias(), limits, true);
          if (!data.isNumber(tag)) {
            project.getData().db.decreaseReferenceTag(tag, "tagDB", "");
          }
          if (!data.isNumber(alarmTag)) {
            Boolean done = TagDatabaseDialog.showDialog(project, alarmTag, "script");
            if (!done) {
              String tagOut = TagDatabaseDialog.tagModifiedConn;
              try {
                String[] t = TagDatabaseDialog.applyTagSets(project, tagOut);
                limits.criticalHighValue = t[0];
                limits.criticalHighAlias = t[1];
                project.getData().db.increaseReference(limits.criticalHighValue, "tagDB", "");
              } catch (Exception ex) {
              }
            } else if (!data.isNumber(tag)) {
              // Cancelled: the old tag stays the limit, so it keeps its reference.
              project.getData().db.increaseReference(tag, "tagDB", "");
            }
          } else {
            limits.criticalHighValue = alarmTag;
            limits.criticalHighAlias = "";
          }
        }
      }
      break;
    }

    // Recreates alarms for enabled limits with alarm flags, now using the new values, and counts
    // their references again.
    checkLimitsAlarms(project, getTag(), getAlias(), limits, false);

    try {
      String path = this.treeTagUnit.getPath();
      java.lang.reflect.Type groupType = new TypeToken<LinkedList<String>>() {
      }.getType();
      LinkedList<String> json_list = new Gson().fromJson(path, groupType);
      if (json_list == null) {
        json_list = new LinkedList<String>();
      }
      // Entries 0 and 1 are padded with empty strings so the limits always land at index 2 without
      // disturbing existing entries.
      while (json_list.size() < 3) {
        json_list.add("");
      }

      json_list.set(2, new Gson().toJson(limits, LimitsData.class));

      String str = new Gson().toJson(json_list, LinkedList.class);
      this.treeTagUnit.setPath(str);

      // The database alias map gets a new TagUnitNew carrying the unit's parameters, replacing the
      // entry stored under this alias.
      TagUnitNew tagUnit = new TagUnitNew(this.treeTagUnit.getAlias(), this.treeTagUnit.getTag());
      tagUnit.copyParams(this.treeTagUnit);
      project.getData().db.getDbAlias().put(this.treeTagUnit.getAlias(), tagUnit);

      refreshView();
      project.getData().writeTagDb();

    } catch (Exception ex) {
      data.printStackTrace(ex);
    }

    // Tags-database windows are asked to switch their tree view; project windows receive this bean
    // through tagObj plus the old limits as JSON.
    for (final Mode m : WindowManager.getDefault().getModes()) {

      for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m)) {
        if (t.getClass().getName().endsWith("TagsDatabaseTopComponent")) {
          t.firePropertyChange("TagsDatabaseTopComponentSwitchTree", true, false);
        } else if (t.getClass().getName().endsWith("ProjectTopComponent")) {
          // The bean is published to the project data before the event fires, so a listener can
          // read the current limits from it.
          project.getData().tagObj = this;
          t.firePropertyChange("ProjectTopComponentChangeLimits>>#;#<<" + project.getName() + ">>#;#<<" + new Gson().toJson(originLim, LimitsData.class), true, false);
        }
      }
    }

    // The database is written again after the windows were notified, so anything they changed is
    // saved as well.
    project.getData().writeTagDb();
    return false;
  }

  /**
   * Finds the CAS alarms that this class created for the given limits. A slot stays null when no
   * alarm matches, and a later match overwrites an earlier one.
   */
  public alarmCAS[] getCasAlarms(LimitsData limits, String connAlias) {
    // Index order: 0 critical high, 1 warning high, 2 warning low, 3 critical low.
    alarmCAS[] alarms = new alarmCAS[]{null, null, null, null}; // critical high 0, warning high 1, warning low 2, critical low 3
    for (alarmCAS a : project.getData().alarmyCAS.alarms) {
      // Only alarms in the localized LIMIT area, with an empty device and raised on this tag, are
      // candidates.
      if (a.area.equals(bundle.getString("LIMIT")) && a.device.equals("") && a.tag.equals(connAlias)) {
        // Type 2 is a low alarm compared through min and minTag, type 3 a high one through max and
        // maxTag. The message must equal the text built from the current description, so an alarm
        // created under an older description is no longer found.
        if ((a.type == 2) && a.message.equals(getAlarmMessage("wl", getDescription())) && (a.minHyst == 0.0)) {
          if (data.isNumber(limits.warningLowValue)) {
            // Numeric limits match by exact double equality: limit "10" matches a stored min of
            // 10.0.
            if (a.min == Double.parseDouble(limits.warningLowValue)) {
              alarms[2] = a;
            }
          } else if (a.minTag.equals(limits.warningLowValue)) {
            alarms[2] = a;
          }
        }
        if ((a.type == 3) && a.message.equals(getAlarmMessage("wh", getDescription())) && (a.maxHyst == 0.0)) {
          if (data.isNumber(limits.warningHighValue)) {
            if (a.max == Double.parseDouble(limits.warningHighValue)) {
              alarms[1] = a;
            }
          } else if (a.maxTag.equals(limits.warningHighValue)) {
            alarms[1] = a;
          }
        }
        if ((a.type == 2) && a.message.equals(getAlarmMessage("cl", getDescription())) && (a.minHyst == 0.0)) {
          if (data.isNumber(limits.criticalLowValue)) {
            if (a.min == Double.parseDouble(limits.criticalLowValue)) {
              alarms[3] = a;
            }
          } else if (a.minTag.equals(limits.criticalLowValue)) {
            alarms[3] = a;
          }
        }
        if ((a.type == 3) && a.message.equals(getAlarmMessage("ch", getDescription())) && (a.maxHyst == 0.0)) {
          if (data.isNumber(limits.criticalHighValue)) {
            if (a.max == Double.parseDouble(limits.criticalHighValue)) {
              alarms[0] = a;
            }
          } else if (a.maxTag.equals(limits.criticalHighValue)) {
            alarms[0] = a;
          }
        }
      }
    }
    return alarms;
  }

  /**
   * Brings the CAS alarm list in line with limits. With clear true, every alarm found for the
   * limits is removed. Otherwise an alarm is added for each limit whose enable and alarm flags are
   * both on and that has none yet, and removed for each that is off. Each alarm holds one
   * reference on connAlias and, when its threshold is a tag, one on that tag.
   */
  public void checkLimitsAlarms(Project project, String connAlias, String tagAlias, LimitsData limits, boolean clear) {
    // Open CAS alarm windows are asked to save first, so their pending edits are in the list
    // before it is changed here.
    for (final Mode m1 : WindowManager.getDefault().getModes()) {
      for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m1)) {
        if (t.getClass().toString().endsWith("CASAlarmsTopComponent")) {
          t.firePropertyChange("CASAlarmsSave", false, true);
        }
      }
    }
    try {
      boolean change = false;
      // Lookup uses the values in limits, so callers changing a limit must clear with the old
      // values before setting the new ones.
      alarmCAS[] alarms = getCasAlarms(limits, connAlias);
      // Each removal releases both references that creation took, keeping the tag database counts
      // balanced.
      if (clear) {
        if (alarms[2] != null) {
          if ((alarms[2].minTag != null) && (!data.isNumber(alarms[2].minTag))) {
            project.getData().db.decreaseReference(alarms[2].minTag, "CAS alarm:", "CAS alarm");
          }
          project.getData().alarmyCAS.alarms.remove(alarms[2]);
          project.getData().db.decreaseReference(connAlias, "CAS alarm:", "CAS alarm");
          change = true;
        }
        if (alarms[1] != null) {
          if ((alarms[1].maxTag != null) && (!data.isNumber(alarms[1].maxTag))) {
            project.getData().db.decreaseReference(alarms[1].maxTag, "CAS alarm:", "CAS alarm");
          }
          project.getData().alarmyCAS.alarms.remove(alarms[1]);
          project.getData().db.decreaseReference(connAlias, "CAS alarm:", "CAS alarm");
          change = true;
        }
        if (alarms[3] != null) {
          if ((alarms[3].minTag != null) && (!data.isNumber(alarms[3].minTag))) {
            project.getData().db.decreaseReference(alarms[3].minTag, "CAS alarm:", "CAS alarm");
          }
          project.getData().alarmyCAS.alarms.remove(alarms[3]);
          project.getData().db.decreaseReference(connAlias, "CAS alarm:", "CAS alarm");
          change = true;
        }
        if (alarms[0] != null) {
          if ((alarms[0].maxTag != null) && (!data.isNumber(alarms[0].maxTag))) {
            project.getData().db.decreaseReference(alarms[0].maxTag, "CAS alarm:", "CAS alarm");
          }
          project.getData().alarmyCAS.alarms.remove(alarms[0]);
          project.getData().db.decreaseReference(connAlias, "CAS alarm:", "CAS alarm");
          change = true;
        }
      } else {
        // Example: warningLow and warningLowAlarm on with value "5" and no match gives a new type
        // 2 alarm with min 5.0 and a reference on connAlias.
        if (limits.warningLow && limits.warningLowAlarm) {
          if (alarms[2] == null) {
            alarmCAS al = new alarmCAS(bundle.getString("LIMIT"));
            al.tag = connAlias;
            al.alias = tagAlias;
            al.type = 2;
            al.minHyst = 0.0;
            al.message = getAlarmMessage("wl", getDescription());
            if (data.isNumber(limits.warningLowValue)) {
              al.min = Double.valueOf(limits.warningLowValue);
            } else {
              // For a tag threshold, min gets a fixed constant, minTag holds the tag, and that tag
              // gains a reference.
              al.min = -16384.0;
              al.minTag = limits.warningLowValue;
              al.aliasMin = limits.warningLowAlias;
              project.getData().db.increaseReference(al.minTag, "CAS alarm:", "CAS alarm");
            }
            // Each new alarm gets the highest existing id plus one.
            al.id = project.getData().alarmyCAS.getMaxID() + 1;
            project.getData().alarmyCAS.alarms.add(al);
            project.getData().db.increaseReference(connAlias, "CAS alarm:", "CAS alarm");
            change = true;
          }
        } else if (alarms[2] != null) {
          // A limit turned off or its alarm flag cleared removes the existing alarm with its
          // references.
          if ((alarms[2].minTag != null) && (!data.isNumber(alarms[2].minTag))) {
            project.getData().db.decreaseReference(alarms[2].minTag, "CAS alarm:", "CAS alarm");
          }
          project.getData().alarmyCAS.alarms.remove(alarms[2]);
          project.getData().db.decreaseReference(connAlias, "CAS alarm:", "CAS alarm");
          change = true;
        }
        if (limits.warningHigh && limits.warningHighAlarm) {
          if (alarms[1] == null) {
            alarmCAS al = new alarmCAS(bundle.getString("LIMIT"));
            al.tag = connAlias;
            al.alias = tagAlias;
            al.type = 3;
            al.maxHyst = 0.0;
            al.message = getAlarmMessage("wh", getDescription());
            if (data.isNumber(limits.warningHighValue)) {
              al.max = Double.valueOf(limits.warningHighValue);
            } else {
              al.max = 16383.0;
              al.maxTag = limits.warningHighValue;
              al.aliasMax = limits.warningHighAlias;
              project.getData().db.increaseReference(al.maxTag, "CAS alarm:", "CAS alarm");
            }
            al.id = project.getData().alarmyCAS.getMaxID() + 1;
            project.getData().alarmyCAS.alarms.add(al);
            project.getData().db.increaseReference(connAlias, "CAS alarm:", "CAS alarm");
            change = true;
          }
        } else if (alarms[1] != null) {
          if ((alarms[1].maxTag != null) && (!data.isNumber(alarms[1].maxTag))) {
            project.getData().db.decreaseReference(alarms[1].maxTag, "CAS alarm:", "CAS alarm");
          }
          project.getData().alarmyCAS.alarms.remove(alarms[1]);
          project.getData().db.decreaseReference(connAlias, "CAS alarm:", "CAS alarm");
          change = true;
        }
        if (limits.criticalLow && limits.criticalLowAlarm) {
          if (alarms[3] == null) {
            alarmCAS al = new alarmCAS(bundle.getString("LIMIT"));
            al.tag = connAlias;
            al.alias = tagAlias;
            al.type = 2;
            al.minHyst = 0.0;
            al.message = getAlarmMessage("cl", getDescription());
            if (data.isNumber(limits.criticalLowValue)) {
              al.min = Double.valueOf(limits.criticalLowValue);
            } else {
              al.min = -32768.0;
              al.minTag = limits.criticalLowValue;
              al.aliasMin = limits.criticalLowAlias;
              project.getData().db.increaseReference(al.minTag, "CAS alarm:", "CAS alarm");
            }
            al.id = project.getData().alarmyCAS.getMaxID() + 1;
            project.getData().alarmyCAS.alarms.add(al);
            project.getData().db.increaseReference(connAlias, "CAS alarm:", "CAS alarm");
            change = true;
          }
        } else if (alarms[3] != null) {
          if ((alarms[3].minTag != null) && (!data.isNumber(alarms[3].minTag))) {
            project.getData().db.decreaseReference(alarms[3].minTag, "CAS alarm:", "CAS alarm");
          }
          project.getData().alarmyCAS.alarms.remove(alarms[3]);
          project.getData().db.decreaseReference(connAlias, "CAS alarm:", "CAS alarm");
          change = true;
        }
        if (limits.criticalHigh && limits.criticalHighAlarm) {
          if (alarms[0] == null) {
            alarmCAS al = new alarmCAS(bundle.getString("LIMIT"));
            al.tag = connAlias;
            al.alias = tagAlias;
            al.type = 3;
            al.maxHyst = 0.0;
            al.message = getAlarmMessage("ch", getDescription());
            if (data.isNumber(limits.criticalHighValue)) {
              al.max = Double.valueOf(limits.criticalHighValue);
            } else {
              al.max = 32767.0;
              al.maxTag = limits.criticalHighValue;
              al.aliasMax = limits.criticalHighAlias;
              project.getData().db.increaseReference(al.maxTag, "CAS alarm:", "CAS alarm");
            }
            al.id = project.getData().alarmyCAS.getMaxID() + 1;
            project.getData().alarmyCAS.alarms.add(al);
            project.getData().db.increaseReference(connAlias, "CAS alarm:", "CAS alarm");
            change = true;
          }
        } else if (alarms[0] != null) {
          if ((alarms[0].maxTag != null) && (!data.isNumber(alarms[0].maxTag))) {
            project.getData().db.decreaseReference(alarms[0].maxTag, "CAS alarm:", "CAS alarm");
          }
          project.getData().alarmyCAS.alarms.remove(alarms[0]);
          project.getData().db.decreaseReference(connAlias, "CAS alarm:", "CAS alarm");
          change = true;
        }
      }

      // Files are written only when something was added or removed; any exception in this block is
      // swallowed, skipping the writes.
      if (change) {
        project.getData().writeCASAlarms();
        project.getData().writeTagDb();
      }
    } catch (Exception ex) {
    }

    // CAS alarm windows are told to refresh whether or not anything changed.
    for (final Mode m1 : WindowManager.getDefault().getModes()) {
      for (TopComponent t : WindowManager.getDefault().getOpenedTopComponents(m1)) {
        if (t.getClass().toString().endsWith("CASAlarmsTopComponent")) {
          t.firePropertyChange("CASAlarmsRefresh", false, true);
        }
      }
    }
  }

  /**
   * Builds the alarm text from a localized template and the tag description. getCasAlarms matches
   * alarms on this exact text, so the templates must stay identical between creation and lookup.
   */
  public String getAlarmMessage(String alarmType, String tagDescription) {

    switch (alarmType) {
      case "wl": {
        return String.format(bundle.getString("WarningLowMessage"), tagDescription);
      }
      case "wh": {
        return String.format(bundle.getString("WarningHighMessage"), tagDescription);
      }
      case "cl": {
        return String.format(bundle.getString("CriticalLowMessage"), tagDescription);
      }
      case "ch": {
        return String.format(bundle.getString("CriticalHighMessage"), tagDescription);
      }
      // Any code other than "wl", "wh", "cl" or "ch" gets the warning-low template.
      default: {
        return String.format(bundle.getString("WarningLowMessage"), tagDescription);
      }
    }

  }

}
