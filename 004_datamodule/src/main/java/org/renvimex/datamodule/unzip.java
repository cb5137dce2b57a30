package org.renvimex.datamodule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class unzip {
   
    public void unzipArchive(File archive, File outputDir) {      

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(archive);
            for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
                try {ZipEntry entry = (ZipEntry) e.nextElement();
                //пропускаем запись с именем самого архива
                if (!archive.getName().equalsIgnoreCase(entry.getName()))
                    extractEntry(zipfile, entry, outputDir);
                } catch (Exception ex) {
                    data.printStackTrace(ex);
                }
            }
            
        } catch (Exception ex) {
           data.printStackTrace(ex);
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception ex) {
                    
                }
            }
        }
    }

    private void extractEntry(ZipFile zipfile, ZipEntry entry, File outputDir) {
        try {
            //не распаковываем записи, выходящие за пределы папки назначения
            if (!new File(outputDir, entry.getName()).getCanonicalPath()
                    .startsWith(outputDir.getCanonicalPath() + File.separator)) {
                return;
            }
            if (entry.isDirectory()) {
                createDirectory(new File(outputDir, entry.getName()));
                
                return;
            }
            File outputFile = new File(outputDir, entry.getName());
            File outputModFile = new File(outputDir, entry.getName() + ".mod");
            if (!outputFile.getParentFile().exists()) {
                createDirectory(outputFile.getParentFile());
            }

            if (outputModFile.exists()) {
                outputModFile.delete();
            }

            BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
            } catch (Exception e) {
                data.printStackTrace(e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception ex) {
            data.printStackTrace(ex);
        }
    }

    private static void createDirectory(File path) {
        try {
            path.mkdirs();
        } catch (Exception ex) {
        }
    }
    
}
