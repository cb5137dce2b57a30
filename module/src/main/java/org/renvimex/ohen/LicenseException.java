/*
 * Checked exception, with a message, for license content that fails its checks.
 */
package org.renvimex.ohen;

/**
 * Licencni soubor ma chybny nebo neovereny obsah.
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
