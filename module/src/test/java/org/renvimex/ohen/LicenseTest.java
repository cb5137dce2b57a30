/*
 * Checks that checkLicense on a fresh ohen fails with FailureCode 1, leaves ohen.license null and
 * leaves ProjectData.isLicensed false. It also checks that hwid gives a well-formed ID that stays
 * the same across instances. A LicenseManager holding only a public key must refuse a missing
 * file, a plain-text file and a serialized property map that carries no signature.
 */
package org.renvimex.ohen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.ohen.hwid.hwid;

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
        // For example D1234ABCD: a D, then exactly eight characters from 0-9 and A-F, so lowercase
        // hex fails.
        assertTrue(id.matches("D[0-9A-F]{8}"), id);
        // A second instance must give the same ID, so the ID can't rest on a random or per-object
        // value.
        assertEquals(id, new hwid().getHWID());
    }

    @Test
    void missingUnreadableOrUnsignedLicenceIsRefused(@TempDir File dir) throws Exception {
        // a public key alone, no private one exists: nothing can be signed for it
        RSAPublicKeySpec spec = new RSAPublicKeySpec(BigInteger.ONE.shiftLeft(2048).subtract(BigInteger.ONE), BigInteger.valueOf(65537));
        // The key reaches the manager as its X.509 encoding in a byte stream, and the second
        // constructor argument stays null.
        LicenseManager manager = new LicenseManager(new ByteArrayInputStream(KeyFactory.getInstance("RSA").generatePublic(spec).getEncoded()), null);

        assertThrows(FileNotFoundException.class, () -> manager.readLicenseFile(new File(dir, "license.lic")));
        File garbage = new File(dir, "garbage.lic");
        Files.write(garbage.toPath(), "no licence".getBytes(StandardCharsets.UTF_8));
        assertThrows(IOException.class, () -> manager.readLicenseFile(garbage));
        HashMap<String, String> props = new HashMap<>();
        props.put("HWID", new hwid().getHWID());
        props.put("ExpireDays", "0");
        File unsigned = new File(dir, "unsigned.lic");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(unsigned))) {
            out.writeObject(props);
        }
        assertThrows(LicenseException.class, () -> manager.readLicenseFile(unsigned));
    }
}
