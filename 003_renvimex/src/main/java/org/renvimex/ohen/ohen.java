package org.renvimex.ohen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Timer;

import org.renvimex.datamodule.data;
import org.renvimex.ohen.hwid.hwid;
import org.renvimex.timeNTP.timeNTP;

public class ohen {
    public static String HWID = "";              // Jednoznacna identifikace licencniho klice (hwid.getHWID();)
    public static Date nowis = new Date();              // current time (NTP serve)
    public static Integer FailureCode = 0;       // kod neplatnosti lic.klice
    public static String version = "8";
    public static License license = null;              // Struktura licencni klic


    /** za 1s získám HWID a NowIS, pak každou hodinu obnovuju NowIS
     */
    public void run() {
        // Runs once, 1 s after start, on the Swing event thread. A checkLicense before then
        // compares against the initial empty HWID and the start-up time.
        Timer tm = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                HWID = new hwid().getHWID();
                nowis = new timeNTP().getRemoteTime();
            }
        });
        tm.setRepeats(false); // Just execute once
        tm.start();
        // porad obnovuju datum a cas
        Timer tm3600 = new Timer(3600000, new ActionListener() { //každou hodinu
            @Override
            public void actionPerformed(ActionEvent e) {
                nowis = new timeNTP().getRemoteTime();
            }
        });
        tm3600.setRepeats(true);
        tm3600.start();
    }


    /**
     * vraci soubor s licencnim klicem
     */
    protected File getLicFile() {
        String dir = data.getHomeDir();
        return new File(dir, "license.lic");
    }

    /**
     * Vytvori licenci
     * @param HWID 
     * @param days
     * @param version 
     */
    public void createLicense(String HWID, String days, String version) {
        Date date = new Date();
        // This is the same yyyy-MM-dd form that License parses for DateFrom.
        String dtfrom = new SimpleDateFormat("yyyy-MM-dd").format(date);
        try {
            URL pubKeyFileURL = getClass().getResource("pubkey.der");
            InputStream pubKeyFile = pubKeyFileURL.openStream();
            File privKeyFile = new File("/Users/devuser/Documents/Projekty/myProjectDesigner/certificate/privkey.der");
            InputStream privKeyFileStream = new FileInputStream(privKeyFile);
            try {
                LicenseManager lm = new LicenseManager(pubKeyFile, privKeyFileStream);
                @SuppressWarnings("LocalVariableHidesMemberVariable")
                License license = new License();
                license.setProperty("HWID", HWID);
                license.setProperty("DateFrom", dtfrom);            // aktualni datum z PC (format = "yyyy-MM-dd")
                // The value is kept as given. License parses it as an integer, and a value of zero
                // or less means no expiry.
                license.setProperty("ExpireDays", days);           // pocet dni platnosti klice
                license.setProperty("Version", version);           // projectDesigner verze pro kterou je licence platna
                lm.writeLicense(license, new File("/Users/devuser/Desktop/license.lic"));
            } finally {
                // Both streams are closed even when writing fails.
                pubKeyFile.close();
                privKeyFileStream.close();
            }
        } catch (Exception e) {
            // Any failure above surfaces as this exception, without its cause.
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * zkontroluje zda existuje licenční klíč a pokusí se jej načíst z existujícího souboru 
     * license.lic
     * @return pokud podaří načíst + je platný -> vrátí true, jinak false
     */
    public boolean checkLicense() {
        // Cleared first so a failed check never leaves an earlier license in place.
        ohen.license = null;        // chybna nebo licence a nelze dat textovou hlasku, tak tedy FailureCode taky nastavim
        LicenseManager lm;
        ohen.FailureCode = 0;       // reset chybove hlasky
        // Zkusim pustit licMgr jen s verejnym klicem
        try {
            URL pubKeyFileURL = getClass().getResource("pubkey.der");
            InputStream pubKeyFile = pubKeyFileURL.openStream();
            try {
                // No private key is needed, because this path only reads and verifies.
                lm = new LicenseManager(pubKeyFile, null);
            } finally {
                pubKeyFile.close();
            }
        } catch (Exception ex) {
            // A missing pubkey.der resource also lands here, since getResource returns null. Code
            // 1 means no usable public key. The codes below mean: 2 file missing or unreadable, 3
            // bad license content, 4 bad key, 5 algorithm or signature failure, 6 unknown class.
            ohen.FailureCode = 1;
            return false;        
        }

        // Check license file existence
        File lic = getLicFile();
        if (!lic.exists()) {
            ohen.FailureCode = 2;
            return false;
        }

        // Try to load license Info
        try {
            @SuppressWarnings("LocalVariableHidesMemberVariable")
            License license; 
            license = lm.readLicenseFile(lic);
            Boolean lic_valid = license.validate();
            // Only a license that passes validate is stored. On failure, FailureCode keeps the
            // code validate set.
            if (lic_valid) this.license = license;
            return lic_valid;
        } catch (LicenseException ex) {
            ohen.FailureCode = 3;
            return false;
        } catch (InvalidKeyException ex) {
            ohen.FailureCode = 4;
            return false;
        } catch (NoSuchAlgorithmException ex) {
            ohen.FailureCode = 5;
            return false;
        } catch (SignatureException ex) {
            ohen.FailureCode = 5;
            return false;
        } catch (FileNotFoundException ex) {
            ohen.FailureCode = 2;
            return false;
        } catch (IOException ex) {
            ohen.FailureCode = 2;
            return false;
        } catch (ClassNotFoundException ex) {
            ohen.FailureCode = 6;
            return false;
        }
    }
}
