/*
 * Stand-in for the buoy UI toolkit (buoy.widget.BTable), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A table whose cells the user can't edit.
 */
public class BTable extends Widget {

    private final DefaultTableModel model = new DefaultTableModel() {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public BTable() {
        component = new JTable(model);
    }

    public void setShowHorizontalLines(boolean show) {
        ((JTable) component).setShowHorizontalLines(show);
    }

    public void setShowVerticalLines(boolean show) {
        ((JTable) component).setShowVerticalLines(show);
    }

    public void addColumn(Object header) {
        model.addColumn(header);
    }

    public void setColumnWidth(int column, int width) {
        ((JTable) component).getColumnModel().getColumn(column).setPreferredWidth(width);
    }

    public void removeAllRows() {
        model.setRowCount(0);
    }

    public void addRow(Object[] row) {
        model.addRow(row);
    }
}
