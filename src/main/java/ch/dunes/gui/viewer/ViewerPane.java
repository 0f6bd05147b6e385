package ch.dunes.gui.viewer;

import ch.dunes.gui.MenuButton;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.RoundPanel;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.gui.application.Perspective;
import ch.dunes.gui.application.PerspectiveChangeListener;
import ch.dunes.gui.application.PerspectiveChangeSource;
import ch.dunes.gui.application.VCOPerspectives;
import ch.dunes.gui.exception.ExceptionCenter;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.nimbus.VCOSplitPaneUI;
import ch.dunes.gui.viewer.defaults.EmptyViewerController;
import ch.dunes.gui.viewer.defaults.SimpleViewerController;
import ch.dunes.reflection.Reflector;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This component is the main command center of DUNES GUI. It is built from a
 * selection pane (see also {@link ViewerSelectionPane}) and an inspection pane
 * (see also {@link ViewerInspectionPane}); the associations between the
 * {@link ViewerSelectionPane} and the {@link ViewerInspectionPane} are managed
 * through controllers (see also {@link ViewerController}).
 */
public class ViewerPane extends JPanel implements ViewerViewSelectionListener, PerspectiveChangeSource,
		NavigationHistoryManager.SelectionHandler, PerspectiveChangeListener {

	public static final String CMD_VIEWER_SHOW_IN_NEW_WINDOW = "cmd.viewer.showInNewWindow";
	public static final String CMD_VIEWER_NAVIGATE_FORWARD = "cmd.viewer.navigateForward";
	public static final String CMD_VIEWER_NAVIGATE_BACK = "cmd.viewer.navigateBack";
	public static final String CMD_VIEWER_REFRESH_SELECTION = "cmd.viewer.refreshSelection";

	private static final long serialVersionUID = 1L;

	/**
	 * Delay in milliseconds before a scheduled selection refresh runs.
	 */
	private static final int REFRESH_SELECTION_INTERVAL = 300;

	protected static Localizator _localizator = new Localizator(ViewerPane.class.getClassLoader(),
			"ch/dunes/gui/viewer/Viewer");

	private final List<ViewerView> currentViews = new ArrayList<>();
	private final Map<String, ViewerView> allViews = new HashMap<>();

	private Perspective currentPerspective;

	private PerspectiveChangeListener perspectiveChangeListener;
	
	private final ViewerSelectionPane selectionPane;

	private final ViewerInspectionPane inspectionPane;

	public NavigationHistoryManager historyManager = new NavigationHistoryManager(this);

	private final Hashtable<Class, ViewerController> controllerMap = new Hashtable<>();

	private ViewerController emptyController = new EmptyViewerController();

	private ViewerController defaultController = new SimpleViewerController();

	private VSOObjectUpdatesPublisher updatesPublisher;

	private final JSplitPane viewerModeComponent;

	private JToolBar toolBar;

	private Localizator localizator;

	protected EventListenerList listenerList = new EventListenerList();

	private final Hashtable<String, Object> userObjects = new Hashtable<>();

	/**
	 * Fires on the timer thread and hands the work to the Swing event thread. refreshTask is
	 * cleared there, under refreshLocker, just before refreshing, so a later request can schedule
	 * a new refresh.
	 */
	private class RefreshCurrentSelectionTask extends TimerTask {
		@Override
		public void run() {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					synchronized (refreshLocker) {
						refreshTask = null;
						refreshSelection();
					}
				}
			};
			SwingUtilities.invokeLater(run);
		}
	}

	/**
	 * Daemon thread, so a pending refresh does not keep the JVM alive.
	 */
	private final Timer refreshTimer = new Timer("ViewerPane refresh", true);
	private RefreshCurrentSelectionTask refreshTask;
	private final Object refreshLocker = new Object();
	private final Action action_invalidateSelection = new AbstractAction(getResourceString("REFRESH_SELECTION"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/reload_16x16.png")) {
		private static final long serialVersionUID = 1L;
		{
			putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			invalidateSelection();
		}
	};

	private final Action action_invalidateAll = new AbstractAction(getResourceString("REFRESH_ALL"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/reloadAll_16x16.png")) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			invalidateAll();
		}
	};

	private final Action action_showInNewWindow = new AbstractAction(getResourceString("SHOW_IN_NEW_WINDOW"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/newWindow_16x16.png")) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			detachCurrentViewerInNewWindow();
		}
	};

	public ViewerPane(ActionMap map, boolean isPopup, VSOObjectUpdatesPublisher updatesPublisher) {
		this.setLayout(new GridLayout(1, 1));
		this.setOpaque(false);
		this.updatesPublisher = updatesPublisher;

		emptyController = new EmptyViewerController();
		emptyController.initialize();

		defaultController = new SimpleViewerController();
		defaultController.initialize();

		// {selection view} / {inspector}
		this.selectionPane = this.createViewerSelectionPane();
		this.inspectionPane = this.createInspectionPane();

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, selectionPane, inspectionPane);
		split.setBackground(VCONimbusStyle.MAIN_PANEL_BACKGROUND);
		split.setOpaque(false);

		split.setDividerSize(4);
		split.setDividerLocation(300);

		this.viewerModeComponent = split;

		if (!isPopup) {
			// {toolbar}
			// { {selection view} / {inspector} }

			split.setUI(new VCOSplitPaneUI());

			RoundPanel viewerWrapper = new RoundPanel();
			viewerWrapper.setBackground(VCONimbusStyle.MAIN_PANEL_BACKGROUND);
			viewerWrapper.setBorderColor(VCONimbusStyle.MAIN_PANEL_BORDER);
			viewerWrapper.setBorder(new EmptyBorder(VCONimbusBorders.MAIN_PANEL_INSETS));
			viewerWrapper.add(split);

			this.add(viewerWrapper);
		} else {
			// { {selection view} / {inspector} }
			split.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
			inspectionPane.showToolbar(false);
			this.add(split);
		}

		registerKeyboardActions();

		// Navigation starts disabled because both histories are empty.
		historyManager.action_navigateBack.setEnabled(false);
		historyManager.action_navigateForward.setEnabled(false);

		// Actions not found in this pane's map are looked up in the caller's map.
		getActionMap().setParent(map);

		setupActions();
	}

	protected void setupActions() {
		// Known actions
		registerAction(CMD_VIEWER_REFRESH_SELECTION, action_invalidateSelection);
		registerAction(CMD_VIEWER_NAVIGATE_BACK, historyManager.action_navigateBack);
		registerAction(CMD_VIEWER_NAVIGATE_FORWARD, historyManager.action_navigateForward);
		registerAction(CMD_VIEWER_SHOW_IN_NEW_WINDOW, action_showInNewWindow);
	}

	/**
	 * Change the divider location for the viewer (between the selection and the
	 * inspection pane).
	 *
	 * @param div
	 */
	public void setSplitViewLocation(int div) {
		this.viewerModeComponent.setDividerLocation(div);

	}

	/**
	 * Answer the current split view location.
	 *
	 * @return the current position of the divider.
	 *
	 */
	public int getSplitViewLocation() {
		return this.viewerModeComponent.getDividerLocation();
	}

	/**
	 * Called when the application shows this pane. If the view has no selection
	 * yet then select the default one.
	 */
	public void activated() {
		if (this.selectionPane.getSelectedViewName() == null) {
			this.selectionPane.selectDefaultView();
		}
	}

	/**
	 * @see javax.swing.JComponent#registerKeyboardAction(javax.swing.Action,
	 *      javax.swing.KeyStroke, int)
	 */
	private void registerKeyboardActions() {
	}

	/**
	 * Set a general selection to the Viewer of DUNES. According to the object's
	 * class, it is possible to select the best view and to raise for example some
	 * plugins suitable for this context.
	 *
	 * @param sel
	 */
	public void setSelection(ViewerSelection sel) {
		this.setSelection(sel, 0);
	}

	/**
	 * Set the current selection. The previous selection is pushed in backward
	 * history or in forward history according to <i>appendMode</i> value: -1
	 * pushes forward, 1 pushes backward, 0 pushes backward and clears the forward
	 * history, 2 pushes nothing.
	 *
	 * @param sel
	 * @param appendMode
	 *            mode de push de la s?lection courante dans l'historique.
	 */
	@Override
	public void setSelection(ViewerSelection sel, int appendMode) {
		// The appendMode branches run before any view or object changes, so getSelection() here
		// still returns the outgoing selection; that is what gets stored in history.
		ViewerView oldView = null;
		boolean viewChanged = false;

		if (appendMode == -1) {
			this.historyManager.pushHistoryForward(this.getSelection());
		} else if (appendMode == 1) {
			this.historyManager.pushHistoryBackward(this.getSelection());
		} else if (appendMode == 0) {
			this.historyManager.pushHistoryBackward(this.getSelection());
			this.historyManager.emptyHistoryForward();
		} else if (appendMode != 2) {
			LoggerFactory.getLogger(this.getClass())
					.error("Unknown mode : " + appendMode);
		}

		// Perspective change

		if ((sel.getPerspective() != null) && (perspectiveChangeListener != null)
				&& (!sel.getPerspective().equals(currentPerspective))) {
			// Enregistrement de la vue courante pour la
			// pr?c?dente perspective
			setCurrentPerspective(sel.getPerspective());
			perspectiveChangeListener.perspectiveChanged(sel.getPerspective());
		}

		// View change

		if (sel.getViewName() != null) {
			String old = this.selectionPane.getSelectedViewName();
			if (!ObjectCompare.equals(old, sel.getViewName())) {
				oldView = this.getSelectedView();
				// currentPerspective must be non-null here; a selection naming a view before any
				// perspective was set throws. perspectiveChangeListener is likewise called without
				// the null check used above.
				if ((sel.getViewName() != null) && (!currentPerspective.hasView(sel.getViewName()))) {
					Perspective perspective = VCOPerspectives.getPerspectiveByViewName(sel.getViewName());
					setCurrentPerspective(perspective);
					perspectiveChangeListener.perspectiveChanged(perspective);
				}
				this.selectionPane.setSelectedView(sel.getViewName());
				viewChanged = true;
			}
		}

		// Object change

		Object toSelect = sel.getObject();
		// A null object keeps whatever the selected view already shows, so a perspective- or
		// view-only selection does not clear the inspector. getSelectedView() must not be null at
		// this point.
		if (toSelect == null) {
			// If no object to select, set the current selection
			toSelect = this.getSelectedView().getSelectedObject();
		}

		ViewerView view = this.getSelectedView();

		ViewerControllerContext context = sel.getContext();

		if (view != null) {
			// Identity comparison, not equals: an equal but distinct object still goes through
			// setSelectedObject, which reaches the inspector through viewerViewDidSelectObject.
			if (toSelect != view.getSelectedObject()) {
				// History mode keeps viewerViewDidSelectObject from pushing this
				// change into the history again.
				this.historyManager.setHistoryMode(true);
				view.setSelectedObject(toSelect, true);
				this.historyManager.setHistoryMode(false);
			} else {
				// Same object selected again: the view raises no selection event, so the inspector
				// is rebuilt directly to follow a possible controller or context change.
				this.setupInpspector(view);
			}
		}

		// The context is applied after the inspector is set up, so it targets the controller
		// chosen for the new object.
		if (context != null) {
			this.inspectionPane.setSelectedContext(context);
		}

		// Listeners get the view change before the selection change, and only when the view name
		// actually differed.
		if (viewChanged) {
			this.fireViewerViewChanged(oldView, this.getSelectedView());
		}

		fireSelectionChanged(sel);
	}

	/**
	 * Answers whether or not the current selection is editable.
	 *
	 * @return a boolean
	 */
	public boolean isCurrentSelectionEditionAllowed() {
		if (this.inspectionPane.getViewerController() == null) {
			return false;
		}

		return this.inspectionPane.getViewerController().isEditionAllowed();
	}

	/**
	 * Answer the current selection of the ViewerPane.
	 *
	 * @return the current selection.
	 */
	public ViewerSelection getSelection() {
		String viewName = this.selectionPane.getSelectedViewName();
		if (viewName != null) {
			ViewerView view = this.getViewNamed(viewName);
			Object object = view.getSelectedObject();
			ViewerControllerContext context = this.inspectionPane.getSelectionContext();
			return new ViewerSelection(this.currentPerspective, viewName, object, context);
		}
		return new ViewerSelection(this.currentPerspective, null, null, null);
	}

	/**
	 * Answers currently selected view.
	 *
	 * @return a {@link ViewerView}
	 */
	public ViewerView getSelectedView() {
		String viewName = this.selectionPane.getSelectedViewName();
		return this.getViewNamed(viewName);
	}

	/**
	 * returns the event publisher that manages update and delete events related to
	 * the entities used in the viewer pane.
	 *
	 * @return the publisher
	 */
	public VSOObjectUpdatesPublisher getUpdatesPublisher() {
		return this.updatesPublisher;
	}

	/**
	 * Answer the view selctor pane to display what view is currently selected or to
	 * change the current view.
	 *
	 * @return The selection pane
	 */
	public ViewerSelectionPane createViewerSelectionPane() {
		// The system property picks a different selection pane; the class needs a public
		// constructor taking a ViewerPane. Any failure is logged and falls back to
		// ViewerSelectionPaneList.
		String className = System.getProperty("ch.dunes.gui.viewer.selection-pane-class");
		if (className == null) {
			className = ViewerSelectionPaneList.class.getName();
		}

		try {
			Class clazz = Class.forName(className);

			Class[] params = new Class[1];
			params[0] = ViewerPane.class;

			Constructor constructor = clazz.getConstructor(params);

			Object[] args = new Object[1];
			args[0] = this;

			return (ViewerSelectionPane) constructor.newInstance(args);
		} catch (Exception e) {
			LoggerFactory.getLogger(this.getClass())
					.error("Unable to create 'ViewerSelectionPane' of class : " + className, e);
			return new ViewerSelectionPaneList(this);
		}
	}

	/**
	 * Answer the Inspector Pane.
	 *
	 * @return the inspector pane.
	 */
	protected ViewerInspectionPane createInspectionPane() {
		// Same property-driven lookup as the selection pane, falling back to ViewerInspectionPane.
		String className = System.getProperty("ch.dunes.gui.viewer.inspector-pane-class");
		if (className == null) {
			className = ViewerInspectionPane.class.getName();
		}

		try {
			Class clazz = Class.forName(className);

			Class[] params = new Class[1];
			params[0] = ViewerPane.class;

			Constructor constructor = clazz.getConstructor(params);

			Object[] args = new Object[1];
			args[0] = this;

			return (ViewerInspectionPane) constructor.newInstance(args);
		} catch (Exception e) {
			LoggerFactory.getLogger(this.getClass())
					.error("Unable to create 'ViewerInspectionPane' of class : " + className, e);
			return new ViewerInspectionPane(this);
		}
	}

	/**
	 * Adds the viewer selection listener.
	 *
	 * @param l
	 *            the l
	 */
	public void addViewerSelectionListener(ViewerSelectionListener l) {
		this.listenerList.add(ViewerSelectionListener.class, l);

	}

	/**
	 * Removes the viewer selection listener.
	 *
	 * @param l
	 *            the l
	 */
	public void removeViewerSelectionListener(ViewerSelectionListener l) {
		this.listenerList.remove(ViewerSelectionListener.class, l);
	}

	/**
	 * Fires a selection changed.
	 *
	 * @param newOne
	 *            the new one
	 */
	protected void fireSelectionChanged(ViewerSelection newOne) {
		Object[] listeners = this.listenerList.getListenerList();
		// EventListenerList stores type/listener pairs; walking from the end notifies the most
		// recently added listener first.
		for (int i = (listeners.length - 2); i >= 0; i -= 2) {
			if (listeners[i] == ViewerSelectionListener.class) {
				((ViewerSelectionListener) listeners[i + 1]).selectionChanged(this, newOne);
			}
		}
	}

	/**
	 * Fires an inspector selection changed.
	 *
	 * @param target
	 */
	protected void fireInspectorSelectionChanged(Object target) {
		Object[] listeners = this.listenerList.getListenerList();
		for (int i = (listeners.length - 2); i >= 0; i -= 2) {
			if (listeners[i] == ViewerSelectionListener.class) {
				((ViewerSelectionListener) listeners[i + 1]).inspectorSelectionChanged(this, target);
			}
		}
	}

	/**
	 * Adds the viewer controller changed listener.
	 *
	 * @param l
	 *            the l
	 */
	public void addViewerControllerChangedListener(ViewerControllerChangedListener l) {
		this.listenerList.add(ViewerControllerChangedListener.class, l);
	}

	/**
	 * Removes the viewer controller changed listener.
	 *
	 * @param l
	 *            the l
	 */
	public void removeViewerControllerChangedListener(ViewerControllerChangedListener l) {
		this.listenerList.remove(ViewerControllerChangedListener.class, l);
	}

	/**
	 * Fires a viewer controller changed.
	 */
	protected void fireViewerControllerChanged(ViewerController controller) {
		Object[] listeners = this.listenerList.getListenerList();
		for (int i = (listeners.length - 2); i >= 0; i -= 2) {
			if (listeners[i] == ViewerControllerChangedListener.class) {
				((ViewerControllerChangedListener) listeners[i + 1]).viewerControllerChanged(this, controller);
			}
		}
	}

	/**
	 * Adds the viewer view changed listener.
	 *
	 * @param l
	 *            the l
	 */
	public void addViewerViewChangedListener(ViewerViewChangedListener l) {
		this.listenerList.add(ViewerViewChangedListener.class, l);
	}

	/**
	 * Removes the viewer view changed listener.
	 *
	 * @param l
	 *            the l
	 */
	public void removeViewerViewChangedListener(ViewerViewChangedListener l) {
		this.listenerList.remove(ViewerViewChangedListener.class, l);
	}

	/**
	 * Fires a viewer view changed.
	 */
	protected void fireViewerViewChanged(ViewerView oldOne, ViewerView newOne) {
		Object[] listeners = this.listenerList.getListenerList();
		for (int i = (listeners.length - 2); i >= 0; i -= 2) {
			if (listeners[i] == ViewerViewChangedListener.class) {
				((ViewerViewChangedListener) listeners[i + 1]).viewerViewChanged(this, oldOne, newOne);
			}
		}
	}

	/**
	 * Register the view in the view selection pane.
	 *
	 * @param view
	 */
	public void registerView(ViewerView view) {
		// A view already known by name is first removed from the active list, so registering it
		// twice does not list it twice.
		if (this.getViewNamed(view.getName()) != null) {
			this.unregisterViewNamed(view.getName());
		}

		this.currentViews.add(view);

		// An existing allViews entry is kept; getViewNamed keeps answering the first view
		// registered under that name.
		if (!this.allViews.containsKey(view.getName())) {
			this.allViews.put(view.getName(), view);
		}

		view.addViewerViewSelectionListener(this);

		this.selectionPane.reload();
	}

	/**
	 * Remove a view of the view selection pane.
	 *
	 * @param name
	 */
	public void unregisterViewNamed(String name) {
		ViewerView view = this.getViewNamed(name);

		if (view != null) {
			view.removeViewerViewSelectionListener(this);
			this.currentViews.remove(view);
			this.selectionPane.reload();
		}
	}

	/**
	 * Answer the view named by a name.
	 *
	 * @param name
	 * @return a {@link ViewerView} or <code>null</code>
	 */
	public ViewerView getViewNamed(String name) {
		return this.allViews.get(name);
	}

	/**
	 * Set the selected view. The corresponding view is associated with the name.
	 *
	 * @param name
	 */
	public void setSelectedView(String name) {
		this.selectionPane.setSelectedView(name);
	}

	/**
	 * Answer an iterator on the views names.
	 *
	 * @return an Iterator.
	 */
	private Iterator<String> views() {
		List<String> result = new ArrayList<>(this.currentViews.size());

		for (ViewerView view : this.currentViews) {
			result.add(view.getName());
		}

		return result.iterator();
	}

	public Collection<ViewerView> getCurrentViews() {
		return Collections.unmodifiableList(this.currentViews);
	}

	/**
	 * Answer all views of the ViewerPane (active and not active)
	 *
	 * @return all views.
	 */
	public Collection<ViewerView> getAllViews() {
		return Collections.unmodifiableCollection(this.allViews.values());
	}

	/**
	 * Set all defined views.
	 *
	 * @param args
	 */
	public void setAllViews(ViewerView... args) {
		for (ViewerView view : args) {
			this.allViews.put(view.getName(), view);
		}
	}

	/**
	 * Register a controller by its class. Registering it for Object.class makes it
	 * match any class.
	 *
	 * @param clazz
	 * @param controller
	 */
	public void registerController(Class clazz, ViewerController controller) {
		controller.initialize();
		this.controllerMap.put(clazz, controller);
	}

	/**
	 * Unregister the controller registered for a class.
	 *
	 * @param clazz
	 */
	public void unregisterController(Class clazz) {
		this.controllerMap.remove(clazz);
	}

	/**
	 * Answer the controller associated with a given object
	 *
	 * @param clazz
	 *
	 * @return The suitable ViewerController
	 */
	public ViewerController getControllerForClass(Class clazz) {
		// Controllers supplied by the selected view take precedence over those registered on this
		// pane.
		ViewerView view = this.getSelectedView();
		if (view != null) {
			ViewerController result = view.getControllerForClass(clazz);
			if (result != null) {
				return result;
			}
		}

		// The most specific assignable registered class wins, so with both a class and its
		// superclass registered the subclass is returned. Registering Object.class catches every
		// class.
		return ViewerView.findControllerForClass(this.controllerMap, clazz);
	}

	/**
	 * Set up the viewer controller corresponding to the current selection.
	 */
	public void setupInpspector(ViewerView view) {
		Object elementSelected = view.getSelectedObject();
		ViewerController controller = null;

		// A null selection always uses emptyController; defaultController is the fallback only
		// when no controller matches a non-null object's class.
		if (elementSelected == null) {
			controller = this.emptyController;
		} else {
			controller = this.getControllerForClass(elementSelected.getClass());
		}

		if (controller == null) {
			controller = this.defaultController;
		}

		// The old controller is torn down and listeners notified only on an actual controller
		// change; setUpController still runs every time so the same controller gets the new
		// object. Listeners are told once the new controller holds the object (they ask it, for
		// example, whether the object can be edited).
		boolean changed = this.inspectionPane.getViewerController() != controller;
		if (changed) {
			if (this.inspectionPane.getViewerController() != null) {
				this.inspectionPane.getViewerController().tearDown();
			}
		}

		this.inspectionPane.setViewerController(controller);
		// Controllers are always reset to read-only when reinstalled; editing has to be switched
		// on again afterwards.
		controller.setEditable(false);
		this.inspectionPane.setUpController(this, elementSelected, view);
		if (changed) {
			fireViewerControllerChanged(controller);
		}
	}

	/**
	 * Answers the current viewer controller.
	 *
	 * @return the current controller.
	 */
	public ViewerController getCurrentViewerController() {
		return this.inspectionPane.getViewerController();
	}

	/**
	 * Return the string associated with <i>key</i> for the current central view of
	 * the platform.
	 *
	 * @param key
	 * @return a String.
	 */
	public String getResourceString(String key) {
		// Keys found in the localizator set on this pane win; others fall back to the shared
		// Viewer bundle.
		if (this.localizator != null && this.localizator.hasKey(key)) {
			return this.localizator.getResourceString(key);
		}

		return ViewerPane._localizator.getResourceString(key);
	}

	/**
	 * Return the string associated with <i>key</i>, formatted with the given
	 * arguments.
	 *
	 * @param key
	 * @param objs
	 * @return a String.
	 */
	public String getResourceString(String key, Object... objs) {
		if (this.localizator != null && this.localizator.hasKey(key)) {
			return this.localizator.getResourceString(key, objs);
		}

		return ViewerPane._localizator.getResourceString(key, objs);
	}

	/**
	 * @param local
	 */
	public void setLocalizator(Localizator local) {
		this.localizator = local;
	}

	/**
	 * Answer if the current selection is editable.
	 *
	 * @return if the selected object is editable
	 *
	 */
	public boolean isSelectionEditable() {
		if (this.getCurrentViewerController() != null) {
			return this.getCurrentViewerController().isEditionAllowed();
		}
		return false;
	}

	/**
	 * Edit the selected object.
	 *
	 */
	public void beginEdition() {
	}

	/**
	 * Fires when a view did select an object
	 * (@link {@link ViewerViewSelectionListener#viewerViewDidSelectObject(ViewerView, Object, Object)). */
	@Override
	public void viewerViewDidSelectObject(ViewerView view, Object oldElement, Object newElement) {
		// Events from views other than the one shown are ignored, so background views cannot move
		// the history or the inspector.
		if (view == this.getViewNamed(this.selectionPane.getSelectedViewName())) {
			ViewerControllerContext context = this.inspectionPane.getSelectionContext();
			ViewerSelection selection = new ViewerSelection(this.currentPerspective,
					this.selectionPane.getSelectedViewName(), oldElement, context);
			// While setSelection drives the view (history mode on), the history was already
			// updated by the caller's appendMode, so pushing here would record the step twice.
			if (!this.historyManager.isHistoryMode()) {
				this.historyManager.pushHistoryBackward(selection);
				this.historyManager.emptyHistoryForward();
			}

			// Mode 2 because the history was handled just above; the context is null, so the
			// previous inspector context is not carried over to the new object.
			this.setSelection(new ViewerSelection(this.currentPerspective, view.getName(), newElement, null), 2);
		}
	}

	/**
	 * Fires when a view has double clicked an object
	 * (@link {@link ViewerViewSelectionListener#viewerViewDidDoubleClickObject(ViewerView, Object)).
	 */
	@Override
	public void viewerViewDidDoubleClickObject(ViewerView view, Object element) {
	}

	/**
	 * Returns a tool bar with commands build for the viewer.
	 * <p>
	 * Override this method if you need a different behavior.
	 *
	 * @return a {@link JToolBar} with commands build for the viewer.
	 */
	public JToolBar getToolBar() {
		if (this.toolBar == null) {
			this.toolBar = UIUtils.createToolBar();
			this.toolBar.setOpaque(false);

			final MenuButton backButton = new MenuButton(this.historyManager.action_navigateBack);
			backButton.setIcon((Icon) this.historyManager.action_navigateBack.getValue(Action.SMALL_ICON));
			backButton.setToolTipText((String) this.historyManager.action_navigateBack.getValue(Action.NAME));
			backButton.setText(null);

			backButton.addPopupMenuListener(new PopupMenuListener() {

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					backButton.removeAllMenuItems();

					// Newest entries first, cut off at 10 menu items so the popup stays short.
					for (int i = ViewerPane.this.historyManager.getHistoryBackward().size() - 1; i >= 0; i--) {
						ViewerSelection selection = ViewerPane.this.historyManager
								.getHistoryBackward().get(i);

						backButton.add(
								ViewerPane.this.historyManager.createNavigateSelectionMenuItem(selection));
						if (backButton.getMenuSize() >= 10) {
							break;
						}
					}
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});

			final MenuButton forwardButton = new MenuButton(this.historyManager.action_navigateForward);
			forwardButton.setIcon((Icon) this.historyManager.action_navigateForward.getValue(Action.SMALL_ICON));
			forwardButton.setToolTipText((String) this.historyManager.action_navigateForward.getValue(Action.NAME));
			forwardButton.setText(null);

			forwardButton.addPopupMenuListener(new PopupMenuListener() {

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					forwardButton.removeAllMenuItems();

					for (int i = ViewerPane.this.historyManager.getHistoryForward().size() - 1; i >= 0; i--) {
						ViewerSelection selection = ViewerPane.this.historyManager
								.getHistoryForward().get(i);

						forwardButton.add(
								ViewerPane.this.historyManager.createNavigateSelectionMenuItem(selection));
						if (forwardButton.getMenuSize() >= 10) {
							break;
						}
					}
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});

			RolloverButton refreshAllButton = new RolloverButton(this.action_invalidateAll);
			refreshAllButton.setToolTipText((String) this.action_invalidateAll.getValue(Action.NAME));
			refreshAllButton.setText(null);

			RolloverButton showInNewWindowButton = new RolloverButton(this.action_showInNewWindow);
			showInNewWindowButton.setToolTipText((String) this.action_showInNewWindow.getValue(Action.NAME));
			showInNewWindowButton.setText(null);

			this.toolBar.add(refreshAllButton);
			this.toolBar.add(backButton);
			this.toolBar.add(forwardButton);

			this.toolBar.setRollover(true);
		}

		return this.toolBar;
	}

	/**
	 * Raised when this object was modified by an action.
	 *
	 * @param object
	 *            - the modified object.
	 */
	public void didModifyObject(Object object) {

		// Force updates on ViewerViews.
		synchronized (this.allViews) {
			for (ViewerView view : this.allViews.values()) {
				view.didModifyObject(object);
			}
		}
	}

	/**
	 * Raised when this object was deleted by an action.
	 *
	 * @param object
	 *            - the deleted object.
	 */
	public void didDeleteObject(Object object) {

		// Force delete on ViewerViews.
		synchronized (this.allViews) {
			for (ViewerView view : this.allViews.values()) {
				view.didDeleteObject(object);
			}
		}
	}

	/**
	 * Requests coalesce: while one task is pending, further calls do nothing, so a burst of calls
	 * yields one refresh REFRESH_SELECTION_INTERVAL (300 ms) after the first. This method locks
	 * the pane itself, while the task clears refreshTask under refreshLocker, so the two do not
	 * share a lock.
	 */
	public synchronized void scheduleSelectionRefresh() {
		if (this.refreshTask == null) {
			this.refreshTask = new RefreshCurrentSelectionTask();
			this.refreshTimer.schedule(this.refreshTask, REFRESH_SELECTION_INTERVAL);
		}
	}

	/**
	 * Refresh the current selection in the selector.
	 */
	public void refreshSelection() {
		Frame f = UIUtils.getParentFrame(this);

		// Nothing is refreshed outside an ApplicationFrame, or while that frame is editing, so
		// unsaved edits are not replaced.
		if (f instanceof ApplicationFrame) {
			if (((ApplicationFrame) f).isEditing()) {
				return;
			}

			((ApplicationFrame) f).setEditable(this.isCurrentSelectionEditionAllowed());

			this.getSelectedView().refreshSelection();
			this.setupInpspector(this.getSelectedView());
		}
	}

	/**
	 * For all exception, an error handler is available to manage such errors. The
	 * same handler is available for all views of the Viewer.
	 *
	 * @param ex
	 *            The Exception throw by a ViewerView
	 */
	public void errorHandler(Throwable ex) {
		Frame frame = UIUtils.getParentFrame(this);

		ex.printStackTrace();
		ExceptionCenter.getDefaultCenter().raisesException(frame, ex, false);
	}

	/**
	 * Answers the default logger.
	 */
	public Logger getLogger() {
		return LoggerFactory.getLogger(this.getClass());
	}

	/**
	 * Inserts a new object in the current selection.
	 * <p>
	 * Override this method if you need a different behavior.
	 *
	 * @param newObject
	 *            - the object for insertion
	 */
	public void insertObjectInSelection(Object newObject, boolean selectIt) {
		this.getSelectedView().insertObjectInSelection(newObject, selectIt);
	}

	/**
	 * Deletes the currently selected object. You know that that is maybe a trouble
	 * action. <br>
	 * Override this method if you need a different behavior.
	 */
	public void deleteCurrentSelection() {
		this.getSelectedView().deleteSelection();

	}

	/**
	 * Answers the popup menu associated with the role object.
	 * <p>
	 * Override this method if you need a different behavior.
	 *
	 * @param source
	 * @return {@link JPopupMenu}
	 */
	public JPopupMenu getContextualMenuForObject(Object source) {
		if (source != null) {
			ViewerController controller = this.getControllerForClass(source.getClass());
			if (controller == null) {
				controller = this.defaultController;
			}
			return controller.getPopupMenu();
		}
		return null;
	}

	/**
	 * Answers the menu items for the viewer Selection menu. Override this method if
	 * you need a different behavior.
	 *
	 * @return an array of {@link JComponent} to add in a menu.
	 */
	public JComponent[] getSelectionMenuItems() {
		Vector<JComponent> allMenuItems = new Vector<>();
		JComponent[] menuItems = MenuHelper.createMenuItems(this.action_invalidateSelection);
		((JMenuItem) menuItems[0]).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		Collections.addAll(allMenuItems, menuItems);
		// Assumes an inspector controller is installed; called before any setupInpspector, this
		// throws.
		if (this.getCurrentViewerController().getSelectionMenuItems() != null) {
			allMenuItems.add(UIUtils.getMenuSeparator());
			Collections.addAll(allMenuItems, this.getCurrentViewerController().getSelectionMenuItems());
		}

		JComponent[] result = new JComponent[allMenuItems.size()];
		return allMenuItems.toArray(result);
	}

	/**
	 * Answers the menu items for the viewer View menu. Override this method if
	 * you need a different behavior.
	 *
	 * @return an array of {@link JComponent} to add in a menu.
	 */
	public JComponent[] getViewMenuItem() {
		Vector<JComponent> allMenuItems = new Vector<>();
		JComponent[] menuItems = MenuHelper.createMenuItems(this.historyManager.action_navigateBack,
				this.historyManager.action_navigateForward, "sep", this.action_invalidateAll);
		Collections.addAll(allMenuItems, menuItems);
		if (this.getSelectedView().getViewMenuItems() != null) {
			allMenuItems.add(UIUtils.getMenuSeparator());
			Collections.addAll(allMenuItems, this.getSelectedView().getViewMenuItems());
		}
		JComponent[] result = new JComponent[allMenuItems.size()];
		return allMenuItems.toArray(result);
	}

	/**
	 * Invalidate all viewer views.
	 */
	public void invalidateAll() {
		for (ViewerView view : this.allViews.values()) {
			view.invalidateAll();
		}
	}

	/**
	 * Invalidate current selected view.
	 */
	public void invalidateSelection() {
		this.getSelectedView().invalidateSelection();
		this.scheduleSelectionRefresh();
	}

	/**
	 * A sub-component of the ViewerPane may want to listen for some Actions
	 * callbacks. Such notification should be publish through the ActionMap of the
	 * ViewerPane.
	 *
	 * @param key
	 * @param action
	 */
	public void registerAction(String key, Action action) {
		this.getActionMap().put(key, action);
	}

	/**
	 * Clear an action form the ActionMap.
	 *
	 * @see #registerAction(String, Action)
	 * @param key
	 */
	public void unregisterAction(String key) {
		this.getActionMap().remove(key);
	}

	/**
	 * Answers an action named
	 *
	 * @param name
	 * @return {@link Action}
	 */
	public Action getActionNamed(String name) {
		return this.getActionMap().get(name);
	}

	/**
	 * Returns the renderer used for the history items.
	 *
	 * @return the history renderer
	 */
	public ViewerPaneHistoryRenderer getViewerPaneHistoryRenderer() {
		return this.historyManager.getHistoryItemRenderer();
	}

	/**
	 * @param viewerPaneHistoryRenderer
	 */
	public void setViewerPaneHistoryRenderer(ViewerPaneHistoryRenderer viewerPaneHistoryRenderer) {
		this.historyManager.setHistoryItemRenderer(viewerPaneHistoryRenderer);
	}

	public void invalidateViewer(String name) {
		// Invalidate the views matching the name.
		for (ViewerView view : this.allViews.values()) {
			// Names match without regard to case, unlike getViewNamed.
			if (view.getName().equalsIgnoreCase(name)) {
				view.invalidateAll();
			}
		}

	}

	/**
	 * Set an application object with a key to retrieve it later.
	 *
	 * @param name
	 * @param obj
	 */
	public void setUserObject(String name, Object obj) {
		// A null value removes the key, since Hashtable rejects null values.
		if (obj == null) {
			this.userObjects.remove(name);
		} else {
			this.userObjects.put(name, obj);
		}
	}

	/**
	 * Answer the current perspective.
	 *
	 * @return
	 */
	public Perspective getCurrentPerspective() {
		return this.currentPerspective;
	}

	/**
	 * Return user object registered with the passed name or null if no such object
	 * was registered.
	 *
	 * @param name
	 * @return the user object
	 */
	public Object getUserObject(String name) {
		return this.userObjects.get(name);
	}

	/**
	 * @param b
	 */
	public void setInspectorPaneVisible(boolean b) {
		this.inspectionPane.setVisible(b);
	}

	/**
	 * Fires the inspector selection changed with <i>element</i> object.
	 *
	 * @param element
	 */
	public void inspectorDidSelectObject(Object element) {
		this.fireInspectorSelectionChanged(element);
	}

	/**
	 * Detach the current viewer in a new window.
	 */
	public void detachCurrentViewerInNewWindow() {
		JFrame frame = new JFrame();
		ViewerController controller = getCurrentViewerController();
		if (controller == null) {
			return;
		}

		try {
			Object local = Reflector.invokeExpressionOnTarget("getLocalizator()", controller);
			Object data = getSelection().getObject();

			Class[] params = new Class[2];
			params[0] = Localizator.class;
			params[1] = ActionMap.class;
			// The detached copy needs a public (Localizator, ActionMap) constructor on the
			// controller's class; without one the window is silently not shown. The frame created
			// above is then left unused.
			Constructor c = controller.getClass().getConstructor(params);
			Object[] args = new Object[2];
			args[0] = local;
			args[1] = null;

			final ViewerController viewer = (ViewerController) c.newInstance(args);
			viewer.initialize();
			// The copy is set up with the selected object only, no owner pane, and is torn down
			// when its window closes.
			viewer.setUp(null, data);

			frame.setTitle(this.inspectionPane.getTitle());
			frame.setBounds(10, 10, 100, 100);
			frame.getContentPane().setLayout(new BorderLayout());
			frame.getContentPane().add(viewer.getEditorComponent());
			viewer.setEditable(false);
			frame.pack();

			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					viewer.tearDown();
				}
			});

			frame.setVisible(true);
		} catch (java.lang.NoSuchMethodException e) {
		} catch (Exception e) {
			errorHandler(e);
		}
	}

	@Override
	public void addPerspectiveChangeListener(PerspectiveChangeListener listener) {
		// Only one listener is kept; a second call replaces the first.
		this.perspectiveChangeListener = listener;
	}

	/**
	 * Order matters: the outgoing perspective records its selected view before the view list is
	 * replaced, so returning to it can restore that view.
	 */
	private void setCurrentPerspective(Perspective perspective) {
		// Enregistrement de la vue courante pour la perspective pr?c?dente.
		if (currentPerspective != null) {
			currentPerspective.selectView(selectionPane.selectedElementName);
		}

		currentPerspective = perspective;
		// Suppression des anciennes vues
		Iterator<String> iter = views();
		while (iter.hasNext()) {
			unregisterViewNamed(iter.next());
		}
		// Ajout des nouvelles vues
		for (ViewerView view : perspective.views()) {
			// registerView adds views to currentViews but allViews keeps the first view seen for a
			// name, so views stay known (and receive updates) after their perspective leaves.
			registerView(view);
		}
	}

	@Override
	public void perspectiveChanged(Perspective newPerspective) {
		ViewerSelection selection = new ViewerSelection(newPerspective);
		setSelection(selection);
	}
}
