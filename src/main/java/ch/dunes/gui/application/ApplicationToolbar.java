package ch.dunes.gui.application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ApplicationToolbar extends JPanel
{
  /**
   * The values match SwingConstants.LEFT and RIGHT; only LEFT changes the order.
   */
  public final static int    LEFT = 2;
  public final static int    RIGHT = 4;

  public ApplicationToolbar()
  {
    super(new ToolbarLayout());
    this.setBorder(new EmptyBorder(2, 2, 2, 2));
  } //ApplicationToolbar

  /**
   * Replaces the current toolbar belonging to the TabIdentifier
   * 
   * @param tab
   * @param c
   * @param position
   */
  public void setToolbar(String tab, Component c, int position)
  {
    if (tab != null)
    {
      ((ToolbarLayout) this.getLayout()).removeComponent(this, tab);
      if (c != null)
      {
        // The tab string is passed as the constraint, which reaches addLayoutComponent as the key.
        this.add(c, tab);
      } //if
      if (position == LEFT)
      {
        ((ToolbarLayout) this.getLayout()).moveToolBarFirst(tab);
      } //if
      this.revalidate();
      this.repaint();
    } //if()
  } //setToolbar()

  /**
   * Remove the toolbar belonging to the TabIdentifier
   * 
   * @param tab
   */
  public void removeToolbar(String tab)
  {
    ((ToolbarLayout) this.getLayout()).removeComponent(this, tab);
  } //removeToolbar

  /**
   * Lays out tab toolbars left to right in the order list and wraps to a new row when the width
   * runs out.
   */
  public static class ToolbarLayout implements LayoutManager
  {

    /**
     * Maps a tab key to its component; the order vector lists the same keys in display order.
     */
    private Hashtable<String, Component> toolBars = new Hashtable<String, Component>();

    private Vector<String>               order    = new Vector<String>();

    public void addLayoutComponent(String name, Component comp)
    {
      toolBars.put(name, comp);
      // Adding a key again replaces the component but keeps its place in the order.
      if (!order.contains(name))
      {
        order.add(name);
      } //if
    } //addLayoutComponent

    public void moveToolBarFirst(String name)
    {
      // The size check is redundant, because contains already implies that the list is not empty.
      if (order.contains(name) && order.size()>0)
      {
        //Remove the string from the vector
        order.remove(name);
        //insert the string at position 0
        order.insertElementAt(name, 0);
      } //if
    } //moveToolBarFirst

    public void removeComponent(Container parent, String name)
    {
      Component c = toolBars.get(name);
      if (c != null)
      {
        parent.remove(c);
      } //if
    } //removeComponent

    public void removeLayoutComponent(Component comp)
    {
      // Removal goes through the iterator, so the map can shrink during the loop without a
      // ConcurrentModificationException.
      Set keys = toolBars.keySet();
      Iterator iter = keys.iterator();
      while (iter.hasNext())
      {
        String key = (String) iter.next();
        Component cmp = toolBars.get(key);
        if (cmp == comp)
        {
          iter.remove();
          order.remove(key);
        } //if
      } //while
    } //removeLayoutComponent

    public int[] computeRowHeight(Container parent)
    {
      int[] rows = new int[1];
      int rowPos = 0;
      Insets insets = parent.getInsets();
      // The width comes from the toolbar's parent, so this throws when the toolbar has not been
      // added to a container yet.
      int parentWidth = parent.getParent().getWidth()
          - (insets.left + insets.right);

      // The width counter;
      int w = 0;

      // The height of the whole set if
      // lines.
      int moreH = 0;

      // Real minimum width counter.
      int realMinW = 0;

      // Walk through the parents' Components.=
      for (Iterator<String> iter = order.iterator(); iter.hasNext();)
      {
        Component component = toolBars.get(iter.next());
        int cmpMinW = component.getPreferredSize().width;
        int cmpMinH = component.getPreferredSize().height;
        rows[rowPos] = (cmpMinH > rows[rowPos]) ? cmpMinH : rows[rowPos];
        w = w + cmpMinW;
        // A row wraps only when the component is narrower than the whole width; a wider one stays
        // on the current row.
        if (w > parentWidth)
        {
          // Ensure that the minimum size of
          // the component is greater than
          // the width of the earlier. This
          // case only works, if exactly one
          // resource breaking component is
          // present in one row.
          if (cmpMinW < parentWidth)
          {
            w = w - cmpMinW;
            realMinW = (w > realMinW) ? w : realMinW;
            rowPos = rowPos + 1;
            int[] newRows = new int[rows.length + 1];
            System.arraycopy(rows, 0, newRows, 0, rows.length);
            rows = newRows;
            // The new row starts with the height of the component that wrapped.
            rows[rowPos] = cmpMinH;
            w = cmpMinW;
          } //if
        } //if
      } //for
      return rows;
    } //computeRowHeight

    public Dimension preferredLayoutSize(Container parent)
    {
      Insets insets = parent.getInsets();
      int parentWidth = parent.getParent().getWidth()
          - (insets.left + insets.right);

      // The width counter;
      int w = 0;

      // The height of the new line;
      int h = 0;

      // The height of the whole set if
      // lines.
      int moreH = 0;

      // Real minimum width counter.
      int realMinW = 0;

      // real minimum height counter.
      int realMinH = 0;

      // Walk through the parents' Components.=
      for (Iterator<String> iter = order.iterator(); iter.hasNext();)
      {
        Component component = toolBars.get(iter.next());
        int cmpMinW = component.getPreferredSize().width;
        int cmpMinH = component.getPreferredSize().height;
        h = (cmpMinH > h) ? cmpMinH : h;
        w = w + cmpMinW;
        // For example, with a width of 100 and components 60 and 50 wide, the second one wraps and
        // the height becomes the sum of the two row heights.
        if (w > parentWidth)
        {
          // Ensure that the minimum size of
          // the component is greater than
          // the width of the earlier. This
          // case only works, if exactly one
          // resource breaking component is
          // present in one row.
          if (cmpMinW < parentWidth)
          {
            w = w - cmpMinW;
            realMinW = (w > realMinW) ? w : realMinW;
            moreH = moreH + h;
            h = cmpMinH;
            w = cmpMinW;
          } //if
          else
          {
            // It didn't fit into a line already.
            realMinW = cmpMinW;
          } //else
        } //if
      } //for
      realMinH = h + moreH;
      return new Dimension(realMinW + (insets.right + insets.left),
          realMinH + (insets.top + insets.bottom));
    } //preferredLayoutSize

    public Dimension minimumLayoutSize(Container parent)
    {
      Insets insets = parent.getInsets();
      int parentWidth = parent.getParent().getWidth()
          - (insets.left + insets.right);

      // The width counter;
      int w = 0;

      // The height of the new line;
      int h = 0;

      // The height of the whole set if
      // lines.
      int moreH = 0;

      // Real minimum width counter.
      int realMinW = 0;

      // real minimum height counter.
      int realMinH = 0;

      // Walk through the parents' Components.=
      for (Iterator<String> iter = order.iterator(); iter.hasNext();)
      {
        Component component = toolBars.get(iter.next());
        // Same algorithm as preferredLayoutSize, but based on minimum sizes.
        int cmpMinW = component.getMinimumSize().width;
        int cmpMinH = component.getMinimumSize().height;
        h = (cmpMinH > h) ? cmpMinH : h;
        w = w + cmpMinW;
        if (w > parentWidth)
        {
          // Ensure that the minimum size of
          // the component is greater than
          // the width of the earlier. This
          // case only works, if exactly one
          // resource breaking component is
          // present in one row.
          if (cmpMinW < parentWidth)
          {
            w = w - cmpMinW;
            realMinW = (w > realMinW) ? w : realMinW;
            moreH = moreH + h;
            h = cmpMinH;
            w = cmpMinW;
          } //if
          else
          {
            // It didn't fit into a line already.
            realMinW = cmpMinW;
          } //else
        } //if
      } //for
      realMinH = h + moreH;
      return new Dimension(realMinW + (insets.right + insets.left),
          realMinH + (insets.top + insets.bottom));
    } //minimumLayoutSize

    public void layoutContainer(Container parent)
    {
      Insets insets = parent.getInsets();
      // This is the right edge in parent coordinates, so it is compared against x plus w, not
      // against the width alone.
      int parentWidth = parent.getWidth() - insets.right;
      int x = insets.left;
      // The extra pixel pushes every row down below the top inset.
      int y = insets.top + 1;
      int lineH = 0;
      int rowpos = 0;

      // Walk through the parents' Components.=
      for (Iterator<String> iter = order.iterator(); iter.hasNext();)
      {
        Component component = toolBars.get(iter.next());
        int w = component.getPreferredSize().width;
        int h = component.getPreferredSize().height;

        // The wrap rule is the same as in the size methods, so the laid-out rows match the
        // computed height.
        if (x + w > parentWidth && w < parentWidth)
        { // line full
          x = insets.left;
          y = y + lineH;
          lineH = 0;
          rowpos++;
        } //if
        component.setBounds(x, y, w, h);
        x += w;
        lineH = (lineH > h) ? lineH : h;
      } //for
    } //layoutContainer
  } //class ToolbarLayout
} //ApplicationToolbar
