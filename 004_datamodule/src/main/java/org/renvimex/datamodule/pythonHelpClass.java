package org.renvimex.datamodule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.renvimex.datamodule.project.Project;

public class pythonHelpClass {
    public void createProjectFiles(Project project){
      //создание файлов core.properties и project.properties, файлов проекта на Python
            //данные для файла настроек
            String coreProperties="dbg.dbgshell.background.color=\\#FFFFFF\n" +
"dbg.dbgshell.error.color=\\#FF0000\n" +
"dbg.dbgshell.font=Courier-0-12\n" +
"dbg.dbgshell.header.color=\\#0000FF\n" +
"dbg.dbgshell.messages.color=\\#000000\n" +
"dbg.dbgshell.warning.color=\\#FFAFAF\n" +
"dbg.listening.port=12345\n" +
"dbg.stopatfirstline=true\n" +
"platform-manager-called-first-time=false\n" +
"prompt.for.args=false";
            //определяем папку настроек пользователя
            String pathNetbeansUser=System.getProperty("netbeans.user");
            String pathPythonSettings=pathNetbeansUser+File.separator+"config"+File.separator+
                "Preferences"+File.separator+"org"+File.separator+"netbeans"+File.separator+
                "modules"+File.separator+"python";
            File file=new File(pathPythonSettings);
            //создаем папку для настроек Python , если ее нет
                        
              try {
                Files.createDirectory(file.toPath());
            } catch (IOException ex) {
                
            }

            //создаем файл настроек Python 
            pathPythonSettings+=File.separator+"core.properties";
            
            try {
                FileUtils.writeStringToFile(new File(pathPythonSettings), coreProperties, "UTF-8");
            } catch (IOException ex) {
        
            }

            pathPythonSettings=project.getPathProj()+File.separator+"Python";
            String projectStructureDir=pathPythonSettings+File.separator+"nbproject";
            //если папка с форматом проекта не создана, то создаем папку проекта
            file=new File(projectStructureDir);
            if (!file.exists()){
                String propertiesProject="java.lib.path=\n" +
"main.file=main.py\n" +
"platform.active=default\n" +
"python.lib.path=\n" +
"src.dir=";

                String projectXml="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
"<project xmlns=\"http://www.netbeans.org/ns/project/1\">\n" +
"    <type>org.netbeans.modules.python.project</type>\n" +
"    <configuration>\n" +
"        <data xmlns=\"http://nbpython.dev.java.net/ns/php-project/1\">\n" +
"            <name>%s</name>\n" +
"            <sources>\n" +
"                <root id=\"src.dir\"/>\n" +
"            </sources>\n" +
"            <tests/>\n" +
"        </data>\n" +
"    </configuration>\n" +
"</project>";

                 try {                
                    FileUtils.writeStringToFile(new File(project.getPathProj()+File.separator+"Python"+
                        File.separator+"nbproject"+File.separator+"project.properties"), propertiesProject, "UTF-8");
                 } catch (IOException ex) {
        
                 }


                 try {                
                    FileUtils.writeStringToFile(new File(project.getPathProj()+File.separator+"Python"+
                        File.separator+"nbproject"+File.separator+"project.xml"), String.format(projectXml, project.getName()), "UTF-8");
                 } catch (IOException ex) {
        
                 }

            }
    }    
}
