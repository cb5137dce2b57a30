package org.renvimex.ohen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.SignedObject;
import java.util.Date;
import java.util.HashMap;

import ntp.NtpResponder;

import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.ohen.hwid.hwid;
import org.renvimex.timeNTP.timeNTP;

class LicenseTest {

    @Test
    void withoutMakersKeyTheCheckFails() {
        assertFalse(new ohen().checkLicense());
        assertEquals(1, ohen.FailureCode);
        assertNull(ohen.license);
        assertFalse(ProjectData.isLicensed);
    }

    @Test
    void hardwareIdIsStable() {
        String id = new hwid().getHWID();
        assertTrue(id.matches("D[0-9A-F]{8}"), id);
        assertEquals(id, new hwid().getHWID());
    }

    // throw-away key pair of this test only
    static File licenseFile(KeyPair keys, String hwid, String dateFrom, String days, String version) throws Exception {
        HashMap<String, String> props = new HashMap<>();
        props.put("HWID", hwid);
        props.put("DateFrom", dateFrom);
        props.put("ExpireDays", days);
        props.put("Version", version);
        props.put("Name", "Test");
        File f = File.createTempFile("license", ".lic");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(new SignedObject(props, keys.getPrivate(), Signature.getInstance("SHA256withRSA")));
        }
        return f;
    }

    @Test
    void licenseManagerRules() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        LicenseManager manager = new LicenseManager(new ByteArrayInputStream(keys.getPublic().getEncoded()), null);
        ohen.HWID = "D0000ABCD";
        ohen.nowis = new Date();

        License lic = manager.readLicenseFile(licenseFile(keys, "d0000abcd", "2020-01-01", "0", "8"));
        assertTrue(lic.validate());
        assertEquals("Test", lic.getName());
        assertNull(lic.getExpireDate());

        assertFalse(manager.readLicenseFile(licenseFile(keys, "D0000FFFF", "2020-01-01", "0", "8")).validate());
        assertEquals(11, ohen.FailureCode);
        assertFalse(manager.readLicenseFile(licenseFile(keys, "D0000ABCD", "2020-01-01", "30", "8")).validate());
        assertEquals(10, ohen.FailureCode);
        assertFalse(manager.readLicenseFile(licenseFile(keys, "D0000ABCD", "2020-01-01", "0", "7")).validate());
        assertEquals(12, ohen.FailureCode);

        KeyPair other = gen.generateKeyPair();
        assertThrows(LicenseException.class, () -> manager.readLicenseFile(licenseFile(other, "D0000ABCD", "2020-01-01", "0", "8")));
        File tampered = licenseFile(keys, "D0000ABCD", "2020-01-01", "0", "8");
        byte[] bytes = Files.readAllBytes(tampered.toPath());
        String text = new String(bytes, "ISO-8859-1").replace("2020-01-01", "2099-01-01");
        Files.write(tampered.toPath(), text.getBytes("ISO-8859-1"));
        assertThrows(LicenseException.class, () -> manager.readLicenseFile(tampered));
    }

    @Test
    void networkTimeFromServerElseLocalClock() throws Exception {
        NtpResponder server = new NtpResponder(0, 3600 * 1000L);
        new Thread(server).start();
        System.setProperty("renvimex.ntp.host", "127.0.0.1");
        System.setProperty("renvimex.ntp.port", Integer.toString(server.getPort()));
        long remote = new timeNTP().getRemoteTime().getTime();
        assertEquals(System.currentTimeMillis() + 3600 * 1000L, remote, 5000);
        server.close();
        long before = System.currentTimeMillis();
        long local = new timeNTP().getRemoteTime().getTime();
        assertEquals(before, local, 1000);
    }
}
