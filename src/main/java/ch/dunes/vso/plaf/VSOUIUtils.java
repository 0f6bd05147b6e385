/*
 * Installs one of several Swing look-and-feels and sets the process-wide UI state that goes with
 * it: tooltip timings on the shared ToolTipManager, Mac menu-bar system properties and, for
 * Nimbus, replacement defaults, painters and Command-key text bindings. Each installer catches any
 * exception and only logs it, so callers never see a failure. Two shared line borders back
 * registerFocusedBorder, which swaps them as a component gains and loses focus.
 * drawStringUnderlineCharAt draws underlined text by reflection, and only on specification
 * versions below 1.6.
 */
package ch.dunes.vso.plaf;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.nimbus.EmptyTabbedPaneTabPainer;
import ch.dunes.gui.plaf.nimbus.MenuPainter;
import ch.dunes.gui.plaf.nimbus.TabbedPaneTabAreaPainter;
import ch.dunes.gui.plaf.nimbus.TabbedPaneTabPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VSOUIUtils extends UIUtils
{
   private static final Logger LOGGER = LoggerFactory.getLogger(VSOUIUtils.class);

   /**
    * Both borders are 2 pixels thick, so swapping one for the other changes only the color and
    * leaves the component's insets and layout unchanged. The same two instances are shared by
    * every component passed to registerFocusedBorder.
    */
   private static Border noFocusBorder = new LineBorder(dunesGrayBorder, 2);
   private static Border focusBorder = new LineBorder(dunesSelectionColor, 2);

   public final static Color vsoColor = new Color(255, 168, 0);
   public final static Dimension TABLE_HEADER_PREFERRED_SIZE = new Dimension(0, 22);

   /**
    * Installs the VMA look-and-feel by class name. Unlike the other installers, it applies no
    * tooltip or Mac settings.
    */
   public static void setVMALookAndFeel()
   {
      try
      {
         UIManager.setLookAndFeel("ch.dunes.vso.plaf.VMALookAndFeel");
      }
      catch (Exception e)
      {
         LOGGER.error("Could not load LookAndFeel: VMA plaf", e);
      }
   }

   /**
    * Sets the unfocused border at once, replacing any border the component had. It then adds a
    * listener that swaps to the focus border and back. Calling this twice on one component adds a
    * second listener.
    */
   public static void registerFocusedBorder(final JComponent cmp)
   {
      cmp.setBorder(noFocusBorder);
      cmp.addFocusListener(new FocusListener()
      {
         public void focusGained(final FocusEvent e)
         {
            cmp.setBorder(focusBorder);
         }

         public void focusLost(final FocusEvent e)
         {
            cmp.setBorder(noFocusBorder);
         }
      });
   }

   /**
    * On macOS no look-and-feel is installed; only the menu-bar and grow-box system properties are
    * set. On other systems the VSO look-and-feel is installed. Tooltips then get a 1-second
    * initial and reshow delay, a 30-second dismiss delay and lightweight popups. ToolTipManager is
    * shared, so these timings apply to the whole application.
    */
   public static void setVSOLookAndFeel()
   {
      try
      {
         if (UIUtils.isMacOs())
         {
            String[] version = System.getProperty("os.version").split("\\.");
            // Parses os.version as major.minor, e.g. "10.6.8" gives 10 and 6 and selects the newer
            // property name. A 10.x version with no minor part throws ArrayIndexOutOfBoundsException
            // and a non-numeric part throws NumberFormatException; both are caught below and
            // logged as a look-and-feel failure. The minor test applies only to major version 10,
            // so "11.0" takes the newer property.
            if (Integer.valueOf(version[0]) > 10 || (Integer.valueOf(version[0]) == 10 && Integer.valueOf(version[1]) >= 5))
            {
               System.setProperty("apple.laf.useScreenMenuBar", "true");
            }
            else
            {
               System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            }
            System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");
         }
         else
         {
            UIManager.setLookAndFeel("ch.dunes.vso.plaf.VSOLookAndFeel");
            ToolTipManager.sharedInstance().setInitialDelay(1000);
            ToolTipManager.sharedInstance().setDismissDelay(30000);
            ToolTipManager.sharedInstance().setReshowDelay(1000);
            ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);
         }
      }
      catch (Exception e)
      {
         LOGGER.error("Could not load LookAndFeel: VSO plaf", e);
      }
   }

   /**
    * Unlike setVSOLookAndFeel, this installs the VMO look-and-feel and the tooltip timings on
    * every platform, then adds the Mac properties. All steps share one try block, so if
    * installation throws, the tooltip and Mac settings are skipped.
    */
   public static void setVMOLookAndFeel()
   {
      try
      {
         UIManager.setLookAndFeel("ch.dunes.gui.plaf.VMOLookAndFeel");
         ToolTipManager.sharedInstance().setInitialDelay(1000);
         ToolTipManager.sharedInstance().setDismissDelay(30000);
         ToolTipManager.sharedInstance().setReshowDelay(1000);
         ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);
         
         if (UIUtils.isMacOs())
         {
            // This is the same major.minor test as in setVSOLookAndFeel. "10.4" selects the older
            // property, while "10.5" or any major above 10 selects the newer one.
            String[] version = System.getProperty("os.version").split("\\.");
            if (Integer.valueOf(version[0]) > 10 || (Integer.valueOf(version[0]) == 10 && Integer.valueOf(version[1]) >= 5))
            {
               System.setProperty("apple.laf.useScreenMenuBar", "true");
            }
            else
            {
               System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            }
            System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");
         }
      }
      catch (Exception e)
      {
         LOGGER.error("Could not load VMO Look and feel.", e);
      }
   }

   /**
    * Draws text on g at (x, y) with the character at underlinedIndex underlined, calling
    * SwingUtilities2 through reflection with l as the component. On specification version 1.6 or
    * later nothing is drawn; a message is only printed to standard output. Every reflective
    * failure is logged, not thrown.
    */
   static public void drawStringUnderlineCharAt(JLabel l, Graphics g,String text, int underlinedIndex, int x,int y) 
   {
      String versionText = System.getProperty("java.specification.version");
      // "1.5" parses to 1.5 and takes the reflective path. "1.6" parses to a float slightly above
      // the double 1.6, so the test below still holds. A single-number version such as "9" gives
      // 9.0.
      Float version = new Float(versionText);
      ClassLoader loader = ClassLoader.getSystemClassLoader();
      
      //Java 1.6 or higher not implemented.
      if(version.floatValue() >= 1.6)
      { 
         System.out.println("ch.dunes.vso.plaf.VSOUIUtils.drawStringUnderlineCharAt: JLabel String Underline Not Implemented in 1.6");
      }
      else {
         //TODO: This is not a public class which it may lead to errors in future impl.          
         Class[] parameterTypes = new Class[]{JComponent.class, Graphics.class, String.class, int.class, int.class, int.class};
         try
         {
            Class klass = loader.loadClass("com.sun.java.swing.SwingUtilities2");
            Method method = klass.getMethod("drawStringUnderlineCharAt", parameterTypes);
            method.invoke(null, new Object[]{l, g, text, underlinedIndex, x, y});
         }
         catch (SecurityException e)
         {
            LOGGER.error("Could not underline text: " + e.getMessage(), e);
         }
         catch (IllegalArgumentException e)
         {
            LOGGER.error("Could not underline text: " + e.getMessage(), e);
         }
         catch (NoSuchMethodException e)
         {
            LOGGER.error("Could not underline text: " + e.getMessage(), e);
         }
         catch (IllegalAccessException e)
         {
            LOGGER.error("Could not underline text: " + e.getMessage(), e);
         }
         catch (InvocationTargetException e)
         {
            LOGGER.error("Could not underline text: " + e.getMessage(), e);
         }
         catch (ClassNotFoundException e)
         {
            LOGGER.error("Could not underline text: " + e.getMessage(), e);
         }
      }
   }

   /**
    * Installs whatever look-and-feel UIManager reports as the platform's system one.
    */
   public static void setNativeLookAndFeel()
   {
      try
      {
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      catch (Exception e)
      {
         LOGGER.error("Could not load LookAndFeel: System plaf", e);
      }
   }

   /**
    * Installs Nimbus, then writes overrides into the defaults of the look-and-feel just installed,
    * so these overrides must follow setLookAndFeel. Tooltips here wait 500 ms before showing, half
    * the delay the other installers use.
    */
   public static void setVCONimbusLookAndFeel()
   {
      try
      {
         UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
         UIDefaults defaults = UIManager.getLookAndFeel().getDefaults();
         defaults.put("nimbusBase", VCONimbusStyle.NIMBUS_BASE);
         defaults.put("info", VCONimbusStyle.TOOLTIP_POPUP_BACKGROUND);

         defaults.put("ScrollPane.contentMargins", new Insets(0, 0, 0, 0));
         // Insets run top, left, bottom, right, so menus and menu items get 2 pixels above and
         // below and 10 at each side.
         defaults.put("Menu.contentMargins", new Insets(2, 10, 2, 10));
         defaults.put("Menu.background", Color.white);
         defaults.put("MenuItem.contentMargins", new Insets(2, 10, 2, 10));
         defaults.put("SplitPane.dividerSize", 6);


         // Each painter key covers one exact Nimbus state combination, and states not listed keep
         // Nimbus's own painter. Enabled, unselected tabs get EmptyTabbedPaneTabPainer. The
         // selected, pressed and focused combinations below get TabbedPaneTabPainter, each entry
         // with its own instance.
         defaults.put("TabbedPane:TabbedPaneTabArea[Enabled].backgroundPainter", new TabbedPaneTabAreaPainter());
         defaults.put("TabbedPane:TabbedPaneTabArea[Enabled+MouseOver].backgroundPainter", new TabbedPaneTabAreaPainter());
         defaults.put("TabbedPane:TabbedPaneTabArea[Enabled+Pressed].backgroundPainter", new TabbedPaneTabAreaPainter());
         defaults.put("TabbedPane:TabbedPaneTab[Enabled].backgroundPainter", new EmptyTabbedPaneTabPainer());
         defaults.put("TabbedPane:TabbedPaneTab[Selected].backgroundPainter", new TabbedPaneTabPainter());
         defaults.put("TabbedPane:TabbedPaneTab[MouseOver+Selected].backgroundPainter", new TabbedPaneTabPainter());
         defaults.put("TabbedPane:TabbedPaneTab[Enabled+Pressed].backgroundPainter", new TabbedPaneTabPainter());
         defaults.put("TabbedPane:TabbedPaneTab[Pressed+Selected].backgroundPainter", new TabbedPaneTabPainter());
         defaults.put("TabbedPane:TabbedPaneTab[Focused+Pressed+Selected].backgroundPainter", new TabbedPaneTabPainter());
         defaults.put("TabbedPane:TabbedPaneTab[Focused+MouseOver+Selected].backgroundPainter", new TabbedPaneTabPainter());
         defaults.put("TabbedPane:TabbedPaneTab[Focused+Selected].backgroundPainter", new TabbedPaneTabPainter());

         // Cycle time is given in milliseconds.
         defaults.put("ProgressBar.cycleTime", 2000);

         // This runs after Nimbus is installed, so the input maps it changes come from the current
         // defaults.
         if (UIUtils.isMacOs())//mac cmd+C, cmd+V support
         {
            registerMacCopyAndPasteActions();
         }
         
         // Popup menus are marked non-opaque and painted by MenuPainter in both enabled and
         // disabled states.
         defaults.put("PopupMenu.opaque", false);
         defaults.put("PopupMenu[Enabled].backgroundPainter", new MenuPainter());
         defaults.put("PopupMenu[Disabled].backgroundPainter", new MenuPainter());
         
         ToolTipManager.sharedInstance().setInitialDelay(500);
         ToolTipManager.sharedInstance().setDismissDelay(30000);
         ToolTipManager.sharedInstance().setReshowDelay(1000);
         ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);
      }
      catch (Exception e)
      {
         LOGGER.error("Could not load NimbusLookAndFeel: " + e.getMessage(), e);
      }
   }

   /**
    * Adds Command-key bindings to the shared focus input maps. Text fields, text areas and text
    * panes get Cmd+C, Cmd+V, Cmd+X and Cmd+A, mapped to the standard copy, paste, cut and
    * select-all action names. Password fields get only Cmd+V.
    */
   private static void registerMacCopyAndPasteActions()
   {
      InputMap im = (InputMap) UIManager.get("TextField.focusInputMap");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK), "copy-to-clipboard");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK), "paste-from-clipboard");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_DOWN_MASK), "cut-to-clipboard");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.META_DOWN_MASK), "select-all");

      im = (InputMap) UIManager.get("TextArea.focusInputMap");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK), "copy-to-clipboard");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK), "paste-from-clipboard");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_DOWN_MASK), "cut-to-clipboard");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.META_DOWN_MASK), "select-all");

      im = (InputMap) UIManager.get("TextPane.focusInputMap");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK), "copy-to-clipboard");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK), "paste-from-clipboard");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_DOWN_MASK), "cut-to-clipboard");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.META_DOWN_MASK), "select-all");

      im = (InputMap) UIManager.get("PasswordField.focusInputMap");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK), "paste-from-clipboard");
   }
}
