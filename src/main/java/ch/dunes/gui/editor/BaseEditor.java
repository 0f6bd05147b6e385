/*
 * Provides an abstract base panel for value editors. It keeps the not-set text, the ognl map, the
 * qualifier values and an error string, and it builds a hidden error icon that shows the error
 * message in a popup when pressed. Subclasses implement invalidateTitle and refresh: setNotSetText
 * calls invalidateTitle and setError calls refresh, so each subclass decides how to show the text
 * and whether errorComponent becomes visible.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

abstract public class BaseEditor extends JPanel {
    private static final int ERROR_COMPONENT_SIZE = 20;
    private static final long serialVersionUID = 1L;
    public static Localizator _local = new Localizator(BaseEditor.class.getClassLoader(), "ch/dunes/gui/editor/Editors");


    private String notSetText;
    protected Map<String, ?> ognlMap;
    protected List<TypeQualifierValue> qualifierValues = new ArrayList<TypeQualifierValue>();
    protected JComponent errorComponent;
    protected String errorString = null;

    public BaseEditor() {
        super(new BorderLayout());
        // The error icon is built here, before any subclass constructor body runs, so subclasses
        // can already place errorComponent in their layout.
        setupErrorComponent();
    }

    public void setNotSetText(String txt) {
        notSetText = txt;
        invalidateTitle();
    }

    public String getNotSetText() {
        return notSetText;
    }

    /**
     * Falls back to "Not set" when no text was given.
     */
    protected String getNotSetDisplayText() {
        if (notSetText != null)
            return notSetText;
        return "Not set";
    }

    public abstract void invalidateTitle();
    public abstract void refresh();

    public Map<String, ?> getOgnlMap() {
        return ognlMap;
    }
    public void setOgnlMap(Map<String, ?> ognlMap) {
        this.ognlMap = ognlMap;
    }
    /**
     * @return Returns the qualifierValues.
     */
    public List<TypeQualifierValue> getQualifierValues() {
        return qualifierValues;
    }
    /**
     * @param tqv The qualifierValues to set.
     */
    public void setQualifierValues(List<TypeQualifierValue> tqv) {
        // Stores a copy, so later changes to the caller's list do not reach the editor; null
        // becomes an empty list, so the field stays non-null.
        if (tqv != null)
            this.qualifierValues = new ArrayList<TypeQualifierValue>(tqv);
        else
            this.qualifierValues = new ArrayList<TypeQualifierValue>(0);
    }

    private void setupErrorComponent() {
        errorComponent = new JLabel(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/error.png"));
        errorComponent.setVisible(false);
        errorComponent.setBorder(new EmptyBorder(2, 4, 0, 0));
        // The icon is fixed at 20 by 20 pixels.
        errorComponent.setPreferredSize(new Dimension(ERROR_COMPONENT_SIZE, ERROR_COMPONENT_SIZE));
        errorComponent.setMaximumSize(new Dimension(ERROR_COMPONENT_SIZE, ERROR_COMPONENT_SIZE));
        errorComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        errorComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popupMenuButton();
            }
        });
        errorComponent.setFocusable(false);
    }

    /**
     * Only stores the message and calls refresh; whether the icon is shown is left to the
     * subclass's refresh.
     */
    public void setError(String errorString) {
        this.errorString = errorString;
        refresh();
    }

    private void popupMenuButton() {
        JPopupMenu popupMenu = UIUtils.getContextualMenu();

        popupMenu.setBorder(new EmptyBorder(0, 0, 0, 0));
        Color base = new Color(255, 255, 255);
        JLabel label = new JLabel(errorString);
        label.setForeground(new Color(255, 0, 0));
        label.setBackground(base);
        label.setOpaque(true);
        Border inB = new EmptyBorder(0, 4, 0, 4);
        Border outB = new LineBorder(Color.black);
        label.setBorder(new CompoundBorder(outB, inB));
        label.setFont(UIUtils.getNormalTextFont());
        popupMenu.add(label);

        Rectangle bnd = errorComponent.getBounds();
        Insets in = errorComponent.getInsets();

        // The popup is placed just to the right of the icon's bounds, 5 pixels after its right
        // edge.
        Point pos = new Point(bnd.x - in.left + bnd.width + 5, bnd.y + 0 - in.bottom);

        popupMenu.revalidate();
        // The popup's far corner is converted to screen coordinates. If it reaches past the screen
        // width or height, the popup is moved left by its width or up by its height.
        Point test = new Point(pos.x + popupMenu.getWidth(), pos.y + popupMenu.getHeight());
        SwingUtilities.convertPointToScreen(test, this);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        if (test.x >= d.width)
            pos.x -= popupMenu.getWidth();
        if (test.y >= d.height)
            pos.y -= popupMenu.getHeight();
        popupMenu.show(this, pos.x, pos.y);
        popupMenu.grabFocus();
    }
}
