/*
 * A rounded, pill-shaped Swing widget that shows a clickable text button in its center, an
 * optional round info button on the left and a round clear button on the right. Clicking the text
 * calls fireElementSelected. When an error is stored, that shows an error dialog; otherwise it
 * notifies each registered ElementComponentListener. The clear button notifies the same listeners
 * of clearing, and the info button opens a StickerWindow built from the stored info object or
 * error. The error and notFound fields are shared with the inner ElementUI, which paints a reddish
 * fill and a dark red outline while either is set. init must have run before any setter, since
 * every setter uses the buttons and panels it creates.
 */
package ch.dunes.gui.widget;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.SimpleAttributeView;
import ch.dunes.gui.StickerWindow;
import ch.dunes.gui.UIUtils;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicPanelUI;

public class ElementComponent extends JPanel
{
    private static final long serialVersionUID = 1L;
    private JButton elementButton;
    private JButton infoButton;
    private JButton clearButton;

    /**
     * Content for the info window: showInfo renders a Hashtable (including Properties) as a
     * key/value table, adds a Component directly and shows anything else through toString.
     */
    private Object infoElement;
    private JPanel leftPanel;
    private JPanel rightPanel;
    /**
     * May be null; showInfo passes whether it is non-null to the StickerWindow constructor and
     * passes the value itself as the title to show.
     */
    private String infoTitle;
    private JLabel loadingLabel;

    /**
     * While non-null, setEnabled keeps the widget disabled, a click shows a dialog instead of
     * notifying listeners, and ElementUI paints the warning colors.
     */
    private Exception error;
    /**
     * Only read by ElementUI, where it triggers the same warning colors as an error.
     */
    private boolean   notFound;

    /**
     * Stores class/listener pairs side by side in one flat array, which the fire methods walk two
     * entries at a time.
     */
    protected EventListenerList listenerList = new EventListenerList();

    public ElementComponent()
    {
        init();
    }

    public void setText(String text)
    {
        elementButton.setText(text);
        this.validate();
        this.repaint();
    }
    public String getText()
    {
        return elementButton.getText();
    }

    public void setTextFont(Font font)
    {
        elementButton.setFont(font);
    }
    /**
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean e)
    {
        // A stored error wins over the request, so setEnabled(true) leaves the widget disabled
        // until setError(null). The info button stays enabled in every case so the error or info
        // can still be opened.
        boolean enabled = error==null && e;
        clearButton.setEnabled(enabled);
        elementButton.setEnabled(enabled);
        infoButton.setEnabled(true);
        super.setEnabled(enabled);
        this.validate();
    }

    public void setElementToolTip(String value)
    {
        elementButton.setToolTipText(value);
    }

    /**
     * Rebuilds the left slot. It holds the info button when value is non-null and otherwise an 8
     * pixel strut, so the text keeps a small left margin; title may be null.
     */
    public void setInfoObject(String title, Object value)
    {
        infoTitle=title;
        infoElement=value;
        leftPanel.removeAll();
        if (infoElement!=null)
        {
            leftPanel.add(infoButton);
        }
        else
        {
            leftPanel.add(Box.createHorizontalStrut(8));
        }
        this.validate();
        this.repaint();
    }
    public void setInfoObject(Object value)
    {
        setInfoObject(null,value);
    }

    /**
     * The enabled state is the inverse of b. Both center candidates are removed first, whichever
     * is present, so repeated calls leave exactly one child in the CENTER region that BorderLayout
     * uses for an add without constraints.
     */
    public void setLoading(boolean b)
    {
        this.setEnabled(!b);
        this.remove(loadingLabel);
        this.remove(elementButton);
        if (b)
        {
            this.add(loadingLabel);
        }
        else
        {
            this.add(elementButton);
        }
        this.revalidate();
        this.requestFocus();
    }

    public void addElementComponentListener(ElementComponentListener l)
    {
        listenerList.add(ElementComponentListener.class, l);
    }

    public void removeElementComponentListener(ElementComponentListener l)
    {
        listenerList.remove(ElementComponentListener.class, l);
    }


    /**
     * With an error the dialog offers the single action "continue" and no listener is called.
     */
    protected void fireElementSelected()
    {
        if (error!=null)
        {
            Window win = UIUtils.getParentWindow(this);
            String title = "Field setup error";
            String header = "Setup error";
            String text = error.getMessage();
            String [] actions = { "continue" };
            int [] options = { -1 };
            DunesDialog2.runErrorDialog(win, title, header, text, actions, options);
            return;
        }
        Object[] listeners = listenerList.getListenerList();
        // Indices step backwards by two: even slots hold the listener class and odd slots the
        // listener, so with two listeners (length 4) the second-registered one at index 3 is
        // called before the first at index 1.
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i]==ElementComponentListener.class)
            {
                ((ElementComponentListener)listeners[i+1]).elementComponentSelected(this);
            }
        }
    }
    protected void fireClearSelected()
    {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i]==ElementComponentListener.class)
            {
                ((ElementComponentListener)listeners[i+1]).elementComponentClearing(this);
            }
        }
        // Relayout after listeners ran, since they may have changed the text or state.
        this.validate();
        this.repaint();
    }

    /**
     * Mirrors setInfoObject for the right slot: the clear button, or an 8 pixel strut when
     * clearing is not offered.
     */
    public void setClearEnabled(boolean b)
    {
        rightPanel.removeAll();
        if (b)
        {
            rightPanel.add(clearButton);
        }
        else
        {
            rightPanel.add(Box.createHorizontalStrut(8));
        }
        this.validate();
        this.repaint();
    }

    protected void showInfo()
    {
        StickerWindow win = new StickerWindow(this,infoTitle!=null);
        // The point lies one component height to the right of and below the component's top-left
        // corner, converted to screen coordinates for the window position.
        Point p = new Point(this.getHeight(),this.getHeight());
        SwingUtilities.convertPointToScreen(p,this);
        win.getContentPane().setBackground(Color.black);
        // Stays empty when the content goes into the window's pane, so only errors and plain
        // objects are passed as text.
        String txt="";
        // An error takes precedence over any info object.
        if (error!=null)
        {
            txt=error.getMessage();
        }
        else if (infoElement instanceof Hashtable)
        {
            Hashtable table = (Hashtable)infoElement;
            SimpleAttributeView view = new SimpleAttributeView();

            // Keys and values are copied into parallel arrays in the table's enumeration order; a
            // Hashtable holds no null keys or values, so the toString calls always have an object.
            String [] keys = new String[table.size()];
            String [] values = new String[table.size()];

            Enumeration enumeration = table.keys();
            int pos = 0;
            while(enumeration.hasMoreElements())
            {
                Object k = enumeration.nextElement();
                keys[pos]=k.toString().toString();
                values[pos]=table.get(k).toString();
                pos++;
            }

            view.setAttributes(keys,values);

            // Fixed 300x150 size regardless of the entry count; the gray border is skipped on
            // macOS.
            view.setPreferredSize(new Dimension(300,150));
            if (!UIUtils.isMacOs())
            {
                view.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
            }
            win.getContentPane().add(view,BorderLayout.CENTER);
            win.pack();
        }
        else if (infoElement instanceof Component)
        {
            win.getContentPane().add((Component)infoElement,BorderLayout.CENTER);
            win.pack();
        }
        else if (infoElement!=null)
        {
            txt=infoElement.toString();
        }

        win.show(p.x,p.y,infoTitle,txt);
    }

    /**
     * Builds the children in a fixed order: the center text button, both round buttons, then the
     * side panels that host them. The closing setInfoObject(null) swaps the info button for a
     * strut, so a new widget shows no info button until an info object is set. The loading label
     * is created here but only added by setLoading.
     */
    protected void init()
    {
        this.setLayout(new BorderLayout());

        // Non-opaque so the parent shows through the rounded corners; ElementUI draws the pill
        // itself.
        setOpaque(false);
        setUI(new ElementUI());

        elementButton = UIUtils.createLinkButton("","middle",null,new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               fireElementSelected();
            }
        });
        elementButton.setBorder(null);
        elementButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        elementButton.setFocusPainted(false);
        this.add(elementButton);


        infoButton = new JButton("i");
        infoButton.setRolloverEnabled(true);
        infoButton.setUI(new RoundedButtonUI(RoundedButtonUI.WINDOW_BUTTON));
        infoButton.setBorder(null);
        infoButton.setOpaque(false);
        infoButton.setToolTipText("info");
        infoButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showInfo();
            }
        });

        clearButton = new JButton("c");
        clearButton.setRolloverEnabled(true);
        clearButton.setUI(new RoundedButtonUI(RoundedButtonUI.CLEAR_BUTTON));
        clearButton.setBorder(null);
        clearButton.setOpaque(false);
        clearButton.setToolTipText("clear");
        clearButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fireClearSelected();
            }
        });

        // Single-cell grid panels let the side slot content be swapped with removeAll/add.
        leftPanel = new JPanel(new GridLayout(1,1));
        leftPanel.add(infoButton);
        leftPanel.setOpaque(false);
        this.add(leftPanel,BorderLayout.WEST);

        rightPanel = new JPanel(new GridLayout(1,1));
        rightPanel.add(clearButton);
        rightPanel.setOpaque(false);
        this.add(rightPanel,BorderLayout.EAST);

        setInfoObject(null);
        loadingLabel = new JLabel("loading...");
        loadingLabel.setIcon(UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/images/workingBar.gif"));

        // ElementUI fills with this color while the widget is enabled and has no error or notFound
        // state.
        setBackground(new Color(200,215,240));
    }

    /**
     * Paints the small round buttons itself without calling the superclass paint, so the button
     * text ("i", "c" or "e") is never drawn; type picks the glyph and the colors come from one
     * gray with brightness offsets of -0.1 and +0.2.
     */
    private class RoundedButtonUI extends BasicButtonUI
    {
        public static final int WINDOW_BUTTON = 1;
        public static final int CLEAR_BUTTON = 2;

        /**
         * Reused on every paint call, so it is only meaningful during a single paint.
         */
        private Rectangle viewRect = new Rectangle();
        private int type = 0;
        private Color baseColor = new Color(175,175,175);
        private Color backColor = ColorHelper.colorAddingBrightness(baseColor,-0.1f);
        private Color highColor = ColorHelper.colorAddingBrightness(baseColor,0.2f);


        public RoundedButtonUI(int buttonType)
        {
            this.type=buttonType;
        }

        /* (non-Javadoc)
         * @see javax.swing.plaf.basic.BasicButtonUI#paint(java.awt.Graphics, javax.swing.JComponent)
         */
        @Override
        public void paint(Graphics g, JComponent c)
        {
            AbstractButton b = (AbstractButton) c;
            ButtonModel model = b.getModel();

            // Antialiasing is switched on only when the system property equals "true", and the
            // hint is reset to default at the end of paint.
            if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);

            Insets insets = c.getInsets();

            // Worked example: an 18x18 button with zero insets gives a 13x13 circle at (2,2),
            // since 18 - (0 + 2) - 3 = 13.
            viewRect.x = insets.left+2;
            viewRect.y = insets.top+2;
            viewRect.width = c.getWidth()-(insets.right+viewRect.x)-3;
            viewRect.height = c.getHeight()- (insets.bottom + viewRect.y)-3;

            // A disabled button paints nothing at all, neither the circle nor the glyph.
            if (model.isEnabled())
            {
                if (model.isPressed())
                {
                    g.setColor(highColor);
                    g.fillOval(viewRect.x,viewRect.y,viewRect.width,viewRect.height);
                }
                else
                {
                    g.setColor(backColor);
                    g.fillOval(viewRect.x,viewRect.y,viewRect.width,viewRect.height);
                }

                if (model.isRollover())
                {
                    ((Graphics2D)g).setStroke(new BasicStroke(1.5f));
                    g.setColor(highColor);
                    g.drawOval(viewRect.x,viewRect.y,viewRect.width,viewRect.height);
                    ((Graphics2D)g).setStroke(new BasicStroke(1.0f));
                }

                // Draws an "i": a dot, a stem and two small serifs. For the 18x18 case off macOS,
                // x = 8 and y = 4, so the dot covers y 4–5, the stem y 8–11 and the serifs y 8 and
                // y 12.
                if (type==WINDOW_BUTTON)
                {
                    if (model.isPressed())
                    {
                        g.setColor(baseColor);
                    }
                    else
                    {
                        g.setColor(highColor);
                    }
                    int s = 3;
                    int x = viewRect.x+(UIUtils.isMacOs() ? 7: 6);
                    int y = viewRect.y+(UIUtils.isMacOs() ? 2: 2);
                    ((Graphics2D)g).setStroke(new BasicStroke(2.5f));
                    ((Graphics2D)g).drawLine(x,y,x,y+1);
                    ((Graphics2D)g).setStroke(new BasicStroke(2.0f));
                    ((Graphics2D)g).drawLine(x,y+4,x,y+4+s);
                    ((Graphics2D)g).setStroke(new BasicStroke(1.0f));
                    ((Graphics2D)g).drawLine(x-1,y+4,x+1,y+4);
                    ((Graphics2D)g).drawLine(x-1,y+5+s,x+1,y+5+s);
                }
                // Draws an X as two diagonals of an s by s square. Off macOS that is s = 5 from
                // (6,5), giving lines (6,5)-(11,10) and (6,10)-(11,5).
                if (type==CLEAR_BUTTON)
                {
                    if (model.isPressed())
                    {
                        g.setColor(baseColor);
                    }
                    else
                    {
                        g.setColor(highColor);
                    }
                    int s = (UIUtils.isMacOs() ? 4:5);
                    int x = viewRect.x+(UIUtils.isMacOs() ? 5: 4);
                    int y = viewRect.y+(UIUtils.isMacOs() ? 4: 3);
                    ((Graphics2D)g).setStroke(new BasicStroke(2.0f));
                    ((Graphics2D)g).drawLine(x,y,x+s,y+s);
                    g.drawLine(x,y+s,x+s,y);
                    ((Graphics2D)g).setStroke(new BasicStroke(1.0f));
                }
            }

            if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }

        /* (non-Javadoc)
         * @see javax.swing.plaf.basic.BasicButtonUI#getPreferredSize(javax.swing.JComponent)
         */
        @Override
        public Dimension getPreferredSize(JComponent c)
        {
            // Fixed size, since the glyphs are drawn at fixed offsets and do not scale.
            return new Dimension(18,18);
        }
    }
    /**
     * Paints the pill background and outline of the whole widget and derives its preferred size
     * from the center button.
     */
    private class ElementUI extends BasicPanelUI
    {
        private Rectangle viewRect = new Rectangle();

        public void paintBackground(Graphics g, JComponent c, Rectangle bounds)
        {
            if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);

            // An arc equal to the height turns both ends into full semicircles.
            int arc = bounds.height;

            // Enabled: fill with the background, or the reddish tint on error or notFound, then
            // outline in the background darkened by 0.2. Disabled: no fill and a gray outline.
            // Error or notFound makes the outline dark red in either case.
            if (ElementComponent.this.isEnabled())
            {
                g.setColor(c.getBackground());
                if (ElementComponent.this.error!=null || ElementComponent.this.notFound)
                {
                    g.setColor(new Color(240,215,200));
                }
                g.fillRoundRect(bounds.x,bounds.y,bounds.width,bounds.height,arc,arc);
                g.setColor(ColorHelper.colorAddingBrightness(c.getBackground(),-0.2f));
            }
            else
            {
                g.setColor(UIUtils.dunesGrayBorder);
            }
            if (ElementComponent.this.error!=null || ElementComponent.this.notFound)
            {
                g.setColor(Color.red.darker());
            }
            g.drawRoundRect(bounds.x,bounds.y,bounds.width,bounds.height,arc,arc);

            if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }

        public void paint(Graphics g, JComponent c)
        {
            Insets insets = c.getInsets();

            viewRect.x = insets.left;
            viewRect.y = insets.top;
            // One pixel is subtracted because drawRoundRect covers width+1 by height+1 pixels,
            // which keeps the outline inside the component.
            viewRect.width = c.getWidth()-(insets.right+viewRect.x)-1;
            viewRect.height = c.getHeight()- (insets.bottom + viewRect.y)-1;
            // The background is painted here because the panel is non-opaque, so
            // ComponentUI.update does not fill it.
            this.paintBackground(g,c,viewRect);
            super.paint(g,c);
        }

        /**
         * Overriden to delegate the call to the <code>elementButton</code>
         * @param c The component to base the calculation on.
         * @see BasicGraphicsUtils#getPreferredButtonSize(AbstractButton,int)
         */
        public Dimension getPreferredSize(JComponent c)
        {
            // Worked example: a center button preferring 80x16 gives 86 wide, plus 16 for each
            // visible round button, so 118x18 with both; the added width is the text button's
            // height, while the returned height is always 18.
            Dimension d = BasicGraphicsUtils.getPreferredButtonSize(ElementComponent.this.elementButton,
                    ElementComponent.this.elementButton.getIconTextGap());

            d.width+=6;
            if (infoButton.isVisible())
            {
                d.width=(int)(d.width+d.getHeight());
            }
            if (clearButton.isVisible())
            {
                d.width=(int)(d.width+d.getHeight());
            }
            d.height=18;
            return d;
        }
    }


    /**
     * Manual demo frame whose check boxes drive setEnabled, setInfoObject, setClearEnabled and
     * setLoading on one widget.
     */
    public static void main(String[] args)
    {
        // Set before the look and feel so every antialiasing branch in the UIs takes effect.
        System.setProperty("ch.dunes.gui.antialiasing","true");
        VSOUIUtils.setVSOLookAndFeel();

        JFrame f = new JFrame("TEST P");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.getContentPane().setLayout(new BorderLayout());

        JPanel top = new JPanel(new FlowLayout());
        final ElementComponent button = new ElementComponent();
        button.setText("This is a example");
        // Properties is a Hashtable, so showInfo renders it as an attribute table.
        Properties info = new Properties();
        info.setProperty("A","et alors");
        info.setProperty("Boo","des petites choses...");
        button.setInfoObject(info);

        top.add(button);

        f.getContentPane().add(top,BorderLayout.NORTH);
        f.setBounds(100,100,640,480);

        JCheckBox enabled = new JCheckBox("eanbled");
        enabled.setSelected(true);
        enabled.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                button.setEnabled(((JCheckBox)e.getSource()).isSelected());
            }
        });
        top.add(enabled);
        JCheckBox hasInfo = new JCheckBox("info");
        hasInfo.setSelected(true);
        hasInfo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (((JCheckBox)e.getSource()).isSelected())
                {
                    Properties info = new Properties();
                    info.setProperty("A","et alors");
                    info.setProperty("Boo","des petites choses...");
                    button.setInfoObject(info);
                }
                else
                {
                    button.setInfoObject(null);
                }
            }
        });
        top.add(hasInfo);
        JCheckBox canClear = new JCheckBox("can clear");
        canClear.setSelected(true);
        canClear.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                button.setClearEnabled(((JCheckBox)e.getSource()).isSelected());
            }
        });
        top.add(canClear);

        JCheckBox loading = new JCheckBox("loading");
        loading.setSelected(false);
        loading.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                button.setLoading(((JCheckBox)e.getSource()).isSelected());
            }
        });
        top.add(loading);
        f.setVisible(true);


    }

    /**
     * @return Returns the error.
     */
    public Exception getError()
    {
        return error;
    }
    /**
     * @param error The error to set.
     */
    public void setError(Exception error)
    {
        // Setting an error replaces the center text with the message and disables the text and
        // clear buttons. Clearing it only restores the info button text, so callers must reset the
        // text and call setEnabled themselves.
        this.error = error;

        if (error!=null)
        {
            infoButton.setText("e");
            elementButton.setText(error.getMessage());
            clearButton.setEnabled(false);
            elementButton.setEnabled(false);
        }
        else
        {
            infoButton.setText("i");
        }
    }
    /**
     * @return Returns the notFound.
     */
    public boolean isNotFound()
    {
        return notFound;
    }
    /**
     * @param notFound The notFound to set.
     */
    public void setNotFound(boolean notFound)
    {
        // Only stores the flag and drops the center icon; the warning colors appear at the next
        // repaint.
        this.notFound = notFound;
        elementButton.setIcon(null);
    }
}
