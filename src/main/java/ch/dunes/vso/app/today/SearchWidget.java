/*
 * A rounded search box shows a localized hint until its text field gains focus, then passes each
 * Enter press or arrow-button click on to its own registered listeners. Enter in the field is
 * turned into a click on goButton, whose single action path is actionPerformed and then
 * fireActionPerformed. That method builds one ActionEvent with the widget as source and the
 * configured action command. Callers read the query through getText.
 */
package ch.dunes.vso.app.today;

import ch.dunes.gui.ArrowDownIcon;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.RoundPanel;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.basic.BasicButtonUI;

public class SearchWidget extends RoundPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * The hint and tooltip strings come from the TodayPanel resource bundle, loaded through
     * TodayViewer's class loader.
     */
    private static Localizator _localizator = new Localizator(TodayViewer.class.getClassLoader(), "ch/dunes/vso/app/today/TodayPanel");

    private static Icon icon_search = UIUtils.getIconImage(SearchWidget.class, "/ch/dunes/gui/graphics/ui/icons/search.png");

    /**
     * Sizes derive from HEIGHT: the panel is 200x22, the field is 200x20 (HEIGHT - 2) and the
     * button is a 22x22 square.
     */
    private final int HEIGHT = 22;

    private final int WIDTH = 200;

    private JTextField searchField;

    private RolloverButton goButton;

    /**
     * Listeners here receive events whose source is this widget, not the inner button.
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Stays null until setActionCommand is called, and the fired event carries whatever value is
     * set, null included.
     */
    private String actionCommand;

    public SearchWidget() {
        super();
        setBorderColor(null);
        setLayout(new BorderLayout());
        setBackground(VCONimbusStyle.SEARCH_BACKGROUND);
        initialize();
        setPreferredSize(new Dimension(WIDTH, HEIGHT));
    }

    private void initialize() {
        JPanel pnl = new JPanel();
        pnl.setOpaque(false);
        pnl.setBorder(new EmptyBorder(0, 8, 0, 8));
        pnl.setLayout(new BorderLayout());
        pnl.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        pnl.add(new JLabel(icon_search), BorderLayout.WEST);

        searchField = new JTextField();
        searchField.setText(_localizator.getResourceString("SEARCH_FOR_HINT"));
        searchField.setBorder(new EmptyBorder(0, 8, 0, 8));
        searchField.setPreferredSize(new Dimension(WIDTH, HEIGHT - 2));
        searchField.setFont(VCONimbusFonts.APP_FRAME_VCO_MENU_BAR_FONT);
        searchField.setForeground(VCONimbusStyle.SEARCH_HINT_FOREGROUND);
        // Pressing Enter is forwarded as a button click, so typing and clicking share the same
        // firing path.
        searchField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                goButton.doClick();
            }
        });

        // This listener and the next one both react to focus gain, and the next one empties the
        // field, so text typed earlier does not survive losing and regaining focus.
        searchField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                searchField.selectAll();
            }
        });

        searchField.setOpaque(false);
        // Gaining focus always clears the field and switches to the normal text colour. Losing
        // focus restores the hint only when the text is blank: "  " becomes the hint again, while
        // "abc" is kept.
        searchField.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                searchField.setText("");
                searchField.setForeground(VCONimbusStyle.TEXT);
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (StringUtil.isBlank(searchField.getText())) {
                    searchField.setText(_localizator.getResourceString("SEARCH_FOR_HINT"));
                    searchField.setForeground(VCONimbusStyle.SEARCH_HINT_FOREGROUND);
                }
                repaint();

            }
        });
        pnl.add(searchField);

        goButton = new RolloverButton(new ArrowDownIcon(8));
        // Because the button cannot take focus, clicking it leaves focus in the field, and the
        // field's focusLost handler does not run on the click.
        goButton.setFocusable(false);
        goButton.setBorder(null);
        goButton.setRolloverEnabled(false);
        goButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        goButton.setPreferredSize(new Dimension(HEIGHT, HEIGHT));
        goButton.setToolTipText(_localizator.getResourceString("SEARCH"));
        goButton.setUI(new BasicButtonUI());
        goButton.setOpaque(false);
        goButton.setFocusable(false);
        goButton.addActionListener(this);
        goButton.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                goButton.repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                goButton.repaint();
            }
        });
        pnl.add(goButton, BorderLayout.EAST);
        add(pnl, BorderLayout.CENTER);

    }

    /**
     * Every button click, including those triggered by Enter, is re-fired to this widget's own
     * listeners.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        fireActionPerformed();
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * The listener list stores (class, listener) pairs, so the loop steps back two at a time and
     * notifies the last-added listener first. With two listeners the array length is 4 and i
     * visits 2, then 0. One event is created lazily and shared by all listeners.
     */
    protected void fireActionPerformed() {
        Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                if (e == null) {
                    String actionCommand = getActionCommand();
                    e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand, System.currentTimeMillis(), 0);
                }
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    /**
     * Returns the raw field text, which equals the localized hint while the field is unfocused and
     * blank.
     */
    public String getText() {
        return searchField.getText();

    }

    /**
     * Focus is sent to the inner field, so its focus listener clears the hint.
     */
    public void requestFocus() {
        searchField.requestFocus();
    }

    /**
     * A standalone demo that places the widget in a toolbar beside a button, in a 640x480 frame.
     * The antialiasing property is set before the look and feel is installed.
     */
    public static void main(String[] args) {

        System.setProperty("ch.dunes.gui.antialiasing", "true");
        VSOUIUtils.setDunesLookAndFeel();

        JFrame f = new JFrame("TEST");
        f.getContentPane().setLayout(new BorderLayout());
        JToolBar tb = new JToolBar();
        SearchWidget widget = new SearchWidget();
        tb.add(new JButton("TEST ME"));
        tb.add(widget);

        f.getContentPane().add(tb, BorderLayout.NORTH);
        f.setBounds(100, 100, 640, 480);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);
    }
}
