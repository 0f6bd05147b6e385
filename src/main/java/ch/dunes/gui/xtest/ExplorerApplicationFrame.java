/*
 * Frame hosting a viewer pane with two filesystem trees, one with every entry and one with
 * directories only; Controller_FileElement handles selected File objects. Editing starts by taking
 * the pane's current controller and showing its editor. Save, revert and cancel then go to that
 * controller, and didEndEdition clears it. isEditable also stores the current controller in
 * editionController. A selection listener switches frame editability according to the pane's
 * verdict.
 */
package ch.dunes.gui.xtest;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.gui.application.EditionPane;
import ch.dunes.gui.application.Perspective;
import ch.dunes.gui.viewer.ViewerController;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerSelectionListener;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreeAdapter;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileSystemView;

public class ExplorerApplicationFrame extends ApplicationFrame {
	private static final long serialVersionUID = 1L;
	ViewerPane viewerPane;
	ViewerController editionController;

	/**
	 * Seeded from the clock; this feeds the artificial delay in the directory view's getChildren.
	 */
	Random random = new Random(System.currentTimeMillis());

	public ExplorerApplicationFrame(Application application, Object subject) {
		super(application, subject);
	}

	@Override
	protected void setupFrame(Properties properties) {

	}

	@Override
	protected JComponent createMainComponent() {
		// viewerPane exists only after this call, so activate and the editing methods depend on it
		// having run.
		createViewer();

		return viewerPane;
	}

	@Override
	protected void activate() {
		this.viewerPane.activated();
	}

	@Override
	protected List<Perspective> initAvailablePerspectives() {

		return new ArrayList<Perspective>();
	}

	private void createViewer() {
		viewerPane = new ViewerPane(getActionMap(), true, null);

		// This adapter receives the pane, so its contextual menus come from viewerPane.
		ViewerViewTree fileView = ViewerViewFileChooser.createViewerView(
				"explorer-file", viewerPane);
		fileView.setIcon(UIUtils.getIconImage(this, "File-16x16.gif"));
		viewerPane.registerView(fileView);

		ViewerViewTree directoryView = new ViewerViewTree("explorer-directory",
				new ViewerViewTreeAdapter() {

					@SuppressWarnings("unchecked")
					public List getChildren(Object source) {
						Vector result = new Vector();

						// A null source stands for the root, which yields the single entry "/".
						if (source == null) {
							result.add(new File("/"));
						} else if (source instanceof File) {
							File f = (File) source;
							File[] files = f.listFiles();
							if (files != null) {
								for (int i = 0; i < files.length; i++) {
									if (files[i].isDirectory()) {
										result.add(files[i]);
									}
								}
							}
						}

						try {
							// nextLong % 1000 lies between -999 and 999, so the sleep lasts 0 to
							// 999 ms on the calling thread; for example, -1234 gives a remainder
							// of -234 and a 234 ms pause.
							Thread.sleep(Math.abs(random.nextLong() % 1000));
						} catch (InterruptedException e) {
							// ignore
						}

						return result;
					}

					// Every node is reported as expandable, including directories with no
					// subdirectories.
					public boolean isLeaf(Object source) {
						return false;
					}

					public String getTitle(Object source) {
						if (source instanceof File) {
							File file = (File) source;
							return file.getName();
						}
						return "not a file";
					}

					public Icon getIcon(Object source) {
						if (source instanceof File) {
							File file = (File) source;

							FileSystemView fsv = FileSystemView.getFileSystemView();

							// Unlike ViewerViewFileChooser, this does not check that the file
							// exists before asking for its system icon.
							Icon icon = fsv.getSystemIcon(file);
							return icon;
						}

						return null;
					}

					public JPopupMenu getContextualMenu(Object source) {
						return viewerPane.getContextualMenuForObject(source);

					}

					public ViewerViewTreePath dataPathForObject(Object object) {
						return null;
					}

					public JMenuItem[] getViewerMenuItems() {
						return null;
					}

					public JToolBar getViewerToolBar() {
						return null;
					}

					public boolean shouldLoadNodeOnSelect(ViewerViewTree.LocalNode node) {
						return true;
					}

					public void invalidateChildData(Object parent) {
					}

				});

		directoryView.setIcon(UIUtils.getIconImage(this, "Dir-16x16.gif"));
		viewerPane.registerView(directoryView);

		// Selecting any File in either view makes the pane use a Controller_FileElement for it.
		viewerPane.registerController(java.io.File.class,
				new Controller_FileElement());

		viewerPane.addViewerSelectionListener(new ViewerSelectionListener() {

			public void selectionChanged(ViewerPane pane,
					ViewerSelection selection) {

				if (pane.isCurrentSelectionEditionAllowed())
					setEditable(true);
				else
					setEditable(false);
			}

			public void inspectorSelectionChanged(ViewerPane pane, Object object) {

			}
		});

	}

	@Override
	protected JComponent createEditionTitleComponent() {
		return null;
	}

	@Override
	protected void startEditing(EditionPane editionPane)
			throws SecurityException {
		// With no current controller nothing is placed in the edition pane and editionController
		// stays null.
		editionController = viewerPane.getCurrentViewerController();
		if (editionController != null) {
			editionPane.setEditionComponent(editionController
					.getEditorComponent());
			editionController.setEditable(true);
		}

	}

	@Override
	protected Collection<String> saveEditing() {
		// Relies on startEditing or isEditable having stored a controller; save, revert and cancel
		// all call it without a null check.
		return editionController.saveEdition();
	}

	@Override
	protected void revertEditing() {
		editionController.revertEdition();
	}

	@Override
	protected void cancelEditing() {
		editionController.cancelEdition();
	}

	@Override
	protected void didEndEdition() {
		// The current selection is applied again before the controller reference is dropped.
		viewerPane.setSelection(viewerPane.getSelection());
		editionController = null;
	}

	@Override
	protected boolean isEditable() {
		editionController = viewerPane.getCurrentViewerController();
		if (editionController != null) {
			return editionController.isEditionAllowed();
		}

		return false;
	}

	@Override
	protected boolean setSelectedObject(Object object, Properties properties) {

		// Selects the object with the given properties as its context and no view name.
		ViewerSelection selection = new ViewerSelection(null, null, object,
				new ViewerControllerContext(properties));
		viewerPane.setSelection(selection);

		return true;
	}

	@Override
	protected boolean setSelectedView(String viewName) {
		// Switches to the named view without selecting any object.
		ViewerSelection selection = new ViewerSelection(null, viewName, null,
				null);
		viewerPane.setSelection(selection);

		return true;
	}

	@Override
	protected void close() {
	}

	@Override
	protected boolean validateEdition() {
		return true;
	}

	@Override
	protected void openValidationDialog() {

	}

	@Override
	protected void beforeEndEdition() {

	}

}
