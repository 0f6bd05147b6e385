/*
 * Shows HTML help pages from URLs in a read-only editor pane inside a frame, with link following,
 * a Back stack, a Home page and a Close button. A single frame is created lazily and reused.
 * showHelpPanel clears the history, sets the home page, loads the page, then sizes and shows the
 * window. Each activated link pushes the page being left onto the history; Back pops it, Home
 * reloads the start page without touching the history, and Close only hides the frame so the same
 * instance can be shown again.
 */
package ch.dunes.gui;

import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class HelpPanel
  extends JFrame
  implements HyperlinkListener, ActionListener {

  /**
   * The one frame handed out by getCommonPanel; it is created on first request and kept, so
   * buttons and layout persist between uses.
   */
  private static HelpPanel _shared = null;

  private HTMLEditorKit htmlKit = null;
  private JEditorPane   editorPane = null;
  /**
   * Pages left by following links, most recent last; emptied whenever a new home page is set
   * through showHelpPanel.
   */
  private Vector        history = new Vector();

  private URL homeUrl = null;
  /**
   * The page on display, used as the base for resolving relative links and pushed onto the history
   * when a link leaves it.
   */
  private URL currentUrl = null;

  private JButton backButton = null;
  private JButton homeButton = null;
  private JButton closeButton = null;

  private static Localizator _localizator;

  private boolean debug = false;

  static {
    _localizator = new Localizator(
        HelpPanel.class.getClassLoader(),
        "ch/dunes/gui/resources/HelpPanel"
    );
  }

  public HelpPanel(){
    super();
    setTitle(this.getResourceString("HELP"));
    createUI();
  }

  private static HelpPanel getCommonPanel(){
    if(_shared == null) _shared = new HelpPanel();
    return _shared;
  }

  public static void showHelpPanel(String fullUrl)
     throws MalformedURLException {

    HelpPanel p = HelpPanel.getCommonPanel();
    // The string is parsed before reset, so a malformed address throws here and leaves the
    // existing history and home page unchanged.
    URL url = new URL(fullUrl);
    p.reset(url);
    p.displayUrl(url);
    p.show();
  }

  private void reset(URL url){
    this.history.clear();
    homeUrl = url;
  }

  /**
   * Setting the editor kit gives the pane a fresh document, so reading at offset 0 replaces the
   * previous page instead of appending to it. currentUrl is updated before loading, so it names
   * the requested page even if loading fails.
   */
  private void displayUrl(URL url) {
    this.currentUrl = url;
    try {
      InputStream in = url.openStream();
      this.htmlKit = new HTMLEditorKit();
      this.editorPane.setEditorKit (this.htmlKit);
      htmlKit.read(in, editorPane.getDocument (), 0);
    }
    catch (Exception e) {
      StringWriter sw = new StringWriter();
      PrintWriter  pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      String errors = sw.toString();
      // The full stack trace is shown only when debug is true; otherwise a fixed message replaces
      // it.
      if(!debug) errors = "Server not responding";
      this.editorPane.setText(
          "<H1>Help not available !</H1><p><code>"+
          errors+"</code>"
      );
    }
  }

  /**
   * Packs to get the natural width, then places the window at (4,4) with half the screen height;
   * on a 1080-pixel-high screen it is 540 high.
   */
  public void show(){

    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    pack();
    int w = getWidth();
    setBounds(4,4,w,screen.height/2);
    super.show();
  }

  private void createUI(){
    getContentPane().setLayout(
      new BorderLayout()
    );

    this.htmlKit = new HTMLEditorKit();
    this.editorPane = new JEditorPane();
    this.editorPane.setEditorKit (htmlKit);
    this.editorPane.setEditable(false);
    this.editorPane.setBackground (Color.white);
    this.editorPane.addHyperlinkListener(this);
    JScrollPane scroll = new JScrollPane(this.editorPane);
    scroll.setBorder(
      UIUtils.getSoftBevelBorder(
        BevelBorder.LOWERED,
        UIUtils.dunesGray50
      )
    );
    getContentPane().add(scroll,BorderLayout.CENTER);
    getContentPane().add(
      this.getButtonsComponent(),
      BorderLayout.SOUTH
    );

    // A placeholder page fills the pane until the first real page is loaded; a failure to parse it
    // is ignored.
    String loadingText = "Loading...";

    BufferedReader in = new BufferedReader(new StringReader(
      "<HTML><TITLE>"+loadingText+"</TITLE><BODY>" +
      "<h1>"+loadingText+"</h1></BODY></HTML>"
    ));
    try{
      htmlKit.read(in,this.editorPane.getDocument(),0);
    }
    catch (Exception e) {
     // ignore
    }

  }

  public static void main(String[] args){
    UIUtils.setDunesLookAndFeel();
    try {
      HelpPanel.showHelpPanel(
        "file:///C:/temp/Help-2/Copy%20of%20index.html"
        );
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void hyperlinkUpdate(HyperlinkEvent e){
    URL url = e.getURL();
    String path = e.getDescription();

    // Only clicks navigate; hover enter and exit events fall through.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      if (url == null){
        try{
          // When the link could not be made absolute, its raw href is resolved against the current
          // page: "topics/a.html" under ".../help/index.html" becomes ".../help/topics/a.html". If
          // this fails, nothing is pushed and the page stays.
          url = new URL(this.currentUrl,path);
        } catch(MalformedURLException ex){
          ex.printStackTrace();
          return;
        }
      }
      this.history.add(this.currentUrl);
      displayUrl(url);
    }
  }

  public void goBack(){

    // An empty history makes Back do nothing; the page popped is not kept, so there is no forward
    // step.
    if(this.history.size() > 0){
      URL url = (URL) this.history.remove(this.history.size()-1);
      this.displayUrl(url);
    }
  }

  public String getResourceString(String value) {
    return _localizator.getResourceString(value);
  }

  private JButton getCommonButton(String name, String cmd, int pos){
    JButton result =  UIUtils.createLinkButton(name, cmd, null, this);

    // The mnemonic is the label's first character, so labels must be non-empty.
    result.setMnemonic(name.charAt(0));
    result.setToolTipText("");
    result.setHorizontalAlignment(SwingConstants.LEFT);
    result.setBorderPainted(true);

    Border outB = null;
    // Every button except the first gets a separator line on its left; the first gets a 1-pixel
    // empty gap instead.
    if(pos != 0)
      outB = new SoloLineBorder(
          SwingConstants.WEST,
          UIUtils.dunesGrayText,
          1
      );
    else
      outB = new EmptyBorder(0,1,0,0);

    Border intB = BorderFactory.createEmptyBorder(
        0,4,0,4
    );
    Border fullBorder = BorderFactory.createCompoundBorder(
        outB,
        intB
    );
    result.setBorder(fullBorder);
    return result;

  }

  private JComponent getButtonsComponent(){
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.setOpaque(true);
    buttonPanel.setBackground(UIUtils.dunesGray50);

    String title = null;

    buttonPanel.add(Box.createRigidArea(new Dimension(1, 0)));

    title = this.getResourceString("BACK_ACTION");
    this.backButton = getCommonButton(title, "cmd.back", 0);
    buttonPanel.add(backButton);

    buttonPanel.add(Box.createRigidArea(new Dimension(35, 0)));

    title = this.getResourceString("HOME_ACTION");
    this.homeButton = getCommonButton(title, "cmd.home", 2);
    buttonPanel.add(homeButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));

    title = this.getResourceString("CLOSE_ACTION");
    this.closeButton = getCommonButton(title, "cmd.close", 3);
    buttonPanel.add(this.closeButton);

    buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    equalizeButtonSizes();

    return buttonPanel;
  }

  /**
   * Gives all three buttons one size. Width is the widest label plus the Back button's border
   * insets plus 24; height is the tallest label plus insets plus 6. With a 40-pixel label and
   * Back's insets of 5 left and 4 right, width is 40+9+24=73. Setting the maximum as well keeps
   * BoxLayout from stretching them.
   */
  private void equalizeButtonSizes() {
    String[] labels = {
        this.backButton.getText(),
        this.homeButton.getText(),
        this.closeButton.getText()
    };

    Dimension maxSize = new Dimension(0, 0);
    Rectangle2D textBounds = null;

    FontMetrics metrics = this.backButton.getFontMetrics(
        this.backButton.getFont()
        );
    Graphics g = getGraphics();
    for (int i = 0; i < labels.length; i++) {
      textBounds = metrics.getStringBounds(labels[i], g);
      maxSize.width  = Math.max(
          maxSize.width,
          (int)textBounds.getWidth()
      );
      maxSize.height = Math.max(
          maxSize.height,
          (int)textBounds.getHeight()
      );
    }

    Insets insets = this.backButton.getBorder().getBorderInsets(
        this.backButton
        );
    maxSize.width  += insets.left + insets.right  + 24;
    maxSize.height += insets.top  + insets.bottom + 6;
    // Each button gets its own copy, so a later change to one size does not alter the others.
    this.backButton.setPreferredSize((Dimension) maxSize.clone());
    this.backButton.setMaximumSize((Dimension) maxSize.clone());
    this.homeButton.setPreferredSize((Dimension) maxSize.clone());
    this.homeButton.setMaximumSize((Dimension) maxSize.clone());
    this.closeButton.setPreferredSize((Dimension)maxSize.clone());
    this.closeButton.setMaximumSize((Dimension)maxSize.clone());
  }

  /**
   * The command strings match those given to getCommonButton. Home does not push onto the history,
   * so Back after Home returns to the page before the last link followed.
   */
  public void actionPerformed(ActionEvent e){
    String action = e.getActionCommand();
    if (action.equals("cmd.home")) {
      this.displayUrl(this.homeUrl);
    }else if (action.equals("cmd.back")){
      this.goBack();
    }else if (action.equals("cmd.close")){
      this.setVisible(false);
    }
}

}
