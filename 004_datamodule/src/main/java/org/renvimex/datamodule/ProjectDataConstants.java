package org.renvimex.datamodule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.renvimex.datamodule.tagdb.TagDatabase;
import org.renvimex.datamodule.tagdb.TagDatabaseData;
import org.netbeans.api.autoupdate.UpdateElement;
import org.netbeans.api.autoupdate.UpdateManager;
import org.netbeans.api.autoupdate.UpdateUnit;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class ProjectDataConstants {       
    public static final Boolean newTagDB = true; //применение измененного формата базы тегов
    public static final java.awt.Color tableGridColor = new java.awt.Color(204, 204, 204); //Цвет отрисовки линий таблицы
    public static Boolean isAndroid=false;
    public static final java.awt.Color tableColumnColor = new java.awt.Color(255, 255, 210); //Цвет отрисовки колонок 1го типа в таблице

    
    public static File getProjectDirectoryFile() {
        
        return null;
    }
    
    public static List<ProjectData.datalog> getDatalogs() {
        return null;
    }
    
    public static ArrayList<String> setDefaultSounds(String folderPath){
        //Записываем проигрываемые по умолчанию звуки, в папку с новым проектом 
        //и возвращаем их для вписывания в конфиг    
            String path;
            ArrayList<String> arSnd=new ArrayList();
            File[] soundsMP3 = data.loadFiles(data.getSoundDefaultDir(), "mp3");
            if (soundsMP3!=null){ 
                for(File f : soundsMP3){                    
                    path = data.getFileName(f);
                    arSnd.add(path);
                    InputStream in= null;
                    OutputStream out = null;   
                    try {
                        in=new FileInputStream(f);
                        out =new FileOutputStream(new File(new File(folderPath, "sounds"), f.getName())); 
                        org.openide.filesystems.FileUtil.copy(in, out);
                    } catch (Exception e) {
                        
                    }
                    //закрываем поток
                        try {
                            in.close();
                        } catch (Exception e) {
                            
                        }
                        try {
                            out.close();
                        } catch (Exception e) {
                            
                        }
                        //тоже самое для .ogg
                        InputStream inOGG= null;
                        OutputStream outOGG = null; 
                        try {
                            File f1=new File(f.getParent(), data.getFileName(f) + ".ogg");
                            inOGG=new FileInputStream(f1);
                            outOGG =new FileOutputStream(new File(new File(folderPath, "sounds"), f1.getName())); 
                            org.openide.filesystems.FileUtil.copy(inOGG, outOGG);
                        } catch (Exception e) {
                        
                        }
                        //закрываем поток
                        try {
                            inOGG.close();
                        } catch (Exception e) {
                            
                        }
                        try {
                            outOGG.close();
                        } catch (Exception e) {
                            
                        }
                }
            }
            return arSnd;

    }
    
    public static String getVersion(Class clazz) {
        //метод читает версию из MANIFEST.MF класса clazz
        String className = clazz.getSimpleName();
        String classFileName = className + ".class";
        URL url = clazz.getResource(classFileName);
        String urlString = url.toString();
        int cut = urlString.indexOf("!") + 1;
        urlString = urlString.substring(0, cut);

        String manifestLocation = urlString + "/META-INF/MANIFEST.MF";
        try {
            URL urlManifest = new URL(manifestLocation);
            Manifest manifest = new Manifest(urlManifest.openStream());
            Attributes ma = manifest.getMainAttributes();
            return ma.getValue("OpenIDE-Module-Specification-Version");
        } catch (IOException e) {
            data.printStackTrace(e);
            return java.util.ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("UNKNOWN");
        }
    }
    
    public static String getVersion(String codeNameBase) {        
            for (UpdateUnit item : UpdateManager.getDefault().getUpdateUnits()) {
                UpdateUnit updateUnit = item;
                // Take installed updates        
                UpdateElement updateElement = updateUnit.getInstalled();
                if (updateElement != null  && codeNameBase.equals(updateElement.getCodeName())) {                    
                    return updateElement.getSpecificationVersion();
                }            
            }       
        return ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("UNKNOWN");
    }

    public static void sortAllRowsBy(DefaultTableModel model, int columnIndex, boolean ascending) {
        Vector data_for_sort = model.getDataVector();
        Collections.sort(data_for_sort, new RowComparator(columnIndex, ascending));
        model.fireTableStructureChanged();
    }

    //Клас используется для сортировки таблиц
    static final class RowComparator implements Comparator {

        private int columnIndex;
        private boolean ascending;

        public RowComparator(int columnIndex, boolean acs) {
            this.columnIndex = columnIndex;
            this.ascending = acs;
        }

        public final int compare(Object a, Object b) {
            Vector v1 = (Vector) a;
            Vector v2 = (Vector) b;
            Object o1 = v1.get(columnIndex);
            Object o2 = v2.get(columnIndex);

            if (o1 instanceof String && ((String) o1).length() == 0) {
                o1 = null;
            }
            if (o2 instanceof String && ((String) o2).length() == 0) {
                o2 = null;
            }

            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) { // Empty values always go last.
                return 1;
            } else if (o2 == null) {
                return -1;
            } else if (o1 instanceof Comparable) {
                if (ascending) {
                    return ((Comparable) o1).compareTo(o2);
                } else {
                    return ((Comparable) o2).compareTo(o1);
                }
            } else {
                if (ascending) {
                    return o1.toString().compareTo(o2.toString());
                } else {
                    return o2.toString().compareTo(o1.toString());
                }
            }
        }
    }
    
    private static boolean readTagDbFile(String path, TagDatabase data){
        boolean good = false;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try { //Читаем в базу тегов в случае ее наличия
                fis = new FileInputStream(path);
                ois = new ObjectInputStream(fis);
                good = data.setDBData(ois.readObject());
                
                //Создаем дополнительные выборки по тегам
                data.CopyIdData();
            } catch (Exception ex) {
                //Сбрасываем базу тэгов
                data.setDBData(null);
            } finally {
                try {
                    ois.close();
                } catch (Exception ex) {
                    
                }
                try {
                    fis.close();
                } catch (Exception ex) {
                    
                }
            }
        
        if(good) //Если база была успешно прочитана, перезаписываем ее
            writeTagDb(new File(path).getParentFile(), data);
        return data.getDBData() != null;
    }
    
    public static TagDatabase readTagDb(final File file, final TagDatabase data, final boolean isViewErr) {
        final String pathTagDB = file.getAbsolutePath() + File.separatorChar + "tag.db";
        boolean fileExist = new File(pathTagDB).exists();
        int attempt = 3;
        boolean good = false;
        
        while (fileExist && !good && --attempt >= 0) 
            good = readTagDbFile(pathTagDB, data);
        
        if (!good) {
            data.setDBData(new TagDatabaseData());
            if(fileExist && isViewErr){
                SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(
                            WindowManager.getDefault().getMainWindow(), // родительское окно
                            java.util.ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("TAGDB-DONT-READED"),
                            java.util.ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("OPEN-PROJECT-ERROR"), // заголовок окна
                            JOptionPane.INFORMATION_MESSAGE// тип сообщения,
                            // вид диалогового окна
                            );
                    try{
                    TopComponent tc = WindowManager.getDefault().findTopComponent("ProjectTopComponent");
                    if (tc != null) {
                        tc.firePropertyChange("renviMexTagDBReadFromProject#" + file.getAbsolutePath(), false, true);
                    }
                    } catch (Exception ex) {
                    }
                }
            });
            }
        }
        return data;
    }
    
    public static void writeTagDb(File file, TagDatabase database) {
        String filePathDB = file.getAbsolutePath() + File.separator + "tag.db";
        ObjectOutputStream oos = null;
        try {
            FileOutputStream fos = new FileOutputStream(filePathDB);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(database.getDBData());
            oos.flush();
        } catch (Exception ex) {
            data.printStackTrace(ex);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                }
            }
        }
    }
    
    public static void viewsTrqsRead(final File file, List<ProjectData.obrazovka> obrazovki) {
        
    }
    
    
}
