/*
 * Static helper collection for a Swing client. It holds the shared palette, the 3D shading factors
 * and lazily built fonts, and offers factories that return buttons, link buttons, menu items,
 * combo boxes, text fields, tabbed panes and inspector panels already styled with those values or
 * with the VCO and Nimbus style constants. Platform detection runs once in the static initializer
 * and sets the macos flag and the row height, which many factories read later, so it shapes every
 * component built afterwards. Other helpers scale images, size buttons and labels from their text
 * metrics, center or restore windows on the right screen, walk component trees to enable, recolor
 * or print them, and format key strokes as text.
 */
package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.ActionButtonUI;
import ch.dunes.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Utils static
 */
public class UIUtils {

	// all colors are defined here and called from here : mmm-uurh wrong place but covenient..
	final public static Color dunesToolTipColor = new Color(255, 255, 204);
	final public static Color backgroundColor = new Color(140, 140, 140);

	final public static Color dunesBlackColor = new Color(16, 16, 16);
	final public static Color dunesSelectionColor = new Color(102, 153, 255);
	/**
	 * Read from the Nimbus style constant when this class is loaded, so it follows that constant
	 * rather than a literal.
	 */
	final public static Color dunesControlBackground = VCONimbusStyle.PANEL_BACKGROUND;
	final public static Color dunesControlBorder = new Color(32, 32, 32);
	final public static Color dunesRolloverButtonColor = Color.green.darker();
	/**
	 * SystemColor.control is the platform's control color, so this gray, and
	 * dunesDisabledBackground, which aliases it, vary with the desktop theme.
	 */
	final public static Color dunesGray50 = SystemColor.control;
	final public static Color dunesGrayBorder = new Color(153, 153, 153);
	final public static Color dunesGray = new Color(204, 204, 204);
	final public static Color dunesDisabledBackground = dunesGray50;
	final public static Color dunesGraySeparation = new Color(174, 174, 174);
	final public static Color dunesGrayTextTree = new Color(127, 127, 127);
	final public static Color dunesGrayText = new Color(127, 127, 127);
	final public static Color dunesGrayTextAction = new Color(102, 102, 204);
	/**
	 * Alias of dunesGrayText, so both render with the same gray.
	 */
	final public static Color dunesGrayTextActionUnselect = dunesGrayText;

	final public static Color dunesHighlightColor = new Color(255, 255, 255);
	final public static Color dunesBlueColor = new Color(102, 153, 255);
	/**
	 * Another style constant copied at class load, used as the table selection color.
	 */
	final public static Color dunesBlueSelection = VCONimbusStyle.TABLE_SELECTION_BACKGROUND;
	final public static Color nonFocusSelectionColor = new Color(235, 240, 247);
	final public static Color nonFocusSelectionBorderColor = new Color(153, 185, 214);
	final public static Color dunesDebuggerColor = new Color(176, 222, 196);

	// special factor for draw 3D
	final public static float dunesBrightnessFactor = 0.10f;
	/**
	 * Passed to ColorHelper.colorAddingBrightness in the same way as dunesBrightnessFactor. The
	 * bevel border helpers use the positive factor for both highlight colors and this negative one
	 * for both shadow colors.
	 */
	final public static float dunesDarknessFactor = -0.18f;

	
	/**
	 * A new 12x12 ABGR BufferedImage starts with every pixel at alpha zero, so this icon takes up
	 * room without drawing anything.
	 */
	final public static Icon emptyIcon = new ImageIcon(new BufferedImage(12, 12, BufferedImage.TYPE_4BYTE_ABGR));

	/**
	 * Starts at 20 and is raised to 24 by the static initializer on macOS. It is public and
	 * mutable, so code that runs after class loading may still change it.
	 */
	public static int defaultRowHeight = 20;

	/**
	 * Written only by the static initializer. isMacOs reads it, and the factories here use that to
	 * skip or change styling on macOS.
	 */
	public static boolean macos = false;

	// There is a known issue with JTable on Mac OS X 10.5.x related to Accelerated Java2D rendering, such as:
	// visual anomalies on Mac OS X Leopard (10.5, 10.5.1, or 10.5.2) that
	// affect all Java applications using accelerated Java2D rendering
	public static String osVersion;
	
	static {
		// The OS name is lower-cased before the prefix check, so any capitalization of "Mac OS"
		// matches and switches on the macOS row height and flag.
		if (System.getProperty("os.name").toLowerCase().startsWith("mac os")) {
			defaultRowHeight = 24;
			macos = true;
		}
		// Kept for needLeopardRenderingFix, which compares only its leading characters.
		osVersion = System.getProperty("os.version");
	}

	public static boolean isMacOs() {
		return macos;
	}

	public static int getDefaultRowHeight() {
		return defaultRowHeight;
	}
	
	/**
	 * True only when both checks pass: "10.5.8" on macOS gives true, "10.6" gives false, and a
	 * "10.5" version string on another OS gives false because isMacOs is checked first.
	 */
	public static boolean needLeopardRenderingFix() {
		if (isMacOs() && osVersion.startsWith("10.5")) {
			return true;
		}
		return false;	
	}
	
	/**
	 * Protected so no plain instance is made while subclasses stay possible; every member is
	 * static.
	 */
	protected UIUtils() {
	}

    /**
     * Installs the look and feel by class name. The tooltip timings are in the same try block, so
     * they are applied only if that look and feel loads; otherwise the current one stays and the
     * stack trace is printed.
     */
    public static void setDunesLookAndFeel() {
		try {
			UIManager.setLookAndFeel("ch.dunes.gui.plaf.DunesLookAndFeel");

			// Tooltips show after 1 s, stay up to 30 s, and reappear after 1 s when moving between
			// components.
			ToolTipManager.sharedInstance().setInitialDelay(1000);
			ToolTipManager.sharedInstance().setDismissDelay(30000);
			ToolTipManager.sharedInstance().setReshowDelay(1000);
			ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);
		} catch (Exception exc) {
			System.err.println("Could not load LookAndFeel: Dunes plaf");
			exc.printStackTrace();
		}

    }

    /**
     * Any failure, for example the class being absent or unsupported on this platform, only prints
     * a message and leaves the current look and feel in place.
     */
    public static void setWindowLookAndFeel() {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception exc) {
			System.err.println("Could not load LookAndFeel: Window");
		}
    }

	/**
	 * Base point size for the font getters below. Each font is built from it on first request and
	 * then cached, so a change here affects only fonts not yet created.
	 */
	public static int FONT_BASE = 11;
	
	/**
	 * Font cache, null until the matching getter first runs; after that the same Font instance is
	 * returned each time.
	 */
	private static Font s_normalTextFont = null;
	private static Font s_listTextFont = null;
	private static Font s_listDisabledTextFont = null;
	private static Font s_miniTextFont = null;
	private static Font m_titleTextFont = null;
	private static Font m_menuTextFont = null;
	private static Font m_fieldTextFont = null;

	/**
	 * Return the normal font.
	 */
	public static Font getNormalTextFont() {
		// Plain font at FONT_BASE, 11 pt unless FONT_BASE is changed before the first call.
		if (s_normalTextFont == null)
			s_normalTextFont = new Font(getFontFamilyName(), Font.PLAIN,FONT_BASE);
		return s_normalTextFont;
	}

	/**
	 * @return list font
	 */
	public static Font getListTextFont() {
		if (s_listTextFont == null)
			s_listTextFont = new Font(getFontFamilyName(), Font.PLAIN, FONT_BASE);
		return s_listTextFont;
	}

	/**
	 * @return list disabled font
	 */
	public static Font getListDisabledTextFont() {
		if (s_listDisabledTextFont == null)
			s_listDisabledTextFont = new Font(getFontFamilyName(), Font.ITALIC, FONT_BASE);
		return s_listDisabledTextFont;
	}

	/**
	 * Return the mini text font.
	 */
	public static Font getMiniTextFont() {
		// Bold at FONT_BASE - 2, which is 9 pt with the default base.
		if (s_miniTextFont == null)
			s_miniTextFont = new Font(getFontFamilyName(), Font.BOLD, FONT_BASE - 2);
		return s_miniTextFont;
	}

	/**
	 * Title font
	 * @return title font
	 */
	public static Font getTitleTextFont() {
		// Bold at FONT_BASE + 4, which is 15 pt with the default base.
		if (m_titleTextFont == null)
			m_titleTextFont = new Font(getFontFamilyName(), Font.BOLD, FONT_BASE + 4);
		return m_titleTextFont;
	}

	/**
	 * Menu font.
	 */
	public static Font getMenuTextFont() {
		// Not built here: it reuses VCOFonts.MENU_UNSELECTED, so the cache only keeps the value of
		// that constant.
		if (m_menuTextFont == null)
			m_menuTextFont =VCOFonts.MENU_UNSELECTED;
		return m_menuTextFont;
	}

	/**
	 * Font family name : define font style in one shot.
	 */
	public static String getFontFamilyName() {
		// Single family name for every font built in this class; changing it changes all of them
		// that are not yet cached.
		return "sansserif"; 
	}

	/**
	 * Field text font
	 */
	public static Font getFieldTextFont() {
		if (m_fieldTextFont == null)
			m_fieldTextFont = new Font(getFontFamilyName(), Font.PLAIN, FONT_BASE);
		return m_fieldTextFont;
	}

	/**
	 * For inspector panel
	 * create a panel.
	 */
	public static JPanel createInspectorTabPanel() {
		// BorderLayout lets callers put their content at CENTER, as createFolderGeneralPanel does.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		panel.setOpaque(true);
		panel.setBorder(VCONimbusBorders.INSPECTOR_PANEL_BORDER);
		return panel;
	}

    /**
     * Create a label with appropriate font for inspector.
     */
	public static JLabel createInspectorTabTitle(String name) {
		JLabel lbl = new JLabel(name);
		lbl.setFont(VCONimbusFonts.MAIN_TAB_INSPECTOR_FONT);
		// Adds 5 px above and below the title, with no side padding.
		lbl.setBorder(new EmptyBorder(5,0,5,0));
		return lbl;
	}

    /**
     * Create a link button.
     */
    public static JButton createLinkButton(String title, String action, String icon, Object target) {
        // The icon is resolved against the target's runtime class, or against UIUtils when target
        // is null. If target is an Action, the button is built from it and the given title and
        // icon then replace the Action's own text and icon.
        Icon image = getIconImage(target, icon);
        JButton result =null;
        if (target instanceof Action) {
        	result = new JButton((Action) target);
        	result.setText(title);
        	result.setIcon(image);
        } else  {
        	result = new JButton(title, image);
        }
        
        // A custom button UI given the link color in all three of its color arguments. Together
        // with the unpainted border, transparent background and hand cursor below, the button is
        // drawn as a text link.
        result.setUI(new ActionButtonUI(VCOColors.LINK_COLOR, VCOColors.LINK_COLOR, VCOColors.LINK_COLOR));
        result.setFont(VCOFonts.GLOBALFONT);
        result.setActionCommand(action);
        // Action extends ActionListener and a JButton built from an Action already calls it, so
        // the listener is added only for targets that are not Actions; otherwise a click would run
        // the target twice.
        if (!(target instanceof Action)) {
        	if (target instanceof ActionListener) {
        		result.addActionListener((ActionListener)target);
        	}
        }
        result.setHorizontalAlignment(JButton.LEFT);
        result.setFocusPainted(true);
        result.setBorderPainted(false);
        result.setBorder(new EmptyBorder(8,1,8,1));
        result.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        result.setForeground(VCOColors.LINK_COLOR);
        result.setRolloverEnabled(true);
        result.setMargin(new Insets(2,8,2,8));
        result.setOpaque(false);
        
        // Clears the rollover flag when focus leaves, so the button does not keep its rollover
        // look after focus has moved on.
        result.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusLost(FocusEvent ev){
        		((JButton)ev.getSource()).getModel().setRollover(false);
        	}
        });

        return result;
    }

	public static JButton createButton(String title, String action, String icon, Object target) {
        // Starts from createButton(Action) with null to get its font, alignment, cursor, rollover
        // and focus-listener setup; JButton accepts a null Action.
        JButton result = createButton(null);
        if (target instanceof Action) {
        	// setAction copies the Action's text and icon onto the button, so title and icon are
        	// set after this call, where they override those values.
        	result.setAction((Action) target);
        } else if (target instanceof ActionListener) {
        	result.addActionListener((ActionListener)target);
        }
        result.setText(title);
        // Icon lookup uses the target's class, so the path is resolved relative to whatever object
        // was passed as target.
        result.setIcon(getIconImage(target, icon));
        result.setActionCommand(action);
        result.setHorizontalAlignment(JButton.CENTER);
        result.setFocusPainted(true);
        result.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        result.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusLost(FocusEvent ev){
        		((JButton)ev.getSource()).getModel().setRollover(false);
        	}
        });        
        return result;
	}

	
	public static JButton createButton(Action action) {
        // Text, icon, enabled state and the click handler all come from the Action; this method
        // adds only font, centering, hand cursor and rollover.
        JButton result = new JButton(action);
        result.setFont(VCONimbusFonts.BUTTON_FONT);
        result.setHorizontalAlignment(JButton.CENTER);
        result.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        result.setRolloverEnabled(true);
        result.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusLost(FocusEvent ev){
        		((JButton)ev.getSource()).getModel().setRollover(false);
        	}
        });        
        return result;
	}
	
	/**
	 * Create a link button from an action.
	 */
	public static JButton createLinkButton(Action action) {
        // Same link styling as the four-argument createLinkButton, but text, icon and click
        // handling all come from the Action. The background is also set to the link color,
        // although the button is not opaque.
        JButton result = new JButton(action);        
        result.setUI(new ActionButtonUI(VCOColors.LINK_COLOR, VCOColors.LINK_COLOR, VCOColors.LINK_COLOR));
        result.setFont(VCOFonts.GLOBALFONT);        
        result.setHorizontalAlignment(JButton.LEFT);
        result.setFocusPainted(true);
        result.setBorderPainted(false);
        result.setBorder(new EmptyBorder(8,1,8,1));
        result.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        result.setForeground(VCOColors.LINK_COLOR);
        result.setRolloverEnabled(true);
        result.setMargin(new Insets(2,8,2,8));
        result.setOpaque(false);
        result.setBackground(VCOColors.LINK_COLOR);
        result.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusLost(FocusEvent ev){
        		((JButton)ev.getSource()).getModel().setRollover(false);
        	}
        });        
        
        return result;		
	}

	public static JPopupMenu getContextualMenu() {
		// Popup with an empty label, using the shared menu font.
		JPopupMenu contextualMenu = new JPopupMenu("");
		contextualMenu.setFont(getMenuTextFont());
		return contextualMenu;
	}

	/**
	 * Return a radio menu item with the good icon and font.
	 */
	 public static JRadioButtonMenuItem getRadioMenuItem(String t, String action, String iconPath, ActionListener target) {
		 // Uses the target both to resolve the icon path (UIUtils when target is null) and as the
		 // click listener; the action command lets a shared listener tell items apart.
		 Font bFont = getMenuTextFont();
		 Icon i = getIconImage(target, iconPath);
		 JRadioButtonMenuItem item = new JRadioButtonMenuItem(t, i);
		 item.setBackground(dunesGray50);
		 item.setForeground(dunesControlBorder);
		 item.setFont(bFont);
		 item.addActionListener(target);
		 item.setActionCommand(action);
		 return item;
	 }

	 /**
	  * Scale image and return.
	  */
	 public static Image getImageFittingSize(Image img, int size) {
		 // Shrinks only: each ratio is set only for a side larger than size, and the larger ratio
		 // keeps the aspect. For 32x24 and size 16, propW is 2 and propH is 1.5, so prop is 2 and
		 // the result is 16x12. An image that fits keeps prop at 0 and is returned as is.
		 double propW = 0.0, propH = 0.0, prop = 0.0;
		 Image img2 = null;
		 // With a null observer, width and height are -1 while the image is still loading; -1 is
		 // never larger than size, so such an image is returned unscaled.
		 int imgW = img.getWidth(null);
		 int imgH = img.getHeight(null);
		 if (imgH > size) {
			 propH = (float)imgH / (float)size;
		 }
		 if (imgW > size) {
			 propW = (float)imgW / (float)size;
		 }
		 prop = propW > propH ? propW : propH;
		 if (prop > 0) {
			 int w = (int)Math.floor((double)imgW / prop);
			 int h = (int)Math.floor((double)imgH / prop);
			 img2 = img.getScaledInstance(w, h, Image.SCALE_SMOOTH);
			 return img2;
		 }
		 return img;
	 }

	 /**
	  * Unlike getImageFittingSize, both ratios are always computed, so images are enlarged as well
	  * as reduced until the larger side equals size. greater is false here, so the larger ratio is
	  * used: 8x4 with size 16 gives prop 0.5 and a 16x8 result.
	  */
	 public static Image getImageSizingSize(Image img, int size) {
		 double propW = 0.0, propH = 0.0, prop = 0.0;
		 Image img2 = null;
		 int imgW = img.getWidth(null);
		 int imgH = img.getHeight(null);
		 boolean greater = false;
		 propH = ((float)imgH) / ((float)size);
		 propW = ((float)imgW) / ((float)size);
		 if (greater)
			 prop = propW < propH ? propW : propH;
		 else
			 prop = propW > propH ? propW : propH;
		 // An image whose size is still unknown gives negative ratios, so prop is not positive and
		 // the original image is returned.
		 if (prop > 0) {
			 int w = (int)Math.floor((double)imgW / prop);
			 int h = (int)Math.floor((double)imgH / prop);
			 img2 = img.getScaledInstance(w, h, Image.SCALE_SMOOTH);
			 return img2;
		 }
		 return img;
	 }


    /**
     * Return a menu item with the good icon and font.
     */
    public static JMenuItem getMenuItem(Action action, Icon icon) {
    	// An explicit icon wins; otherwise the Action's SMALL_ICON is used. ImageIcons are shrunk
    	// to fit 16 px, other Icon kinds are kept as they are, and the action must be non-null
    	// because its values are read.
    	Font bFont = getMenuTextFont();
    	Icon i = icon;
    	if (i == null) {
    		i = (Icon) action.getValue(Action.SMALL_ICON);
    	}
    	if (i instanceof ImageIcon) {
    		int size = 16;
            Image img = ((ImageIcon)i).getImage();
    		img = getImageFittingSize(img, size);
    		i = new ImageIcon(img);
    	}
        JMenuItem item = new JMenuItem(action);
        // The component name is the Action's NAME passed through StringUtil.toUnderscoreCase; the
        // value is cast to String.
        item.setName(StringUtil.toUnderscoreCase((String) action.getValue(Action.NAME)));
        if (i == null) {
        	// On macOS an item with no icon gets a transparent 16x16 one, so its text lines up
        	// with items that have icons.
        	if (UIUtils.isMacOs()) {
	        	int size = 16;
	            i = new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_4BYTE_ABGR));
        	}
        }
        if (i != null) {
        	// Set after the Action constructor, so the scaled or placeholder icon replaces the
        	// Action's own icon on the item.
        	item.setIcon(i);
        }
        item.setFont(bFont);
    	return item;
    }

	/**
	 * Return a menu item with the good icon and font.
	 */
	 public static JMenuItem getMenuItem(String t, Icon icon) {
		 Font bFont = getMenuTextFont();
		 Icon i = icon;
		 if (i instanceof ImageIcon) {
			 // Icons are fitted to 12 px, or to 16 px on macOS, to match the placeholder size used
			 // there.
			 int size = 12;
			 if (isMacOs())
			 size = 16;
			 Image img = ((ImageIcon)i).getImage();
			 img = getImageFittingSize(img, size);
			 i = new ImageIcon(img);
		 }
		 JMenuItem item = new JMenuItem(t, i);
		 if (i == null) {
        	if (UIUtils.isMacOs()) {
	        	int size = 16;
	            i = new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_4BYTE_ABGR));
        	}
		 }
		 if (t != null)
		 	item.setMnemonic(t.charAt(0));
		 if ( i != null) {
			 item.setIcon(i);
		 }
		 item.setFont(bFont);
		 return item;
	 }

	 public static JCheckBoxMenuItem getCheckMenuItem(String t, Icon i) {
		 Font bFont = getMenuTextFont();
		 JCheckBoxMenuItem item = new JCheckBoxMenuItem(t, i);
		 // Needs non-null, non-empty text for the mnemonic. The icon is used as given, with no
		 // scaling.
		 item.setMnemonic(t.charAt(0));
		 // Colors, font and the dark-gray line border are applied only outside macOS; on macOS the
		 // item keeps the look and feel defaults.
		 if (!isMacOs()) {
			item.setBackground(dunesControlBackground);
			item.setForeground(dunesControlBorder);
			item.setFont(bFont);
			item.setBorder(new LineBorder(Color.darkGray));
		 	
		 }
		 return item;
	 }
	 
	 public static JSeparator getMenuSeparator() {
		 JSeparator sep = new JSeparator();
		 // Removes the separator's border, so only the separator line itself is painted.
		 sep.setBorder(null);
		 return sep;
	 }


	/**
	 * Soft bevel border.
	 */
	 public static Border getSoftBevelBorder(int type, Color background, float bright, float dark) {
		 // SoftBevelBorder takes outer and inner highlight colors, then outer and inner shadow
		 // colors. Both highlights are the background shifted by bright and both shadows are the
		 // background shifted by dark; type is a BevelBorder constant such as RAISED or LOWERED.
		 Border sepBorder = new SoftBevelBorder(type,
				ColorHelper.colorAddingBrightness(background, bright),
				ColorHelper.colorAddingBrightness(background, bright),
				ColorHelper.colorAddingBrightness(background, dark),
				ColorHelper.colorAddingBrightness(background, dark));
		return sepBorder;
	 }

	 
	 /**
	 * Soft bevel border with default brightness and darkness factors.
	 */
	 public static Border getSoftBevelBorder(int type, Color background) {
		 // Same construction with the class factors, +0.10 for highlights and -0.18 for shadows.
		 Border sepBorder = new SoftBevelBorder(type,
				ColorHelper.colorAddingBrightness(background, dunesBrightnessFactor),
				ColorHelper.colorAddingBrightness(background, dunesBrightnessFactor),
				ColorHelper.colorAddingBrightness(background, dunesDarknessFactor),
				ColorHelper.colorAddingBrightness(background, dunesDarknessFactor));
		return sepBorder;
	 }

	 /**
	  * Return a button border.
	  */
	public static Border getSoftButtonBorder(Color background) {
		 // Always raised, and built with DunesButtonBorder instead of SoftBevelBorder, using the
		 // same color derivation as getSoftBevelBorder.
		 Border sepBorder = new DunesButtonBorder(BevelBorder.RAISED,
				ColorHelper.colorAddingBrightness(background, dunesBrightnessFactor),
				ColorHelper.colorAddingBrightness(background, dunesBrightnessFactor),
				ColorHelper.colorAddingBrightness(background, dunesDarknessFactor),
				ColorHelper.colorAddingBrightness(background, dunesDarknessFactor));
		return sepBorder;
	}

	 

    /**
     * Return a menu with the good font.
     */
    public static JMenu getMenu(String t, Icon i) {
        Font bFont = VCOFonts.MENU_UNSELECTED;
        JMenu item = new JMenu(t);
        // The font is applied only outside macOS, while foreground and background colors are set
        // on every platform.
        if (!isMacOs()) {
    	    item.setFont(bFont);
        }
	    item.setForeground(VCOColors.MENUBARTEXT_UNSELECTED);
	    item.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
	    return item;
    }

	public static ImageIcon getIconImage(Object requestor, String path) {
		// Resolves the path against the requestor's runtime class, or against UIUtils when
		// requestor is null, and leaves the loading to ImageLoader.
		Class c = UIUtils.class;
		if (requestor != null) {
			c = requestor.getClass();
		}
		return ImageLoader.getImageForClass(c, path);
	}

	public static ImageIcon getIconImage(Class requestor, String path) {
		// Overload for a Class already in hand: the class is used directly instead of the class of
		// the object.
		Class c = UIUtils.class;
		if (requestor != null) {
			c = requestor;
		}
		return ImageLoader.getImageForClass(c, path);
	}

	/**
	 * To avoid usage of Class and object in some cases.
	 */
	public static ImageIcon getIconImageForPath(String path) {
		return ImageLoader.getImageForPath(path);
	}

	/**
	 * Parse an integer and transform it in a 0 valid integer.
	 *
	 * @param value an integer represented in a string
	 * @return a parsed positive integer
	 */
	public static int parseInt(String value) {
		// Every failure is folded into 0: "-5", "abc", null and values beyond the int range all
		// return 0, and "42" returns 42.
		int result = 0;

		try {
			result = Integer.parseInt(value);

			if (result < 0) {
				result = 0;
			}
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	// This method is used to easily activate or deactivate some components
	// of a panel, dispatching on the component type.
	public static void setComponentState(Component c, boolean flag) {
		// Focusability is set first for every component. After that the first matching branch
		// wins, so the custom field types have to stay above the general Swing text types they
		// might extend. A component of any type not listed only has its focusability changed.
		setFocusabilityOfNonTextField(c, flag);
		if (c instanceof JCheckBox) {
			((JCheckBox) c).setEnabled(flag);
		} else if (c instanceof IpAddressTextField) {
			((IpAddressTextField) c).setEditable(flag);
			((IpAddressTextField) c).setEnabled(flag);
		} else if (c instanceof PathField) {
			((PathField) c).setEnabled(flag);
		} else if (c instanceof MacAddressTextField) {
			((MacAddressTextField) c).setEditable(flag);
			((MacAddressTextField) c).setEnabled(flag);
		} else if (c instanceof JTextField) {
			((JTextField) c).setEditable(flag);
			((JTextField) c).setEnabled(flag);
		} else if (c instanceof JTextArea) {
			((JTextArea) c).setEditable(flag);
			((JTextArea) c).setEnabled(flag);
		} else if (c instanceof JButton) {
			((JButton) c).setEnabled(flag);
		} else if (c instanceof JRadioButton) {
			((JRadioButton) c).setEnabled(flag);
		} else if (c instanceof JComboBox) {
			((JComboBox) c).setEnabled(flag);
			// recurse on editor component and renderer : renderer is supposed to be a JComponent
			Component c2 = ((JComboBox) c).getEditor().getEditorComponent();
			// A combo box's editor component and renderer are updated recursively. The renderer is
			// cast to JComponent, so a renderer of any other type would throw a ClassCastException
			// here.
			setComponentState(c2, flag);
			JComponent c3 = (JComponent) ((JComboBox) c).getRenderer();
			setComponentState(c3, flag);
		} else if (c instanceof CheckableTextField) {
			c.setEnabled(flag);
		} else if (c instanceof BandwidthField) {
			c.setEnabled(flag);
		} else if (c instanceof VCOTextComponent) {
			((VCOTextComponent) c).setEditable(flag);
		}
	}
	
	/**
	 * If the component is not a text component it won't be focusable.
	 */
	private static void setFocusabilityOfNonTextField(Component c, boolean flag){
		// The five text-field types keep their focusability whatever the flag; all other
		// components become focusable exactly when enabled.
		if (!(c instanceof JTextField) && !(c instanceof JTextArea) && !(c instanceof IpAddressTextField) 
				&& !(c instanceof MacAddressTextField) && !(c instanceof PathField)) {
				c.setFocusable(flag);
		}
	}

	public static void equalizeButtonSizes(Container container, Vector<JButton> normalize) {
		// Does nothing for a null or empty vector, which also keeps b non-null for the font
		// metrics below.
		if ((normalize == null) || (normalize.size() < 1)) {
			return;
		}

		String[] labels = new String[normalize.size()];
		JButton b = null;
		Enumeration<JButton> loop = normalize.elements();
		int pos = 0;
		while (loop.hasMoreElements()) {
			b = loop.nextElement();
			labels[pos] = b.getText();
			pos++;
		}

		Dimension maxSize = new Dimension(0, 0);
		Rectangle2D textBounds = null;
		// b is the last button from the loop, so every label is measured with that button's font.
		FontMetrics metrics = b.getFontMetrics(b.getFont());
		Graphics g = container.getGraphics();

		for (int i = 0; i < labels.length; i++) {
			// Only the widest and tallest label are kept. With labels 40 and 58 px wide and 2 px
			// side insets, every button becomes 58 + 4 + 24 = 86 px wide.
			textBounds = metrics.getStringBounds(labels[i], g);
			maxSize.width = Math.max(maxSize.width, (int) textBounds.getWidth());
			maxSize.height = Math.max(maxSize.height, (int) textBounds.getHeight());
		}

		loop = normalize.elements();
		pos = 0;
		while (loop.hasMoreElements()) {
			b = loop.nextElement();

			// Each button adds its own border insets, so buttons get the same size only when their
			// borders have equal insets; each button must have a border.
			Insets insets = b.getBorder().getBorderInsets(b);

			// size computed from the common text size, without accumulating over buttons
			Dimension size = new Dimension(maxSize.width + insets.left + insets.right + 24,
					maxSize.height + insets.top + insets.bottom - 6);

			// Separate clones keep the preferred and maximum sizes from sharing one mutable
			// Dimension.
			b.setPreferredSize((Dimension) size.clone());
			b.setMaximumSize((Dimension) size.clone());
		}

		return;
	}


	public static void equalizeLabelSizes(Container container, JLabel l) {
		if (l == null) {
			return;
		}

		String label = null;
		label = l.getText();
		if(label == null) {
			// A label with null text is measured as the empty string, which gives a width of 24
			// px.
			label = "";
		}

		Dimension maxSize = new Dimension(0, 0);
		Rectangle2D textBounds = null;
		FontMetrics metrics = l.getFontMetrics(l.getFont());
		Graphics g = container.getGraphics();

		textBounds = metrics.getStringBounds(label, g);
		// Uses the text bounds with no border insets: 24 px added to the width and 6 px removed
		// from the height.
		maxSize.width = (int) textBounds.getWidth();
		maxSize.height = (int) textBounds.getHeight();

		maxSize.width +=  24;
		maxSize.height -= 6;

		l.setPreferredSize((Dimension) maxSize.clone());
		l.setMaximumSize((Dimension) maxSize.clone());
	}

	public static void addSizeForIcon(Container container, JLabel l, ImageIcon icon) {
		if (l == null) {
			return;
		}

		String label = null;
		// Unlike equalizeLabelSizes, null text is not replaced, so the label must have text.
		label = l.getText();
		Dimension maxSize = new Dimension(0, 0);
		Rectangle2D textBounds = null;
		FontMetrics metrics = l.getFontMetrics(l.getFont());
		Graphics g = container.getGraphics();
        int add = 0;
		textBounds = metrics.getStringBounds(label, g);
		maxSize.width = (int) textBounds.getWidth();
		maxSize.height = (int) textBounds.getHeight();
		maxSize.height -= 6;
		if (icon != null) {
			add = icon.getIconWidth();
			// Room for the icon is three times its width plus 4 px; a 16 px icon adds 52 px.
			// Without an icon, the width is only the text width.
			maxSize.width += (add * 3) + 4;
		}
		
		l.setPreferredSize((Dimension) maxSize.clone());
		l.setMaximumSize((Dimension) maxSize.clone());
	}



	public static void equalizeButtonSizes(Container container, JButton b) {
		if (b == null) {
			return;
		}
		String label = null;
		label = b.getText();
		Dimension maxSize = new Dimension(0, 0);
		Rectangle2D textBounds = null;
		FontMetrics metrics = b.getFontMetrics(b.getFont());
		Graphics g = container.getGraphics();
		// Same formula as the Vector version for a single button: text size plus border insets,
		// +24 px wide and -6 px high; the button needs a border and non-null text.
		Insets insets = b.getBorder().getBorderInsets(b);
		textBounds = metrics.getStringBounds(label, g);
		maxSize.width = (int) textBounds.getWidth();
		maxSize.height = (int) textBounds.getHeight();
		maxSize.width += insets.left + insets.right + 24;
		maxSize.height += insets.top + insets.bottom - 6;
		b.setPreferredSize((Dimension) maxSize.clone());
		b.setMaximumSize((Dimension) maxSize.clone());
	}

	 /**
     * Center the window on its parent if that exists, otherwise on the window itself.
	 */
	public static void centerWindow(Window window) {
		if (window == null) {
			return;
		}
		boolean changeSize = false;
		Window centerw = null;
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		int w = window.getWidth();
		int h = window.getHeight();
		// Only a side that is larger than the screen is reduced, to the screen size minus 50 px; a
		// window that fits keeps its size.
		if(window.getWidth() > s.width) {
			changeSize = true;
			w = s.width - 50;
		}
		if(window.getHeight() > s.height) {
			changeSize = true;
			h = s.height - 50;
		}
		if (changeSize) {
			window.setSize(w, h);
		}

		centerw = window;
		// A parent is used only when it is a Window. The point used is the center of the screen
		// that holds that window's top-left corner, not the center of the parent itself.
		if(window.getParent() instanceof Window) {
			centerw = (Window)window.getParent();
		}

		Point center = getCenterPointInWindowDisplay(centerw);

		// Uses the possibly reduced size: an 800x600 window on a 1920x1080 screen at the origin is
		// placed at (560, 240).
		int x = center.x - (window.getWidth() / 2);
		int y = center.y - (window.getHeight() / 2);
		window.setLocation(x, y);
	}

	   /**
     * Apply preferences saved during working session.
     */
    public static void applyDialogPreferences(Window window, Rectangle rec) {
        // The saved size is always applied, and rec must be non-null. A window with no parent goes
        // to the saved location as is.
        window.setSize(rec.getSize());
        if (window.getParent() == null) {
                window.setLocation(rec.getLocation());
        } else {
                try {
                        Rectangle parentBounds = window.getParent().getGraphicsConfiguration().getBounds();
                        // With a parent, the saved location is kept only if it lies on the
                        // parent's screen; otherwise the window is centered on the parent. Any
                        // exception, such as a missing graphics configuration, is ignored and
                        // leaves the location unchanged.
                        if (parentBounds.contains(rec.getLocation()))
                        	window.setLocation(rec.getLocation());
                        else
                        	window.setLocationRelativeTo(window.getParent());

                } catch (Exception e) {
                }
        }

    }

	/**
	 * Return the point to center a component in the display (where is) windows.
	 *
	 * @param window window to search point for.
	 *
	 * @return the center point in the display.
	 */
	public static Point getCenterPointInWindowDisplay(Window window) {
		GraphicsEnvironment            env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		java.awt.GraphicsDevice[]      devices;
		java.awt.Rectangle             bounds;
		int                            width;
		int                            height;
		Rectangle wbnd;

		devices = env.getScreenDevices();

		// The first screen holding the window's top-left corner wins. The right edge counts as
		// inside (<=) while the bottom edge does not (<). For a screen at (1920, 0, 1280, 1024), a
		// window at (2000, 100) gives (2560, 512).
		for(GraphicsDevice device : devices) {
			bounds  = device.getDefaultConfiguration().getBounds();
			wbnd = window.getBounds();

			if ((wbnd.x >= bounds.x) && (wbnd.y >= bounds.y) && (wbnd.x <= (bounds.x + bounds.width))
					&& (wbnd.y < (bounds.y + bounds.height))) {
					width  = (bounds.width / 2);
					height = (bounds.height / 2);
					return new Point(width + bounds.x, height + bounds.y);
			}
		}

		Dimension dim;

		// Fallback when no screen holds the corner, for example a window at negative coordinates:
		// the center of the default toolkit screen size, measured from (0, 0).
		dim    = Toolkit.getDefaultToolkit().getScreenSize();
		width  = dim.width / 2;
		height = dim.height / 2;
		return new Point(width, height);
	}

    public static JScrollPane getDunesScrollPane(JComponent c) {
    	JScrollPane sPane = new JScrollPane(c);
    	return sPane;
    }

    /**
     * Create a rigid area; the color is not used.
     */
    public static Component createRigidArea(Dimension d, Color c) {
        Component ret = Box.createRigidArea(d);

        return ret;
    }

    /**
     * Draw toolbar style grabber with 2 arange colors with specified coords.
     * @param orientation
     * 	@see javax.swing.SwingConstants
     */
    public static void drawGraber(Graphics g, Rectangle r, int orientation) {
    	// Both stripe colors are derived from the color the Graphics holds on entry, which is put
    	// back at the end, so callers pick the base tone with g.setColor first.
    	Color oldColor = g.getColor();
		    	    	
    	if (orientation == javax.swing.SwingConstants.HORIZONTAL) {
    		// music staff
    		Color highColor = ColorHelper.colorAddingBrightness(g.getColor(), -0.15f );
    		Color lowColor = ColorHelper.colorAddingBrightness(g.getColor(), 0.15f );
    		// Pairs of dark then light lines repeat every 3 px, stopping one pixel early so the
    		// light line stays inside. With a height of 10, pairs start at offsets 0, 3 and 6.
    		for (int y = r.y; y < r.y + r.height - 1; y= y + 3) {
    			g.setColor(highColor);
    			g.drawLine(r.x, y, r.x + r.width, y);
    			g.setColor(lowColor);
    			g.drawLine(r.x, y + 1, r.x + r.width, y + 1);
    		}
    	} else {
    		// music staff vertical
    		Color highColor = ColorHelper.colorAddingBrightness(g.getColor(), -0.20f );
    		Color lowColor = ColorHelper.colorAddingBrightness(g.getColor(), 0.20f );
    		for (int x = r.x; x < r.x + r.width - 1; x= x + 3) {
    			g.setColor(highColor);
    			g.drawLine(x, r.y, x, r.y + r.height);
    			g.setColor(lowColor);
    			g.drawLine(x + 1, r.y, x + 1, r.y + r.height);
    		}
    	}
    	g.setColor(oldColor);
    }
    
	// Generic component hierarchy helpers
    
	public static Frame getParentFrame(Component comp) {
		// Returns comp itself when it is a Frame, otherwise the first Frame found by following
		// getParent. It returns null for a null comp or when no ancestor is a Frame.
		if (comp instanceof Frame)
			return (Frame) comp;
		else {
			Component c = comp;
			while (c != null) {
				c = c.getParent();
				if (c instanceof Frame)
					return (Frame) c;
			}
		}
		return null;
	}
	
	/**
	 * Same walk as getParentFrame, looking for a Dialog.
	 */
	public static Dialog getParentDialog(Component comp) {
		if (comp instanceof Dialog)
			return (Dialog) comp;
		else {
			Component c = comp;
			while (c != null) {
				c = c.getParent();
				if (c instanceof Dialog)
					return (Dialog) c;
			}
		}
		return null;
	}
	
	/**
	 * Same walk, for any Window, which covers both frames and dialogs.
	 */
	public static Window getParentWindow(Component comp) {
		if (comp instanceof Window)
			return (Window) comp;
		else {
			Component c = comp;
			while (c != null) {
				c = c.getParent();
				if (c instanceof Window)
					return (Window) c;
			}
		}
		return null;
	}
	
	
	// Graphics methods
	
	public static Dimension getTextSize(Graphics g, Font f, String text) {
		FontMetrics metrics = g.getFontMetrics(f);
		Rectangle2D rect = metrics.getStringBounds(text, g);
		// The fractional string bounds are floored, so 40.7 x 13.2 gives 40 x 13.
		return new Dimension((int) Math.floor(rect.getWidth()), (int) Math.floor(rect.getHeight()));
	}

	public static Dimension getTextSize(Component c, String text) {
		FontMetrics metrics = c.getFontMetrics(c.getFont());
		// Uses the component's own font and its current Graphics, which is null while the
		// component is not displayable.
		Rectangle2D rect = metrics.getStringBounds(text, c.getGraphics());
		return new Dimension((int) Math.floor(rect.getWidth()), (int) Math.floor(rect.getHeight()));
	}
	
	public static boolean isLeftToRight(Component c){
		return c.getComponentOrientation().isLeftToRight();
	}

	
	public static Border getBevelButtonBorder(){
		// The gray line border is the outer border, with the bevel drawn inside it.
		Border in = new DunesBevelBorder();
		Border out = new LineBorder(dunesGrayBorder);
		return new CompoundBorder(out, in);
	}
	
	public static JTabbedPane getTabbedPane() {
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFont(VCOFonts.GLOBALFONT);
		tabbedPane.setForeground(VCOColors.TABTEXT_UNSELECTED);
		tabbedPane.setFocusable(false);
		tabbedPane.setOpaque(false);
		tabbedPane.setBorder(null);
		// A zero minimum width lets layouts shrink the pane sideways, while the height never goes
		// below 34 px.
		tabbedPane.setMinimumSize(new Dimension(0, 34));
		return tabbedPane;
	}

	/**
	 * Fix tab enabling/disabling in JTabbedPane
	 */
	public static void setTabbedPaneEnable(JTabbedPane tabbedPane, int index, boolean state) {
		// The target tab is updated when the loop reaches it, before that same index is checked,
		// so its new state counts when finding the first enabled tab.
		int selectableIndex = -1;
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (index == i) {
				tabbedPane.setEnabledAt(index, state);
			}
			if (tabbedPane.isEnabledAt(i) && selectableIndex == -1) {
				selectableIndex = i;
			}
		}
		// If the selected tab is now disabled, the first enabled tab is selected: disabling
		// selected tab 0 of three moves the selection to tab 1. If all tabs are disabled, the
		// selection stays. The pane needs a selected tab, because isEnabledAt(-1) throws.
		if (tabbedPane.isEnabledAt(tabbedPane.getSelectedIndex()) == false) {
			if (selectableIndex != -1) {
				tabbedPane.setSelectedIndex(selectableIndex);
			}
		}
	}
	
	public static JTable createTable(){
		JTable table = new JTable();
		return table;
	}
   
	
	public static Color createTransparencyColor(Color color, int alpha) {
		// Copies the RGB values and replaces the alpha; the Color constructor throws
		// IllegalArgumentException for an alpha outside 0-255.
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}
	
	public static Window getFocusedWindow(){
		// Null when no window of this application has focus.
		return FocusManager.getCurrentManager().getFocusedWindow();
	}

	public static ImagePanel getDunesImagePanel(Image image, double scale, float disolve) {


		ImagePanel iPanel = new ImagePanel();
		// A null image gives an empty panel with no alignment or dissolve set. A scale of 1 or
		// less than or equal to 0 uses the image unscaled.
		if (image != null) {
			try {
				if (scale != 1 && scale > 0) {
					int w = -1;
					// Image.getWidth(null) returns -1 while the image is still loading and there
					// is no observer to notify, so this polls every 10 ms. It blocks the calling
					// thread until the size is known or loading fails; a failed image is not scaled.
					while (w == -1 && !isImageFailed(image)) {
						Thread.sleep(10);
						w = image.getWidth(null);
					}
					int h = -1;
					while (h == -1 && w != -1 && !isImageFailed(image)) {
						Thread.sleep(10);
						h = image.getHeight(null);
					}

					if (w != -1 && h != -1) {
						// Both sides are scaled and rounded: 200x100 at 0.5 becomes 100x50.
						w = (int)Math.round(w * scale);
						h = (int)Math.round(h * scale);
						image = image.getScaledInstance(w, h, Image.SCALE_SMOOTH);
						// busy wait until the scaled image is ready
						while(image.getWidth(null) == -1 && !isImageFailed(image)) {
							Thread.sleep(10);
						}
					}
				}
				// Reached only if no wait was interrupted; after an interruption the panel has no
				// back image, but alignment and dissolve are still applied.
				iPanel.setBackImage(image);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			iPanel.setHorizontalAlignement(SwingConstants.RIGHT);
			iPanel.setVerticalAlignement(SwingConstants.TOP);
			iPanel.setDisolveFactor(disolve);
		}
		return iPanel;
	}

	private static boolean isImageFailed(Image image) {
		// With -1 sizes and a null observer, checkImage only reports the current status flags of
		// the unscaled image; ERROR or ABORT means it will never load.
		int flags = Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null);
		return (flags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0;
	}

	public static JComboBox getComboBox() {
		JComboBox comboBox = new JComboBox();
		if (!isMacOs()) {
			comboBox.setFont(VCOFonts.FIELD);
			comboBox.setForeground(VCOColors.FIELDTEXT_EDITABLE);
			comboBox.setBorder(new LineBorder(dunesGrayBorder));
		}
		// The 150x18 preferred size is set on every platform; font, color and border are applied
		// only outside macOS.
		comboBox.setPreferredSize(new Dimension(150, 18));
		return comboBox;
	}

	public static ImagePanel getDunesImagePanel(double scale) {
		ImagePanel iPanel = new ImagePanel();
		// Looked up relative to ImagePanel's class. A missing image gives a plain panel; otherwise
		// the logo is drawn with a 0.25 dissolve factor.
		ImageIcon ii = getIconImage(iPanel, "/ch/dunes/gui/resources/images/Dunes-logo-white.png");
		if (ii!=null) {
			Image i = ii.getImage();
			return UIUtils.getDunesImagePanel(i, scale, 0.25f);
		} else {
			return iPanel;
		}
	}

	public static void setLabelColorInComponent(Container container, Color c) {
		// Every Swing component is a Container, so the depth-first walk reaches labels at any
		// depth and recolors each one found.
		if (container instanceof JLabel) {
			((JLabel)container).setForeground(c);
		}
		Component[] cmps = container.getComponents();
		if (cmps != null) {
			for (int i=0; i< cmps.length; i++) {
				Component cmp = cmps[i];
				if (cmp instanceof Container) {
					setLabelColorInComponent((Container)cmp, c);
				}
			}
		}
	}

	public static JToolBar createToolBar(){
		JToolBar toolBar = new JToolBar();
		// 1 px of empty space on the left and right only. A toolbar that cannot float, with
		// rollover buttons.
		toolBar.setBorder(BorderFactory.createEmptyBorder(0,1,0,1));
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		return toolBar;
	}


	public static void toStringComponent(Component cmp) {
		if (cmp != null) {
			// A null root prints nothing, while null children found during the walk print a "NULL
			// component" line.
			toStringComponent(0, cmp);
		}
	}

	public static void toStringComponent(int tab, Component cmp) {
		for (int i=0; i<tab;i++) {
			System.out.print("\t");
		}

		if (cmp!=null) {
			// One line per component: one tab per depth level, then the simple class name and hash
			// code, written to standard output.
			System.out.println(" " + cmp.getClass().getSimpleName() + " - " +cmp.hashCode());
			if (cmp instanceof Container) {
				Container containter = (Container)cmp;
				int max = containter.getComponentCount();
				for (int i=0; i<max;i++) {
					toStringComponent(tab +1, containter.getComponent(i));
				}
			}
		} else {
			System.out.println(" NULL component");
		}
	}

	public static JButton createToolBarButton(ImageIcon iconImage) {
		// Icon-only button with no border that never takes focus, so clicking it leaves focus
		// where it was.
		JButton btn = new JButton(iconImage);
		btn.setRolloverEnabled(true);
		btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btn.setBorder(null);
		btn.setFocusable(false);
		btn.setFocusPainted(false);
		return btn;
	}
	
	public static JButton createToolBarButton(Action action) {
		JButton btn = new JButton(action);
		// The Action's text becomes the tooltip and is then cleared, so only the icon shows; the
		// tooltip has to be read before setText("").
		btn.setToolTipText(btn.getText());
		btn.setText("");
		btn.setRolloverEnabled(true);
		btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btn.setBorder(null);
		btn.setFocusable(false);
		btn.setFocusPainted(false);
		
		return btn;
	}


	public static JTextField createTextField() {
		JTextField field = new JTextField("");
		// 4 px of inner padding on the left and right only.
		field.setMargin(new Insets(0,4,0,4));
		return field;
	}
	
	public static JPasswordField createPasswordField() {
		JPasswordField password = new JPasswordField();
		// JPasswordField turns input methods off by default; this turns them back on.
		password.enableInputMethods(true);
		return password;
	}

	public static JTextArea createTextArea() {
		// Wraps lines, asks for four rows of preferred height, and does not paint its own
		// background.
		JTextArea area = new JTextArea("");
		area.setFont(VCOFonts.FIELD);
		area.setForeground(VCOColors.FIELDTEXT_EDITABLE);
		area.setLineWrap(true);
		area.setRows(4);
		area.setOpaque(false);
		return area;
	}
	
	public static JTextArea createTransparentTextArea() {
		JTextArea area = new JTextArea();
		area.setOpaque(false);		
		// A fully transparent background together with non-opaque painting, so the parent shows
		// through.
		area.setBackground(new Color(0,0,0,0));
		return area;
	}
	
	public static JLabel createWaitingLabel(){
        // The animated image is loaded relative to UIUtils. Both parts are centered, with the text
        // placed above the image.
        JLabel waitingLabel = new JLabel(getIconImage(UIUtils.class, "/ch/dunes/gui/graphics/images/workingBar.gif"));
        waitingLabel.setFont(VCOFonts.WORKFLOWEXECUTION.WAITINGMESSAGE);
        waitingLabel.setForeground(VCOColors.WORKFLOWEXECUTION.WAITINGMESSAGE);
        waitingLabel.setHorizontalAlignment(SwingConstants.CENTER);
        waitingLabel.setVerticalAlignment(SwingConstants.CENTER);
        waitingLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        waitingLabel.setVerticalTextPosition(SwingConstants.TOP);
    	return waitingLabel;
	}

	public static VCOTextComponent createTextComponent() {
		// Wraps a field from createTextField, so it gets that method's 4 px margins.
		return new VCOTextComponent(createTextField());
	}
		
	public static VCOTextComponent createTextAreaComponent() {
		JTextArea area = createTextArea();
		// A null background makes the area use its parent's background color.
		area.setBackground(null);
		return new VCOTextComponent(area);
	}
	
	public static JComboBox createComboBox(Object[] list) {
		// Items come from the array as given; the box is never editable, and it is non-opaque only
		// on macOS.
		JComboBox popup = new JComboBox(list);
		popup.setFont(VCOFonts.FIELD);
		if (isMacOs()) {
			popup.setOpaque(false);
		}
		popup.setEditable(false);
		return popup;
	}

	public static JLabel createLabel() {
		JLabel result = new JLabel("");
		result.setFont(VCOFonts.FIELD);
		return result;
	}
	

/**
 * To create a folder general panel faster.
 */
public static JPanel createFolderGeneralPanel (String name, VCOTextComponent tfName, String description, VCOTextComponent taDescription) {
	// Names and components are paired by position: name with tfName and description with
	// taDescription. The property view is wrapped by the builder and placed at the panel's CENTER.
	JPanel generalPanel = UIUtils.createInspectorTabPanel(); 
	String[] names = new String[] {name, description};
	JComponent[] components = new JComponent[] {tfName, taDescription};
	VCOPropertyView propView = new VCOPropertyView();
	propView.setProperties(names, components);
	SingleFramePanelContainerBuilder builder = new SingleFramePanelContainerBuilder();
	builder.setContent(propView);
	generalPanel.add(builder.getComponent(), BorderLayout.CENTER);
	return generalPanel;
}

	public static JTextPane createLabelPane() {
		// Read-only, borderless text pane in the field font, for showing text that looks like a
		// label.
		JTextPane pane = new JTextPane();
		pane.setBorder(null);
		pane.setFont(VCOFonts.FIELD);
		pane.setEditable(false);
		return pane;
	}

	public static String getKeyStrokeText(KeyStroke ks) {
		StringBuilder builder = new StringBuilder();
		int modifiers = ks.getModifiers();
		// Modifier text is added only when the stroke has modifiers, giving output such as "Ctrl +
		// S"; a bare key gives only the key text.
		if (modifiers !=0) {
			builder.append(KeyEvent.getKeyModifiersText(ks.getModifiers()));
			builder.append(" + ");
		}
		builder.append(KeyEvent.getKeyText(ks.getKeyCode()));
		return builder.toString();
	}

	public static String getKeyStrokeHtmlStyledText(KeyStroke ks) {
		StringBuilder builder = new StringBuilder();
		int modifiers = ks.getModifiers();
		if (modifiers !=0) {
			// Same layout as getKeyStrokeText, with each part in bold italic tags; callers must
			// place the result inside HTML text for the tags to render.
			builder.append("<b><i>" + KeyEvent.getKeyModifiersText(ks.getModifiers()) + "</i></b>");
			builder.append(" + ");
		}
		builder.append("<b><i>" + KeyEvent.getKeyText(ks.getKeyCode())  + "</i></b>");
		return builder.toString();
	}

	public static void makeLabelLike(JTextField tfId) {
		tfId.setBorder(null);
		tfId.setEditable(false);
		// Kept enabled while not editable, so the text is drawn in the normal rather than the
		// disabled color.
		tfId.setEnabled(true);
	}

}
