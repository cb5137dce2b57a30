/*
 * Unpacks archives bundled with this class into the home directory and several tool directories,
 * re-extracting only when the stored copy is out of date. Each create method calls
 * refreshResourceFile, which under checkLock compares the home-directory copy of the resource with
 * the bundled one by length and by a ".ver" side file, rewrites both when they differ, and returns
 * whether it did. On true, the create method deletes its target directory and extracts the archive
 * there with unzip. All create methods except createNbproject and createNbprojectScriptMake do
 * this on a new thread, incrementing running (and runningDebug for the script debug bundles) under
 * countLock before the thread starts and decrementing at its end, so getRunning and
 * getRunningScriptDebug report work still in progress.
 */
package org.renvimex.datamodule.unzipFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.io.IOUtils;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.ProjectDataConstants;
import org.renvimex.datamodule.Utility;
import org.renvimex.datamodule.data;

public class loader {
    
    /**
     * Number of background extractions started and not yet finished; volatile lets the getters
     * read it without taking countLock, while every change happens inside countLock.
     */
    private static volatile int running=0;
    /**
     * Counts only the three script debug extractions; each of them is also counted in running, so
     * running is never lower than runningDebug while they are in progress.
     */
    private static volatile int runningDebug=0;
    
    private static final Object countLock = new Object();
    /**
     * Serialises refreshResourceFile so that two extraction threads never write or compare
     * home-directory copies and ".ver" files at the same time.
     */
    private static final Object checkLock = new Object();
 
    /**
     * Read without the lock, so the value may already be outdated when the caller uses it; the
     * clamped decrements keep it from going below zero.
     */
    public static int getRunning()
    {
        return running;
    }
    
    /**
     * True while at least one Windows, Mac or Linux script debug extraction has been started and
     * has not finished.
     */
    public static boolean getRunningScriptDebug()
    {
        if(runningDebug>0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Runs on the caller's thread and touches no counter. Nothing happens when path already
     * exists, and refreshResourceFile's result is ignored, so an existing directory keeps its
     * contents even when the bundled archive changes. Every exception is swallowed.
     */
    public static void createNbprojectScriptMake(String path){
        try{
            File file=new File(path);
            if (!file.exists()){
                String zip="nbprojectScript.zip";
                // The bundled archive is copied to the home directory first, as for the others.
                refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class));
                // Same location refreshResourceFile writes to, so the extraction reads the copy
                // just refreshed.
                File file1 = new File(data.getHomeDir(),zip);
                unzip un = new unzip(false);
                un.unzipArchive(file1, file);
                if (ProjectData.DEBUG)System.out.println("...... create from zip nbprojectScript");
            }
        }catch(Exception ex){    
        }        
    }

    /**
     * Runs on the caller's thread and touches no counter. A failing deleteDir is only logged, and
     * extraction still proceeds over whatever is left in the directory.
     */
    public static void createNbproject(String nbprojectDir)
    {
        String zip="nbproject.zip";
        // the target directory is always recreated, whatever the check returns
        refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class));
        try
        {
            Utility u=new Utility();
            u.deleteDir(nbprojectDir);
        }
        catch (Exception ex) 
        {
            data.printStackTrace(ex);
        }                    
        // Built by string concatenation, but resolves to the same file as new
        // File(data.getHomeDir(), zip) in refreshResourceFile.
        File archive = new File(data.getHomeDir()+File.separator+zip);
        File dirTo = new File(nbprojectDir);
        unzip unziped = new unzip(false);
        unziped.unzipArchive(archive, dirTo);
        if(ProjectData.DEBUG)
        {
            System.out.println("...... create from zip nbproject");
        }               
    }    
    
    /**
     * running is raised on the caller's thread before the worker starts, so getRunning is already
     * non-zero when this method returns, not only once the thread gets scheduled.
     */
    public static void createFonts()
    {
        synchronized (countLock) {
            running++;
        }
        
        new Thread(new Runnable() {
            public final void run() {
                String zip="defaultFonts.zip";
                // False when the home copy is up to date or the copy step failed; in both cases
                // the fonts directory is left as it is.
                if(refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        // Deleting first means files dropped from a newer archive do not linger
                        // next to the fresh ones; a delete failure is logged and extraction still
                        // goes ahead.
                        u.deleteDir(data.getFontsDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }
                    File archive = new File(data.getHomeDir()+File.separator+zip);
                    File dirTo = new File(data.getFontsDir());
                    unzip unziped = new unzip(false);
                    unziped.unzipArchive(archive, dirTo);
                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from zip "+"defaultFonts");
                    }               
                }
                // Runs whether or not anything was extracted, and the check keeps the counter from
                // going below zero.
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                }
            }
        }).start();
    }
    
    /**
     * Same refresh, delete and extract sequence as createFonts, targeting the effects directory
     * from data.getRenvimexEffDir().
     */
    public static void createEffects()
    {
        synchronized (countLock) {
            running++;
        }        
        new Thread(new Runnable() {
            public final void run() {
                String zip="effects.zip";
                if(refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        u.deleteDir(data.getRenvimexEffDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }                    
                    File archive = new File(data.getHomeDir()+File.separator+zip);
                    File dirTo = new File(data.getRenvimexEffDir());
                    unzip unziped = new unzip(false);
                    unziped.unzipArchive(archive, dirTo);
                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from zip "+"effects");
                    }               
                }
                
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                }                
            }
        }).start();
    }

    /**
     * After extraction the three platform browser binaries get their executable bit, because
     * unzipArchive writes plain files through FileOutputStream and does not restore Unix
     * permissions.
     */
    public static void createOpc()
    {
        synchronized (countLock) {
            running++;
        }        
        new Thread(new Runnable() {
            public final void run() {
                String zip="opcBrowser.zip";
                if(refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        u.deleteDir(data.getOpcBrowserDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }                    
                    File archive = new File(data.getHomeDir()+File.separator+zip);
                    File dirTo = new File(data.getOpcBrowserDir());
                    unzip unziped = new unzip(false);
                    unziped.unzipArchive(archive, dirTo);
                    // Each setExecutable call sits in its own try, so a failure on one platform's
                    // file does not skip the others; the boolean result is ignored.
                    File f=new File(data.getOpcBrowserMacDir(),"opcBrowserstatic");
                    try
                    {
                        f.setExecutable(true);
                    }
                    catch(Exception ex)
                    {}
                    f=new File(data.getOpcBrowserLin32Dir(),"opcBrowserstatic32");
                    try
                    {
                        f.setExecutable(true);
                    }
                    catch(Exception ex)
                    {}
                    f=new File(data.getOpcBrowserLin64Dir(),"opcBrowserstatic64");
                    try
                    {
                        f.setExecutable(true);
                    }
                    catch(Exception ex)
                    {}
                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from zip "+"plccmd");
                    }               
                }
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                }
            }
        }).start();        
    }
    
    /**
     * Same pattern as createOpc: the archive lands in the binary directory and gnuplot is then
     * marked executable for the mac, lin32 and lin64 layouts.
     */
    public static void createBinary()
    {
        synchronized (countLock) {
            running++;
        }        
        new Thread(new Runnable() {
            public final void run() {
                String zip="binary.zip";
                if(refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        u.deleteDir(data.getBinaryDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }                    
                    File archive = new File(data.getHomeDir()+File.separator+zip);
                    File dirTo = new File(data.getBinaryDir());
                    unzip unziped = new unzip(false);
                    unziped.unzipArchive(archive, dirTo);
                    // data.getBinaryDir with a platform and a tool name gives the folder holding
                    // that tool's executable for that platform.
                    File f=new File(data.getBinaryDir("mac","gnuplot"),"gnuplot");
                    try
                    {
                        f.setExecutable(true);
                    }
                    catch(Exception ex)
                    {}
                    f=new File(data.getBinaryDir("lin32","gnuplot"),"gnuplot");
                    try
                    {
                        f.setExecutable(true);
                    }
                    catch(Exception ex)
                    {}
                    f=new File(data.getBinaryDir("lin64","gnuplot"),"gnuplot");
                    try
                    {
                        f.setExecutable(true);
                    }
                    catch(Exception ex)
                    {}
                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from zip "+"binary");
                    }               
                }
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                }
            }
        }).start();        
    }
    
    /**
     * start is captured on the caller's thread, so the logged duration includes the wait for the
     * worker thread to begin as well as the refresh and extraction.
     */
    public static void createScriptDebugWin()
    {
        final long start=System.currentTimeMillis();
        synchronized (countLock) {
            // Both counters rise together so getRunningScriptDebug turns true before this method
            // returns.
            running++;runningDebug++;
        }
        new Thread(new Runnable() {
            public final void run() {
                String zip="scriptDebugWin.zip";
                if(refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        u.deleteDir(data.getDebugDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }                    
                    File archive = new File(data.getHomeDir()+File.separator+zip);
                    File dirTo = new File(data.getDebugDir());
                    unzip unziped = new unzip(false);
                    unziped.unzipArchive(archive, dirTo);
                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from zip "+"scriptDebugWin "+(System.currentTimeMillis()-start));
                    }               
                }
                // Each counter is decremented and clamped separately, matching the paired
                // increment above.
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                    if(runningDebug>0)
                    {runningDebug--;}
                }
            }
        }).start();        
    }
    
    /**
     * Same as createScriptDebugWin, but afterwards node and npm under the mac subfolder are marked
     * executable, since zip extraction leaves permissions unset.
     */
    public static void createScriptDebugMac()
    {
        final long start=System.currentTimeMillis();
        synchronized (countLock) {
            running++;runningDebug++;
        }
        new Thread(new Runnable() {
            public final void run() {
                String zip="scriptDebugMac.zip";
                if(refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        u.deleteDir(data.getDebugDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }                    
                    File archive = new File(data.getHomeDir()+File.separator+zip);
                    File dirTo = new File(data.getDebugDir());
                    unzip unziped = new unzip(false);
                    unziped.unzipArchive(archive, dirTo);

                    // Each of the two setExecutable calls has its own try, so a failure on node
                    // still lets npm be marked.
                    File file = new File(data.getDebugDir()+File.separator+"mac", "node");
                    try
                    {
                        file.setExecutable(true);
                    }
                    catch(Exception ex){}                    
                    file = new File(data.getDebugDir()+File.separator+"mac", "npm");
                    try
                    {
                        file.setExecutable(true);
                    }
                    catch(Exception ex){}                    

                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from zip "+"scriptDebugMac "+(System.currentTimeMillis()-start));
                    }
                    
                }
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                    if(runningDebug>0)
                    {runningDebug--;}
                }
            }
        }).start();        
    }
    
    /**
     * For a given type t the bundled resource is "t.tar.gz", and after extraction node and npm are
     * expected under debugDir/t/bin. type is captured by the anonymous Runnable, so it must stay
     * effectively final.
     */
    public static void createScriptDebugLinux(String type)
    {
        final long start=System.currentTimeMillis();
        synchronized (countLock) {
            running++;runningDebug++;
        }
        new Thread(new Runnable() {
            public final void run() {
                String tar=type+".tar.gz";
                // The home-directory copy written here serves only the size and version check;
                // extraction below streams from the class resource itself.
                if(refreshResourceFile(tar,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        u.deleteDir(data.getDebugDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }
                    // getClass() here is the anonymous Runnable, which lives in the same package
                    // as loader, so the relative resource name resolves to the same resource
                    // refreshResourceFile copied.
                    InputStream is=getClass().getResourceAsStream(tar);
                    File dirTo = new File(data.getDebugDir());
                    try
                    {
                        dirTo.mkdirs();
                    }
                    catch(Exception ex)
                    {}
                    unzip unziped = new unzip(false);
                    // extractTarGz creates the target directory itself when needed and handles its
                    // own errors, so this call does not throw.
                    unziped.extractTarGz(is,dirTo.getAbsolutePath());

                    File file = new File(data.getDebugDir()+File.separator+type+File.separator+"bin", "node");
                    try
                    {
                        file.setExecutable(true);
                    }
                    catch(Exception ex){}
                    // node and npm are marked executable explicitly, whatever execute bits
                    // extractTarGz derived from the tar entry modes.
                    file = new File(data.getDebugDir()+File.separator+type+File.separator+"bin", "npm");
                    try
                    {
                        file.setExecutable(true);
                    }
                    catch(Exception ex){}

                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from "+tar+" "+(System.currentTimeMillis()-start));
                    }
                    
                }
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                    if(runningDebug>0)
                    {runningDebug--;}
                }
            }
        }).start();        
    }
    
    /**
     * Same refresh, delete and extract sequence, targeting the directory from
     * data.getNodeSourcesDir().
     */
    public static void createNodeSources()
    {
        synchronized (countLock) {
            running++;
        }        
        new Thread(new Runnable() {
            public final void run() {
                String zip="nodeSources.zip";
                if(refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        u.deleteDir(data.getNodeSourcesDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }                    
                    File archive = new File(data.getHomeDir()+File.separator+zip);
                    File dirTo = new File(data.getNodeSourcesDir());
                    unzip unziped = new unzip(false);
                    unziped.unzipArchive(archive, dirTo);

                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from zip "+"nodeSources");
                    }               
                
                }
                
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                }
            }
        }).start();        
    }
    
    /**
     * Same refresh, delete and extract sequence, targeting the directory from
     * data.getNodeModulesDir().
     */
    public static void createNodeModules()
    {
        synchronized (countLock) {
            running++;
        }        
        new Thread(new Runnable() {
            public final void run() {
                String zip="nodeModules.zip";
                if(refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        u.deleteDir(data.getNodeModulesDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }                    
                    File archive = new File(data.getHomeDir()+File.separator+zip);
                    File dirTo = new File(data.getNodeModulesDir());
                    unzip unziped = new unzip(false);
                    unziped.unzipArchive(archive, dirTo);

                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from zip "+"nodeModules");
                    }
                }
                
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                }
            }
        }).start();        
    }    
    
    /**
     * Same refresh, delete and extract sequence, targeting the default sound directory.
     */
    public static void createSounds()
    {
        synchronized (countLock) {
            running++;
        }        
        new Thread(new Runnable() {
            public final void run() {
                String zip="defaultSounds.zip";
                if(refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        u.deleteDir(data.getSoundDefaultDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }                    
                    File archive = new File(data.getHomeDir()+File.separator+zip);
                    File dirTo = new File(data.getSoundDefaultDir());
                    unzip unziped = new unzip(false);
                    unziped.unzipArchive(archive, dirTo);
                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from zip "+"defaultSounds");
                    }               
                }
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                }
            }
        }).start();
    }   
    
    /**
     * Same refresh, delete and extract sequence, targeting the alarm type directory.
     */
    public static void createAlmType()
    {
        synchronized (countLock) {
            running++;
        }
        
        new Thread(new Runnable() {
            public final void run() {
                String zip="alarmType.zip";
                if(refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        u.deleteDir(data.getAlmTypeDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }
                    File archive = new File(data.getHomeDir()+File.separator+zip);
                    File dirTo = new File(data.getAlmTypeDir());
                    unzip unziped = new unzip(false);
                    unziped.unzipArchive(archive, dirTo);
                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from zip "+"alarmType");
                    }               
                }
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                }
            }
        }).start();
    }    
        
    /**
     * The only create method that builds unzip with overwrite true, so any "<entry>.mod" file
     * found beside an extracted entry is deleted before that entry is written.
     */
    public static void createComponents()
    {
        synchronized (countLock) {
            running++;
        }
        
        new Thread(new Runnable() {
            public final void run() {
                String zip="components.zip";
                if(refreshResourceFile(zip,ProjectDataConstants.getVersion(loader.class)))
                {
                    try
                    {
                        Utility u=new Utility();
                        u.deleteDir(data.getRenvimexLibDir());
                    }
                    catch (Exception ex) 
                    {
                        data.printStackTrace(ex);
                    }                    
                    File archive = new File(data.getHomeDir()+File.separator+zip);
                    File dirTo = new File(data.getRenvimexLibDir());
                    unzip unziped = new unzip(true);
                    unziped.unzipArchive(archive, dirTo);
                    if(ProjectData.DEBUG)
                    {
                        System.out.println("...... create from zip "+"components");
                    }               
                }
                synchronized (countLock) {
                    if(running>0)
                    {running--;}
                }
            }
        }).start();
    }      

    // copies the bundled resource to the home dir when its size or stored version differs; returns true if it was refreshed
    private static Boolean refreshResourceFile(String zip,String verNeeded)
    {
        // Stays false unless a copy is actually written, and any exception from the checks or the
        // copy also ends in false.
        boolean ret=false;
        synchronized(checkLock)
        {
            try
            {
                // Starts true, so a home copy that does not exist yet is always written.
                Boolean refresh=true;
                File f = new File(data.getHomeDir()+File.separator+zip);
                if(f.exists())
                {
                    int len=0;
                    // available() on the freshly opened resource stream serves as the bundled
                    // length. If the resource is not bundled, getResourceAsStream returns null,
                    // the call throws, and the method returns false.
                    InputStream is=loader.class.getResourceAsStream(zip);
                    len = is.available();
                    is.close();
                    if((f.length()==len))
                    {
                        // The version file is only consulted when the lengths match; a length
                        // mismatch forces a rewrite whatever the ".ver" file says.
                        File fv = new File(data.getHomeDir()+File.separator+zip+".ver");
                        if(fv.exists())
                        {
                            BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(fv), "UTF-8"));
                            String ver=in.readLine();
                            in.close();
                            // Only the first line of the .ver file is compared, and case is
                            // ignored. An empty file counts as another version.
                            if(ver!=null && ver.equalsIgnoreCase(verNeeded))
                            {
                                refresh=false;
                            }
                        }
                    }
                }
                // ProjectData.createFromZipByStart forces a rewrite even when the copy is current,
                // and refresh is set to true so the caller re-extracts as well.
                if(refresh || ProjectData.createFromZipByStart)
                {
                    refresh=true;
                    InputStream is = null;
                    OutputStream os = null;
                    try
                    {
                        is = loader.class.getResourceAsStream(zip);
                        // FileOutputStream truncates the existing home copy before the bundled
                        // bytes are written into it.
                        os = new FileOutputStream(f);
                        IOUtils.copy(is,os);
                        os.flush();
                    }
                    catch(Exception e)
                    {
                        if(is!=null){try{is.close();}catch(Exception ex){}}
                        if(os!=null){try{os.close();}catch(Exception ex){}}
                        // A failed copy writes no .ver file and returns false, so the caller
                        // keeps its target directory.
                        throw e;
                    }
                    finally
                    {
                        if(is!=null){try{is.close();}catch(Exception ex){}}
                        // The close sits in a try, which also absorbs the NullPointerException
                        // when os was never opened because FileOutputStream failed.
                        try{os.close();}catch(Exception ex){}
                    }
                    // The ".ver" file is written only after the data copy succeeded. If writing it
                    // fails, the error is swallowed and true is still returned; the next call then
                    // finds no matching version and copies again.
                    BufferedWriter out = null;
                    try
                    {
                        out =new BufferedWriter(new OutputStreamWriter(new FileOutputStream(data.getHomeDir()+File.separator+zip+".ver"), "UTF-8"));
                        out.write(verNeeded);
                        out.flush();
                    }
                    catch(Exception e)
                    {
                        if(out!=null){try{out.close();}catch(Exception ex){}}
                    }
                    finally
                    {
                        try{out.close();}catch(Exception ex){}
                    }
                }
                // Example: a 1000-byte home copy, a bundled stream reporting 1000 bytes, a ".ver"
                // first line equal to verNeeded and createFromZipByStart false leave refresh
                // false, so the caller skips extraction. With any of these differing, the copy and
                // ".ver" are rewritten and true is returned.
                ret=refresh;
            }
            catch(Exception ex)
            {
                ret=false;
            }
        }
        return ret;
    }    
}
