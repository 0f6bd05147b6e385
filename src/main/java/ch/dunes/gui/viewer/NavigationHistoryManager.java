/*
 * Keeps back and forward stacks of viewer selections and drives two Swing actions that step
 * through them. Selections enter through pushHistoryBackward and pushHistoryForward, which skip
 * selections with a null object and move an already present matching selection to the top instead
 * of adding a second copy. The back and forward actions, and NavigateAction for jumping to any
 * listed entry, pop or trim the stacks and then pass the chosen selection to the SelectionHandler
 * with direction -1, +1 or 0. While that handler call runs, historyMode is true, and each stack
 * change also refreshes the enabled state of the matching action.
 */
package ch.dunes.gui.viewer;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

public class NavigationHistoryManager {

  /**
   * Applies a selection; within this class mode is -1 for back, +1 for forward and 0 for a jump to
   * an entry found in neither stack.
   */
  public static interface SelectionHandler
  {
    void setSelection(ViewerSelection sel, int mode);
  }
  
  public static final int HISTORY_DISPLAY_SIZE = 10;
  
  /**
   * Resource strings for the action labels, found under the base name ch/dunes/gui/viewer/Viewer
   * through ViewerPane's class loader.
   */
  protected static Localizator _localizator = new Localizator(ViewerPane.class.getClassLoader(),
      "ch/dunes/gui/viewer/Viewer");

  /**
   * Limits the backward stack only; pushHistoryBackward drops the oldest entry once the limit is
   * passed.
   */
  private static final int HISTORY_SIZE = 50;

  private SelectionHandler selectionHandler;
  private boolean historyMode;
  private List<ViewerSelection> historyBackward = new ArrayList<ViewerSelection>();
  private List<ViewerSelection> historyForward = new ArrayList<ViewerSelection>();
  private ViewerPaneHistoryRenderer historyItemRenderer;
  
  public Action action_navigateBack = new AbstractAction(_localizator.getResourceString("BACK"),
      UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/buttons/back_16x16.png"))
  {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Popping before the handler call means the selection being shown is no longer on the
      // backward stack.
      ViewerSelection sel = popHistoryBackward();

      if(sel != null)
      {
        // The finally block clears the flag even if the handler throws, so later ordinary
        // selections are not taken for history navigation.
        setHistoryMode(true);
        try {
          selectionHandler.setSelection(sel, -1);
        } finally {
          setHistoryMode(false);
        }
      }
    }
  };

  public Action action_navigateForward = new AbstractAction(_localizator.getResourceString("FORWARD"),
      UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/buttons/forward_16x16.png"))
  {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e)
    {

      ViewerSelection sel = popHistoryForward();

      if(sel != null)
      {
        setHistoryMode(true);
        try {
          selectionHandler.setSelection(sel,1);
        } finally {
          setHistoryMode(false);
        }
      }
    }
  };
  
  public NavigationHistoryManager(SelectionHandler handler)
  {
    selectionHandler = handler;
    action_navigateBack.putValue(Action.SMALL_ICON,UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/buttons/back_16x16.png"));
    action_navigateForward.putValue(Action.SMALL_ICON,UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/buttons/forward_16x16.png"));
  }
  

  public void pushHistoryBackward(ViewerSelection sel)
  {
    if(sel.getObject() == null)
      return;
    
    // Remove sel if it was already present in history backward
    // in order to add it only once at the end
    if(getHistoryBackward().size() > 0)
    {
      // Only the first match is removed, and the loop breaks at once because changing the list
      // again during the for-each would throw ConcurrentModificationException.
      for (ViewerSelection stackSelection : getHistoryBackward()) {
        if(stackSelection.isSameSelection(sel))
        {
          getHistoryBackward().remove(stackSelection);
          break;
        }
      }
    }
    
    // With 50 entries, adding a new selection makes 51 and index 0, the oldest, is dropped; moving
    // a duplicate leaves the size unchanged.
    getHistoryBackward().add(sel);
    
    // check if not too large
    if(getHistoryBackward().size() > HISTORY_SIZE)
      getHistoryBackward().remove(0);

    action_navigateBack.setEnabled(getHistoryBackward().size() > 0);
  }

  public ViewerSelection popHistoryBackward()
  {
    ViewerSelection result = null;
    if(getHistoryBackward().size() > 0)
      result = getHistoryBackward().remove(getHistoryBackward().size() - 1);

    action_navigateBack.setEnabled(getHistoryBackward().size() > 0);
    return result;
  }

  public void pushHistoryForward(ViewerSelection sel)
  {
    if(sel.getObject() == null)
      return;
    
    // If the top already matches, the method returns and keeps the existing entry instead of
    // replacing it with sel.
    if(getHistoryForward().size() > 0)
    {
      ViewerSelection stackSelection = getHistoryForward().get(getHistoryForward().size() - 1);
      if(stackSelection.isSameSelection(sel))
        return;
    }

    // Remove sel if it was already present in history forward
    // in order to add it only once at the end
    if(getHistoryForward().size() > 0)
    {
      for (ViewerSelection stackSelection : getHistoryForward()) {
        if(stackSelection.isSameSelection(sel))
        {
          getHistoryForward().remove(stackSelection);
          break;
        }
      }
    }
    
    getHistoryForward().add(sel);

    action_navigateForward.setEnabled(getHistoryForward().size() > 0);
  }

  public ViewerSelection popHistoryForward()
  {
    ViewerSelection result = null;
    
    if(getHistoryForward().size() > 0)
      result = getHistoryForward().remove(getHistoryForward().size() - 1);

    action_navigateForward.setEnabled(getHistoryForward().size() > 0);
    
    return result;
  }

  public void emptyHistoryForward()
  {
    getHistoryForward().clear();

    action_navigateForward.setEnabled(false);
  }

  public void setHistoryMode(boolean historyMode) {
    this.historyMode = historyMode;
  }


  public boolean isHistoryMode() {
    return historyMode;
  }


  public List<ViewerSelection> getHistoryBackward() {
    return historyBackward;
  }


  public List<ViewerSelection> getHistoryForward() {
    return historyForward;
  }
  
  public ViewerPaneHistoryRenderer getHistoryItemRenderer() {
    return historyItemRenderer;
  }

  public void setHistoryItemRenderer(ViewerPaneHistoryRenderer historyItemRenderer) {
    this.historyItemRenderer = historyItemRenderer;
  }
  
  public JMenuItem createNavigateSelectionMenuItem(ViewerSelection sel)
  {
    Action a = new NavigateAction(sel);
    JMenuItem item = UIUtils.getMenuItem(a,null);
    
    if (historyItemRenderer != null)
      historyItemRenderer.setupHistoryMenuItem(item,sel);
    
    return item;
  }


  /**
   * Menu action for one history entry, labelled "view name - object".
   */
  public class NavigateAction extends AbstractAction
  {
    private static final long serialVersionUID = 1L;
    private ViewerSelection selection;
    
    public NavigateAction(ViewerSelection sel)
    {
      super(sel.getViewName()+ " - "+sel.getObject()+"");
      
      selection = sel;
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
      int mode = 0;

      // contains compares with equals, while both loops below stop only on the identical instance
      // via ==.
      if(getHistoryBackward().contains(selection))
      {
        // Replace all backward selections from top of stack
        // by their opposite (forward) and set selection of
        // new top of stack (if any).
        for(int i = getHistoryBackward().size() - 1 ; i >= 0 ; i--)
        {
          // Example: with backward [A, B, C], choosing A moves clones of C, then B, then A onto
          // forward and leaves backward empty.
          ViewerSelection sel = getHistoryBackward().get(i);
          getHistoryForward().add((ViewerSelection)sel.clone());
          getHistoryBackward().remove(i);

          if(sel == selection)
            break;
        }

        mode = -1;
      }

      // This check also runs after the backward branch, so a selection found in both lists ends
      // with mode +1.
      if(getHistoryForward().contains(selection))
      {
        // Remove all forward selections from top of stack
        // and set selection of new top of stack (if any).
        for(int i = getHistoryForward().size() - 1 ; i >= 0 ; i--)
        {
          // Example: with forward [X, Y, Z], choosing Y discards Z and Y and leaves [X]; these
          // entries are dropped, not moved back.
          ViewerSelection sel = getHistoryForward().get(i);
          getHistoryForward().remove(i);

          if(sel == selection)
            break;
        }

        mode = +1;
      }

      action_navigateForward.setEnabled(getHistoryForward().size() > 0);
      action_navigateBack.setEnabled(getHistoryBackward().size() > 0);
      historyMode = true;
      try {
        selectionHandler.setSelection(selection,mode);
      } finally {
        historyMode = false;
      }
    }

  }
}
