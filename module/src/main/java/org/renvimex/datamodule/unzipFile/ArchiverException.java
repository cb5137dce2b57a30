/*
 * An IOException subtype that carries only a message, so general I/O handlers also catch it.
 */
package org.renvimex.datamodule.unzipFile;

import java.io.IOException;

/**
 * Chyba rozbalovani archivu (polozka mimo cilovou slozku).
 */
public class ArchiverException extends IOException {

    public ArchiverException(String message) {
        super(message);
    }
}
