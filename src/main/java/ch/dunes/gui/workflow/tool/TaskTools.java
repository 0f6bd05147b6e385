/*
 * Builds the "create task" submenu of the workflow editor popup and holds the actions behind its
 * entries. fillPopupMenu acts only when exactly one figure is selected and the editor is editable.
 * For each entry it creates a new figure up front and binds it, with the view and the selected
 * figure, to an InsertFigureAction. When clicked, that action either splits the selected link or
 * appends after the selected item. UnlinkFigureAction deletes a figure and its links, then
 * reconnects every incoming link to the figure's main successor in both the drawing and the
 * workflow model.
 */
package ch.dunes.gui.workflow.tool;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.workflow.editor.IFigureActionTool;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.util.Localizator;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.ISingleOutputFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.Link;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroupFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Tool methods for the task entries of the workflow editor popup menu.
 */
public class TaskTools
{
  /**
   * Resolves every menu label key used here from the editor's resource base name, loaded through
   * this class's class loader.
   */
  private static Localizator _localizator = new Localizator(TaskTools.class.getClassLoader(), "ch/dunes/gui/workflow/editor/Editor");

  // the editor menu is built for the current selection when the popup is shown
  public static void fillPopupMenu(JPopupMenu menu, boolean editable, IFigureActionTool view)
  {
    // Reused for each entry; newOne below is likewise reassigned, and each action keeps its own
    // figure instance.
    JMenuItem menuItem;

    if (view.selectedCount() == 1 && editable)
    {
      // May be null; the enable check below guards for that, but the entries are still built with
      // it.
      Figure sourceItem = view.getSelectedFigure();
      JMenu subMenu = UIUtils.getMenu(_localizator.getResourceString("CREATE_TASK_MENU"), null);
      WorkflowItemFigure newOne = null;

      // Generic Task
      menuItem = UIUtils.getMenuItem(_localizator.getResourceString("ADD_GENERIC_TASK"),
              UIUtils.getIconImage(null, "/ch/dunes/gui/graphics/buttons/addScriptTask_16x16.png"));
      newOne = (WorkflowItemFigure)PaletteGroupFactory.createTaskFigure();
      menuItem.addActionListener(new InsertFigureAction(view, sourceItem, newOne));
      subMenu.add(menuItem);

      // Interactive Task
      menuItem = UIUtils.getMenuItem(_localizator.getResourceString("ADD_INTERACTIVE_TASK"),
              UIUtils.getIconImage(null, "/ch/dunes/gui/graphics/buttons/addUserInteraction_16x16.png"));
      newOne = (WorkflowItemFigure)PaletteGroupFactory.createInputFigure();
      menuItem.addActionListener(new InsertFigureAction(view, sourceItem, newOne));
      subMenu.add(menuItem);

      // Custom-Condition Task
      menuItem = UIUtils.getMenuItem(_localizator.getResourceString("ADD_CUSTOM_CONDITION_TASK"),
              UIUtils.getIconImage(null, "/ch/dunes/gui/graphics/buttons/addCustomConditionTask_16x16.png"));
      newOne = (WorkflowItemFigure)PaletteGroupFactory.createCustomConditionFigure();
      menuItem.addActionListener(new InsertFigureAction(view, sourceItem, newOne));
      subMenu.add(menuItem);

      // End and throw entries are only offered after items that have a single output; links and
      // multi-output items get the first three entries only.
      if (sourceItem instanceof ISingleOutputFigure)
      {
        subMenu.add(UIUtils.getMenuSeparator());

        // End Task
        menuItem = UIUtils.getMenuItem(_localizator.getResourceString("ADD_END_TASK"),
                UIUtils.getIconImage(null, "/ch/dunes/gui/graphics/buttons/addEndTask_16x16.png"));
        newOne = (WorkflowItemFigure)PaletteGroupFactory.createEndFigure();
        menuItem.addActionListener(new InsertFigureAction(view, sourceItem, newOne));
        subMenu.add(menuItem);

        // Exception / Throw Task
        menuItem = UIUtils.getMenuItem(_localizator.getResourceString("ADD_THROW_TASK"),
                UIUtils.getIconImage(null, "/ch/dunes/gui/graphics/buttons/addThrowException_16x16.png"));
        newOne = (WorkflowItemFigure)PaletteGroupFactory.createExceptionFigure();
        menuItem.addActionListener(new InsertFigureAction(view, sourceItem, newOne));
        subMenu.add(menuItem);
      }

      menu.add(subMenu);

      // Set everything disabled until possible operation is found
      boolean enable = false;
      // Entries are always built, but the submenu is greyed out unless an insertion point exists.
      if (sourceItem != null)
      {
        // A single-output item qualifies only while its out item is unset. An item already linked
        // to a next item leaves the submenu disabled. The cast assumes such figures are
        // WorkflowItemFigures.
        if (sourceItem instanceof ISingleOutputFigure &&
            ((WorkflowItemFigure)sourceItem).getWorkflowItem().getOutItem() == null )
        {
          enable = true;
        }
        else if (sourceItem instanceof Link)
        {
          enable = true;
        }
      }
      subMenu.setEnabled(enable);
    }
  }

  /**
   * Inserts a prepared figure relative to the figure that was selected when the menu was built.
   */
  public static class InsertFigureAction implements ActionListener
  {
    Figure sourceItem;
    IFigureActionTool handler;
    WorkflowItemFigure newOne;

    public InsertFigureAction(IFigureActionTool v, Figure source, WorkflowItemFigure newTarget)
    {
      handler = v;
      sourceItem = source;
      newOne = newTarget;
    }

    public void actionPerformed(ActionEvent e)
    {
      // Only ItemLink and WorkflowItemFigure sources change the diagram; any other source just
      // repaints and refocuses.
      if (sourceItem instanceof ItemLink)
      {
        handler.splitEdge((ItemLink)sourceItem, newOne);
        // Only the split path selects the inserted figure; addNextTo leaves the selection
        // unchanged.
        handler.selectFigure(newOne);
      }
      else if (sourceItem instanceof WorkflowItemFigure)
      {
        handler.addNextTo((WorkflowItemFigure)sourceItem, newOne);
      }
      handler.repaintView();
      handler.requestFocusInView();
    }
  }

  /**
   * Removes a figure from the drawing and bridges its incoming links over to the figure it led to.
   */
  public static class UnlinkFigureAction implements ActionListener
  {
    Figure sourceItem;
    IFigureActionTool view;

    public UnlinkFigureAction(IFigureActionTool v, Figure source)
    {
      view = v;
      sourceItem = source;
    }

    public void actionPerformed(ActionEvent e)
    {
      // remove all previous links
            Vector<ItemLink> sources = new Vector<ItemLink>();
      // Chosen outgoing link whose sink becomes the new target for all incoming links.
      ItemLink sink = null;
      WorkflowItemFigure target = null;
      Figure[] connected = view.getConnected(sourceItem);
      if (connected != null)
      {
        for (Figure figure : connected)
        {
          if (figure instanceof ItemLink)
          {
            // store the link source
            if (((ItemLink)figure).getSink() == sourceItem) {
              sources.add((ItemLink)figure);
            }
            else // get the new target containing the item we link on
            {
              // The first outgoing link is the fallback, and any NORMAL or TRUE link overrides it,
              // the last one found winning. Example: outgoing ERROR to C, then NORMAL to B gives
              // target B. With only the ERROR link, the target is C.
              if (sink == null) sink = (ItemLink)figure;
              int type = ((ItemLink)figure).getType();
              // link types 0 and 1 are the regular outputs and take precedence
              if (type == ItemLink.NORMAL ||
                  type == ItemLink.TRUE)
                sink = (ItemLink)figure;
            }
            // Every connected link is removed, whichever way it points.
            view.removeFigure(figure);
          }
        }
      }
      // remove myself from drawing
      view.removeFigure(sourceItem);

      if (sink != null)
      {
        // If the chosen sink is not a WorkflowItemFigure, target stays null and the incoming links
        // are dropped without being recreated.
        if (sink.getSink() instanceof WorkflowItemFigure) {
          target = (WorkflowItemFigure)sink.getSink();
        }
      }

      // if the target from which we should link exists
      // then we recreate the original links
      if (target != null) {
        for (ItemLink linkSource : sources)
        {
          Figure src = linkSource.getSource();
          int oldType = linkSource.getType();
          if (oldType == ItemLink.NORMAL ||
              oldType == ItemLink.TRUE) {
            // A start figure has no out item, so the workflow's root item name is pointed at the
            // target instead.
            if (src instanceof StartFigure) {
              // we store the new target in the class StartFigure
              StartFigure f = (StartFigure)src;
              f.getWorkflow().setRootItemName(target.getWorkflowItem().getName());
            } else {
              WorkflowItemFigure f = (WorkflowItemFigure)src;
              f.getWorkflowItem().setOutItem(target.getWorkflowItem());
            }
          }
          else if (oldType == ItemLink.FALSE) {
            // alternative output of a condition
            WorkflowItemFigure f = (WorkflowItemFigure)src;
            // Assumes a FALSE link can only leave a condition item; the cast fails otherwise.
            WorkflowItemCondition condTask = (WorkflowItemCondition)f.getWorkflowItem();
            condTask.setAltOutItem(target.getWorkflowItem());
          }
          else if (oldType == ItemLink.ERROR) {
            // catch link
            WorkflowItemFigure f = (WorkflowItemFigure)src;
            f.getWorkflowItem().setCatchItem(target.getWorkflowItem());
          }

          // now add the (new) link
          ItemLink link = new ItemLink(src, target, oldType, 0);
          view.addFigure(link);
        }
      }
      view.repaintView();
      view.requestFocusInView();
    }
  }

}
