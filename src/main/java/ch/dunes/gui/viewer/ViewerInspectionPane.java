package ch.dunes.gui.viewer;

import ch.dunes.gui.RoundPanel;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.ApplicationSettings;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.table.ViewerViewTable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.slf4j.LoggerFactory;

/**
 * Root Pane for the inspection of an object. It contains 3 distinct zones :
 * 
 * 1. The title of the current element
 * 2. the editor component of the current controller
 * 3. an optional command component
 */
public class ViewerInspectionPane extends JPanel {
	private static final long serialVersionUID = 1L;
	private RoundPanel insidePanel = null;
	private ViewerTitlePane titlePane = null;
	private JComponent commandComponent = null;
	
	private ViewerController viewerController = null;
	
	/**
	 * The viewerPane argument is not kept or used here; the title pane is always placed NORTH and
	 * never removed by later controller changes.
	 */
	public ViewerInspectionPane(ViewerPane viewerPane) {
		super();
		
		setLayout(new BorderLayout());
		setOpaque(false);
		
		insidePanel = new RoundPanel();
		insidePanel.setBorderColor(VCONimbusStyle.MAIN_PANEL_BORDER);
		insidePanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		insidePanel.setLayout(new BorderLayout());
		this.titlePane = createBrowserTitlePane();
		insidePanel.add(titlePane, BorderLayout.NORTH);
		add(insidePanel);
	}
	
	public ViewerTitlePane createBrowserTitlePane() {
		// The system property names a ViewerTitlePane subclass, which needs a public no-arg
		// constructor; when unset the base class is used.
		String className = System.getProperty("ch.dunes.gui.viewer.title-pane");
		if(className == null) {
			className = ViewerTitlePane.class.getName();
		}
		
		try {
			Class clazz = Class.forName(className);
			return (ViewerTitlePane) clazz.newInstance();
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("Unable to create 'ViewerTitlePane' of class : "+className, e);
			return new ViewerTitlePane();
		}
	}
	
	/**
	 * This method remove the previous edition component added to the InspectionPane and replace it
	 * by the editor component of the new controller
	 */
	public void setViewerController(ViewerController controller) {
		viewerController = controller;
		JComponent cComponent = null;
		// A null controller clears the editor area; a non-null controller must supply an editor
		// component or nothing is replaced.
		if(controller != null) {
			cComponent = controller.getEditorComponent();
			if(cComponent == null) {
				throw new NullPointerException("ViewerController '"+controller+"' returns a null component as editor");
			}
		}
		
		// Everything except the title pane is removed, including any command component set through
		// setCommandPane, so that has to be set again afterwards.
		Component[] cmps = insidePanel.getComponents();
		for (int i = 0; i < cmps.length; i++) {
			Component component = cmps[i];
			
			if(component != titlePane) {
				insidePanel.remove(component);
			}
		}
		if(cComponent != null) {
			insidePanel.add(cComponent, BorderLayout.CENTER);
		}
		insidePanel.doLayout();
		insidePanel.repaint();
	} 
	
	public ViewerController getViewerController() {
		return viewerController;	
	}
	
	/**
	 * Allow to add a component command (for example a button) inside the component zone, the component is added to
	 * the SOUTH position of the inside panel
	 */
	public void setCommandPane(JComponent cmp) {
		// Only the previous command component is removed, so repeated calls never stack components
		// in SOUTH.
		if(commandComponent != null) {
			insidePanel.remove(commandComponent);
		}
		
		commandComponent = cmp;
		if(commandComponent != null) {
			insidePanel.add(commandComponent, BorderLayout.SOUTH);
		}
	}
	
	/**
	 * Propagate the call to the controller, if there is no controller
	 * this will return null (no selection)
	 */
	public ViewerControllerContext getSelectionContext() {
		if(viewerController != null) {
			return viewerController.getSelectionContext();
		}
		return null;
	}
	
	/**
	 * Propagate the call to the controller, if there is no controller
	 * no call are propagated
	 */
	public void setSelectedContext(ViewerControllerContext context) {
		if(viewerController != null) {
			viewerController.setSelectedContext(context);
		}
	}
	
	/**
	 * The controller is dereferenced in the perspectives branch without a null check, so a
	 * controller must be set before this runs when perspectives are on.
	 */
	protected void setUpController(ViewerPane pane, Object elementSelected, ViewerView view) {
		if(viewerController != null) {
			viewerController.setUp(pane, elementSelected);
		}
		
		titlePane.setTitleObject(elementSelected);
		if(ApplicationSettings.usePerspectives()) {
			if(view instanceof ViewerViewTable) {
				// Table views get a combined toolbar: the view toolbar first, then a separator
				// only when both exist, then the controller toolbar.
				JToolBar toolBar = UIUtils.createToolBar();
				JToolBar viewToolBar = view.getViewToolBar();
				if(viewToolBar != null) {
					toolBar.add(view.getViewToolBar());
				}
				if(viewerController.getToolBar() != null) {
					if(viewToolBar != null) {
						toolBar.addSeparator();
					}
					toolBar.add(viewerController.getToolBar());
				}
				titlePane.setToolBar(toolBar);
			} else {
				titlePane.setToolBar(viewerController.getToolBar());
			}
		}
		doLayout();
	}
	
	/**
	 * Allow to call the refresh method of the controller
	 */
	public void refresh() {
		if(viewerController != null) {
			viewerController.refresh();
		}
	}
	/**
	 * Get the title shown in the title pane
	 */
	public String getTitle() {
		return titlePane.getTitle();
	}
	
	public void showToolbar(boolean b) {
		titlePane.showToolbar(b);
	}
}
