/*
 * Lists one selector component per view of a viewer pane and shows the selected view's component
 * in a shared display panel. reload rebuilds the selectors from the pane's views in their
 * collection order, and that order is what getOrderedViewName reports. Subclasses supply the
 * layout in initialize and the selector component for each view. setSelectedView swaps the view's
 * component into the display panel, then activates the view and sets up the inspector.
 */
package ch.dunes.gui.viewer;

import ch.dunes.gui.RoundPanel;

import java.awt.GridLayout;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ViewerSelectionPane extends RoundPanel {
	private static final long serialVersionUID = 1L;
	private ViewerPane viewerPane;
	private Vector<ViewerSelectionElement> viewerElements = new Vector<ViewerSelectionElement>();
	protected String selectedElementName;
	private ViewPanel viewSelectionPanel;
	
	public ViewerSelectionPane(ViewerPane viewerPane) {
		super();
		this.viewerPane = viewerPane;
		viewSelectionPanel = new ViewPanel();
		// initialize runs inside this constructor, before any subclass field initializers, so
		// overrides can rely only on state set here.
		initialize();
	}

	protected abstract void initialize();
	
	protected abstract JComponent createViewSelectionComponent(ViewerView view);
	
	/**
	 * name must be non-null. Selecting the current name again does nothing, and a name with no
	 * matching view leaves the selection unchanged.
	 */
	public void setSelectedView(String name) {
		if(name.equals(selectedElementName)) {
			return;
		}
		ViewerView view = viewerPane.getViewNamed(name);
		if(view != null) {
			selectedElementName = name;
			viewSelectionPanel.setViewerView(view);
			invalidate();
			doLayout();
			view.activated();
			viewerPane.setupInpspector(view);
		}
	}
	
	public String getSelectedViewName() {
		return selectedElementName;
		
	}
	
	protected ViewerPane getViewerPane() {
		return viewerPane;
	}

	/**
	 * The display panel is added after every selector, so it is always the last child of this
	 * panel.
	 */
	public synchronized void reload() {
		viewerElements.clear();
		removeAll();
		
		Collection<ViewerView> views = viewerPane.getAllViews();
		Iterator<ViewerView> iter = views.iterator();
		while(iter.hasNext()) {
			ViewerView view = iter.next();
			
			JComponent cmp = createViewSelectionComponent(view);
			ViewerSelectionElement element = new ViewerSelectionElement(view.getName(), cmp);
			viewerElements.add(element);
			add(cmp);
		}
		add(viewSelectionPanel);
	}

	public JComponent getViewDisplayComponent() {
		return viewSelectionPanel;
	}
	
	public Iterator<ViewerSelectionElement> viewElements() {
		return viewerElements.iterator();
	}
	
	public String[] getOrderedViewName() {
		String[] array = new String[viewerElements.size()];
		int i=0;
		for(Iterator iter = viewerElements.iterator(); iter.hasNext();) {
			ViewerSelectionElement element = (ViewerSelectionElement) iter.next();
			array[i] = element.getName();
			i++;
		}
		
		return array;
	}

	/**
	 * Linear search that returns the first element with that name, or null if none has it.
	 */
	protected ViewerSelectionElement getViewerElementWithName(String name) {
		for(ViewerSelectionElement element : viewerElements) {
			if(element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * Needs at least one loaded view; with none, reading index 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void selectDefaultView() {
		String view = getOrderedViewName()[0];
		setSelectedView(view);
	}
	
	public class ViewerSelectionElement {
		private String name;
		private JComponent component;
		
		public ViewerSelectionElement(String n, JComponent cmp) {
			name = n;
			component = cmp;
		}
		
		public String getName() {
			return name;
		}

		public JComponent getComponent() {
			return component;
		}
	}
	
	public class ViewPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private JComponent viewComponent;

		public ViewPanel() {
			super(new GridLayout(1,1));
			setOpaque(false);
		}

		public void setViewerView(ViewerView view) {
			if(view != null) {
				setViewComponent(view.getComponent());
			} else {
				setViewComponent(null);
			}
		}

		/**
		 * The identity check keeps the same component from being removed and added again.
		 */
		private void setViewComponent(JComponent cmp) {
			if(viewComponent != cmp) {
				if(viewComponent != null) {
					remove(viewComponent);
				}
				viewComponent = cmp;
				if(viewComponent != null) {
					add(viewComponent);
				}
			}
		}
	}
}
