/*
 * Modal dialog that lets the user pick a script module by name, filtered by return type, fill in
 * its parameters, and get back an invocation string such as GetAction("cat","mod").call( "x" , #y
 * ). The static chooseLinkedElement builds the dialog for a Dialog or Frame owner, then calls
 * setup, setSelection and choose in that order. setup stores the wanted type, OGNL map and
 * factory; setSelection parses a previous invocation into oldSelection and oldValues; choose shows
 * the dialog and blocks. When the window opens, the finder searches; the first selection event
 * reselects the old module and feeds its old values to the InputsPanel editors. On accept, choose
 * builds the result string from those editors.
 */
package ch.dunes.gui.presentation.editor;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.editor.TypeQualifierValueEditor;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeQualifierFactory;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryAnd;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.query.QueryOr;
import ch.dunes.util.Localizator;
import ch.dunes.vso.attributes.editor.ConfigurationElementChooser;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.ScriptModuleFinderListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class LinkedScriptModuleChooser extends JDialog implements ListPanelListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance; the resource strings are looked up through
     * ConfigurationElementChooser's class loader.
     */
    private static Localizator _localizator = new Localizator(ConfigurationElementChooser.class.getClassLoader(), "ch/dunes/gui/presentation/editor/PresentationView");

    private LocalScriptModuleFinderListPanel finder;
    private InputsPanel inputsPanel;
    /**
     * Holds the type without any "Array/" prefix; isArray records whether setup found that prefix.
     */
    private String wantedType;
    private boolean isArray;
    /**
     * Passed to every parameter editor and used when evaluating their values in getOgnlInvocation.
     */
    private Map<String, ?> ognlMap;
    /**
     * Parameter values parsed by setSelection, handed to the inputs panel on the first selection
     * change only.
     */
    private TypeQualifierValue oldValues[];
    private IVSOFactoryClient factory;
    /**
     * Module parsed by setSelection; it is reselected in the finder on the first selection event
     * and then cleared.
     */
    private ScriptModule oldSelection = null;
    /**
     * -1 means cancelled or closed, 1 means accepted; choose reads it after the modal setVisible
     * returns.
     */
    private int resultCode = -1;
    /**
     * Starts disabled in initialize and is re-enabled only by validateComponents when the finder
     * has a valid selection.
     */
    private Action actionAccept = new AbstractAction(_localizator.getResourceString("SELECT")) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e)
        {
            LinkedScriptModuleChooser.this.accept();
        }
    };
    private Action actionCancel = new AbstractAction(_localizator.getResourceString("CANCEL")) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e)
        {
            cancel();
        }
    };

    public LinkedScriptModuleChooser(Frame parent)
    {
        // Modal, so setVisible(true) in choose blocks until the dialog is disposed or hidden.
        super(parent, "", true);
        setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
        initialize();
    }

    public LinkedScriptModuleChooser(Dialog parent)
    {
        super(parent, "", true);
        initialize();
    }

    /**
     * Strips an "Array/" prefix (case-insensitive) and requires the array flag to match the one
     * set in setup. The stripped type is then compared to wantedType.
     */
    public boolean isTypeMatching(String attType)
    {
        // Examples with wantedType "string" and isArray false: "String" gives true, while
        // "Array/string" gives false at the array check. When wantedType is null or "any", the
        // result is always false.
        boolean attIsArray = false;
        if (attType.toLowerCase().startsWith("Array/".toLowerCase()))
        {
            attType = attType.substring("Array/".length());
            attIsArray = true;
        }
        if (attIsArray != isArray)
        {
            return false;
        }
        if (wantedType != null && !wantedType.toLowerCase().equals("any") && wantedType.equalsIgnoreCase(attType))
        {
            return true;
        }
        return false;
    }

    protected void initialize()
    {
        finder = new LocalScriptModuleFinderListPanel();
        finder.addListPanelListener(this);
        finder.setOpaque(true);
        inputsPanel = new InputsPanel();
        inputsPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
        actionAccept.setEnabled(false);
        // Finder on top, parameter editors below; the divider is placed at half only once the
        // window opens and has a real size.
        final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, finder, inputsPanel);
        split.setDividerSize(8);
        split.setOpaque(false);
        split.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(split);
        addWindowListener(new WindowAdapter() {
            // Hiding leaves resultCode at -1, so choose returns null, as with Cancel.
            public void windowClosing(WindowEvent e)
            {
                setVisible(false);
            }

            public void windowOpened(WindowEvent e)
            {
                split.setDividerLocation(0.5);
                // An empty string makes computeQuery search with the name pattern "*", so every
                // matching module is listed.
                finder.doSearch((oldSelection != null ? oldSelection.getName() : ""));
            }

            @Override
            public void windowActivated(WindowEvent e)
            {
            }
        });
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.setOpaque(false);
        buttonPanel.setBorder(new EmptyBorder(0, 0, 0, 10));
        JButton but = UIUtils.createButton(actionCancel);
        // Bound with WHEN_IN_FOCUSED_WINDOW, so Escape cancels whichever component in the dialog
        // has focus.
        but.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        but.getActionMap().put("cancel", actionCancel);
        buttonPanel.add(but);
        but = UIUtils.createButton(actionAccept);
        buttonPanel.add(but);
        bottomPanel.add(buttonPanel, BorderLayout.EAST);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        // Sets Select to disabled, because nothing is selected yet.
        validateComponents();
    }

    /**
     * Must run before setSelection, which looks modules up through the factory stored here.
     * Example: type "Array/string" gives wantedType "string" and isArray true.
     */
    private void setup(String type, Map<String, ?> ognlMap, IVSOFactoryClient factory)
    {
        this.ognlMap = ognlMap;
        wantedType = type;
        if (wantedType.toLowerCase().startsWith("Array/".toLowerCase()))
        {
            wantedType = wantedType.substring("Array/".length());
            isArray = true;
        }
        this.factory = factory;
        // The finder needs the factory before its first search, which runs when the window opens.
        finder.setVSOFactory(factory);
        String queryResultType = wantedType;
        if (isArray)
        {
            queryResultType = "Array/" + wantedType;
        }
        // The "Array/" prefix is rebuilt only for the title, so "Array/string" is shown as typed.
        setTitle(_localizator.getResourceString("SCRIPT_MODULE_CHOOSER_TITLE") + " : " + queryResultType);
    }

    /**
     * Returns the invocation only after accept; cancel, Escape or closing the window returns null.
     */
    public String choose()
    {
        setSize(new Dimension(640, 640));
        UIUtils.centerWindow(this);
        setVisible(true);
        if (resultCode != -1)
        {
            return inputsPanel.getOgnlInvocation();
        }
        return null;
    }

    public void listPanelDidSelect(ListPanelEvent e)
    {
    }

    public void listPanelSelectionChanged(ListPanelEvent e)
    {
        if (e.getSource() == finder)
        {
            // Captured before oldValues is cleared, so the parsed values reach synchronize for
            // this event only. Later selections get null and fall back to empty defaults.
            TypeQualifierValue[] args = oldValues;
            if (oldSelection != null)
            {
                Object toSel = oldSelection;
                // Cleared before setSelectedElement, so the reselection happens only once.
                oldSelection = null;
                finder.setSelectedElement(toSel);
                oldValues = null;
            }
            ScriptModule element = (ScriptModule) finder.getSelectedElement();
            inputsPanel.synchronize(element, args);
        }
        validateComponents();
    }

    private void validateComponents()
    {
        // Select is enabled whenever the finder reports a valid selection; this runs on every
        // selection event, whatever its source.
        boolean enabled = finder.isSelectionValid();
        actionAccept.setEnabled(enabled);
    }

    protected void cancel()
    {
        // Both paths dispose the dialog, which ends the modal wait in choose.
        resultCode = -1;
        dispose();
    }

    protected void accept()
    {
        resultCode = 1;
        dispose();
    }

    /**
     * A null or non-Dialog, non-Frame window throws IllegalArgumentException. setup must come
     * before setSelection, because parsing uses the factory.
     */
    public static String chooseLinkedElement(Window win, String type, String selection, Map<String, ?> attributes, IVSOFactoryClient factory)
    {
        LinkedScriptModuleChooser chooser = null;
        if (win instanceof Dialog)
        {
            chooser = new LinkedScriptModuleChooser((Dialog) win);
        }
        else if (win instanceof Frame)
        {
            chooser = new LinkedScriptModuleChooser((Frame) win);
        }
        else
        {
            throw new IllegalArgumentException("Unsupported owner : " + win);
        }
        UIUtils.centerWindow(chooser);
        chooser.setup(type, attributes, factory);
        chooser.setSelection(selection);
        return chooser.choose();
    }

    /**
     * Finder that restricts results by return type and adds a checkbox whose state is stored as an
     * application preference.
     */
    private class LocalScriptModuleFinderListPanel extends ScriptModuleFinderListPanel
    {
        private static final long serialVersionUID = 1L;
        private JPanel optionsPanel;
        private JCheckBox addAnyReturns;

        protected void initialize()
        {
            super.initialize();
            addAnyReturns = new JCheckBox(_localizator.getResourceString("SHOW_ACTIONS_WITH_ANY_RETURN_TYPE"));
            // The checkbox starts from the saved preference and writes it back on each toggle; it
            // takes effect on the next search.
            addAnyReturns.setSelected(Application.getDefaultApplication().getBooleanPreference("LinkedScriptModuleChooser.addAnyReturns"));
            addAnyReturns.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    Application.getDefaultApplication().setPreference("LinkedScriptModuleChooser.addAnyReturns", Boolean.toString(addAnyReturns.isSelected()), false);
                }
            });
            optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
            optionsPanel.add(addAnyReturns);
            optionsPanel.setOpaque(false);
            setAccesoryComponent(optionsPanel);
        }

        protected DunesQuery computeQuery(String inputText)
        {
            // Example: inputText "vm" gives the name pattern "*vm*"; null or empty gives "*".
            String str = ((inputText != null) && (inputText.length() > 0) ? "*" + inputText + "*" : "*");
            QueryElement totalExp = null;
            QueryExpression exp = new QueryExpressionLike("name", str);
            // A null wantedType or "any" searches by name only.
            boolean queryIt = (wantedType != null);
            if (wantedType != null && "any".equalsIgnoreCase(wantedType))
            {
                queryIt = false;
            }
            if (queryIt)
            {
                String queryResultType = wantedType;
                if (isArray)
                {
                    queryResultType = "Array/" + wantedType;
                }
                QueryElement exp2 = new QueryExpressionLike("returnType", queryResultType);
                // Example: with wantedType "string" and the box checked, the query is name like
                // "*vm*" AND (returnType = "Any" OR returnType like "string").
                if (addAnyReturns.isSelected())
                {
                    QueryExpression anyReturnType = new QueryExpressionEqual("returnType", "Any");
                    QueryExpression typeReturnType = new QueryExpressionLike("returnType", queryResultType);
                    exp2 = new QueryOr(anyReturnType, typeReturnType);
                }
                totalExp = new QueryAnd(exp, exp2);
            }
            else
            {
                totalExp = exp;
            }
            return new DunesQuery(totalExp, getApplcationDefaultFetchSize());
        }
    };

    /**
     * Viewport content that stretches to the viewport width but keeps its own height, so the
     * parameter rows scroll vertically in steps of 10 or 30 pixels.
     */
    private class InnerPanel extends JPanel implements Scrollable
    {
        private static final long serialVersionUID = 1L;

        public Dimension getPreferredScrollableViewportSize()
        {
            return null;
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            return 30;
        }

        public boolean getScrollableTracksViewportHeight()
        {
            return false;
        }

        public boolean getScrollableTracksViewportWidth()
        {
            return true;
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            return 10;
        }
    };

    /**
     * Example: GetAction("m","a").call( "x" , #y ) for a module with a string and an OGNL
     * parameter selects module "m", action "a". It then stores oldValues: static x and OGNL #y.
     */
    public void setSelection(String value)
    {
        if (value.startsWith("GetAction("))
        {
            // The first ')' ends the GetAction arguments; the module and action tokens have their
            // double quotes removed.
            int end = value.indexOf(')');
            if (end != -1)
            {
                String args = value.substring("GetAction(".length(), end);
                ScriptModule scriptModule = null;
                StringTokenizer tokenizer = new StringTokenizer(args, ",");
                if (tokenizer.countTokens() == 2)
                {
                    String module = tokenizer.nextToken().replace("\"", "");
                    String action = tokenizer.nextToken().replace("\"", "");
                    try
                    {
                        // A failed lookup is only printed; scriptModule stays null and nothing is
                        // preselected.
                        scriptModule = factory.getScriptModule(module, action);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (tokenizer.countTokens() == 1)
                {
                }
                if (scriptModule != null)
                {
                    oldSelection = scriptModule;
                    // The call arguments run from "call(" to the next ')' and are split on commas.
                    int start = value.indexOf("call(");
                    if (start != -1)
                    {
                        end = value.indexOf(")", start);
                        if (end != -1)
                        {
                            String subs = value.substring(start + "call(".length(), end);
                            tokenizer = new StringTokenizer(subs, ",");
                            int cnt = tokenizer.countTokens();
                            // Old values are kept only when the argument count equals the module's
                            // parameter count; otherwise the editors start empty.
                            if (cnt == scriptModule.getParameters().size())
                            {
                                oldValues = new TypeQualifierValue[cnt];
                                for (int i = 0; i < cnt; i++)
                                {
                                    // Parameters are indexed by position, so the argument order
                                    // must match the parameter order.
                                    ScriptModuleParameter param = (ScriptModuleParameter) ((List) scriptModule.getParameters()).get(i);
                                    String argVal = tokenizer.nextToken().trim();
                                    // A leading "#" marks an OGNL expression; anything else
                                    // becomes a static value.
                                    if (argVal.startsWith("#"))
                                    {
                                        oldValues[i] = TypeQualifierValue.createOgnlTypeQualifierValue(TypeQualifierFactory.getDefaultFactory().getTypeQualifier("defaultValue"), param.getType(), argVal);
                                    }
                                    else
                                    {
                                        if ("string".equalsIgnoreCase(param.getType()))
                                        {
                                            // Quotes are stripped for string parameters, reversing
                                            // the quoting that getOgnlInvocation adds.
                                            argVal = argVal.replace("\"", "");
                                        }
                                        oldValues[i] = TypeQualifierValue.createStaticTypeQualifierValue("defaultValue", param.getType(), argVal);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a 1-pixel gray rectangle 2 pixels inside each edge, within a 5-pixel margin on all
     * sides.
     */
    private class ElementBorder implements Border
    {
        Insets insets = new Insets(5, 5, 5, 5);

        public Insets getBorderInsets(Component c)
        {
            return insets;
        }

        public boolean isBorderOpaque()
        {
            return true;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
        {
            g.setColor(UIUtils.dunesGrayBorder);
            g.drawRect(x + 2, y + 2, w - 4, h - 4);
        }
    };

    /**
     * Holds one editor per parameter of the selected module, in parameter order; getOgnlInvocation
     * reads them in that order.
     */
    private class InputsPanel extends JScrollPane
    {
        private static final long serialVersionUID = 1L;
        private ScriptModule scriptModule;
        private Vector<TypeQualifierValueEditor> editors = new Vector<TypeQualifierValueEditor>();
        private JPanel innerPanel;

        public InputsPanel()
        {
            innerPanel = new InnerPanel();
            innerPanel.setOpaque(false);
            setViewportView(innerPanel);
            setBorder(new EmptyBorder(0, 0, 0, 0));
            getViewport().setBackground(UIUtils.dunesControlBackground);
        }

        /**
         * Rebuilds all rows from scratch. A null module or a module with no parameters leaves the
         * panel empty.
         */
        public synchronized void synchronize(ScriptModule module, TypeQualifierValue[] args)
        {
            scriptModule = module;
            innerPanel.removeAll();
            editors.clear();
            if (scriptModule != null)
            {
                Collection params = scriptModule.getParameters();
                if (params != null && params.size() > 0)
                {
                    Iterator i = params.iterator();
                    int i2 = 0;
                    // One column, one row per parameter.
                    innerPanel.setLayout(new GridLayout(params.size(), 1));
                    while (i.hasNext())
                    {
                        IParameter p = (IParameter) i.next();
                        TypeQualifierValue old = null;
                        // Old values are matched by position; parameters beyond args' length get
                        // an empty static default.
                        if (args != null && args.length > i2)
                        {
                            old = args[i2];
                        }
                        JComponent cmp = createComponent(p, i2 + 1, old);
                        if (p.getDescription() != null)
                        {
                            cmp.setToolTipText(p.getDescription());
                        }
                        innerPanel.add(cmp);
                        i2++;
                    }
                }
            }
            validate();
            getParent().repaint();
        }

        /**
         * Builds one bordered row: a label such as "1 ) name : ", the value editor in the center,
         * and the type on the right.
         */
        private JComponent createComponent(IParameter param, int pos, TypeQualifierValue old)
        {
            JPanel panel = new JPanel(new BorderLayout());
            panel.setOpaque(true);
            JLabel iLabel = new JLabel("" + pos + " ) " + param.getName() + " : ");
            iLabel.setPreferredSize(new Dimension(100, 18));
            iLabel.setForeground(UIUtils.dunesGrayText);
            panel.add(iLabel, BorderLayout.WEST);
            JLabel typeLabel = new JLabel(param.getType());
            typeLabel.setBorder(new EmptyBorder(1, 2, 1, 2));
            typeLabel.setFont(UIUtils.getMiniTextFont());
            panel.add(typeLabel, BorderLayout.EAST);
            TypeQualifierValueEditor editor = new TypeQualifierValueEditor();
            editor.setFactory(factory);
            editor.setOgnlMap(ognlMap);
            // Linking to other actions is turned off inside this chooser.
            editor.setAllowActionLinking(false);
            // A static value can be typed only for the types listed in allowsStaticEdition; other
            // types need an expression.
            editor.setAllowStaticValue(allowsStaticEdition(param.getType()));
            editors.add(editor);
            panel.add(editor, BorderLayout.CENTER);
            if (old != null)
            {
                editor.setEditorValue(old);
            }
            else
            {
                TypeQualifierValue val = TypeQualifierValue.createStaticTypeQualifierValue("defaultValue", param.getType(), "");
                editor.setEditorValue(val);
            }
            panel.setBorder(new ElementBorder());
            return panel;
        }

        /**
         * Example: a static string "x" and a value rendered as 3 give GetAction("cat","mod").call(
         * "x" , 3 ). With no editors, the result ends with call().
         */
        public String getOgnlInvocation()
        {
            StringBuffer buffer = new StringBuffer("GetAction(\"" + scriptModule.getScriptModuleCategory().getName() + "\",\"" + scriptModule.getName() + "\").call(");
            Iterator i = editors.iterator();
            while (i.hasNext())
            {
                TypeQualifierValueEditor editor = (TypeQualifierValueEditor) i.next();
                TypeQualifierValue val = (TypeQualifierValue) editor.getEditorValue();
                try
                {
                    // Each editor value is evaluated with the OGNL map in Remote mode, then turned
                    // into text.
                    String arg = val.getValue(null, ognlMap, true, new ConvertorContext(ConvertorContext.Mode.Remote)).toString();
                    if ("string".equalsIgnoreCase(val.getType())
                        && "static".equalsIgnoreCase(val.getKind()))
                    {
                        // Only static strings get quotes; expressions are written as evaluated.
                        arg = "\"" + arg + "\"";
                    }
                    buffer.append(" " + arg + " ");
                }
                catch (Exception e1)
                {
                    // A value that fails to evaluate is written as "?" so the argument count stays
                    // the same.
                    buffer.append(" ? ");
                }
                if (i.hasNext())
                {
                    buffer.append(",");
                }
            }
            buffer.append(")");
            return buffer.toString();
        }
    };

    /**
     * Lowercase type names that can be typed directly; built on the first call to
     * allowsStaticEdition.
     */
    private static Vector<String> _allowedStaticEdition;

    public static boolean allowsStaticEdition(String type)
    {
        if (_allowedStaticEdition == null)
        {
            _allowedStaticEdition = new Vector<String>();
            _allowedStaticEdition.add("string");
            _allowedStaticEdition.add("number");
            _allowedStaticEdition.add("boolean");
            _allowedStaticEdition.add("path");
        }
        // Compared in lowercase: "Number" gives true and "Date" gives false.
        if (_allowedStaticEdition.contains(type.toLowerCase()))
        {
            return true;
        }
        return false;
    }
}
