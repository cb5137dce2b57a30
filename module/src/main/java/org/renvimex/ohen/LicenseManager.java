/*
 * Loads the RSA public key once in the constructor and then checks license files against it.
 * readLicenseFile deserialises one object and requires it to be a SignedObject whose signature
 * verifies. It then copies every entry of the signed map into a License as strings. Any other
 * content ends in LicenseException.
 */
package org.renvimex.ohen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignedObject;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Cte licencni soubory: serializovany SignedObject (SHA256withRSA) nad mapou vlastnosti licence,
 * overeny verejnym klicem (X.509 DER). Licence se zde nevytvareji.
 */
public class LicenseManager {

    private final PublicKey publicKey;

    /**
     * @param publicKey verejny klic (DER)
     * @param privateKey soukromy klic, nebo null; manager licence jen overuje, klic se nepouziva
     */
    public LicenseManager(InputStream publicKey, InputStream privateKey) throws Exception {
        // The stream is read in full and decoded as an X.509 key spec, so a key in another format
        // fails here rather than at verification.
        this.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(IOUtils.toByteArray(publicKey)));
    }

    public License readLicenseFile(File file) throws IOException, ClassNotFoundException, InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, LicenseException {
        Object content;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            content = in.readObject();
        }
        if (!(content instanceof SignedObject)) {
            throw new LicenseException("Not a signed license");
        }
        SignedObject signed = (SignedObject) content;
        // The signature is checked before getObject, so the inner map is unpacked only after the
        // signature matches.
        if (!signed.verify(publicKey, Signature.getInstance("SHA256withRSA"))) {
            throw new LicenseException("Bad license signature");
        }
        Object properties = signed.getObject();
        if (!(properties instanceof Map)) {
            throw new LicenseException("Bad license content");
        }
        License license = new License();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) properties).entrySet()) {
            // Keys and values go through String.valueOf, so a null becomes the text "null" and a
            // number becomes its decimal form.
            license.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        return license;
    }
}
