/*
 * Stand-in for the buoy UI toolkit (buoy.widget.WidgetContainer), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridBagLayoutInfo;

import javax.swing.JPanel;

/**
 * A widget that holds other widgets.
 */
public abstract class WidgetContainer extends Widget {

    LayoutInfo defaultLayout = new LayoutInfo();

    public void setDefaultLayout(LayoutInfo layout) {
        defaultLayout = layout;
    }

    public LayoutInfo getDefaultLayout() {
        return defaultLayout;
    }

    public void layoutChildren() {
        component.revalidate();
        component.repaint();
    }

    //panel s mrizkou, ktera dava potomkum vzdy jejich preferovanou velikost (jako buoy), i kdyz
    //je panel mensi
    static JPanel gridPanel() {
        return new JPanel(new GridBagLayout() {
            @Override
            protected GridBagLayoutInfo getLayoutInfo(Container parent, int sizeflag) {
                return super.getLayoutInfo(parent, PREFERREDSIZE);
            }
        });
    }

    //prida potomka do mrizky na pozici x, y s danym rozlozenim
    void addChild(Widget w, int x, int y, LayoutInfo layout) {
        GridBagConstraints c = layout.toConstraints();
        c.gridx = x;
        c.gridy = y;
        ((Container) component).add(w.getComponent(), c);
        w.parent = this;
    }
}
