/*
 * Shows each current view of the viewer pane as an icon-only tab beneath a title pane and keeps
 * tab selection and pane selection in step. tabNames holds view names in tab order, so a tab index
 * maps straight to a view name, and viewComponents caches each view's component by name across
 * reloads. A user tab change builds a ViewerSelection for that view and passes it to the viewer
 * pane, while setSelectedView switches tabs with the listener detached so no selection is sent
 * back.
 */
package ch.dunes.gui.viewer;

import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.LoggerFactory;

public class TabbedSelectionPane extends ViewerSelectionPane
{
  private static final long serialVersionUID = 1L;

  private JTabbedPane tabbedView = new JTabbedPane();
  private ArrayList<String> tabNames = new ArrayList<String>();
  private Map<String, JComponent> viewComponents = new HashMap<String, JComponent>();

  private ViewerTitlePane titlePanel;

  private ChangeListener changeListener = new ChangeListener()
  {
    public void stateChanged(ChangeEvent e)
    {
      JTabbedPane pane = (JTabbedPane)e.getSource();

      int sel = pane.getSelectedIndex();

      // getSelectedIndex returns -1 when no tab is selected, and tabNames is empty before
      // initialize, so neither case indexes the list.
      if(tabNames.size() > 0 && sel > -1)
      {
        ViewerView viewerView = getViewerPane().getViewNamed(tabNames.get(sel));
        ViewerSelection selection = new ViewerSelection(null, tabNames.get(sel), viewerView.getSelectedObject(), null);
        getViewerPane().setSelection(selection);
        viewerView.activated();
      }
    }
  };

  public TabbedSelectionPane(ViewerPane viewerPane)
  {
    super(viewerPane);
    
    setLayout(new BorderLayout());

    setSize(0,0);
    setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
    setBorderColor(VCONimbusStyle.MAIN_PANEL_BORDER);

    titlePanel = createBrowserTitlePane();
    titlePanel.setTitleObject(null);
    add(titlePanel,"North");

    add(tabbedView);
    tabbedView.setOpaque(false);
    tabbedView.addChangeListener(changeListener);
  }
  

  public ViewerTitlePane createBrowserTitlePane()
  {
    // A system property can name a ViewerTitlePane subclass with a no-argument constructor;
    // otherwise the default class is used.
    String className = System.getProperty("ch.dunes.gui.viewer.title-pane");
    
    if(className == null)
      className = ViewerTitlePane.class.getName();

    try
    {
      Class clazz = Class.forName(className);
      
      return (ViewerTitlePane)clazz.newInstance();
    }
    catch (Exception e)
    {
      // Any failure, such as an unknown class or one that is not a ViewerTitlePane, is logged and
      // replaced by a default title pane.
      LoggerFactory.getLogger(getClass()).error("Unable to create 'ViewerTitlePane' of class : "+ className, e);
      return new ViewerTitlePane();   
    }
  }
  
  protected JComponent createViewSelectionComponent(ViewerView view)
  {
    throw new UnsupportedOperationException();
  }

  protected void initialize()
  {
    int index = 0;

    // The index counter keeps each tooltip on the tab just added; tabs show only the icon, with
    // the view title as tooltip.
    for (ViewerView view : getViewerPane().getCurrentViews()) {
      tabbedView.addTab("", view.getSmallIcon(), getViewComponent(view));
      tabbedView.setToolTipTextAt(index, view.getTitle());
      tabNames.add(view.getName());
      index++;
    }
  }

  private JComponent getViewComponent(ViewerView view)
  {
    // Caching by name lets reload reuse the same component, so the bottom border is set only once.
    JComponent panel = viewComponents.get(view.getName());

    if(panel == null)
    {
      panel = view.getComponent();
      panel.setBorder(new EmptyBorder(0, 0, 6, 0));
      viewComponents.put(view.getName(), panel);
    }

    return panel;
  }

  public synchronized void reload()
  {
    tabbedView.removeAll();
    tabNames.clear();
    initialize();
    
    // Clearing the remembered name lets the next setSelectedView for the same view proceed instead
    // of returning early.
    selectedElementName = null;
  }

  public void setSelectedView(String name)
  {
    // name must be non-null; reselecting the current view does nothing.
    if(name.equals(selectedElementName))
      return;
    
    ViewerView view = getViewerPane().getViewNamed(name);
    
    if(view != null)
    {
      selectedElementName = name;

      ViewerView viewerView = getViewerPane().getViewNamed(selectedElementName);
      
      // Detaching the listener stops this programmatic switch from calling setSelection on the
      // viewer pane through stateChanged.
      tabbedView.removeChangeListener(changeListener);
      tabbedView.setSelectedComponent(getViewComponent(viewerView));
      tabbedView.addChangeListener(changeListener);
      
      invalidate();
      doLayout();
      view.activated();
      getViewerPane().setupInpspector(view);
    }
  }

  public String[] getOrderedViewName()
  {
    return tabNames.toArray(new String[tabNames.size()]);
  }
  
  public JComponent getViewDisplayComponent()
  {
    return tabbedView;
  }

  public Iterator<ViewerSelectionElement> viewElements()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Called on final initialize
   */
  public void selectDefaultView()
  {
    // In case of tabbedPane, always select first element on initialize
    if(tabNames.size() > 0)
      setSelectedView(tabNames.get(0));
  }
}
