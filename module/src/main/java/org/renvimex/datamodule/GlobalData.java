/*
 * Keeps designer-wide display switches in one shared static Settings object, loaded from and saved
 * to globalData.json in the home folder as JSON. Until readData runs, Data holds the field
 * defaults, and writeData saves whatever Data holds at that moment. Read and write errors are only
 * logged.
 */
package org.renvimex.datamodule;

import com.google.gson.Gson;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Globalni nastaveni designeru, ulozene v domovske slozce (globalData.json).
 */
public class GlobalData {

    public static class Settings {

        public boolean showTags = false;
        public boolean showAlias = false;
    }

    public static Settings Data = new Settings();

    private static File getFile() {
        return new File(data.getHomeDir(), "globalData.json");
    }

    public static void readData() {
        try {
            File f = getFile();
            if (f.exists()) {
                Settings s = new Gson().fromJson(FileUtils.readFileToString(f, "UTF-8"), Settings.class);
                // An empty file makes Gson return null, so the Settings already in Data are kept
                // rather than replaced by null.
                if (s != null) {
                    Data = s;
                }
            }
        } catch (Exception ex) {
            data.printStackTrace(ex);
        }
    }

    public static void writeData() {
        try {
            FileUtils.writeStringToFile(getFile(), new Gson().toJson(Data), "UTF-8");
        } catch (Exception ex) {
            data.printStackTrace(ex);
        }
    }
}
