/*
 * Stateless helpers used across the designer: file copy, delete and write through Commons IO, font
 * registration for projects queued in data.fontsRegister, text forms of linear scales written as
 * "#a#b#c", and parsing of tag labels. Every scale method parses numbers through string2Double,
 * and isTagOPC checks each tag's connection against the project's connection list.
 */
package org.renvimex.datamodule;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.openide.windows.WindowManager;
import org.renvimex.datamodule.project.Project;

/**
 * Pomocne metody designeru.
 */
public class Utility {

    /**
     * Returns false instead of throwing; the failure is only printed through data.printStackTrace.
     */
    public boolean fileCopy(String from, String to) {
        try {
            FileUtils.copyFile(new File(from), new File(to));
            return true;
        } catch (IOException ex) {
            data.printStackTrace(ex);
            return false;
        }
    }

    public void deleteDir(String dir) throws IOException {
        FileUtils.deleteDirectory(new File(dir));
    }

    //cislo s desetinnou carkou i teckou
    public Double string2Double(String text) {
        // " 3,5 " gives 3.5. Null text throws NullPointerException and non-numeric text throws
        // NumberFormatException.
        return Double.valueOf(text.trim().replace(',', '.'));
    }

    public void setFileText(String path, String text) throws IOException {
        FileUtils.writeStringToFile(new File(path), text, "UTF-8");
    }

    //zaregistruje fonty (*.ttf, *.otf) ze slozek Scripts/UserFiles projektu v data.fontsRegister
    public void registerProjectFonts() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Iterates over a copy of data.fontsRegister, so the shared list can change during
        // registration without breaking the loop.
        for (Project pr : new ArrayList<>(data.fontsRegister)) {
            File[] files = new File(pr.getPathProj(), ProjectData.VariablesTopComponentFiles).listFiles();
            // listFiles gives null when the folder is missing or is not a directory; such projects
            // are skipped.
            if (files == null) {
                continue;
            }
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    try {
                        // Both extensions are loaded with Font.TRUETYPE_FONT from the file that
                        // data.getTmpFontFile returns. A font that fails is only logged, and the
                        // loop continues.
                        ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, data.getTmpFontFile(f)));
                    } catch (Exception ex) {
                        data.printStackTrace(ex);
                    }
                }
            }
        }
    }

    //meritko "#a#b#c" (y = a*x/b + c) -> inverzni meritko (x = b*y/a - b*c/a)
    public String getInverseScale(String scale) {
        // p[0] is the empty text before the leading '#'. Fewer than three values throws
        // ArrayIndexOutOfBoundsException.
        String[] p = scale.split("#");
        double a = string2Double(p[1]);
        double b = string2Double(p[2]);
        double c = string2Double(p[3]);
        // A zero slope has no inverse, so the result is empty text.
        if (a == 0.0) {
            return "";
        }
        // "#2#4#1" gives "#4.0#2.0#-2.0". Adding 0.0 turns a -0.0 offset into 0.0.
        return "#" + b + "#" + a + "#" + (-b * c / a + 0.0);
    }

    //meritko "#a#b#c" jako text "=a*x/b+c"
    public String getUnitText(String scale) {
        String[] p = scale.split("#");
        String c = numberText(string2Double(p[3]));
        // "#2#4#-1" gives "=2*x/4-1". An offset that is not negative gets a '+' in front.
        return "=" + numberText(string2Double(p[1])) + "*x/" + numberText(string2Double(p[2])) + (c.startsWith("-") ? c : "+" + c);
    }

    private static String numberText(double d) {
        // Strips a trailing ".0" so whole numbers print as integers. Adding 0.0 makes -0.0 print
        // as "0".
        String s = Double.toString(d + 0.0);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    //zobrazi seznam chybnych ID
    public void showIdError(ArrayList<String> errors) {
        // Shows nothing for an empty list or in a headless environment.
        if (errors.isEmpty() || GraphicsEnvironment.isHeadless()) {
            return;
        }
        JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(), String.join("\n", errors),
                ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("ID-ERROR"), JOptionPane.ERROR_MESSAGE);
    }

    //z popisku "tag  [*alias]" nebo "*alias  [tag]" vrati tag
    public String getTagFromTagAlias(String text) {
        // The separator is two spaces followed by '['. "*pump  [P1@plc]" and "P1@plc  [*pump]"
        // both give "P1@plc". Text without the separator or the closing ']' is returned unchanged.
        int i = text.indexOf("  [");
        if (i < 0 || !text.endsWith("]")) {
            return text;
        }
        String left = text.substring(0, i).trim();
        String right = text.substring(i + 3, text.length() - 1).trim();
        return left.startsWith("*") ? right : left;
    }

    //tag "jmeno@spojeni" nebo alias "*jmeno"
    public boolean isTagOrAlias(String text) {
        if (text.startsWith("*")) {
            return text.length() > 1;
        }
        // The limit -1 keeps trailing empty parts, so "a@" is rejected; "a@b@c" is rejected too
        // because it splits into three parts.
        String[] p = text.split("@", -1);
        return p.length == 2 && !p[0].trim().isEmpty() && !p[1].trim().isEmpty();
    }

    public static void setEditorIcon(Window w) {
        try {
            // Any exception is swallowed, and the window keeps its current icons.
            w.setIconImages(WindowManager.getDefault().getMainWindow().getIconImages());
        } catch (Exception ex) {
        }
    }

    //true, kdyz vsechny tagy textu (tagu nebo vyrazu) patri spojenim OPC UA
    public static boolean isTagOPC(Project project, String text) {
        // Text starting with '=' is an expression whose tags come from data.findTags; any other
        // text counts as one tag.
        List<String> tags = text.startsWith("=") ? data.findTags(text, false) : Arrays.asList(text);
        if (tags == null || tags.isEmpty()) {
            return false;
        }
        for (String t : tags) {
            int i = t.lastIndexOf('@');
            if (i < 0) {
                return false;
            }
            // Takes the connection after the last '@' and removes "$digits$" markers along with
            // any '~' around them. For example, "T@~$1$~PLC" gives "PLC".
            String conn = t.substring(i + 1).replaceAll("~*\\$[0-9]*\\$~*", "").trim();
            ProjectData.spojeniAll spoj = project.getData().getSpoj(conn);
            // One unknown connection, or one that is not OPC UA, makes the whole text fail.
            if (spoj == null || spoj.getPlcType() != ProjectData.TYPE_OPCUA.no) {
                return false;
            }
        }
        return true;
    }
}
