/*
 * Shows a small progress dialog while the rows selected in a table or tree table are deleted from
 * its model. Each constructor stores one of the two tables and calls DeleteRowsJDialogPom, which
 * queues the deletion on the event dispatch thread and disposes the dialog when it finishes. For
 * each deleted row, the value in the id column first lowers a reference count in the project
 * database, which is then written out. Rows are removed highest model index first, and the model
 * is set back on the table.
 */
package org.renvimex.datamodule.table;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.renvimex.datamodule.Utility;
import org.renvimex.datamodule.data;
import org.renvimex.datamodule.project.Project;

public final class DeleteRowsJDialog extends javax.swing.JDialog {

    /**
     * Creates new form DeleteRowsJDialog
     */
    public DeleteRowsJDialog(java.awt.Frame parent, boolean modal, final Project project, final IDXTable table, final Integer idcCol, final String tableName, final String idcColName) {
        super(parent, modal);

        // The table field is set after initComponents but before the deletion is queued, because
        // the queued task reads it.
        initComponents();
        this.table = table;
        DeleteRowsJDialogPom(parent, modal, project, idcCol, tableName, idcColName);
    }

    public DeleteRowsJDialog(java.awt.Frame parent, boolean modal, final Project project, final IDXTreeTable table, final Integer idcCol, final String tableName, final String idcColName) {
        super(parent, modal);

        // Same order as the table constructor; here only tableTree is set.
        initComponents();
        this.tableTree = table;
        DeleteRowsJDialogPom(parent, modal, project, idcCol, tableName, idcColName);
    }

    public final void DeleteRowsJDialogPom(java.awt.Frame parent, boolean modal, final Project project, final Integer idcCol, final String tableName, final String idcColName) {
        Utility.setEditorIcon(this);
        // The work is deferred until construction has returned; a modal dialog's setVisible still
        // dispatches events, so the queued deletion runs while the dialog is shown, and dispose
        // then releases the caller.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // Vymaze riadky daneho modelu
                    TableModel model=null;
                    if (table!=null) model = table.getModel();
                    else
                    if (tableTree!=null) model = tableTree.getModel();

                    // Ziska oznacene riadky a prida do zoznamu
                    int rows[] = table!=null ? table.getSelectedRows() : tableTree.getSelectedRows();
                    // Holds model indices rather than view indices, so sorting or filtering in the
                    // view does not change which rows are removed.
                    ArrayList<Integer> list = new ArrayList<Integer>();
                    for (Integer row:rows) {
                        int rowModel=0;
                        if (table!=null) rowModel = table.convertRowIndexToModel(row);
                        else
                        if (tableTree!=null) rowModel = tableTree.convertRowIndexToModel(row);

                        // The model's last row is never deleted, e.g. with 5 model rows a selected
                        // row 4 is skipped.
                        if (rowModel >= model.getRowCount()-1) continue;
                        list.add(rowModel);
                    }

                    // Zotriedi a otoci
                    Collections.sort(list);
                    // Removing from the highest index down keeps the remaining indices valid: for
                    // rows 2 and 5, removing 5 first leaves row 2 where it was.
                    Collections.reverse(list);

                    for (Integer row:list) {
                        // A negative idcCol turns off the reference update, and only the rows are
                        // removed.
                        if (idcCol>=0) {
                            try {
                                String id = (String)model.getValueAt(row, idcCol);
                                project.getData().db.decreaseReference(id, tableName, idcColName);  // Zmensi referenciu
                                // The tag database is written once for each deleted row, not once
                                // at the end.
                                project.getData().writeTagDb();
                            } catch (Exception e) { }
                        }

                        // A model of any other type is left unchanged, although the reference
                        // counts above have already been lowered.
                        if (model!=null) {
                            // Subclasses of either model are handled too.
                            if (model instanceof DefaultTableModel)
                                ((DefaultTableModel)model).removeRow(row);      // Odstrani!
                            else
                            if (model instanceof VariableTableModel)
                                ((VariableTableModel)model).removeRow(row);      // Odstrani!
                        }
                    }

                    // Nastavi objektu model
                    if (table!=null) table.setModel(model);
                    // At most one of the two tables is non-null, so only that one gets the model
                    // back. If neither is set, the outer catch reports the failure.
                    if (tableTree!=null) tableTree.setModel(model);
                } catch (Exception e) { data.printStackTrace(e); }

                // Runs whether or not the deletion threw, so the dialog always closes itself.
                dispose();
            }
        });
    }
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jProgressBar1 = new javax.swing.JProgressBar();

        // The user cannot close the dialog; only the dispose call at the end of the queued task
        // closes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(org.openide.util.NbBundle.getMessage(DeleteRowsJDialog.class, "DeleteRowsJDialog.title")); // NOI18N

        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(DeleteRowsJDialog.class, "DeleteRowsJDialog.jLabel1.text")); // NOI18N

        // Indeterminate, because no progress is reported while rows are removed.
        jProgressBar1.setIndeterminate(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(31, 31, 31)
                .addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(19, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JProgressBar jProgressBar1;
    // End of variables declaration//GEN-END:variables
    private IDXTable table=null;
    /**
     * Exactly one of table and tableTree is set, depending on which constructor was used.
     */
    private IDXTreeTable tableTree=null;
}
