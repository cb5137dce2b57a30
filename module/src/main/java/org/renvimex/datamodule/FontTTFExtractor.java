/*
 * Declares only an empty constructor, so instances hold no state.
 */
package org.renvimex.datamodule;

/**
 * Drzitel fontu TTF designeru (data.fontsTTF); zadny clen se zatim nevola.
 */
public class FontTTFExtractor {

    public FontTTFExtractor() {
    }
}
