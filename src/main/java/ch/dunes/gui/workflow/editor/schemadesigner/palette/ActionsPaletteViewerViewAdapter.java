/*
 * Builds a tree view for the workflow editor's action palette on top of the script module view,
 * matching rows by model-object id and offering no context menu, viewer menu items or toolbar.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.palette;

import ch.dunes.gui.viewer.ViewerComparisonAdaptor;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.model.IModelObject;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.views.ScriptModuleView;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class ActionsPaletteViewerViewAdapter extends ScriptModuleView
{
   protected ActionsPaletteViewerViewAdapter(Object rootObject)
   {
      super(null, rootObject);
   }

   public static ViewerViewTree createViewerView(Object root)
   {
      ViewerViewTree view = new ViewerViewTree("action", _localizator,
            new ActionsPaletteViewerViewAdapter(root));
      view.setIcon(_viewIconBig);
      view.setViewerComparisonAdaptor(new ViewerComparisonAdaptor()
      {

         @Override
         public int isSameObject(Object a, Object b)
         {
            // Ids are compared only when both objects are model objects; any other pair, including
            // one with null, yields 0.
            if ((a instanceof IModelObject) && (b instanceof IModelObject))
            {
               IModelObject frA = (IModelObject) a;
               IModelObject frB = (IModelObject) b;
               // With ObjectCompare.equals on the ids, ids "a" and "a" give 1, while "a" and "b"
               // give -1.
               return ObjectCompare.equals(frA.getId(), frB.getId()) ? 1 : -1;
            }

            return 0;
         }

      });
      return view;
   }

   // no context menu in the palette
   @Override
   public JPopupMenu getContextualMenu(Object source)
   {
      return null;
   }

   // no viewer menu items in the palette
   @Override
   public JComponent[] getViewerMenuItems()
   {
      return null;
   }

   // no view toolbar in the palette
   @Override
   public JToolBar getViewerToolBar()
   {
      return null;
   }

}
