/*
 * Viewer controller that edits a java.io.File through an inspector panel holding a single name
 * field. The field is filled from the data object and flagged as a problem when it is blank. The
 * popup menu and toolbar are built on first request. Saving and updating only log, and locking and
 * selection context do nothing. The popup's move action opens a folder chooser that accepts only
 * directories.
 */
package ch.dunes.gui.xtest;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.chooser.ViewerViewChooser;
import ch.dunes.gui.viewer.chooser.ViewerViewChooserAdaptor;
import ch.dunes.gui.viewer.defaults.DefaultViewerController;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

public class Controller_FileElement extends DefaultViewerController {

	private static Localizator _localizator = new Localizator(
			Controller_FileElement.class.getClassLoader(),
			"ch.dunes.gui.xtest.Explorer");

	private JPanel inspector;
	private JTextField tfName;

	private JPopupMenu popupMenu;
	private JToolBar toolBar;

	public Controller_FileElement() {
	}

	@Override
	public void initialize() {
		// This creates tfName, so it must run before updateFields, setEditable or validation,
		// which all read that field.
		createInspectorPanel();
	}

	private void createPopupMenu() {
		popupMenu = UIUtils.getContextualMenu();
		// action_move is a field initializer, so it already exists by the time this lazy builder
		// runs.
		popupMenu.add(UIUtils.getMenuItem(action_move, null));
	}

	private void createToolBar() {
		toolBar = UIUtils.createToolBar();

		toolBar.add(new RolloverButton(getActionNamed("cmd.frame.edit")));
	}

	private void createInspectorPanel() {
		createKeyInspectorPanel();
	}

	private void createKeyInspectorPanel() {
		inspector = new JPanel(new BorderLayout());
		inspector.setBackground(UIUtils.dunesGray50);
		JPanel centerPanel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();

		GridBagLayout layout = new GridBagLayout();
		centerPanel.setLayout(layout);
		centerPanel.setOpaque(false);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 2, 4, 2);
		int pos = 0;
		c.weighty = 0;

		// ControllerHelper puts the name label and field in grid row 0 using the shared
		// constraints, and pos then moves on to the next row.
		tfName = ControllerHelper.createTextField(centerPanel, pos++, _localizator
				.getResourceString("NAME"), layout, c, null);
		triggerValidationFor(tfName);
		// The separator spans four columns with weighty 1, so its row takes up all spare vertical
		// space and keeps the name row pinned to the top.
		JSeparator lower = new JSeparator();
		c.weightx = 1;
		c.gridx = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 1;
		c.gridy = pos++;
		layout.setConstraints(lower, c);
		centerPanel.add(lower);

		inspector.add(centerPanel, BorderLayout.CENTER);

	}

	public JPopupMenu getPopupMenu() {
		if (popupMenu == null)
			createPopupMenu();
		return popupMenu;
	}

	public JToolBar getToolBar() {
		if (toolBar == null)
			createToolBar();
		return toolBar;
	}

	public void updateFields() {
		// The cast assumes the data object is a File, which matches how the frame registers this
		// controller. A null object clears the field.
		File file = (File) getDataObject();
		if (file != null) {
			tfName.setText(file.getName());
		} else
			tfName.setText("");

	}

	public void setEditable(boolean flag) {
		UIUtils.setComponentState(tfName, flag);
	}

	public JComponent getEditorComponent() {
		return inspector;
	}

	public boolean isEditionAllowed() {
		return true;
	}

	public ViewerControllerContext getSelectionContext() {
		return null;
	}

	public void setSelectedContext(ViewerControllerContext context) {
	}

	public String updateObject(Object data) {
		LoggerFactory.getLogger(getClass()).info("updateObject : "+data);
		return null;
	}

	public void doSave() {
		LoggerFactory.getLogger(getClass()).info("doSave");
	}

	public void refresh() {
		updateFields();
	}

	public void validateActions() {
	}

	private void moveFolder() {

		Frame parent = UIUtils.getParentFrame(getEditorComponent());

		// This chooser tree gets no viewer pane, so its adapter returns no contextual menu.
		ViewerViewTree	chooserTree = ViewerViewFileChooser.createViewerView("chooser", null);
		ViewerViewChooser.showChooser (parent, chooserTree, new ViewerViewChooserAdaptor() {
			// Only existing directories can be picked, and any non-File node is rejected.
			public boolean isSelectable (ViewerViewChooser chooser, Object object) {
				if (object instanceof File) {
					File f =(File)object;
					return f.isDirectory();
				} else
					return false;
			}
		}, null);
		
	}

	public JMenuItem[] getSelectionMenuItems() {
		return null;
	}

	public void tryLockResource() throws VetoableEditionException {
	}

	public void unlockResource() {
	}

	public boolean isResourceLocked() {
		return false;
	}

	protected void doValidateEdition(List<ProblemMessage> messages) {
		// isBlank also treats a name made only of whitespace as empty, and the problem text is
		// looked up under FILE_NAME_IS_EMPTY.
		if (StringUtils.isBlank(tfName.getText()))
			messages.add(new ProblemMessage(
					getResourceString("FILE_NAME_IS_EMPTY")));

	}

	private Action action_move = new AbstractAction("move") {
		public void actionPerformed(ActionEvent e) {
			moveFolder();
		}
	};

}
