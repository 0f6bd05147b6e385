/*
 * Supplies a tree viewer with each node's children, title, icon and leaf status, plus contextual
 * menus, menu items and a toolbar. It also decides whether a node loads when selected and is told
 * when a parent's child data is invalidated.
 */
package ch.dunes.gui.viewer.tree;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public interface ViewerViewTreeAdapter {

  public List getChildren(Object source);

  public String getTitle(Object source);

  public Icon getIcon(Object source);

  public boolean isLeaf(Object source);

  public JPopupMenu getContextualMenu(Object selectedObject);

  public ViewerViewTreePath dataPathForObject(Object object);

  public JComponent[] getViewerMenuItems();

  public JToolBar getViewerToolBar();

  public boolean shouldLoadNodeOnSelect(ViewerViewTree.LocalNode node);

  public void invalidateChildData(Object parent);

}
