/*
 * Builds a tab that shows a certificate chain as a tree, with a detail body for one certificate
 * beneath it. The tree draws the chain as a single path from its last entry down to entry 0.
 * Selecting a row makes the tree selection listener call reinit on the shared body, so the body
 * follows the selection. The tree uses the model and renderer passed in, which must be built over
 * the same chain array. The body starts on entry 0, which is also the row selected at the end of
 * setup.
 */
package ch.dunes.gui.certificates;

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
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class GeneralInfoPanel extends JPanel {

	/**
	 * One static string source is shared by all instances and reads the VSO resource bundle.
	 */
	private static Localizator _localizator = new Localizator(GeneralInfoPanel.class
			.getClassLoader(), "ch/dunes/vso/app/resources/VSO");

	private X509Certificate[] chain;

	private SSLInspectorDialog.TrustChainTreeModel model;

	private SSLInspectorDialog.TrustChainTreeCellRenderer renderer;

	/**
	 * chain must hold at least one certificate, and model and renderer must wrap that same array,
	 * since rows, icons and the body all index into it.
	 */
	public GeneralInfoPanel(X509Certificate[] chain, SSLInspectorDialog.TrustChainTreeModel model,
			SSLInspectorDialog.TrustChainTreeCellRenderer renderer) {

		this.chain = chain;
		this.model = model;
		this.renderer = renderer;
		initComponents();
	}

	private void initComponents() {

		JLabel hierarchyLabel = new JLabel();
		JLabel attributesLabel = new JLabel();
		JPanel basicPane = new JPanel();
		JScrollPane treeScroller = new JScrollPane();

		// The body starts on chain[0], the leaf, which is also the row selected below, so it
		// matches before any selection event arrives.
		final GeneralnfoPanelBody previewCert = new GeneralnfoPanelBody(
				chain[0], model);
		final JTree tree = new JTree();
		tree.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

		setLayout(new BorderLayout());
		basicPane.setLayout(new GridBagLayout());
		hierarchyLabel.setText(_localizator
				.getResourceString("CERTIFICATE_HIERARCHY"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 10, 1, 10);
		basicPane.add(hierarchyLabel, gridBagConstraints);

		tree.setModel(model);
		tree.setCellRenderer(renderer);

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			// Each new selection reloads the shared body with the selected node's certificate. A
			// null lead path, as when the selection is cleared, leaves the body showing the
			// previous one.
			public void valueChanged(TreeSelectionEvent evt) {
				TreePath path = evt.getNewLeadSelectionPath();
				CertificateAttributesTableModel model = null;
				if (path != null) {
					// Every node the model hands out is a TrustChainTreeNode, so this cast holds
					// for any selected row.
					SSLInspectorDialog.TrustChainTreeModel.TrustChainTreeNode lastPathComponent = (SSLInspectorDialog.TrustChainTreeModel.TrustChainTreeNode) path
							.getLastPathComponent();
					X509Certificate cert = lastPathComponent
							.getContent();
					previewCert.reinit(cert);
				}
			}
		});

		// The model's root is the last chain entry and each node has one child, so the chain is a
		// single path. expandRow opens only a row already shown, so rows 0 to length-2 are
		// expanded in turn. Example: with 4 certificates, rows 0 to 2 are expanded and rows 0 to 3
		// are shown.
		if (chain.length > 1) {
			for (int i = 0; i < chain.length - 1; i++) {
				tree.expandRow(i);
			}
		}
		
		// After full expansion the last row is the leaf, chain[0]; with 3 certificates that is row
		// 2. Selecting it fires the listener above.
		tree.setSelectionRow(chain.length-1);
		
		treeScroller.setViewportView(tree);

		// The tree spans rows 1 to 3 with weighty 0.1 and the body spans rows 6 to 9 with 0.8, so
		// the body gets most of any extra height.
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

		// The body sits in its own BorderLayout panel inside the scroll pane. This panel is the
		// parent that the body lays out again after each reinit.
		JPanel pan = new JPanel();
		pan.setLayout(new BorderLayout());
		pan.add(previewCert, BorderLayout.CENTER);

		attributesLabel.setText("Attributes:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 10, 1, 10);
		basicPane.add(attributesLabel, gridBagConstraints);
		JScrollPane tableScroller = new JScrollPane(pan);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridheight = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.8;
		gridBagConstraints.insets = new Insets(1, 10, 2, 10);
		basicPane.add(tableScroller, gridBagConstraints);

		add(basicPane, BorderLayout.CENTER);
	}

}
