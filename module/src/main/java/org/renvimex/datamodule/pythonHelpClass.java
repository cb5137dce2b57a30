/*
 * Prepares NetBeans Python support for a project. On every call it overwrites the user-level
 * core.properties under the netbeans.user directory with fixed debugger and prompt defaults. It
 * creates the project's Python/nbproject files only when that folder does not exist yet. All I/O
 * errors are ignored, so callers cannot tell whether any file was written.
 */
package org.renvimex.datamodule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.renvimex.datamodule.project.Project;

public class pythonHelpClass {
    public void createProjectFiles(Project project) {
        // '#' starts a comment in a properties file, so each colour is written as "\#" to be read
        // back as a literal '#'.
        String coreFileDefaultVersion = ""
                + "dbg.dbgshell.background.color=\\#FFFFFF\n"
                + "dbg.dbgshell.error.color=\\#FF0000\n"
                + "dbg.dbgshell.font=Courier-0-12\n"
                + "dbg.dbgshell.header.color=\\#0000FF\n"
                + "dbg.dbgshell.messages.color=\\#000000\n"
                + "dbg.dbgshell.warning.color=\\#FFAFAF\n"
                + "dbg.listening.port=12345\n"
                + "dbg.stopatfirstline=true\n"
                + "platform-manager-called-first-time=false\n"
                + "prompt.for.args=false";
        
        // If netbeans.user is unset, gdir is null and the path begins with the text "null".
        String gdir=System.getProperty("netbeans.user");//GDIR
        String coreFile=gdir+File.separator+"config"+File.separator+"Preferences"+File.separator+"org"+File.separator+"netbeans"+File.separator+"modules"+File.separator+"python";
        File coreFileDir=new File(coreFile);

        try {
            // createDirectory makes only the last folder and throws if it already exists or its
            // parents are missing; both cases are ignored, because writeStringToFile below creates
            // missing parents itself.
            Files.createDirectory(coreFileDir.toPath());
        } catch (IOException ex) {
            /* Neured */
        }
        coreFile=coreFile+File.separator+"core.properties";
        try {
            // Replaces the whole file each time, discarding any settings the user changed.
            FileUtils.writeStringToFile(new File(coreFile), coreFileDefaultVersion, "UTF-8");
        } catch (IOException ex) { 
            /* Neured */
        }
        
        /* proj file */
        String projectPath=project.getPathProj()+File.separator+"Python";
        File nbproject=new File(projectPath+File.separator+"nbproject");
        // Only the folder's existence is checked, so if nbproject exists, neither file is
        // rewritten even when one of them is missing.
        if (!nbproject.exists()){
            String projectPropertiesFile = ""
                + "java.lib.path=\n"
                + "main.file=main.py\n"
                + "platform.active=default\n"
                + "python.lib.path=\n"
                + "src.dir=";
            
            try {
                // writeStringToFile creates the Python/nbproject folders when they are missing.
                FileUtils.writeStringToFile(new File(project.getPathProj()+File.separator+"Python"+File.separator+"nbproject"+File.separator+"project.properties"), projectPropertiesFile, "UTF-8");
            } catch (IOException ex) {
                /* Neured */
            }
            
            String projectFile = ""
                + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<project xmlns=\"http://www.netbeans.org/ns/project/1\">\n"
                + "    <type>org.netbeans.modules.python.project</type>\n"
                + "    <configuration>\n"
                + "        <data xmlns=\"http://nbpython.dev.java.net/ns/php-project/1\">\n"
                + "            <name>%s</name>\n"
                + "            <sources>\n"
                + "                <root id=\"src.dir\"/>\n"
                + "            </sources>\n"
                + "            <tests/>\n"
                + "        </data>\n"
                + "    </configuration>\n"
                + "</project>";
            try {
                // The project name fills the %s slot. XML escaping keeps project.xml well formed
                // when the name contains characters such as & or <.
                FileUtils.writeStringToFile(new File(project.getPathProj()+File.separator+"Python"+File.separator+"nbproject"+File.separator+"project.xml"), String.format(projectFile, StringEscapeUtils.escapeXml(project.getName())), "UTF-8");
            } catch (IOException ex) {
                /* Neured */
            }
        }
    }
}
