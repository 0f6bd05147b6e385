/*
 * Builds a Swing button with a dropdown strip on its right edge. That strip draws an arrow and, on
 * rollover, a two-tone separator, and a mouse press inside it opens an attached popup menu instead
 * of pressing the button. The popup is created during construction, and menu items, components,
 * listeners and the border are all forwarded to it. paintComponent and isDropdownZone compute the
 * same boundary, width minus right inset plus 2, so the drawn separator and the clickable strip
 * line up.
 */
package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuListener;

public class MenuButton extends RolloverButton {
	
	/**
	 * Filled by createPopup during construction, so the forwarding methods below can use it at
	 * once; after setPopupMenu swaps it, listeners and items added earlier stay with the previous
	 * menu.
	 */
	private JPopupMenu popupMenu = null;
	private JMenu mainMenu = null;
	private String buttonName = "";
	
	public MenuButton() {
		createUI();
	}
	
	public MenuButton(Action action) {
		super(action);
		createUI();
	}

	public MenuButton(String text, Icon icon) {
		super(text, icon);
		createUI();
	}


	/**
	 * Runs from every constructor, after the superclass is built. paintComponent and
	 * isDropdownZone subtract the border's 16-pixel right inset from the width to find the
	 * dropdown strip, and right alignment with leading text keeps the label against it.
	 */
	private void createUI() {
		// right inset leaves room for the dropdown arrow
		setBorder(new EmptyBorder(4,3,3,16));
		setIcon(null);
		setOpaque(false);
		setHorizontalAlignment(SwingConstants.RIGHT);
		setHorizontalTextPosition(SwingConstants.LEADING);
		setMargin(new Insets(1,1,1,16));
		createPopup();
	}
	
	
	public void addPopupMenuListener(PopupMenuListener listener) {
		popupMenu.addPopupMenuListener(listener);
	}
	
	public void removePopupMenuListener(PopupMenuListener listener) {
		popupMenu.removePopupMenuListener(listener);
	}
	
	
	public void add(JMenuItem mItem) {
		popupMenu.add(mItem);
	}
	
	public void setPopupMenu(JPopupMenu pMenu) {
		popupMenu = pMenu;
	}
	
	
	public void add(JComponent component) {
		popupMenu.add(component);
	}
	
	
	public void removeAllMenuItems() {
		popupMenu.removeAll();
	}
	
	
	private void createPopup() {
		popupMenu = UIUtils.getContextualMenu();
		popupMenu.setBackground(UIUtils.dunesGray50);
		setPopupBorder(new LineBorder(UIUtils.dunesGrayBorder));
	}
	
	
	public int getMenuSize() {
		return popupMenu.getComponentCount();
	}
	
	
	private static Icon _arrowIcon = new MenuArrowIcon();
	
	private static Border getCommonBorder() {
		return new CompoundBorder(new LineBorder(UIUtils.dunesControlBorder), UIUtils.getSoftBevelBorder(BevelBorder.RAISED, UIUtils.dunesGray50));
	}
	
	
	
	  /**
	   * The arrow is painted after the normal button so it sits on top. With width 100 and a right
	   * inset of 16, x is 86 and the 6-pixel arrow spans 90 to 95. With height 20 and a top inset
	   * of 4, y is 8; while the button is armed the arrow drops one pixel to follow the pressed
	   * look.
	   */
	  protected void paintComponent(Graphics g)
	  {
	    super.paintComponent(g);
	    int x = getWidth()-getInsets().right+2;
	    int y = getInsets().top+getHeight()/2-6;
	    if (getModel().isArmed() )
	      y++;
	    
	    _arrowIcon.paintIcon(this, g, x + 4, y);
	    
      // The separator is drawn only on rollover. Its two lines at x and x+1 get brightness offsets
      // of -0.2 and 0.2 at rest, and the signs swap while the button is selected or armed.
      if (isRolloverEnabled() 
          && getModel().isRollover())
      {
        float hf = (float)0.0;
        float sf = (float)0.0;
        if( (!(isSelected()) 
                && (!getModel().isArmed())))
        {
          hf = (float)-0.2;
          sf = (float)0.2;
        }
        else
        {
          hf = (float)0.2;
          sf = (float)-0.2;
        }
        
        // separator between the button part and the dropdown part
        g.setColor(ColorHelper.colorAddingBrightness(UIUtils.dunesGray50, 
            hf));
        g.drawLine(x,0,x,getHeight());
        g.setColor(ColorHelper.colorAddingBrightness(UIUtils.dunesGray50, 
            sf));
        g.drawLine(x+1,0,x+1,getHeight());
      }

	  }
	
	
	
	/**
	 * Demo content for main: three submenus, the first holding two items and given the common
	 * border on both itself and its own popup.
	 */
	private static void fillPopup(final MenuButton button) {
		JMenu menuA = new JMenu("Menu A");
		menuA.setToolTipText("Menu A");
		menuA.setBorder(getCommonBorder());
		menuA.setBackground(UIUtils.dunesGray50);
		menuA.getPopupMenu().setBackground(UIUtils.dunesGray50);
		menuA.getPopupMenu().setBorder(getCommonBorder());
		button.add(menuA);
		
		JMenu menuB = new JMenu("Menu B");
		menuB.setToolTipText("Menu B");
		menuB.setBorder(UIUtils.getSoftBevelBorder(BevelBorder.RAISED, UIUtils.dunesGray50));
		menuB.setBackground(UIUtils.dunesGray50);
		button.add(menuB);
		
		JMenu menuC = new JMenu("Menu C");
		menuC.setToolTipText("Menu C");
		menuC.setBorder(UIUtils.getSoftBevelBorder(BevelBorder.RAISED, UIUtils.dunesGray50));
		menuC.setBackground(UIUtils.dunesGray50);
		button.add(menuC);

		JMenuItem itemA1 = new JMenuItem("Menu A-1");
		itemA1.setToolTipText("Menu A-1");
		itemA1.setBorder(UIUtils.getSoftBevelBorder(BevelBorder.RAISED, UIUtils.dunesGray50));
		itemA1.setBackground(UIUtils.dunesGray50);
		menuA.add(itemA1);
		
		JMenuItem itemA2 = new JMenuItem("Menu A-2");
		itemA2.setToolTipText("Menu A-2");
		itemA2.setBorder(UIUtils.getSoftBevelBorder(BevelBorder.RAISED, UIUtils.dunesGray50));
		itemA2.setBackground(UIUtils.dunesGray50);
		menuA.add(itemA2);	
		
		
	}
	
	
	/**
	 * Matches the separator position drawn in paintComponent; y is ignored, so any height within
	 * the strip counts.
	 */
	protected boolean isDropdownZone(int x, int y) {
		int limitX = getWidth() - getInsets().right + 2;
		return (x >= limitX);
	}
	
	
	/**
	 * A press inside the strip opens the popup and is withheld from the superclass, so the
	 * button's own press handling never sees it; every other event passes through unchanged.
	 */
	protected void processMouseEvent(MouseEvent e) {
		boolean superCall = true;
		
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			if (isDropdownZone(e.getX(), e.getY())) {
				popupMenuButton();
				superCall = false;
			}
		} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			if (isDropdownZone(e.getX(), e.getY())) {
				popupMenuButton();
				superCall = false;
			}
		}
		
		if (superCall) super.processMouseEvent(e);
		
	}

	
	public void setPopupBorder(Border border) {
		popupMenu.setBorder(border);
	}
	
	
	/**
	 * Disabled buttons ignore the dropdown. pos is the inner bottom-right corner in button
	 * coordinates. The popup's far corner is converted to screen coordinates and moved back by the
	 * popup's size on each axis where it reaches the edge. For example, a 1920-pixel screen with
	 * that corner at 1970 and a 120-wide popup moves pos.x 120 to the left.
	 */
	private void popupMenuButton() {
		if (!isEnabled()) return;
		Rectangle bnd = getBounds();
		Insets in = getInsets();
		Point pos = new Point(bnd.width - in.right, 0 + bnd.height - in.bottom);
		popupMenu.revalidate();
		// move the popup back inside the screen if it would overflow
		Point test = new Point(pos.x + popupMenu.getWidth(), pos.y + popupMenu.getHeight());
		SwingUtilities.convertPointToScreen(test, this);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		if (test.x >= d.width) pos.x -= popupMenu.getWidth();
		if (test.y >= d.height) pos.y -= popupMenu.getHeight();
		popupMenu.show(this, pos.x, pos.y);
		
		popupMenu.grabFocus();
	}	
	
	
	
	
	/**
	 * With isLeft true, rows of 6, 4 and 2 pixels form a downward arrow matching the reported 6 by
	 * 3 size; with it false, columns of 2 to 8 pixels form a left-pointing arrow.
	 */
	public static class MenuArrowIcon implements Icon, Serializable {
		
		public boolean isLeft = true;
		
		
		public MenuArrowIcon() {
			this(true);
		}
		public MenuArrowIcon(boolean left) {
			isLeft = left;

		}
		
		
		/**
		 * A disabled component is painted in a half blend of foreground and background; the
		 * translation and color are undone afterwards, leaving the caller's Graphics as it was.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color col = g.getColor();
			if (c.isEnabled()) g.setColor(c.getForeground());
			else g.setColor(ColorHelper.blendColor(c.getForeground(), c.getBackground(), 0.5));
			g.translate(x,y);
			if (isLeft) {
				g.drawLine(0,0,5,0);
				g.drawLine(1,1,4,1);
				g.drawLine(2,2,3,2);
			} else {
				g.drawLine(4,0,4,7);
				g.drawLine(3,1,3,6);
				g.drawLine(2,2,2,5);
				g.drawLine(1,3,1,4);
			}
			g.translate(-x,-y);
			g.setColor(col);
		
		}
		public int getIconWidth() {
			return 6;
		}
		
		public int getIconHeight() {
			return 3;
		}
		
	}

	
	/**
	 * Demo frame: the main part of the button prints a line, while the arrow strip opens the menus
	 * built by fillPopup.
	 */
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();
		JFrame mainF = new JFrame();
		mainF.setBounds(100, 100, 300, 300);
		mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		MenuButton mButton = new MenuButton();
		mButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				System.out.println("Normal action");
				
			}
		});
		fillPopup(mButton);
		mButton.setText("Menu test");
		mButton.setPreferredSize(new Dimension(100,20));
		mButton.setRolloverEnabled(true);
		mainF.getContentPane().setLayout(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());
		JTextField tf = new JTextField();	
		panel.add(mButton,BorderLayout.WEST);
		panel.add(tf, BorderLayout.CENTER);
		mainF.getContentPane().add(panel,BorderLayout.NORTH);
		mainF.setVisible(true);		
		

	}
}
