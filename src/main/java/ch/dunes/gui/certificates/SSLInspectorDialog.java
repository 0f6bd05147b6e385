/*
 * Shows a server's certificate chain in a dialog with a general tab, a details tab and an OK
 * button that disposes it. Each tab gets its own TrustChainTreeModel and
 * TrustChainTreeCellRenderer. Both are inner classes that read this dialog's serverCert and
 * validator. The model presents the array as a single path whose root is the last entry and whose
 * leaf is entry 0. The renderer maps each visible row back to an array index and asks the
 * validator which status icon to draw.
 */
package ch.dunes.gui.certificates;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SSLInspectorDialog extends JDialog {


	/**
	 * Shared status icons; the renderer picks one of them for each row.
	 */
	public static Icon WARNING_ICON = UIUtils.getIconImage(SSLInspectorDialog.class,
	"/ch/dunes/gui/graphics/icons/warning_16x16.png");

	public static  Icon ERROR_ICON = UIUtils.getIconImage(SSLInspectorDialog.class,
	"/ch/dunes/gui/graphics/icons/error_16x16.png");

	public static  Icon OK_ICON = UIUtils.getIconImage(SSLInspectorDialog.class,
	"/ch/dunes/gui/graphics/icons/success_16x16.png");


	private X509Certificate[] serverCert;
	private int certStatus;
	private SSLSessionContext clientSslCtx;

	private static Localizator _localizator = new Localizator(SSLInspectorDialog.class.getClassLoader(),
	"ch/dunes/vso/app/resources/VSO");
	/**
	 * Gives a status result per chain index, and the renderer reads it each time a row is painted.
	 */
	private CertChainValidator validator;

	public SSLInspectorDialog(Frame parent, boolean modal, X509Certificate[]
	     serverCert, SSLContext ctx, CertChainValidator validator ) {


		// Fields are set before initComponents because the inner model and renderer built there
		// read serverCert and validator.
		super(parent, modal);
		this.serverCert = serverCert;
		this.validator = validator;
		clientSslCtx = ctx.getClientSessionContext();
		initComponents();
	}


	private void initComponents() {

		setTitle(_localizator.getResourceString("CERTIFICATE_INSPECTOR"));
		JPanel bottomPanel = new JPanel();
		bottomPanel.setOpaque(false);
		JButton confirmButton = new JButton(_localizator.getResourceString("CERTIFICATE_OK_BUTTON"));
		confirmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});

		JPanel middle = new JPanel();
		middle.setOpaque(false);

		JTabbedPane tabs = new JTabbedPane();
		tabs.setTabPlacement(JTabbedPane.TOP);

		bottomPanel.add(confirmButton);
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		middle.setLayout(new BorderLayout());

		final JTabbedPane pane = new JTabbedPane();

		// Each tab gets new model and renderer instances instead of sharing them between the two
		// trees.
		tabs.addTab(_localizator.getResourceString("CERTIFICATE_GENERAL_TAB"),
				new GeneralInfoPanel(serverCert, new TrustChainTreeModel(),
						new TrustChainTreeCellRenderer()));

		tabs.addTab(_localizator.getResourceString("CERTIFICATE_DETAILS_TAB"),
				new DetailedInfoPanel(serverCert, new TrustChainTreeModel(),
						new TrustChainTreeCellRenderer()));

		middle.add(tabs, BorderLayout.CENTER);
		getContentPane().add(middle, BorderLayout.CENTER);
		// pack sizes the dialog to this preferred size of 650 by 470.
		setPreferredSize(new Dimension(650, 470));

		pack();
	}

	class TrustChainTreeCellRenderer extends DefaultTreeCellRenderer {

		public TrustChainTreeCellRenderer() {

		}

		public Component getTreeCellRendererComponent(final JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

			// The superclass sets the text from the node's toString and returns this renderer,
			// hence the cast. Its default icon is then replaced below.
			TrustChainTreeCellRenderer res = (TrustChainTreeCellRenderer) super.getTreeCellRendererComponent(
					tree, value, sel, expanded, leaf, row, hasFocus);
			// Assumes the tree is fully expanded, so row r shows node length-1-r. Example: with 3
			// certificates, row 0 is the root at index 2 and row 2 is the leaf at index 0.
			int ndx = serverCert.length - row - 1;
			ICertChainValidatorResult result = validator.getResult(ndx);
			// An error outranks a warning; only a result with neither gets the OK icon.
			if(result.hasError()) {
				setIcon(ERROR_ICON);
			} else if ( result.hasWarning() ){
				setIcon(WARNING_ICON);
			} else {
				setIcon(OK_ICON);
			}
			return res;
		}
	}

	/**
	 * Adapts serverCert to TreeModel. Node objects are built once and reused for every query.
	 */
	class TrustChainTreeModel implements TreeModel {

		TreeNode[] nodes;

		private TrustChainTreeModel() {

			nodes = new TreeNode[serverCert.length];
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = new TrustChainTreeNode(i);
			}
		}

		public Object getRoot() {
			// The last certificate is the root, so serverCert must not be empty.
			return nodes[nodes.length - 1];
		}

		public Object getChild(Object parent, int index) {
			return ((TreeNode) parent).getChildAt(index);
		}

		public int getChildCount(Object parent) {
			return ((TreeNode) parent).getChildCount();
		}

		public boolean isLeaf(Object node) {
			return ((TreeNode) node).isLeaf();
		}

		/**
		 * Messaged when the user has altered the value for the item identified by
		 * path to newValue.
		 */
		public void valueForPathChanged(TreePath path, Object newValue) {

		}

		public int getIndexOfChild(Object parent, Object child) {
			int rval = -1;
			// A null parent or child gives -1, which TreeModel uses for a missing child.
			if (parent != null && child != null) {
				rval = ((TreeNode) parent).getIndex((TreeNode) child);
			}
			return rval;
		}

		/**
		 * Listeners are not kept, so the tree is never told of changes; the structure is fixed
		 * once built.
		 */
		public void addTreeModelListener(TreeModelListener l) {

		}

		public void removeTreeModelListener(TreeModelListener l) {

		}

		/**
		 * Node for serverCert[index]. Its one child is the node at index - 1, and index 0 is the
		 * leaf.
		 */
		class TrustChainTreeNode implements TreeNode {

			private int index;
			private String value;

			public TrustChainTreeNode(int index) {

				this.index = index;
				// The label text is computed once here from the subject's "CN" entry. toString
				// returns it, and JTree uses that as the row text.
				this.value = CertUtil.getFromDN(getContent().getSubjectDN(), "CN");

			}

			public X509Certificate getContent() {
				return serverCert[index];
			}

			public int getChildCount() {
				if (index == 0)
					return 0;
				return 1;
			}

			public TreeNode getParent() {
				if (index == 0)
					return null;
				return nodes[index - 1];
			}

			/**
			 * childIndex is not read: any index returns nodes[index - 1].
			 */
			public TreeNode getChildAt(int childIndex) {
				return nodes[index - 1];
			}

			/**
			 * Returns the child's position among the children, which is always 0, or -1 if the
			 * node is not the child.
			 */
			public int getIndex(TreeNode node) {
				return ((TrustChainTreeNode) node).index == index - 1 ? 0 : -1;
			}

			public boolean getAllowsChildren() {
				return index > 0;
			}

			public boolean isLeaf() {
				return index == 0;
			}

			/**
			 * Enumerates every node below this one, from index 0 up to index - 1; a leaf returns
			 * null.
			 */
			public Enumeration children() {
				if (index == 0)
					return null;

				ArrayList list = new ArrayList();
				for (int i = 0; i < index; i++) {
					list.add(nodes[i]);
				}	
				return Collections.enumeration(list);
			}

			public String toString() {
				return value;
			}
		}

	}

}
