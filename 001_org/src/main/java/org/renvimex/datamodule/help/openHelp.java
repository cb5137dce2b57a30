package org.renvimex.datamodule.help;

import java.awt.Desktop;
import java.net.URI;

public class openHelp {

    /**
     * Opens the manual in the default browser. Failures, such as no desktop support, are only
     * logged.
     */
    public static void openHelp(final String key) {

        try {
            Desktop.getDesktop().browse(new URI("https://www.vendor.example/designer-manual"));

        } catch (final Exception e) {
            org.renvimex.datamodule.data.printStackTrace(e);
        }
    }
}
