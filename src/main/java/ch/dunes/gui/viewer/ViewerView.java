/*
 * Abstract base for a view that shows objects in a Swing component, keeps a selection and reacts
 * to model changes through the hooks subclasses implement. It shares the common machinery:
 * controllers looked up by the most specific registered class, selection and double-click
 * listeners notified through an EventListenerList, display filters that can veto objects, and a
 * lazily created timer for background loading tasks. Strings go through an optional Localizator
 * and fall back to the key itself. dispose cancels the loader timer, and a later getTimer call
 * builds a new one.
 */
package ch.dunes.gui.viewer;

import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.UIUtils;
import ch.dunes.util.InvocationTask;
import ch.dunes.util.Localizator;

import java.awt.Image;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public abstract class ViewerView {
  private String viewName;
  private Icon viewIcon;  
  private Icon smallIcon;  
  /**
   * A key also covers its subclasses and implementors, because findControllerForClass tests every
   * key with isAssignableFrom.
   */
  private Hashtable<Class, ViewerController> controllerMap = new Hashtable<Class, ViewerController>();
  private Timer loaderTimer;
  private Localizator localizator;

  protected EventListenerList listenerList = new EventListenerList();
  protected Vector<ViewerViewDisplayFilter> displayFilters = new Vector<ViewerViewDisplayFilter>();
  
  /**
   * Built on first use, so views that never load in the background start no thread; the
   * Timer(String) constructor makes a non-daemon thread that runs until dispose cancels it.
   */
  protected Timer getTimer(){
    if(loaderTimer == null) loaderTimer = new Timer("Loader:" + this.getClass());
    return loaderTimer;
  }

  public ViewerView(String name) {
    this(name,null);
  }
  
  /**
   * localizator may be null, and getResourceString then returns each key unchanged.
   */
  public ViewerView(String name, Localizator localizator) {
    this.viewName = name;
    this.localizator = localizator;
  }

  public abstract JComponent getComponent();

  public abstract Object getSelectedObject();

  public abstract boolean setSelectedObject(Object object, boolean focus);

  public abstract void activated();

  public abstract Collection<Action> getActions();

  public abstract void didModifyObject(Object object);
  
  public abstract void didUpdateObject(Object object);

  public abstract void didDeleteObject(Object object);

  public abstract void didInsertObject(Object object);

  public abstract void insertObjectInSelection(Object object, boolean focus);

  public abstract void refreshSelection();

  public abstract void deleteSelection();

  public abstract void invalidateAll();

  public abstract void invalidateSelection();

  public abstract JComponent[] getViewMenuItems();

  public abstract JToolBar getViewToolBar();

  public String getName() {
    return viewName;
  }

  public String getTitle() {
    // Example: a view named Inventory asks for VIEWER_TITLE_Inventory, and without a localizator
    // that key is the title.
    return getResourceString("VIEWER_TITLE_" + viewName);
  }
  
  public void setIcon(Icon icon) {
    this.viewIcon = icon;
  }
  
  public Icon getIcon() {
    return viewIcon;
  }
  
  public void setSmallIcon(Icon icon) {
    this.smallIcon = icon;
  }
  
  public Icon getSmallIcon() {
    // Derived once from the large icon, scaled with getImageFittingSize at 18, and cached until
    // setSmallIcon replaces it; the cast throws ClassCastException if the large icon is not an
    // ImageIcon.
    if(smallIcon == null && getIcon() != null){
      Image img = ((ImageIcon)getIcon()).getImage();
      img = UIUtils.getImageFittingSize(img,18);
      smallIcon = new ImageIcon(img);
    }
    return smallIcon;
  }

  public void registerController(Class class_, ViewerController controller) {
    // The controller is initialized before it is stored; registering the same class again replaces
    // the earlier controller.
    controller.initialize();
    controllerMap.put(class_, controller);
  }

  public void unregisterController(Class class_) {
    controllerMap.remove(class_);
  }
  
  /**
   * An exact class match always wins over a superclass or interface match. Among several
   * assignable keys, the most specific one wins. Returns null when nothing matches.
   */
  public ViewerController getControllerForClass(Class aClass) {
    return findControllerForClass(controllerMap, aClass);
  }
  
  /**
   * The controller of the most specific key of the map that aClass is assignable to (an exact key
   * is always the most specific), or null when nothing matches.
   */
  static ViewerController findControllerForClass(Hashtable<Class, ViewerController> map, Class aClass) {
    Class best = null;
    Enumeration<Class> enumeration = map.keys();
    while (enumeration.hasMoreElements()) {
      Class cClass = enumeration.nextElement();
      
      // Example with keys Object, Collection and ArrayList, looking up ArrayList: Object is taken,
      // Collection replaces it since Object is assignable from Collection, then ArrayList replaces
      // that. If ArrayList comes first, the broader keys fail the second test. For two unrelated
      // matching keys, such as two interfaces, the one enumerated first is kept, and Hashtable
      // defines no order.
      if (cClass.isAssignableFrom(aClass) && (best == null || best.isAssignableFrom(cClass))) {
        best = cClass;
      }
    }
    return best != null ? map.get(best) : null;
  }
  
  public void addViewerViewSelectionListener(ViewerViewSelectionListener l) {
    listenerList.add(ViewerViewSelectionListener.class, l);
  }
  public void removeViewerViewSelectionListener(ViewerViewSelectionListener l) {
    listenerList.remove(ViewerViewSelectionListener.class, l);
  }


  protected void fireSelectionChanged(Object oldElement, Object newElement) {
    Object[] listeners = listenerList.getListenerList();
    // getListenerList is a flat array of type and listener pairs: index i holds the class and i+1
    // the listener. Walking back from the end notifies the most recently added listener first.
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==ViewerViewSelectionListener.class) {
        ((ViewerViewSelectionListener)listeners[i+1]).viewerViewDidSelectObject(this, oldElement, newElement);
      }         
    }
  }

  protected void fireDoubleClick(Object element) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==ViewerViewSelectionListener.class) {
        ((ViewerViewSelectionListener)listeners[i+1]).viewerViewDidDoubleClickObject(this, element);
      }         
    }
  }

  protected String getResourceString(String value) {
    if (localizator != null) return localizator.getResourceString(value);
    else return value;
  }
  
  protected void scheduleLoadingTask(Object target, String selector) {
    // The named method runs on target through an InvocationTask on the loader thread after 10 ms;
    // tasks share that single thread and run one after another.
    this.getTimer().schedule(new InvocationTask(target, selector),10);
  }
    
  protected void scheduleAWTTask(Object target, String selector) {
    InvocationTask task = new InvocationTask(target, selector);
    // On the event thread the task runs at once, before this method returns; from any other thread
    // it is queued with invokeLater and the caller does not wait.
    if(SwingUtilities.isEventDispatchThread()) {
      task.run();
    }else {
      try {
        SwingUtilities.invokeLater(task);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
  }



  public void addDisplayFilter(ViewerViewDisplayFilter df) {
    displayFilters.add(df);
  }
  
  
  public void removeDisplayFilter(ViewerViewDisplayFilter df) {
    displayFilters.remove(df);
  }
  
  
  protected boolean shouldDisplayObject( Object obj) {
    // A null object is always displayed, and so is every object when no filters are registered.
    // The first filter that returns false hides it; a filter that throws is reported and counts as
    // no veto.
    if (obj!= null) {
      for (ViewerViewDisplayFilter filter: displayFilters) {
        try {
          if (filter.shouldDisplayObject(this, obj) == false) return false;          
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    return true;
  }
  
  public void dispose(){
    // Clearing the field lets a later getTimer build a fresh timer, and a second dispose call does
    // nothing.
    if(loaderTimer != null){
      loaderTimer.cancel();
      loaderTimer = null;
    }
  }
  
  public static RolloverButton createToolBarButton(Action action) {
    RolloverButton button = new RolloverButton(action);
    button.setFocusPainted(false);
    button.setFocusable(false);
    String text = (String) action.getValue(Action.NAME);

    // The button shows only its icon: the text set from the action is cleared, and the action name
    // becomes the tooltip. It is not focusable, so clicking it leaves focus in the view.
    button.setText(null);
    button.setToolTipText(text);

    return button;
  }
  
}
