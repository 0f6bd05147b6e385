/*
 * Tree adapter showing the whole filesystem from "/": a directory's children are all its entries,
 * files are leaves, and icons come from the system FileSystemView. createViewerView wraps a new
 * adapter in a tree. The pane is optional and is used only for contextual menus. getChildren waits
 * a random 0 to 999 ms before returning.
 */
package ch.dunes.gui.xtest;

import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreeAdapter;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileSystemView;

public class ViewerViewFileChooser implements ViewerViewTreeAdapter {

  /**
   * Seeded from the clock, this supplies the random delay in getChildren.
   */
  private Random random = new Random(System.currentTimeMillis());
  private ViewerPane viewerPane;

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
          result.add(files[i]);
        }
      }
    }

    try {
      // The absolute value of nextLong % 1000 keeps the pause within 0 to 999 ms, and it runs on
      // the calling thread.
      Thread.sleep(Math.abs(random.nextLong() % 1000));
    } catch (InterruptedException e) {
      // ignore
    }

    return result;
  }

  public String getTitle(Object source) {
    if (source instanceof File) {
      return ((File) source).getName();
    }
    return "not a file";
  }

  public boolean isLeaf(Object source) {
    // isFile is false for directories and for paths that no longer exist, so those show as
    // expandable; any non-File object is a leaf.
    if (source instanceof File) {
      return ((File) source).isFile();
    }

    return true;
  }

  public Icon getIcon(Object source) {
    if (source instanceof File) {
      File file = (File) source;

      FileSystemView fsv = FileSystemView.getFileSystemView();

      // A path that no longer exists gets no icon.
      if (file.exists()) {
        Icon icon = fsv.getSystemIcon(file);
        return icon;
      }
    }

    return null;
  }

  public JPopupMenu getContextualMenu(Object source) {
    // Without a pane, as in the move chooser, there is no contextual menu.
    if (viewerPane != null) {
      return viewerPane.getContextualMenuForObject(source);
    }

    return null;
  }

  public ViewerViewTreePath dataPathForObject(Object object) {
    return null;
  }

  public static ViewerViewTree createViewerView(String name,
      ViewerPane viewerPane) {
    ViewerViewFileChooser adaptor = new ViewerViewFileChooser();
    adaptor.viewerPane = viewerPane;
    ViewerViewTree view = new ViewerViewTree(name, adaptor);

    return view;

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

}
