/*
 * Stand-in for the buoy UI toolkit (buoy.widget.LayoutInfo), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * How a widget is placed in its cell: alignment, fill, insets and padding.
 */
public class LayoutInfo {

    public static class Alignment {

        final int anchor;

        Alignment(int anchor) {
            this.anchor = anchor;
        }
    }

    public static class FillType {

        final int fill;

        FillType(int fill) {
            this.fill = fill;
        }
    }

    public static final Alignment NORTHWEST = new Alignment(GridBagConstraints.NORTHWEST);
    public static final Alignment WEST = new Alignment(GridBagConstraints.WEST);
    public static final FillType NONE = new FillType(GridBagConstraints.NONE);
    public static final FillType BOTH = new FillType(GridBagConstraints.BOTH);

    private Alignment alignment = new Alignment(GridBagConstraints.CENTER);
    private FillType fill = NONE;
    private Insets insets = new Insets(0, 0, 0, 0);
    private Dimension padding = new Dimension(0, 0);

    public LayoutInfo() {
    }

    public LayoutInfo(Alignment alignment, FillType fill) {
        this.alignment = alignment;
        this.fill = fill;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public void setFill(FillType fill) {
        this.fill = fill;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    public void setPadding(Dimension padding) {
        this.padding = padding;
    }

    GridBagConstraints toConstraints() {
        double weight = fill == NONE ? 0.0 : 1.0;
        return new GridBagConstraints(0, 0, 1, 1, weight, weight, alignment.anchor, fill.fill, (Insets) insets.clone(), padding.width, padding.height);
    }
}
