/*
 * Checks a license file with a bundled public key on Swing timers and switches the application to
 * an unlicensed mode when a check fails. run starts three timers: a one-shot after one second that
 * reads the hardware ID and the remote time into static fields, a license check every ten minutes,
 * and a check every minute that opens ohenDialog once a failed check has set showDialog.
 * checkLicense loads the key, reads license.lic from the app directory (first copied there from
 * the home directory if only the home one exists), and records the result in the static license
 * and FailureCode fields.
 */
package org.renvimex.ohen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Date;

import javax.swing.Timer;

import org.apache.commons.io.FileUtils;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.ProjectDataVersion;
import org.renvimex.datamodule.data;
import org.renvimex.ohen.hwid.hwid;
import org.renvimex.timeNTP.timeNTP;
import org.openide.windows.WindowManager;

public class ohen{
    
    /**
     * Empty until readHwid runs, either from the one-second timer or on demand in checkLicense.
     */
    public static String HWID="";
    /**
     * Starts as the local time at class load and is replaced by the remote time each time syncTime
     * runs.
     */
    public static Date nowis = new Date();
    /**
     * Set by checkLicense: 0 when validation passes or validate simply returns false, 1 when the
     * key cannot be loaded, 2 when the file is missing or unreadable, 3 on LicenseException, 4 on
     * an invalid key, 5 on an algorithm or signature error, 6 on ClassNotFoundException.
     */
    public static Integer FailureCode = 0;
    public static String version="8";

    public static License license = null;              // Struktura licencni klic
    
    private ohenDialog dialog = null;
    
    /**
     * Set only by the license timer and never cleared in this class, so once true the dialog keeps
     * coming back every minute after it is closed.
     */
    private boolean showDialog = false;
    
    public ohen(){
    }    
    
    /**
     * javax.swing.Timer fires on the Swing event thread, so readHwid, syncTime, checkLicense and
     * the dialog all run there. The first periodic license check happens ten minutes after run,
     * not at start.
     */
    public void run(){
        Timer timer = null;
        timer = new Timer(1000, new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                readHwid();
                syncTime();
            }
        });
        timer.setRepeats(false);
        timer.start();  
        
        Timer timerLic = null;
        timerLic = new Timer(600*1000, new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                syncTime();
                boolean r = checkLicense();
                if (!r){
                    // The dialog is requested only when debugMode was on at the moment of failure;
                    // debugMode is replaced and isLicensed cleared regardless.
                    if(ProjectData.debugMode!=null&&ProjectData.debugMode.isTrue()){
                        showDialog = true;
                    }
                    ProjectData.debugMode = new ProjectData.DataDebugMode(ProjectDataVersion.IsAMIT);
                    ProjectData.isLicensed = false;
                }
            }
        });
        timerLic.setRepeats(true);
        timerLic.start();      
        
        Timer timerOhenDlg = null;
        timerOhenDlg = new Timer(60*1000, new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // The dialog is modal, so setVisible blocks until it closes; a tick arriving
                // meanwhile sees dialog non-null and skips while it is active.
                if(showDialog && (dialog==null || !dialog.isActive())){
                    dialog = new ohenDialog(WindowManager.getDefault().getMainWindow(),true);
                    dialog.setVisible(true);
                    dialog = null;
                }
            }
        });
        timerOhenDlg.setRepeats(true);
        timerOhenDlg.start();  
    }
    
    /**
     * Always returns the app-directory file, which may still not exist if neither copy exists or
     * the copy failed silently.
     */
    public File getLicFile(){
        File sroc = new File(data.getAppDir(), "license.lic");
        if(!sroc.exists()){
            File dstf = new File(data.getHomeDir(),"license.lic");
            if(dstf.exists()){
                try{
                    FileUtils.copyFile(dstf, sroc);
                }catch(Exception ex){
                }
            }
        }
        return sroc;
    }
        
    private static void readHwid(){
        hwid h = new hwid();
        HWID = h.getHWID();        
    }
    
    private static void syncTime(){
        timeNTP t = new timeNTP();
        nowis = t.getRemoteTime();
    }
   
    /**
     * license and FailureCode are reset first, so values from an earlier check never survive into
     * this result.
     */
    public boolean checkLicense(){
        license = null;
        FailureCode = 0;
        InputStream pub = null;
        LicenseManager manager;
        try{
            // A missing "pubkey.der" makes getResource return null, and the resulting exception
            // ends in FailureCode 1.
            URL resource = getClass().getResource("pubkey.der");
            pub = resource.openStream();
            try{
                manager = new LicenseManager(pub, null);            
            }finally{
                pub.close();
            }
        }catch (Exception e){
            if (pub != null){
              try{
                pub.close();
              }catch (Exception closeEx){
              }
            }
            FailureCode = 1;
            return false;
        }
        
        // Covers a check run before the one-second timer has filled HWID.
        if (HWID.isEmpty()) {
          readHwid();
        }
        
        File licFile = getLicFile();
        
        if (licFile.exists()){
            try{
                boolean r;
                try{
                    License lic = manager.readLicenseFile(licFile);
                    r = lic.validate();
                    // license is set only on success, so it stays null after any failed or invalid
                    // check.
                    if (r){
                        license = lic;
                    }
                    return r;
                }
                catch (LicenseException ex){
                    FailureCode = 3;
                    return false;
                }
            }catch (InvalidKeyException e){
                FailureCode = 4;
                return false;
            }catch (NoSuchAlgorithmException e){
                FailureCode = 5;
                return false;
            }catch (SignatureException e){
                FailureCode = 5;
                return false;
            }catch (FileNotFoundException e){
                FailureCode = 2;
                return false;
            }catch (IOException e){
                FailureCode = 2;
                return false;
            }catch (ClassNotFoundException e){
                FailureCode = 6;
                return false;
            }            
        }else{
            FailureCode = 2;
            return false;
        }
    }
}
