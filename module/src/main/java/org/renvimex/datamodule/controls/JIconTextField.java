/*
 * Text field that draws the look-and-feel's FileChooser.detailsViewIcon at its left. The
 * constructor widens the left margin by the icon width plus 4 pixels. paintComponent then draws
 * the icon in that gap, 2 pixels left of the text and centred vertically. Without that icon the
 * field behaves as a plain text field.
 */
package org.renvimex.datamodule.controls;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Textove pole s ikonou na leve strane.
 */
public class JIconTextField extends JTextField {

    private final Icon icon = UIManager.getIcon("FileChooser.detailsViewIcon");

    public JIconTextField() {
        if (icon != null) {
            Insets in = getMargin();
            setMargin(new Insets(in.top, in.left + icon.getIconWidth() + 4, in.bottom, in.right));
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (icon != null) {
            icon.paintIcon(this, g, getInsets().left - icon.getIconWidth() - 2, (getHeight() - icon.getIconHeight()) / 2);
        }
    }
}
