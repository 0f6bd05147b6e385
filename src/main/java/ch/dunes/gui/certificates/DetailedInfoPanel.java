/*
 * A Swing panel that shows a certificate chain as a tree above an attributes table. Selecting a
 * tree node replaces the table model with one built from that node's certificate. The tree model
 * and renderer come from SSLInspectorDialog. The chain array only decides how many rows to expand
 * and which row to select at first. The constructor sets the fields and then calls initComponents,
 * which builds every component once.
 */
package ch.dunes.gui.certificates;

import ch.dunes.gui.certificates.SSLInspectorDialog.TrustChainTreeCellRenderer;
import ch.dunes.gui.certificates.SSLInspectorDialog.TrustChainTreeModel;
import ch.dunes.gui.certificates.SSLInspectorDialog.TrustChainTreeModel.TrustChainTreeNode;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class DetailedInfoPanel extends javax.swing.JPanel {
   
   /**
    * Static loader for localized strings; here only the hierarchy label uses it.
    */
   private static Localizator _localizator = new Localizator(DetailedInfoPanel.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");

   
    /** Creates new DetailedInfoPanel */
    public DetailedInfoPanel(X509Certificate[] chain, TrustChainTreeModel model, TrustChainTreeCellRenderer renderer) {
       // All three fields must be set before initComponents, which reads each of them.
       this.chain = chain;
       this.model = model;
       this.renderer = renderer;
        initComponents();
    }
    private X509Certificate[] chain;
    private TrustChainTreeModel model;
    TrustChainTreeCellRenderer renderer;
    
    private void initComponents() {
        JLabel hierarchyLabel = new JLabel();
        JLabel attributesLabel = new JLabel();
        JPanel basicPane = new JPanel();
        JScrollPane treeScroller = new JScrollPane();
        // Final so the anonymous selection listener can swap its model; the header is removed, so
        // the column names are never shown.
        final JTable jtCert = new JTable();
        jtCert.setOpaque(false);
        JTree tree = new JTree();
        tree.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
        jtCert.setTableHeader(null);

        //======== this ========
        setLayout(new BorderLayout());

        //======== basicPane ========
        {
            basicPane.setLayout(new GridBagLayout());

            //---- hierarchyLabel ----
            hierarchyLabel.setText(_localizator.getResourceString("CERTIFICATE_HIERARCHY"));
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(10, 10, 1, 10);
            basicPane.add(hierarchyLabel, gridBagConstraints);


            // The model and listener must be in place before expandRow and setSelectionRow, which
            // use visible row indices and whose selection fires the listener.
            tree.setModel(model);
            tree.setCellRenderer(renderer);
            tree.addTreeSelectionListener(new TreeSelectionListener() {
               public void valueChanged(TreeSelectionEvent evt) {
                  TreePath path = evt.getNewLeadSelectionPath();
                  CertificateAttributesTableModel model = null;
                  if (path != null) {
                     // The cast requires every node of the model to be a TrustChainTreeNode.
                     TrustChainTreeNode lastPathComponent = (TrustChainTreeNode) path.getLastPathComponent();
                     X509Certificate cert = lastPathComponent.getContent();
                     model = new CertificateAttributesTableModel(cert);
                  }
                  jtCert.setModel(model);
                  // A new model makes the table rebuild its columns, so the widths are set again
                  // after every selection.
                  jtCert.getColumn("Attribute").setPreferredWidth(180);
                  jtCert.getColumn("Value").setPreferredWidth(300);
               }
            });
            // Expands rows 0 to length-2 and then selects row length-1. For a chain of 3, rows 0
            // and 1 are expanded and row 2 is selected, which fills the table through the
            // listener.
            if (chain.length > 1) {
               for (int i = 0; i < chain.length - 1; i++) {
                  tree.expandRow(i);
               }
            }
            tree.setSelectionRow(chain.length - 1);
            treeScroller.setViewportView(tree);

            // Tree area spans rows 1–3 with weighty 0.1, against 0.8 for the table, so most of the
            // extra height goes to the table.
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.gridheight = 3;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 0.1;
            gridBagConstraints.insets = new Insets(1, 10, 2, 10);
            basicPane.add(treeScroller, gridBagConstraints);

            //---- attributesLabel ----
            attributesLabel.setText("Attributes:");
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 5;
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(2, 10, 1, 10);
            basicPane.add(attributesLabel, gridBagConstraints);


            // The table scrolls on its own below the label, in rows 6–9, and fills both
            // directions.
            final JScrollPane tableScroller = new JScrollPane(jtCert);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 6;
            gridBagConstraints.gridheight = 4;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 0.8;
            gridBagConstraints.insets = new Insets(1, 10, 2, 10);
            basicPane.add(tableScroller, gridBagConstraints);

        }
        // basicPane fills the center of the panel's BorderLayout, so it takes the whole panel.
        add(basicPane, BorderLayout.CENTER);
    }
}
