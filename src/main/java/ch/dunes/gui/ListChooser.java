/*
 * Offers a modal dialog that lets the user pick one string from a combo box, returning the pick or
 * null. show fills the combo box, sizes and centers the dialog, then blocks in the inherited modal
 * show() until actionPerformed stores a result and disposes the dialog. Closing the window by
 * other means leaves result at the null it was reset to. Button labels come from a resource bundle
 * cached statically and shared by every instance.
 */
package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Modal dialog letting the user choose one string from a combo box.
 */
public class ListChooser extends JDialog implements ActionListener {
   //==========================================================================
   private JComboBox comboBox = null;
   private JLabel titleLabel = null;
   private JButton okButton = null;
   private JButton cancelButton = null;
   private String result = null;
   /**
    * Shared by all instances and loaded lazily by getResourceBundle; if the bundle is missing, the
    * stack trace is printed, the field stays null, and loading is retried on the next call.
    */
   private static ResourceBundle _resourceBundle = null;

   public static ResourceBundle getResourceBundle() {
      if (_resourceBundle == null) {
         try {
            _resourceBundle = PropertyResourceBundle.getBundle("ch/dunes/gui/resources/DialogPanel",
               Locale.getDefault(), StringChooser.class.getClassLoader());
         } catch (MissingResourceException e) {
            e.printStackTrace();
         }
      }
      return _resourceBundle;
   }



   //--------------------------------------------------------------------------

   public ListChooser(Frame owner) {
      // Modal, so the no-arg show() in show(String, String, String[]) blocks until the dialog is
      // disposed.
      super(owner, true);
      createUI();
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowOpened(WindowEvent e) {
            // The combo box gets focus once the window first opens, so the user can pick at once.
            comboBox.requestFocus();
         }
      });
   }

   /**
    * Shows the dialog modally and returns the chosen string, or <code>null</code> if cancelled.
    */
   public String show(String title, String label, String[] initialStrings) {
      // Resetting first makes a reused dialog return null unless OK is pressed this time.
      result = null;
      setTitle(title);
      // A null or empty array leaves a single empty entry, so setSelectedIndex(0) below always has
      // an item to select.
      if (initialStrings != null && initialStrings.length > 0) {
         comboBox.removeAllItems();
         // Only a non-empty array reaches this branch, so the combo box always gets an item.
         for (int i = 0; i < initialStrings.length; i++) {
            comboBox.addItem(initialStrings[i]);
         }
      } else {
         comboBox.removeAllItems();
         comboBox.addItem("");
      }
      // For {"D:/test", "yo"}, "D:/test" is preselected and is what OK returns if the user changes
      // nothing.
      comboBox.setSelectedIndex(0);
      // For example, the label "THE String" is shown as "THE String : ".
      titleLabel.setText(label+" : ");

      int h = 85;
      pack(); // Calculate border and other size
      // Width is the packed width plus 150, while the height is forced to 85 whatever pack
      // computed.
      int w = getWidth()+150;
      setSize(w, h);
      setResizable(false);
      UIUtils.centerWindow(this);
      // Calls Dialog's no-arg show, not this overload; it returns only after actionPerformed
      // disposes the dialog.
      show(); // Launch modal view
      return result;
   }

   //--------------------------------------------------------------------------
   private void createUI() {
      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.setOpaque(false);
      mainPanel.setBorder(new EmptyBorder(8, 8, 8, 8));

      getContentPane().setLayout(new BorderLayout());
      getContentPane().setBackground(UIUtils.dunesGray50);

      // Starts with one empty entry so the combo box is never empty before show fills it.
      comboBox = new JComboBox(new String[] {""});
      comboBox.setBorder(new LineBorder(Color.black));
      comboBox.setFont(UIUtils.getFieldTextFont());
      titleLabel = ControllerHelper.getCommonLabel("");
      mainPanel.add(titleLabel, BorderLayout.WEST);
      mainPanel.add(comboBox, BorderLayout.CENTER);
      getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
      getContentPane().add(mainPanel, BorderLayout.CENTER);
   }

   /**
    * Create the bottom part panel containing CANCEL and OK buttons.
    *
    * @return JPanel
    */
   private JPanel createActionPanel() {
      JPanel fullPanel = new JPanel(new BorderLayout());
      JPanel buttonPanel = new JPanel();
      GridLayout layout = new GridLayout(1, 2);
      buttonPanel.setLayout(layout);
      buttonPanel.setOpaque(false);

      // Cancel is added first, so the 1x2 grid puts Cancel on the left and OK on the right, and
      // the pair sits at the panel's east edge.
      cancelButton = getCommonButton(getResourceBundle().getString("CANCEL_BUTTON"), "cmd.cancel", 0);
      cancelButton.setPreferredSize(new Dimension(80, 24));
      // Neither button can become the root pane's default button.
      cancelButton.setDefaultCapable(false);
      buttonPanel.add(cancelButton);

      okButton = getCommonButton(getResourceBundle().getString("OK_BUTTON"),
         "cmd.ok", 0);
      okButton.setDefaultCapable(false);
      buttonPanel.add(okButton);

      fullPanel.setOpaque(true);
      fullPanel.setBackground(UIUtils.dunesGray50);
      fullPanel.add(buttonPanel, BorderLayout.EAST);
      fullPanel.doLayout();
      return fullPanel;
   }

   /**
    * Create a JButton according to its name and the command.
    *
    * @param name Name of the button
    * @param cmd Associated command (used by getActionCommand)
    * @param pos Not used
    * @return Returns the created JButton
    */
   private JButton getCommonButton(String name, String cmd, int pos) {
      JButton result = UIUtils.createLinkButton(name, cmd, null, this);
      // The mnemonic is the label's first character, so name must be non-empty or charAt(0)
      // throws.
      result.setMnemonic(name.charAt(0));
      result.setToolTipText("");
      result.setHorizontalAlignment(SwingConstants.LEFT);
      result.setBorderPainted(true);

      // Create a line border with a compund border to add the padding
      Border outB = null;
      // Larger size
      outB = new SoloLineBorder(SwingConstants.WEST, UIUtils.dunesGrayText, 1);
      Border intB = BorderFactory.createEmptyBorder(0, 4, 0, 4);
      // Wraps the line border around 4-pixel left and right padding so the text keeps clear of the
      // line.
      Border fullBorder = BorderFactory.createCompoundBorder(outB, intB);
      result.setBorder(fullBorder);
      result.addActionListener(this);
      return result;
   }

   //--------------------------------------------------------------------------
   @Override
   public void actionPerformed(ActionEvent event) {
      String action = event.getActionCommand();
      // These strings must match the commands given at button creation; any other command is
      // ignored and the dialog stays open.
      if (action.equals("cmd.ok")) {
         // The cast holds because show only puts Strings into the combo box.
         result = (String)comboBox.getSelectedItem();
         dispose();
      } else
      if (action.equals("cmd.cancel")) {
         result = null;
         dispose();
      }
   }
   //--------------------------------------------------------------------------
   public static String chooseString(Frame owner, String title, String label, String[] initialStrings) {
      // Each call builds a new dialog, so no state carries over between calls.
      ListChooser ch1 = new ListChooser(owner);
      return ch1.show(title, label, initialStrings);
   }

   //--------------------------------------------------------------------------
   public static void main(String[] args) {
      // Demo that opens a frame, asks for a choice among two strings and prints the result.
      UIUtils.setDunesLookAndFeel();
      JFrame mainF = new JFrame();
      mainF.setBounds(100, 100, 300, 300);
      mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      mainF.show();

      String result = chooseString(mainF, "Title test", "THE String", new String[]{"D:/test", "yo"});
      System.out.println("Result : "+result);
   }
}
