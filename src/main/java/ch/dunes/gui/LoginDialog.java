package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.util.Localizator;
import ch.dunes.util.UserToken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Modal login dialog that forwards the login calls to an optional delegate and returns 1 when the
 * login is accepted, 0 otherwise.
 */
public class LoginDialog extends JDialog implements LoginPanelDelegate, WindowListener, ActionListener {
   //==========================================================================
   private String CMD_CANCEL = "cmd.cancel";
   private LoginPanelDelegate _delegate = null;
   protected LoginPanel innerPanel = null;
   private boolean showHost = false;
   private boolean canCancel = false;
   protected JPanel globalPanel = null;
   private String[] hostList = null;
   /**
    * 1 only after acceptLogin; cancel and window closing reset it to 0. The showDialog methods
    * return it once the modal dialog ends.
    */
   private int valueResult = 0;

   private JLabel infoLabel = new JLabel();
   private int counter = 0;
   private Timer annimTimer = null;
   private JPanel okPanel = null;
   protected JTextArea moreInfoArea = null;
   private static Localizator _localizator = new Localizator(LoginDialog.class.getClassLoader(),
           "ch/dunes/gui/resources/LoginPanel");


   //--------------------------------------------------------------------------

   public LoginDialog(Frame parent, LoginPanelDelegate delegate, boolean showHost, boolean canCancel) {
      super(parent, true);
      setResizable(false);
      addWindowListener(this);
      // Closing is handled in windowClosing, which ignores the close while the granted animation
      // is running.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      _delegate = delegate;
      this.showHost = showHost;
      this.canCancel = canCancel;
   }

   /**
    * Same as the four-argument constructor with canCancel false, so no cancel command is wired.
    */
   public LoginDialog(Frame parent, LoginPanelDelegate delegate, boolean showHost) {
      super(parent, true);
      setResizable(false);
      addWindowListener(this);
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      _delegate = delegate;
      this.showHost = showHost;
      canCancel = false;
   }

   private JTextArea createMoreInfoArea() {
      moreInfoArea = new JTextArea("");
      moreInfoArea.setBorder(new EmptyBorder(10, 10, 10, 10));
      moreInfoArea.setFont(VCOFonts.GLOBALFONT);
      moreInfoArea.setForeground(VCOColors.INFOTEXT);
      moreInfoArea.setEditable(false);
      moreInfoArea.setEnabled(true);
      moreInfoArea.setSelectedTextColor(UIUtils.dunesGrayText);
      moreInfoArea.setSelectionColor(UIUtils.dunesGray50);
      moreInfoArea.setWrapStyleWord(true);
      moreInfoArea.setFocusable(false);
      moreInfoArea.setLineWrap(true);
      moreInfoArea.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
      return moreInfoArea;
   }

   /**
    * Sets some complementary info to the dialog
    * @param value
    */
   public void setMoreInfo(String value) {
      // Built lazily; it only shows if called before the first showDialog, because
      // createTopComponent is read just once when the UI is built.
      if (moreInfoArea == null) {
         createMoreInfoArea();
      }
      moreInfoArea.setText(value);
   }

   /**
    * Set the values of the login panel
    * TODO : Doesn't work independently from the panel creation ?? yet ?
    *
    * @param u user name
    * @param p password
    */
   public void setValues(String u, String p) {
      // innerPanel exists only after createUI, so calling this before showDialog throws a
      // NullPointerException.
      innerPanel.setValues(u, p);
   }

   /**
    * Check if this dialog has been closed by the user (closing the window)
    * @return <code>TRUE</code> if that's the case
    */
   public boolean hasBeenClosed() {
      // Also needs innerPanel, so it is valid only after showDialog has built the UI.
      return innerPanel.closed;
   }

   //--------------------------------------------------------------------------
   protected JPanel getTitlePanel() {
      JPanel result = new JPanel(new BorderLayout());
      result.setOpaque(false);
      JLabel titleLabel = new JLabel(_localizator.getResourceString("LOGIN_TITLE"));
      titleLabel.setFont(VCOFonts.TITLEBOLD);
      titleLabel.setForeground(VCOColors.DARKTITLETEXT);
      titleLabel.setBorder(new EmptyBorder(2, 10, 0, 10));
      result.add(titleLabel, BorderLayout.WEST);
      return result;
   }

   /**
    * User to insert its panel in the dialog
    * (e.g Information, Disclaribert, etc...)
    *
    * @return
    */
   protected JPanel createGlobalPanel() {
      return new JPanel();
   }

   /**
    * Return the "top" component (usually a descriptive text panel).
    * By default it is the moreInfoArea.
    *
    * @return
    */
   protected JComponent createTopComponent() {
      // Null unless setMoreInfo was called first; createUI then adds no top component.
      return moreInfoArea;
   }

   private void createUI(boolean showHost) {
      // The components are built only on the first show; later shows reuse them and only re-run
      // initialize and sizing.
      if (innerPanel == null) {
         if (canCancel) {
            innerPanel = new LoginPanel(this, showHost, CMD_CANCEL, this);
         } else {
            innerPanel = new LoginPanel(this, showHost);
         }
         JPanel mainPanel = new JPanel(new BorderLayout());
         mainPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
         getContentPane().setLayout(new BorderLayout());
         getContentPane().add(mainPanel, BorderLayout.CENTER);
         globalPanel = createGlobalPanel();
         globalPanel.setLayout(new BorderLayout());
         globalPanel.setUI(new VMOLightPanelUI());
         mainPanel.add(globalPanel, BorderLayout.CENTER);
         JComponent top = createTopComponent();
         if (top != null) {
            mainPanel.add(top, BorderLayout.NORTH);
         }
         globalPanel.add(innerPanel, BorderLayout.CENTER);
         globalPanel.add(getTitlePanel(), BorderLayout.NORTH);
      }
      initialize();
      // This height is overwritten after pack and only the packed height plus 10 is used.
      int h = 130;
      if (showHost) {
         h += 30;
      }
      pack(); // Calculate border and other size
      h = getHeight() + 10;
      // The width is always getPreferedWidth, whatever the packed width was.
      setSize(getPreferedWidth(), h);
      UIUtils.centerWindow(this);
   }

   protected int getPreferedWidth() {
      return 250;
   }

   /**
    * To override if ned to initialize furthers components/
    * Called just after the <code>createUI</code> method but prior to the
    * pack and resize.
    */
   protected void initialize() {
   }

   /**
    * Show the dialog as a modal dialog until the user or the delegate
    * approve or deny the transaction. If the login is accepted this method
    * returns 1, else in case of cancel or deny 0 is returned.
    *
    * @param isLoginEnabled If true, the OK button is enabled by default.
    *                       If false it remains disable as long as the user have'nt modified any value
    * @param inf Array of String containing User/Password in that order. If <code>null</code> or
    *            if the length of <code>inf</code> is less than 2 it will be discarded.
    * @return 1 if the login was accepted, 0 otherwise
    */
   public int showDialog(boolean isLoginEnabled, String[] inf) {
      // createUI must run before setLoginEnabled and setValues, because both use innerPanel.
      counter = 0;
      createUI(showHost);
      setLoginEnabled(isLoginEnabled);
      // Prefilled values need at least user and password; shorter arrays are ignored.
      if (inf != null && inf.length >= 2) {
         setValues(inf[0], inf[1]);
      }
      // Blocks until dispose or hide; valueResult is read afterwards.
      super.setVisible(true);
      return valueResult;
   }

   /**
    * Show the dialog as a modal dialog until the user or the delegate
    * approve or deny the transaction. If the login is accepted this method
    * returns 1, else in case of cancel or deny 0 is returned.
    *
    * @param isLoginEnabled If true, the OK button is enabled by default.
    *                       If false it remains disable as long as the user have'nt modified any value
    * @return 1 if the login was accepted, 0 otherwise
    */
   public int showDialog(boolean isLoginEnabled) {
      counter = 0;
      createUI(showHost);
      setLoginEnabled(isLoginEnabled);
      innerPanel.focus();
      super.setVisible(true);
      return valueResult;
   }

   public int showDialog() {
      return showDialog(true);
   }

   //--------------------------------------------------------------------------
   @Override
   public boolean tryLogin(String hostName, String user, char[] password) {
      // Default behavior : always true
      boolean result = true;
      // With no delegate, every login attempt succeeds.
      if (_delegate != null) {
         result = _delegate.tryLogin(hostName, user, password);
      }
      return result;
   }

   @Override
   public void acceptLogin(String hostName, UserToken user) {
      if (_delegate != null) {
         _delegate.acceptLogin(hostName, user);
      }
      // The host that was just used is remembered before dispose makes the dialog return 1.
      String selectValue = getHostName();
      appendToHostList(selectValue);
      valueResult = 1;
      dispose();
   }

   private void appendToHostList(String newHost) {
      // Nothing is recorded until a host list has been set or cleared, since a null list is left
      // null.
      if (hostList != null) {
         boolean addIt = true;
         for (int t = 0; t < hostList.length; t++) {
            // The linear duplicate check keeps each host once; growing the array copies it each
            // time.
            if (hostList[t].equals(newHost)) {
               addIt = false;
               // Exit the loop
               t = hostList.length;
            }
         }
         if (addIt) {
            String[] newHostList = new String[hostList.length + 1];
            System.arraycopy(hostList, 0, newHostList, 0, hostList.length);
            newHostList[hostList.length] = newHost;
            hostList = newHostList;
         }
      }
   }

   @Override
   public void clearHostList() {
      hostList = new String[0];
   }

   @Override
   public String[] getHostList() {
      // Falls back from the delegate list to the local list and then to one empty entry, so the
      // result is never null.
      String[] result = null;
      if (_delegate != null) {
         result = _delegate.getHostList();
      }
      if (result == null) {
         result = hostList;
      }
      if (result == null) {
         result = new String[]{""};
      }
      return result;
   }

   public void setHostList(String[] values) {
      // A null input becomes one empty entry locally, but the panel receives the original value,
      // which may be null.
      hostList = values;
      if (hostList == null) {
         hostList = new String[]{""};
      }
      if (innerPanel != null) {
         innerPanel.setHostList(values);
      }
   }

   @Override
   public boolean isHostEditable() {
      if (_delegate != null) {
         return _delegate.isHostEditable();
      }
      return true;
   }

   /**
    * Shows the access granted message with a fading color animation,
    * then closes the dialog.<br>
    */
   public void acceptLoginAnnim() {
      okPanel = new JPanel(new GridLayout(1, 1));
      okPanel.setBackground(UIUtils.dunesGray50);
      okPanel.setOpaque(true);
      okPanel.setBorder(new LineBorder(UIUtils.dunesGray50, 4));

      infoLabel.setText(_localizator.getResourceString("GRANTED_TITLE"));
      infoLabel.setForeground(Color.black);
      infoLabel.setBackground(UIUtils.dunesControlBackground);
      infoLabel.setOpaque(true);
      infoLabel.setFont(UIUtils.getNormalTextFont());
      infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
      infoLabel.setBorder(new EmptyBorder(4, 0,4,0));
      okPanel.add(infoLabel);
      globalPanel.add(okPanel, BorderLayout.SOUTH);
      globalPanel.doLayout();
      okPanel.doLayout();
      okPanel.repaint();
      infoLabel.repaint();
      counter = 0;
      // Non repeating timer restarted on each tick until the animation ends
      annimTimer = new Timer(75, new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            counter++;
            if (counter >= 11) {
               // Nulling the timer first stops the restart and lets windowClosing work again.
               annimTimer = null;
               dispose();
            } else {
               if (annimTimer != null) {
                  annimTimer.start();
               }
            }
            if (counter < 11) {
               infoLabel.setForeground(new Color(100 -counter*10, 255 -counter*23, 100 -counter*10));
            }
         }
      });
      annimTimer.setRepeats(false);
      annimTimer.start();
   }


   /**
    * Runs on the calling thread with sleeps, so on the event thread it blocks painting for about
    * 0.5 s.
    */
   public void acceptLoginAnnim2() {
      // Remove login panel
      getContentPane().remove(innerPanel);

      // Shrink the window step by step around its center
      int t = 0;
      Point origin = (Point) getLocation().clone();
      Dimension oSize = (Dimension) getSize().clone();
      // The window shrinks in ten steps toward 80 pixels wide; moving right by half of each step
      // keeps it centered.
      int step = (oSize.width - 80) / 10;

      for (t = 0; t < 10; t++) {
         int off = step * t;
         setLocation((origin.x) + (off / 2), origin.y);
         setSize(oSize.width - off, oSize.height);
         try {
            Thread.sleep(50);
         } catch (InterruptedException e) {
            // Interruption ends the loop at once.
            t = 10;
         }
      }
   }

   private JComponent getFrontPanel(String name) {
      return null;
   }

   /**
    * Does nothing by default.
    */
   @Override
   public void refuseLogin(Exception ex) {
   }

   /**
    * Shakes the dialog horizontally, then notifies the delegate of the refusal.<br>
    */
   public void refuseLogin2() {
      getFrontPanel("Access denied");
      int t = 10;

      int move = 15;
      Point origin = (Point) getLocation().clone();
      // Ten alternating moves of ±15 pixels at 20 ms each, then the window snaps back to its start
      // point.
      for (t = 10; t > 0; t--) {
         int off = -1;
         if (t % 2 == 0) {
            off = 1;
         }
         setLocation(origin.x + (off * move), origin.y);
         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
            t = 0;
         }
      }
      setLocation(origin);
      if (_delegate != null) {
         // The delegate is told with a null exception, as no cause is known here.
         _delegate.refuseLogin(null);
      }
   }


   //--------------------------------------------------------------------------
   // Test class
   //--------------------------------------------------------------------------
   public static void main(String[] args) {
      UIUtils.setDunesLookAndFeel();
      JFrame frame = new JFrame("test");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setBounds(100, 100, 300, 300);
      frame.show();
      LoginDialog ld = new LoginDialog(frame, new TestClass(), true);
      ld.setMoreInfo("This is a test with a lot of text to see the wrap.\nAnd line return !");

      ld.showDialog();
   }

   public static class TestClass implements LoginPanelDelegate {
      //--------------------------------------------------------------------------
      @Override
      public boolean tryLogin(String hostName, String user, char[] password) {
         if (user.equals("test")) {
            return true;
         }
         return false;
      }

      @Override
      public void acceptLogin(String hostName, UserToken user) {
      }

      @Override
      public void refuseLogin(Exception ex) {
      }

      @Override
      public String[] getHostList() {
         return null;
      }

      @Override
      public void clearHostList() {
      }

      @Override
      public boolean isHostEditable() {
         return true;
      }
   }


   // ------------------ INNER PANEL DELEGATE METHODS --------------------------
   public void setLoginEnabled(boolean flag) {
      innerPanel.setLoginEnabled(flag);
   }

   public String getHostName() {
      return innerPanel.getSelectedHostName();
   }

   public String getUserName() {
      return innerPanel.getSelectedUserName();
   }

   public char[] getPassword() {
      return innerPanel.getSelectedPassword();
   }

   public UserToken getUserToken() {
      return new UserToken(innerPanel.getSelectedUserName(), innerPanel.getSelectedPassword());
   }

   //------------------- ACTION LISTENER  ---------------------------------

   @Override
   public void actionPerformed(ActionEvent event) {
      String cmd = event.getActionCommand();
      // Only the cancel command is handled; other commands are ignored.
      if (cmd.equals(CMD_CANCEL)) {
         valueResult = 0;
         dispose();
      }
   }

   //------------------- WINDOW LISTENER  ---------------------------------

   @Override
   public void windowOpened(WindowEvent e) {
      // Focus is requested later because components may not accept focus while the open event is
      // still being handled.
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            innerPanel.focus();
         }
      });
   }

   @Override
   public void windowClosing(WindowEvent e) {
      // If there is NOT the access granted ok panel visible
      if (annimTimer == null) {
         valueResult = 0;
         setVisible(false);
      }
   }

   @Override
   public void windowClosed(WindowEvent e) {
   }

   @Override
   public void windowIconified(WindowEvent e) {
   }

   @Override
   public void windowDeiconified(WindowEvent e) {
   }

   @Override
   public void windowActivated(WindowEvent e) {
   }

   @Override
   public void windowDeactivated(WindowEvent e) {
   }

}
