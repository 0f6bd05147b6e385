/*
 * Draws each help tree node as an icon label beside a title label. One panel instance is reused
 * for every cell, so each call overwrites the label state. The title and background come from the
 * selection state and the icon from the leaf state. SubResultPage nodes then get a selection icon
 * and gray text.
 */
package ch.dunes.gui.help;

import ch.dunes.gui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeCellRenderer;

/**
 * Tree cell renderer for help page models.
 */
public class HelpPageTreeCellRendered extends JPanel implements TreeCellRenderer
{
    private JLabel iconLabel;
    private JLabel textLabel;

    /**
     * Icons are loaded once per class and shared by all renderer instances.
     */
    private static Icon iconLeaf = UIUtils.getIconImage(HelpPageTreeCellRendered.class, "leaf-16x16.gif");
    private static Icon iconNoLeaf = UIUtils.getIconImage(HelpPageTreeCellRendered.class, "noleaf-16x16.gif");
    private static Icon iconSelection = UIUtils.getIconImage(HelpPageTreeCellRendered.class, "selection-16x16.gif");
    
    public HelpPageTreeCellRendered()
    {
        super(new BorderLayout());
        
        setOpaque(false);
        
        iconLabel = new JLabel((Icon)null);
        iconLabel.setBorder(new EmptyBorder(0, 0, 0, 4));
        
        textLabel = new JLabel("TEST");
        textLabel.setFont(UIUtils.getNormalTextFont());
        textLabel.setForeground(UIUtils.dunesBlackColor);
        textLabel.setBackground(UIUtils.dunesBlueSelection);
        
        add(iconLabel, BorderLayout.WEST);
        add(textLabel, BorderLayout.CENTER);
    }
    
    public Component getTreeCellRendererComponent(                        
        JTree tree,
        Object value,
        boolean selected,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus)
    {
        // Values that are not HelpPages keep whatever text and icon the previous call left on the
        // reused labels.
        if (value instanceof HelpPage)
        {
            HelpPage page = (HelpPage)value;
            
            textLabel.setText(page.getTitle());
            if (selected)
            {
                // Both branches make the label opaque so the chosen background is painted; only
                // the color differs.
                textLabel.setOpaque(true);
                textLabel.setBackground(UIUtils.dunesBlueSelection);
            }
            else
            {
                textLabel.setOpaque(true);
                textLabel.setBackground(UIUtils.dunesControlBackground);
            }
            
            if (leaf)
            {
                iconLabel.setIcon(iconLeaf);
            }
            else
            {
                iconLabel.setIcon(iconNoLeaf);
            }
        }
        
        // SubResultPage is itself a HelpPage, so the block above has already set its title; here
        // its leaf icon is replaced.
        if (value instanceof SubResultPage)
        {
            iconLabel.setIcon(iconSelection);
            
            textLabel.setForeground(UIUtils.dunesGrayBorder);
        }
        else
        {
            // The foreground is reset for every other value, since an earlier call may have left
            // the gray color on the reused label.
            textLabel.setForeground(UIUtils.dunesBlackColor);
        }
        
        return this;
    }
 
}
