/*
 * A modeless Swing dialog that shows one tab per finder context and runs searches through the
 * context on the selected tab. startSearch records that context in currentContext, which allows
 * only one search at a time. The context then reports back through elementFound for each hit,
 * notifyError on failure and finderDidEndSearching at the end, which clears currentContext. The
 * result list enables the navigate action, and the chosen element is handed to the delegate. The
 * dialog's bounds are saved under the "FINDER_FRAME" preference when it closes and restored when
 * it is built.
 */
package ch.dunes.vso.app.finder;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.pkg.PackageImportView;
import ch.dunes.model.CustomProperty;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.Localizator;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Finder dialog.
 */
@SuppressWarnings("unchecked")
public class FinderDialog extends JDialog {


    /**
     * Resource bundle for every visible text, including the tab titles, which are looked up by
     * each context's name.
     */
    private static final Localizator _localizator = new Localizator(PackageImportView.class.getClassLoader(), "ch/dunes/vso/app/finder/Finder");

    /**
     * Animated icon shown in the status label only while a search runs; startSearch sets it and
     * finderDidEndSearching or notifyError removes it.
     */
    private static Icon iconSearching = UIUtils.getIconImage(FinderDialog.class, "/ch/dunes/gui/graphics/images/workingBar.gif");

    protected JButton navigateButton;

    private FinderDelegate delegate;
    private JTextArea titleLabel;
    private JButton closeButton;
    private JLabel infoLabel;
    private FinderListPanel listPanel;
    private JTabbedPane tabbedPane;
    private JLabel statusLabel;

    /**
     * Fixed when the dialog is built; tab index i always shows contexts[i], so the two must stay
     * in the same order.
     */
    private FinderContext[] contexts;
    /**
     * Non-null exactly while a search is running; startSearch, the tab listener and
     * finderDidEndSearching all test it to keep a single search active.
     */
    protected FinderContext currentContext;
    private JPanel mainContent;

    //****************************************
    //        CONSTRUCTORS
    //****************************************

    /**
     * Creates a modeless VOFinder dialog with a frame as parent. Besides the default finder contexts,
     * custom finder contexts may be given by class name.
     *
     * @param parent       the frame to place the modeless VOFinder on.
     * @param delegate     the delegate notified of navigation and asked for the factory.
     * @param customFinder class names of custom finder contexts, or null for the standard contexts.
     */
    public FinderDialog(Frame parent, FinderDelegate delegate, String[] customFinder) {
        // The contexts must exist before initialize, because createMainPanel builds one tab per
        // context; the action fields are already set here, since field initializers run right
        // after the super call.
        super(parent, _localizator.getResourceString("DIALOG_TITLE"), false);
        if (customFinder == null) {
            initStandardContexts();
        } else {
            initCustomContexts(customFinder);
        }
        this.delegate = delegate;
        initialize();
    }

    /**
     * Creates a modeless VOFinder dialog with a dialog as parent. Besides the default finder contexts,
     * custom finder contexts may be given by class name.
     *
     * @param parent       the dialog to place the modeless VOFinder on.
     * @param delegate     the delegate notified of navigation and asked for the factory.
     * @param customFinder class names of custom finder contexts, or null for the standard contexts.
     */
    public FinderDialog(Dialog parent, FinderDelegate delegate, String[] customFinder) {
        super(parent, _localizator.getResourceString("DIALOG_TITLE"), false);
        if (customFinder == null) {
            initStandardContexts();
        } else {
            initCustomContexts(customFinder);
        }
        this.delegate = delegate;
        initialize();
    }

    /**
     * setVisible on this modeless dialog does not block, so setupWindow runs on the event thread
     * later, once the window is shown.
     */
    public void show(String context, Object ref) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setupWindow(context, ref);
            }
        });
        setVisible(true);
    }

    //****************************************
    //        INTERNAL METHODS
    //****************************************

    /**
     * Build the dialog.
     */
    protected void initialize() {
        // The stored bounds are preferred; without a default application or a saved "FINDER_FRAME"
        // rectangle the dialog falls back to 800 by 600 pixels, centered.
        mainContent = new JPanel(new BorderLayout());
        mainContent.setOpaque(false);
        getContentPane().setLayout(new GridLayout(1, 1));
        getContentPane().add(mainContent);
        mainContent.add(createMainPanel());
        mainContent.add(createActionPanel(), BorderLayout.SOUTH);

        Rectangle rec = null;
        // 기본 Application이 없을 수 있다.
        if (Application.getDefaultApplication() != null)
            rec = Application.getDefaultApplication().getRectanglePreference("FINDER_FRAME");

        if (rec != null) {
            setBounds(rec);
        } else {
            setSize(800, 600);
            UIUtils.centerWindow(this);
        }
    }

    /**
     * The tab is picked by a case-insensitive match on the context name, and the first match wins.
     * A null or unknown name leaves the current tab and the search state untouched. A non-null
     * reference also starts the search at once.
     */
    private void setupWindow(String context, Object reference) {
        if (context != null) {
            for (int i = 0; i < contexts.length; i++) {
                FinderContext ctx = contexts[i];
                if (context.equalsIgnoreCase(ctx.getName())) {
                    // Selecting the tab fires the tab change listener, which updates the search
                    // action before setup runs.
                    tabbedPane.setSelectedIndex(i);

                    ctx.setup(reference);

                    if (reference != null) {
                        startSearch();
                    }
                    return;
                }
            }
        }
    }

    private JPanel createActionPanel() {
        JPanel fullPanel = new JPanel(new BorderLayout());

        JPanel buttonPanel = new JPanel();
        FlowLayout layout = new FlowLayout(FlowLayout.RIGHT, 10, 10);
        buttonPanel.setLayout(layout);
        buttonPanel.setOpaque(false);

        // Neither button can become the root pane default, so Enter does not trigger close or
        // navigate.
        closeButton = UIUtils.createButton(actionClosePanel);
        closeButton.setDefaultCapable(false);
        buttonPanel.add(closeButton);

        navigateButton = UIUtils.createButton(actionNavigate);
        navigateButton.setDefaultCapable(false);
        buttonPanel.add(navigateButton);

        fullPanel.setOpaque(true);
        fullPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        fullPanel.add(buttonPanel, BorderLayout.EAST);
        fullPanel.doLayout();

        if (UIUtils.isMacOs()) {
            Border fullBorder = BorderFactory.createEmptyBorder(8, 4, 0, 4);
            fullPanel.setBorder(fullBorder);
        } else {
            Border outB = new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder, 1);
            Border intB = BorderFactory.createEmptyBorder(8, 4, 0, 4);
            Border fullBorder = BorderFactory.createCompoundBorder(outB, intB);
            fullPanel.setBorder(fullBorder);
        }

        // Holds the result count or an error message; it stays hidden until the first hit, the end
        // of a search or an error makes it visible.
        infoLabel = new JLabel("");
        infoLabel.setBorder(new EmptyBorder(0, 8, 0, 0));
        infoLabel.setVerticalAlignment(SwingConstants.TOP);
        infoLabel.setVisible(false);
        fullPanel.add(infoLabel, BorderLayout.WEST);

        // Escape anywhere in the window runs the same close action as the button, which also
        // cancels a running search.
        closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        closeButton.getActionMap().put("cancel", actionClosePanel);

        return fullPanel;
    }

    private Component createMainPanel() {
        JPanel centerPanel = new JPanel(new BorderLayout());

        JPanel topPanel = new JPanel(new BorderLayout());
        centerPanel.add(topPanel, BorderLayout.NORTH);

        // tabbed panel
        tabbedPane = VSOUIUtils.getTabbedPane();
        tabbedPane.setMinimumSize(new Dimension(0, 150));
        // Search stays disabled on any tab while a search runs; otherwise the newly selected
        // context decides whether its input is valid.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                boolean valid = false;
                if (currentContext != null) {
                    valid = false;
                } else {
                    valid = getSelectedFinderContext().isFindValid();
                }
                actionStartSearch.setEnabled(valid);
            }
        });

        for (int i = 0; i < contexts.length; i++) {
            FinderContext ctx = contexts[i];
            String title = _localizator.getResourceString(ctx.getName());
            tabbedPane.addTab(title, ctx.getIcon(), ctx.getComponent());
        }

        topPanel.add(tabbedPane);

        JPanel aPanel = createSearchActionPanel();

        topPanel.add(aPanel, BorderLayout.SOUTH);

        // Single selection only, because navigateSelection hands on exactly one element.
        listPanel = new FinderListPanel();
        listPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        listPanel.setFinderDialog(this);
        listPanel.setAllowsMultiselection(false);
        listPanel.setFilterPanelVisible(false);
        listPanel.addListPanelListener(new ListPanelListener() {
            public void listPanelSelectionChanged(ListPanelEvent e) {
                actionNavigate.setEnabled(listPanel.getSelectedElement() != null);
            }

            public void listPanelDidSelect(ListPanelEvent e) {
                navigateSelection();
            }
        });

        // Both start disabled: there is no selection to navigate to and no search to cancel yet.
        actionNavigate.setEnabled(false);
        centerPanel.add(listPanel);

        actionCancelSearch.setEnabled(false);
        return centerPanel;
    }

    private JPanel createSearchActionPanel() {
        JPanel fullPanel = new JPanel(new BorderLayout());

        JPanel buttonPanel = new JPanel();
        FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
        layout.setVgap(0);
        buttonPanel.setLayout(layout);
        buttonPanel.setOpaque(false);

        JButton cancelButton = UIUtils.createButton(actionCancelSearch);
        cancelButton.setDefaultCapable(false);
        buttonPanel.add(cancelButton);

        JButton searchButton = UIUtils.createButton(actionStartSearch);
        searchButton.setDefaultCapable(false);
        buttonPanel.add(searchButton);

        fullPanel.setOpaque(false);
        fullPanel.add(buttonPanel, BorderLayout.EAST);
        fullPanel.doLayout();

        if (UIUtils.isMacOs()) {
            Border fullBorder = BorderFactory.createEmptyBorder(8, 4, 0, 4);
            fullPanel.setBorder(fullBorder);
        } else {
            Border outB = new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder, 1);
            Border intB = BorderFactory.createEmptyBorder(8, 4, 0, 4);
            Border fullBorder = BorderFactory.createCompoundBorder(outB, intB);
            fullPanel.setBorder(fullBorder);
        }

        // Shows the search state (searching, canceling, canceled, or "!" on error), while
        // infoLabel shows results.
        statusLabel = new JLabel("");
        statusLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
        statusLabel.setVerticalAlignment(SwingConstants.TOP);
        statusLabel.setForeground(VCOColors.STATUSBARTEXT);
        statusLabel.setFont(VCOFonts.STATUS);
        fullPanel.add(statusLabel, BorderLayout.WEST);

        return fullPanel;
    }

    //****************************************
    //        USER INTERFACE
    //****************************************

    protected FinderContext getSelectedFinderContext() {
        // Assumes at least one tab exists; JTabbedPane reports -1 when nothing is selected.
        int sel = tabbedPane.getSelectedIndex();
        return contexts[sel];
    }

    // 1. 검색요청
    protected void startSearch() {
        // Calls made while a search runs are ignored, so a second click cannot start a parallel
        // search.
        if (currentContext == null) {
            actionCancelSearch.setEnabled(true);
            statusLabel.setText(_localizator.getResourceString("SEARCHING"));
            statusLabel.setIcon(iconSearching);

            infoLabel.setForeground(UIUtils.dunesGrayText);
            // This text stays in the hidden label; if no hit arrives, finderDidEndSearching makes
            // the label visible and it then reads as the "nothing found" result.
            infoLabel.setText(_localizator.getResourceString("NOTHING_FOUND"));

            // The list is cleared before the context starts, so only hits from this run are
            // counted.
            listPanel.setElements(null);

            currentContext = getSelectedFinderContext();
            // 검색시작
            currentContext.startSearch();
            actionStartSearch.setEnabled(false);

            listPanel.requestFocus();
        }
    }

    // 검색중지
    protected void cancelSearch() {
        // Only asks the context to stop; the state is reset later, when the context reports the
        // end.
        if (currentContext != null) {
            statusLabel.setText(_localizator.getResourceString("CANCELING"));
            currentContext.cancelSearch();
        }
    }

    // 2. 찾았다.
    // 검색결과를 ListPanel에 넣자.
    public synchronized void elementFound(Object element) {
        // The method is synchronized on the dialog, so each append and the count read after it
        // happen together. For example, the third hit makes the size 3: FOUND_TEXT is chosen and
        // formatted with 3 as argument {0}.
        listPanel.addElement(element);
        infoLabel.setVisible(true);
        infoLabel.setIcon(null);
        infoLabel.setForeground(UIUtils.dunesGrayText);
        String txt;
        if (listPanel.getElementSize() == 0) {
            txt = _localizator.getResourceString("NOT_FOUND_TEXT");
        } else if (listPanel.getElementSize() == 1) {
            txt = _localizator.getResourceString("ONE_FOUND_TEXT");
        } else {
            txt = _localizator.getResourceString("FOUND_TEXT");
        }
        String message = MessageFormat.format(txt, listPanel.getElementSize());
        infoLabel.setText(message);
        infoLabel.setFont(VCOFonts.STATUS);
    }

    // 3. 검색 종료, 상태바의 아이콘 제거
    public void finderDidEndSearching(FinderContext context, boolean canceled) {
        // Notices from any context other than the running one are dropped, for example the late
        // end report that follows the reset done in closeWindow.
        if (currentContext == context) {
            infoLabel.setVisible(true);
            actionCancelSearch.setEnabled(false);
            statusLabel.setText("");
            statusLabel.setIcon(null);
            currentContext = null;
            actionStartSearch.setEnabled(true);
            if (canceled) {
                // Set after the status text was cleared above, so a canceled search leaves this
                // message in place of an empty status.
                statusLabel.setText(_localizator.getResourceString("CANCELED"));
            }
        }
    }

    public void notifyError(Exception e) {
        // This does not end the search; currentContext stays set until the context calls
        // finderDidEndSearching.
        statusLabel.setText("!");
        statusLabel.setIcon(null);
        infoLabel.setVisible(true);
        infoLabel.setIcon(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/error.png"));
        infoLabel.setForeground(Color.red);
        infoLabel.setText(_localizator.getResourceString("ERROR") + " : " + e.getMessage());
        e.printStackTrace();
    }

    /**
     * Nothing happens without a delegate. A selected CustomProperty is replaced by its owner, so
     * the delegate receives the owning object; an empty selection is passed on as null.
     */
    public void navigateSelection() {
        if (delegate != null) {
            Object sel = listPanel.getSelectedElement();
            if (sel instanceof CustomProperty) sel = ((CustomProperty) sel).getOwner();
            // If a subclass closes the window, closing happens before the delegate is told, so any
            // running search is canceled first.
            if (shouldCloseAfterSelection()) {
                closeWindow();
            }
            // 선택객체를 delegate에 알려주자
            delegate.navigateSelection(this, sel);
        }
    }

    /**
     * Subclasses can override this to close the dialog after each navigation; here it always stays
     * open.
     */
    public boolean shouldCloseAfterSelection() {
        return false;
    }

    /**
     * Saves the bounds under the same key that initialize reads, so the next dialog reopens at
     * this position and size.
     */
    public void closeWindow() {
        if (Application.getDefaultApplication() != null)
            Application.getDefaultApplication().setRectanglePreferences("FINDER_FRAME", getBounds());
        setVisible(false);
        // The cancel must come before currentContext is cleared, since cancelSearch() only acts
        // while it is set. The search state is then reset here, so the later end notification
        // from that context is ignored.
        cancelSearch();
        if (currentContext != null) finderDidEndSearching(currentContext, true);
    }

    private void initStandardContexts() {
        // The array order sets the tab order, so contexts[0], the title search, is the tab
        // selected by default.
        contexts = new FinderContext[5];
        contexts[0] = new FCTitleSearch(this);
        contexts[1] = new FCScriptSearch(this);
        contexts[2] = new FCReferenceSearch(this);
        contexts[3] = new FCCustomPropertySearch(this);
        contexts[4] = new FCApiSearch(this);
    }

    /**
     * Returns null when there is no delegate; otherwise the delegate decides which factory the
     * contexts search against.
     */
    protected IVSOFactoryClient getFactory() {
        IVSOFactoryClient ret = null;
        if (delegate != null) {
            ret = delegate.getFinderFactory(this);
        }
        return ret;
    }

    /**
     * Each class must have a public constructor that takes a FinderDialog. A class that cannot be
     * loaded, built or cast is printed and skipped, so the order is kept but the result can be
     * shorter. For example, three names with one unknown give two tabs.
     */
    private void initCustomContexts(String[] ctxClasses) {
        Vector<FinderContext> ctxs = new Vector<>();
        for (String className : ctxClasses) {
            try {
                Class clazz = Class.forName(className);
                Class[] params = new Class[]{FinderDialog.class};
                Object[] args = new Object[]{this};
                Constructor c = clazz.getConstructor(params);
                FinderContext ctx = (FinderContext) c.newInstance(args);
                ctxs.add(ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        contexts = new FinderContext[ctxs.size()];
        contexts = ctxs.toArray(contexts);
    }

    public JPanel getMainContentPanel() {
        return mainContent;
    }

    //****************************************
    //        ACTIONS
    //****************************************

    private Action actionClosePanel = new AbstractAction(_localizator.getResourceString("CLOSE"), null) {
        public void actionPerformed(ActionEvent e) {
            closeWindow();
        }
    };

    private Action actionNavigate = new AbstractAction(_localizator.getResourceString("NAVIGATE"), null) {
        public void actionPerformed(ActionEvent e) {
            navigateSelection();
        }
    };

    /**
     * Enabled and disabled by startSearch, finderDidEndSearching and the tab listener to follow
     * whether a search can run.
     */
    private Action actionStartSearch = new AbstractAction(_localizator.getResourceString("START_SEARCH"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/search16x16.png")) {
        public void actionPerformed(ActionEvent e) {
            startSearch();
        }
    };

    /**
     * Enabled only between startSearch and finderDidEndSearching.
     */
    private Action actionCancelSearch = new AbstractAction(_localizator.getResourceString("CANCEL_SEARCH"), null) {
        public void actionPerformed(ActionEvent e) {
            cancelSearch();
        }
    };

}
