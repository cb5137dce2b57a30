/*
 * Plain configuration record with only public fields and their defaults and no behavior: global
 * access levels, start page, alarm sound, date-time presets, layout and refresh settings, RFID and
 * virtual keyboard options, lists of trends, views, users, datalogs, datalog views, recipes,
 * running hours and timeline entries, translations, alarm table layouts, user editing rules and
 * project identification. Every list, map and ProjectData helper object starts non-null and empty
 * or default. init_page, the JS and CSS file name arrays, the two disabled column sets,
 * editUserGroup, tablesNew, downloadDateMs and viewsMinRepeateRate start null, so readers must
 * check those before use.
 */
package org.renvimex.datamodule.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.renvimex.datamodule.ProjectData;

public class InitConfigStruct {

    public Boolean lockEnabled = false;
    /**
     * The global access levels, userActionAccess and casAlarmsViewAccess all default to -1, the
     * same default as datalogView's viewAcess and writeAcess.
     */
    public Integer globalViewAccess = -1;
    public Integer globalWriteAccess = -1;
    public Integer userActionAccess = -1;
    public String init_type = "view";
    public String init_page = null;
    public String errorBox = "";
    public String projId = "";
    public String alarmSoundType = "";
    public String alarmSound = "";
    public Integer alarmSoundRepeat = 1;
    public Float alarmSoundVolume = 1f;
    public Integer alarmSoundSeverity = 0;
    public String prefix = "";
    /**
     * All six date-time presets start with the same four-part, semicolon-separated value and are
     * set independently.
     */
    public String dateTimeDefault = "m;0;m;0";
    public String dateTimeOnlineAlarms = "m;0;m;0";
    public String dateTimeAlarmHistory = "m;0;m;0";
    public String dateTimeDatalogs = "m;0;m;0";
    public String dateTimeUserActions = "m;0;m;0";
    public String dateTimeTrends = "m;0;m;0";
    public String layoutType = "light";
    public String iconType = "0";
    public Integer refreshCAS1 = 1000;
    public Integer refreshCAS2 = 10000;
    public Integer refreshCAS3 = 30000;
    public Boolean customLightTop = true;
    public Boolean customLightToolbar = true;
    public Boolean customLightFilter = true;
    public Boolean customLightInfo = true;
    public Long tags = 0L;
    public Boolean RFIDuse = false;
    public Boolean RFIDnumeric = true;
    public Integer RFIDtime = 20;
    public Boolean virtualKeyboard = false;
    /**
     * Created per instance, so two configurations never share one options object; the same holds
     * for the three ProjectData objects at the end.
     */
    public ProjectData.VirtualKeyboardOptions virtualKeyboardOptions = new ProjectData.VirtualKeyboardOptions();
    public Boolean disableBackspace = false;
    /**
     * Trend definitions are kept in two separate lists of the same element type.
     */
    public List<InitConfigTrendsStruct> definiedTrends = new ArrayList<>();
    public List<InitConfigTrendsStruct> definiedTrendsAdv = new ArrayList<>();
    public List<InitConfigViewsStruct> viewsAccesses = new ArrayList<>();
    public List<InitConfigUsersStruct> users = new ArrayList<>();
    public List<InitConfigDatalogStruct> datalog = new ArrayList<>();
    public List<InitConfigDatalogViewsStruct> datalogViews = new ArrayList<>();
    public List<InitConfigRecipeStruct> recipes = new ArrayList<>();
    public String recipesRemoteURL = "";
    public List<InitConfigRunninghoursStruct> runninghours = new ArrayList<>();
    public List<ProjectData.Timeline> timeline = new ArrayList<>();
    public List<String> connections = new ArrayList<>();

    public Integer casAlarmsViewAccess = -1;
    public LinkedList<String> casAlarmsGroupIDs = new LinkedList<>();
    public LinkedList<String> userActionGroupIDs = new LinkedList<>();
    public LinkedList<String> projectReadGroupIDs = new LinkedList<>();
    public LinkedList<String> projectWriteGroupIDs = new LinkedList<>();
    // data more connections
    public HashMap<String, String> spojeniMap2Info = new HashMap<>();
    //multi language 
    public HashMap<String, String> translationsDefault = new HashMap<>();
    public HashMap<String, String> translations = new HashMap<>();
    public String[] directoryJsFileName = null;
    public String[] directoryCssFileName = null;
    //save alarm settings
    public String colsWidthOnline = "";
    public String hiddenColsOnline = "";
    public String colsWidthHistory = "";
    public String hiddenColsHistory = "";
    public String colsWidthUserAction = "";
    public String hiddenColsUserAction = "";
    public String colsReorderOnline = "";
    public String colsReorderHistory = "";
    /**
     * Alarm table text scales default to 100, whereas datalogView's textScale starts null.
     */
    public Integer textScaleOnline = 100;
    public Integer textScaleHistory = 100;
    public ProjectData.hiddenColumnsData disabledColumnsOnline = null;
    public ProjectData.hiddenColumnsData disabledColumnsHistory = null;
    //user editing
    public Boolean editUserEnable = false;
    /**
     * Unlike the other group ID lists, which start empty, this one starts null.
     */
    public LinkedList<String> editUserGroup = null;
    public Integer editUserLevel = 9;
    public Integer editUserTextSize = 100;
    public Boolean limitRemoteUsersEnable = false;
    public Integer limitRemoteUsersLevel = 0;
    public Boolean editUserLevelEnable = false;
    public Boolean editUserLevelLowerEnable = false;
    public Boolean editUserGroupEnable = false;
    public String tablesNew = null;
    public String designerVersion = "";
    public String designerIP = "";
    public String projectName = "";
    public String downloadDate = "";
    public Long downloadDateMs = null;
    /**
     * These two flags are primitive booleans, so they cannot be null, unlike the boxed Boolean
     * fields.
     */
    public boolean dlgHistDataReverse = false;
    public boolean casHistDataReverse = false;
    public Integer viewsMinRepeateRate = null;
    public ProjectData.CheckSecurePassword checkSecurePassword = new ProjectData.CheckSecurePassword();
    public ProjectData.UserAccess userAccess = new ProjectData.UserAccess();
    public ProjectData.UserDirectoryListing userDirectoryListing = new ProjectData.UserDirectoryListing();
}
