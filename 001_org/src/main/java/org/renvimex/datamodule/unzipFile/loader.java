package org.renvimex.datamodule.unzipFile;

import java.io.File;

import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.data;

public class loader{
    
    /**
     * Unpacks nbprojectScript.zip from the home directory into path only when path does not exist.
     * An existing directory is left as it is, and failures are ignored.
     */
    public static void createNbprojectScriptMake(String path){
        try{
            File file=new File(path);
            if (!file.exists()){
                File file1 = new File(data.getHomeDir(),"nbprojectScript.zip");
                // overwrite is false, so existing .mod files are kept.
                unzip un = new unzip(false);
                un.unzipArchive(file1, file);
                if (ProjectData.DEBUG)System.out.println("...... create from zip nbprojectScript");
            }
        }catch(Exception ex){    
        }        
    }
}
