/*
 * Reads a template resource lying beside this class as UTF-8 text; a missing resource or any read
 * error gives empty text.
 */
package org.renvimex.datamodule.css;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Sablony CSS souboru noveho projektu (resource vedle teto tridy).
 */
public class Colors {

    //text sablony, "" kdyz neni
    public String getColors(String fileName) {
        try (InputStream is = getClass().getResourceAsStream(fileName)) {
            if (is != null) {
                return IOUtils.toString(is, "UTF-8");
            }
        } catch (Exception ex) {
        }
        return "";
    }
}
