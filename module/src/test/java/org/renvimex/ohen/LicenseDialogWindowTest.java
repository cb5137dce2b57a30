/*
 * Builds an ohenDialog with a null first argument, takes its first JTextArea and checks that the
 * text holds ohen.HWID, which must start with D, and the bundle's FAILURE-1 string, then disposes
 * the dialog.
 */
package org.renvimex.ohen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ResourceBundle;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.tagpanel.TagPanelWindowTest;

class LicenseDialogWindowTest {

    @Test
    void dialogShowsHardwareIdAndReason() {
        ohenDialog dialog = new ohenDialog(null, false);
        String text = TagPanelWindowTest.find(dialog.getContentPane(), JTextArea.class).get(0).getText();
        assertTrue(text.contains(ohen.HWID) && ohen.HWID.startsWith("D"), text);
        assertTrue(text.contains(ResourceBundle.getBundle("org/renvimex/ohen/Bundle").getString("FAILURE-1")), text);
        dialog.dispose();
    }
}
