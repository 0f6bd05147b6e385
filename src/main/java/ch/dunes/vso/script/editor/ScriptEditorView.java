/*
 * Provides a Swing panel that wraps a syntax-highlighting script text area with a message bar, a
 * status label, a search panel, breakpoint and debug-line support, and, when a system property is
 * set, an API explorer beside it. Every document change goes through touched into setNeedsCompile,
 * which replaces any pending Compiler task on one shared static Timer; when it fires, a
 * low-priority thread runs compileScript, stores the result in highlightRef and posts the error
 * text and erroneous line to the event thread. The editable flag, set through setEditable, drives
 * the enabled actions, the status text, the border on focus and whether the API panel shows. One
 * static ApiView and one static finder dialog are shared by every instance, and the focused editor
 * becomes the ApiView delegate that receives inserted text.
 */
package ch.dunes.vso.script.editor;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCOBorders;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.jedit.BreakpointListener;
import ch.dunes.gui.jedit.BreakpointMarker;
import ch.dunes.gui.jedit.DefaultInputHandler;
import ch.dunes.gui.jedit.JEditTextArea;
import ch.dunes.gui.jedit.SyntaxDocument;
import ch.dunes.gui.jedit.SyntaxStyle;
import ch.dunes.gui.jedit.SyntaxUtilities;
import ch.dunes.gui.jedit.TextAreaDefaults;
import ch.dunes.gui.jedit.Token;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.scripting.api.BrowsableDescription;
import ch.dunes.util.Localizator;
import ch.dunes.vso.api.view.ApiDatasource;
import ch.dunes.vso.api.view.ApiView;
import ch.dunes.vso.api.view.ApiViewDelegate;
import ch.dunes.vso.app.finder.ApiFound;
import ch.dunes.vso.app.finder.FCApiSearch;
import ch.dunes.vso.app.finder.FinderDelegate;
import ch.dunes.vso.app.finder.FinderDialog;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.script.ScriptCompilerHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

import org.mozilla.javascript.EvaluatorException;

public class ScriptEditorView extends JPanel implements ApiViewDelegate, ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is ready before the instance field initializers below call getResourceString.
	 */
	private static Localizator _localizator = new Localizator(ScriptEditorView.class.getClassLoader(), "ch/dunes/vso/script/editor/ScriptEditor");
	/**
	 * Fallback delay in milliseconds between the last edit and the compile, used when no
	 * preference is set; 2000 means two seconds of quiet typing.
	 */
	private static long DEFAULT_COMPILATION_DELAY = 2000L;
	/**
	 * One ApiView for all editors, created lazily; a Swing component has one parent, so adding it
	 * to one editor's apiPanel takes it out of the previous one.
	 */
	private static ApiView sharedApiView;
	/**
	 * Created on the first showApiFinder call with the parent window found then, and reused
	 * afterwards.
	 */
	private static FinderDialog finder;
	/**
	 * Passed to ScriptCompilerHelper on each compile; changing it does not schedule a compile by
	 * itself.
	 */
	private boolean functionMode;

	public ScriptEditorView() {
		super(new BorderLayout());
		// The action fields are initialized after super returns and before this call, so setupMenu
		// and createSearchComponent can use them.
		initialize();
	}

	// Private Members
	private JEditTextArea scriptEditor;
	/**
	 * messageField carries compile errors and statusField a short state such as Error or Read
	 * Only; both live in the bar built by createTopComponent.
	 */
	private JLabel messageField, statusField;
	/**
	 * Holds the mode and caret line text written by updateLineInfo.
	 */
	private JTextField downField;
	private JPanel apiPanel;
	private JSplitPane split;
	/**
	 * False until setEditable(true), so a new view reads as read only and compileScript does
	 * nothing.
	 */
	private boolean editable;
	/**
	 * The pending Compiler, if any; each edit cancels it and schedules a new one, so a burst of
	 * typing ends in one compile.
	 */
	private TimerTask currentTask;
	/**
	 * All instances share this timer and its single background thread for their delayed compiles.
	 */
	private static Timer _timer = new Timer();
	/**
	 * Last EvaluatorException from compileScript, or null after a clean compile; hasError answers
	 * from it.
	 */
	private Object highlightRef;
	/**
	 * Reused by updateLineInfo, which clears it before each rebuild.
	 */
	private StringBuffer infoBuffer = new StringBuffer();
	private Icon errorIcon;
	/**
	 * Also handed to the autocompletion delegate, and given the parameter names by
	 * setHighlightedParameters.
	 */
	private ScriptingAPITokenMarker m_tokenMarker;
	private ScriptEditorSearchPanel searchPanel;
	private ScriptEditorAutocompletion autocompletionDelegate;

	/**
	 * Initializes this component.
	 */
	private void initialize() {
		// The icon is shown by showMessage beside error messages.
		errorIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/error.png");
		setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		// Must run first, since it creates scriptEditor, which the search panel, the menu and
		// updateLineInfo all use.
		add(createScriptInspectorPanel(), BorderLayout.CENTER);
		add(createTopComponent(), BorderLayout.SOUTH);
		// Creates downField before updateLineInfo writes to it.
		createDownField();
		updateLineInfo();
		setupMenu();
		// The search panel starts hidden and is shown by the find action.
		setSearchVisible(false);
		// Set Autocompletion Handler
		setAutocompletionDelegate(new ScriptEditorAutocompletion(ApiDatasource.getDefaultApiDatasource(), m_tokenMarker));
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Popup Menu
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	private void setupMenu() {
		// Context menu
		JPopupMenu popup = UIUtils.getContextualMenu();
		// Each accelerator uses the toolkit's menu shortcut mask, Ctrl on most platforms and
		// Command on macOS.
		JMenuItem copyMenu = UIUtils.getMenuItem(m_actionCopy, null);
		copyMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		popup.add(copyMenu);
		JMenuItem cutMenu = UIUtils.getMenuItem(m_actionCut, null);
		cutMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		popup.add(cutMenu);
		JMenuItem pastMenu = UIUtils.getMenuItem(m_actionPaste, null);
		pastMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		popup.add(pastMenu);
		// Separators split the menu into clipboard, find and select-all groups.
		JComponent sep = UIUtils.getMenuSeparator();
		popup.add(sep);
		JMenuItem findMenu = UIUtils.getMenuItem(m_actionFind, null);
		findMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		popup.add(findMenu);
		sep = UIUtils.getMenuSeparator();
		popup.add(sep);
		JMenuItem selectAllMenu = UIUtils.getMenuItem(m_actionSelectAll, null);
		selectAllMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		popup.add(selectAllMenu);
		// The menu is handed to the text area, which shows it on right click.
		scriptEditor.setRightClickPopup(popup);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Components
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	private Component createDownField() {
		downField = new JTextField();
		// Only a top line is drawn, setting the field off from what is above it.
		downField.setBorder(new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder));
		downField.setEditable(false);
		// Disabled and not editable, so it acts as a label; the disabled text color decides how it
		// reads.
		downField.setEnabled(false);
		downField.setFont(UIUtils.getMiniTextFont());
		downField.setDisabledTextColor(UIUtils.dunesGrayText);
		return downField;
	}

	/**
	 * Placed at the south edge by initialize, with the message filling the middle, the status
	 * right and the search panel left.
	 */
	private Component createTopComponent() {
		JPanel top = new JPanel(new BorderLayout());
		top.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		top.add(createMessageField(), BorderLayout.CENTER);
		top.add(createStatusField(), BorderLayout.EAST);
		top.add(createSearchComponent(), BorderLayout.WEST);
		return top;
	}

	private Component createMessageField() {
		messageField = new JLabel();
		messageField.setFont(VCOFonts.INFOBARVALUE);
		messageField.setBorder(null);
		// Zero preferred width with a fixed height of 18 keeps the bar's height steady while the
		// BorderLayout centre gives it its width.
		messageField.setPreferredSize(new Dimension(0, 18));
		return messageField;
	}

	private Component createStatusField() {
		statusField = new JLabel();
		statusField.setFont(VCOFonts.FIELD);
		return statusField;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Defaults
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	public void addKeyBinding(String keyBinding, ActionListener action) {
		// Adds to the input handler built in getTextAreaDefaults, after its default bindings, so a
		// binding given here is added on top of those defaults.
		scriptEditor.getInputHandler().addKeyBinding(keyBinding, action);
	}

	private TextAreaDefaults getTextAreaDefaults() {
		// A new defaults object per call, so each editor gets its own input handler and
		// SyntaxDocument.
		TextAreaDefaults defaults = new TextAreaDefaults();
		defaults.inputHandler = new DefaultInputHandler();
		defaults.inputHandler.addDefaultKeyBindings();
		defaults.document = new SyntaxDocument();
		defaults.editable = true;
		// Caret options
		defaults.caretVisible = true;
		defaults.caretBlinks = true;
		// createScriptInspectorPanel sets electric scroll to 0 once the area is built, so this
		// value does not last.
		defaults.electricScroll = 3;
		defaults.cols = 80;
		defaults.rows = 25;
		defaults.styles = SyntaxUtilities.getDefaultSyntaxStyles();
		defaults.caretColor = VCOColors.TEXTAREA.CARET;
		defaults.selectionColor = VCOColors.TEXTAREA.SELECTION;
		defaults.lineHighlightColor = VCOColors.TEXTAREA.LINE_SELECTED;
		defaults.lineHighlight = true;
		defaults.bracketHighlightColor = VCOColors.TEXTAREA.BRACKET_HIGHLIGHT;
		defaults.bracketHighlight = true;
		defaults.eolMarkerColor = VCOColors.TEXTAREA.EOLMARKERCOLOR;
		defaults.eolMarkers = false;
		defaults.paintInvalid = false;
		defaults.margingSize = 18;
		// Tab stops are four columns wide through the PlainDocument tab size property.
		defaults.document.putProperty(PlainDocument.tabSizeAttribute, 4);
		return defaults;
	}

	private void setupDefaults() {
		// Without an application object, the TextAreaDefaults values stay in force.
		if (Application.getDefaultApplication() == null) {
			return;
		}
		scriptEditor.getPainter().setLineHighlightEnabled(Application.getDefaultApplication().getBooleanPreference("SCRIPT_EDITOR_LINE_HIGHLIGHT"));
		scriptEditor.getPainter().setBracketHighlightEnabled(Application.getDefaultApplication().getBooleanPreference("SCRIPT_EDITOR_BRACKET_HIGHLIGHT"));
		scriptEditor.getPainter().setEOLMarkersPainted(Application.getDefaultApplication().getBooleanPreference("SCRIPT_EDITOR_EOL"));
		// The styles array is indexed by token id; only the ids named below are recolored from
		// preferences, the rest keep their defaults.
		SyntaxStyle styles[] = (SyntaxStyle[]) scriptEditor.getPainter().getStyles();
		// Style indexes follow the token ids of the syntax package
		for (int i = 0; i < styles.length; i++) {
			if (i == Token.COMMENT1) {
				styles[i].setColor(Application.getDefaultApplication().getColorPreference("SCRIPT_EDITOR_COLOR_COMMENT1"));
			} else if (i == Token.COMMENT2) {
				styles[i].setColor(Application.getDefaultApplication().getColorPreference("SCRIPT_EDITOR_COLOR_COMMENT1"));
			} else if (i == Token.KEYWORD1) {
				styles[i].setColor(Application.getDefaultApplication().getColorPreference("SCRIPT_EDITOR_COLOR_KEYWORD1"));
			} else if (i == Token.KEYWORD2) {
				styles[i].setColor(Application.getDefaultApplication().getColorPreference("SCRIPT_EDITOR_COLOR_KEYWORD2"));
			} else if (i == Token.KEYWORD3) {
				styles[i].setColor(Application.getDefaultApplication().getColorPreference("SCRIPT_EDITOR_COLOR_KEYWORD3"));
			} else if (i == Token.LITERAL1) {
				styles[i].setColor(Application.getDefaultApplication().getColorPreference("SCRIPT_EDITOR_COLOR_LITERAL1"));
			} else if (i == Token.LITERAL2) {
				styles[i].setColor(Application.getDefaultApplication().getColorPreference("SCRIPT_EDITOR_COLOR_LITERAL2"));
			} else if (i == Token.LABEL) {
				styles[i].setColor(Application.getDefaultApplication().getColorPreference("SCRIPT_EDITOR_COLOR_LABEL"));
			} else if (i == Token.OPERATOR) {
				styles[i].setColor(Application.getDefaultApplication().getColorPreference("SCRIPT_EDITOR_COLOR_OPERATOR"));
			}
		}
		// Autocompletion is switched on or off by preference each time updateView runs.
		scriptEditor.setAutocompletionEnabled(Application.getDefaultApplication().getBooleanPreference("SCRIPT_EDITOR_AUTOCOMPLETION"));
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Inspector Panel and ApiView
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	private JComponent createScriptInspectorPanel() {
		scriptEditor = new JEditTextArea(getTextAreaDefaults());
		// Set Default TokenMarker
		m_tokenMarker = new ScriptingAPITokenMarker();
		scriptEditor.setTokenMarker(m_tokenMarker);
		scriptEditor.setMinimumSize(new Dimension(0, 60));
		scriptEditor.setPreferredSize(new Dimension(0, 200));
		// Caret moves refresh the line number shown in downField.
		scriptEditor.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				updateLineInfo();
			}
		});
		// Every insert, remove or attribute change counts as an edit and reschedules compilation.
		scriptEditor.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				touched();
			}

			public void insertUpdate(DocumentEvent e) {
				touched();
			}

			public void removeUpdate(DocumentEvent e) {
				touched();
			}
		});
		scriptEditor.setElectricScroll(0);
		scriptEditor.setBorder(VCOBorders.FIELD_UNEDITABLE);
		scriptEditor.setOpaque(false);
		// The editable border shows only while the area has focus and accepts edits; otherwise the
		// uneditable border is used.
		scriptEditor.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				scriptEditor.setBorder(VCOBorders.FIELD_UNEDITABLE);
			}

			public void focusGained(FocusEvent e) {
				if (scriptEditor.isEditable()) {
					scriptEditor.setBorder(VCOBorders.FIELD_EDITABLE);
				} else {
					scriptEditor.setBorder(VCOBorders.FIELD_UNEDITABLE);
				}
			}
		});
		// apiPanel and split are built in every case, so updateView can use them even when the
		// plain text area is returned.
		apiPanel = new JPanel(new BorderLayout());
		apiPanel.setOpaque(false);
		apiPanel.setBorder(VCONimbusBorders.BOTTON_LINE_BORDER);
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		split.setOpaque(false);
		// Boolean.getBoolean is true only when this system property is set to true; otherwise the
		// bare text area is the component.
		if (Boolean.getBoolean("com.vmware.vco.showapiexplorer")) {
			// Moves the shared ApiView's delegate to whichever editor has focus and clears it on
			// focus loss, so text chosen in the explorer goes to the focused editor.
			scriptEditor.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					ApiView av = getSharedApiView();
					av.setDelegate(null);
				}

				public void focusGained(FocusEvent e) {
					ApiView av = getSharedApiView();
					av.setDelegate(ScriptEditorView.this);
					// Re-parents the shared view only when this editor shows the panel and does
					// not hold it already.
					if (apiPanel.isVisible() && av.getParent() != apiPanel) {
						apiPanel.add(av, BorderLayout.CENTER);
						apiPanel.validate();
					}
				}
			});
			VMASortableTableHeader cell = new VMASortableTableHeader();
			cell.setFont(UIUtils.getNormalTextFont());
			cell.setText(_localizator.getResourceString("API_EXPLORER"));
			cell.setPreferredSize(new Dimension(0, 18));
			// In a horizontal split the top component sits left and the bottom right, so the
			// explorer is on the left of the editor.
			split.setTopComponent(apiPanel);
			split.setBottomComponent(scriptEditor);
			split.setDividerSize(8);
			split.setBorder(null);
			return split;
		} else {
			return scriptEditor;
		}
	}

	public JComponent getScriptEditor() {
		return scriptEditor;
	}

	/**
	 * Class-level synchronization means concurrent first calls still create one ApiView.
	 */
	private synchronized static ApiView getSharedApiView() {
		if (sharedApiView == null) {
			sharedApiView = new ApiView(true);
			sharedApiView.getToolBar().add(UIUtils.createToolBarButton(m_actionSearchApi));
			sharedApiView.setOrientation(JSplitPane.VERTICAL_SPLIT);
			sharedApiView.setBackground(UIUtils.dunesControlBackground);
		}
		return sharedApiView;
	}

	/**
	 * Called on every document change and from setText when editable.
	 */
	public void touched() {
		// Ask for compilation
		setNeedsCompile(true, false);
		updateLineInfo();
	}

	private ScriptEditorSearchPanel createSearchComponent() {
		searchPanel = new ScriptEditorSearchPanel(scriptEditor);
		// Bound for the whole panel while any child has focus, so the find shortcut works inside
		// the text area too and runs the same action as the menu.
		this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false), "find");
		this.getActionMap().put("find", m_actionFind);
		searchPanel.setBorder(new SoloLineBorder(SwingConstants.EAST, UIUtils.dunesGrayBorder));
		return searchPanel;
	}

	/**
	 * Showing refreshes the panel and moves focus into it; hiding leaves focus where it is.
	 */
	private void setSearchVisible(boolean flag) {
		searchPanel.setVisible(flag);
		if (flag) {
			searchPanel.update();
			searchPanel.grabFocus();
		}
	}

	private void updateLineInfo() {
		// The line number as the text area reports it, written unchanged.
		int line = scriptEditor.getCaretLine();
		infoBuffer.setLength(0);
		if (editable) {
			infoBuffer.append(" editable  |");
		} else {
			infoBuffer.append(" read only |");
		}
		infoBuffer.append(" ");
		if (scriptEditor.isOverwriteEnabled()) {
			infoBuffer.append(" Overwrite |");
		} else {
			infoBuffer.append(" Insert    |");
		}
		infoBuffer.append(" " + line);
		downField.setText(infoBuffer.toString());
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// public Methods
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	public void showMessage(int severity, String message) {
		// severity < 0 is an error (red, with icon), severity > 0 is shown in blue
		Color color = UIUtils.dunesControlBorder;
		Icon icon = null;
		if (severity < 0) {
			color = Color.red;
			icon = errorIcon;
		} else if (severity > 0) {
			color = Color.blue;
		}
		// Severity 0 with an empty message, as resetFields sends, clears the text and removes the
		// icon.
		messageField.setForeground(color);
		messageField.setText(message);
		messageField.setIcon(icon);
	}

	/**
	 * Two leading spaces keep the text off the message field; the revalidate lets the BorderLayout
	 * east slot pick up the new preferred width.
	 */
	public void showStatus(String status) {
		statusField.setText("  " + status);
		// Force revalidate field so it knows its pref. size.
		((JPanel) statusField.getParent()).revalidate();
	}

	public void resetFields() {
		showMessage(0, "");
		showStatus("");
	}

	public void setEditable(boolean flag) {
		// updateView reads this field, so it is stored first.
		this.editable = flag;
		updateView();
		ApiView av = getSharedApiView();
		// The explorer moves here whenever the view becomes editable, whether or not the split is
		// on screen.
		if (editable && av.getParent() != apiPanel) {
			apiPanel.add(av, BorderLayout.CENTER);
			apiPanel.validate();
		}
	}

	public boolean isEditable() {
		return editable;
	}

	private void updateView() {
		// Preferences are applied again on every editability change.
		setupDefaults();
		// Copy and select all stay enabled; only the actions that change text follow the flag.
		m_actionCut.setEnabled(editable);
		m_actionPaste.setEnabled(editable);
		scriptEditor.setEditable(editable);
		scriptEditor.setBackground(UIUtils.dunesControlBackground);
		resetFields();
		showStatus("");
		showMessage(0, "");
		if (!editable) {
			showStatus("Read Only");
		}
		// The divider is hidden with the explorer for read-only views, and shown at eight pixels
		// again when editable.
		apiPanel.setVisible(editable);
		if (split.isVisible()) {
			split.revalidate();
		}
		split.setDividerSize(editable ? 8 : 0);
		// A location under 5 means collapsed or not yet laid out; a location of 0.3 puts 30
		// percent of the width on the explorer side, and JSplitPane applies a proportional
		// location only once the split is sized on screen.
		if (editable && split.getDividerLocation() < 5) {
			split.setDividerLocation(0.3d);
		}
	}

	public String getText() {
		return scriptEditor.getText();
	}

	public void doubleClick(ApiView delegate, BrowsableDescription object) {
	}

	public void setText(String text) {
		// Passing -1 clears the error line mark, as in compileScript.
		highlighLine(-1);
		showStatus("");
		showMessage(0, "");
		int carPos = scriptEditor.getCaretPosition();
		Dimension dim = null;
		// Only when the text is unchanged is the selection kept, stored as width = start and
		// height = end.
		if (scriptEditor.getText().equals(text)) {
			// preserve the selection
			int start = scriptEditor.getSelectionStart();
			int end = scriptEditor.getSelectionEnd();
			dim = new Dimension(start, end);
		}
		scriptEditor.setText(text, false);
		// Well we consider as we touched it in order to start compilation.
		if (editable) {
			touched();
		}
		// For null or empty text, no caret or selection is restored.
		if ((text != null) && (text.length() > 0)) {
			if (dim != null) {
				scriptEditor.setSelectionStart(dim.width);
				scriptEditor.setSelectionEnd(dim.height);
				scriptEditor.scrollTo(scriptEditor.getSelectionStartLine(), 0);
			} else if (carPos <= text.length()) {
				// Restore the caret only if still within the text
				scriptEditor.setCaretPosition(carPos);
			} else {
				scriptEditor.setCaretPosition(0);
			}
		}
		// A caret that was at 0 is put back at 0 after every reload.
		if (carPos == 0) {
			scriptEditor.setCaretPosition(0);
		}
		setSearchVisible(false);
	}

	/**
	 * Synchronized with hasError, so a background compile and a direct one never overlap on the
	 * same view.
	 */
	private synchronized void compileScript() {
		// For a read-only view highlightRef keeps its earlier value.
		if (!isEditable()) {
			return;
		}
		String script = scriptEditor.getText();
		if (script == null) {
			script = "";
		}
		// Returns null when the script compiles, otherwise the exception with its message and
		// line.
		final EvaluatorException error = ScriptCompilerHelper.compileScript(script, isFunctionMode());
		highlightRef = error;
		// This method runs on a background thread, so the label and text area updates are posted
		// to the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (error != null) {
					showStatus("Error");
					showMessage(-1, error.getMessage());
					// The line from the exception is passed straight to the text area as the
					// erroneous line.
					int index = error.lineNumber();
					int offset = 0;
					highlighLine(index - offset);
				} else {
					highlighLine(-1);
					showStatus("");
					showMessage(0, "");
				}
			}
		});
	}

	private void highlighLine(int line) {
		scriptEditor.setErroneousLine(line);
	}

	public void setNeedsCompile(boolean flag, boolean now) {
		// A disabled view schedules nothing, so a later compile() call is ignored as well.
		if (!isEnabled()) {
			return;
		}
		// Cancelling the pending task restarts the delay from the latest edit.
		if (currentTask != null) {
			currentTask.cancel();
		}
		currentTask = new Compiler();
		long delay = getCompilationDelay();
		if (now) {
			delay = 0l;
		}
		// With now true the task runs as soon as the timer thread is free.
		_timer.schedule(currentTask, delay);
	}

	/**
	 * The preference holds milliseconds as text, so "500" gives half a second; Long.parseLong
	 * throws NumberFormatException for text that is not a number.
	 */
	public long getCompilationDelay() {
		long delay = DEFAULT_COMPILATION_DELAY;
		if (Application.getDefaultApplication() != null) {
			String delaySt = Application.getDefaultApplication().getPreference("SCRIPT_COMPILATION_DELAY");
			if (delaySt != null) {
				delay = Long.parseLong(delaySt);
			}
		}
		return delay;
	}

	public void setAutocompletionDelegate(ScriptEditorAutocompletion delegate) {
		// Kept here so setHighlightedParameters can pass the parameters on.
		autocompletionDelegate = delegate;
		scriptEditor.setAutocompletionDelegate(autocompletionDelegate);
	}

	/**
	 * Opens the editor alone in an 800 by 600 frame, editable, with one sample parameter
	 * highlighted.
	 */
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();
		JFrame f = new JFrame("TEST");
		f.getContentPane().setLayout(new GridLayout(1, 1));
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		final ScriptEditorView editor = new ScriptEditorView();
		editor.setEditable(true);
		editor.setEnabled(true);
		Vector<IParameter> tests = new Vector<IParameter>();
		tests.add(new Attribute("zoro", "string", "myTest"));
		editor.setHighlightedParameters(tests);
		f.getContentPane().add(editor);
		f.setBounds(0, 0, 800, 600);
		f.addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				editor.requestFocus();
			}
		});
		f.show();
	}

	/**
	 * Runs on the shared timer thread and starts its own thread for the compile, so a slow compile
	 * does not hold up tasks of other editors.
	 */
	public class Compiler extends TimerTask {
		public void run() {
			try {
				// Compilation in a new thread
				Thread t = new Thread(new Runnable() {
					public void run() {
						compileScript();
					}
				});
				// MIN_PRIORITY + 1 is priority 2, below the event thread's normal priority.
				t.setPriority(Thread.MIN_PRIORITY + 1);
				t.start();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			currentTask = null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Focus
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	public void requestFocus() {
		// Focus goes to the text area; the fallback covers calls made before scriptEditor is
		// assigned.
		if (scriptEditor != null) {
			scriptEditor.requestFocus();
		} else {
			super.requestFocus();
		}
	}

	public boolean requestFocusInWindow() {
		// Returns true without checking whether the text area got focus.
		if (scriptEditor != null) {
			scriptEditor.requestFocus();
			return true;
		} else {
			return super.requestFocusInWindow();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Property
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Indicate if we are editing a function (true) or a script (false)
	 * 
	 * @return <code>true</code> in function mode
	 */
	public boolean isFunctionMode() {
		return functionMode;
	}

	/**
	 * Indicate if we are editing a function (true) or a script (false)
	 */
	public void setFunctionMode(boolean functionMode) {
		this.functionMode = functionMode;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Actions
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent e) {
		System.out.println("Action : " + e.getActionCommand());
		String action = e.getActionCommand();
		if (action.equals("cmd.find") || action.equals("cmd.find.next") || action.equals("cmd.find.previous") || action.equals("cmd.find.line")) {
		}
	}

	/**
	 * The icon is looked up relative to this instance; the action is enabled always, so copy works
	 * in read-only views too.
	 */
	protected Action m_actionCopy = new AbstractAction(getResourceString("COPY"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/copy_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			scriptEditor.copy();
		}
	};

	/**
	 * updateView enables this action only for editable views.
	 */
	protected Action m_actionCut = new AbstractAction(getResourceString("CUT"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/cut_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			scriptEditor.cut();
		}
	};

	/**
	 * Like cut, enabled only while editable.
	 */
	protected Action m_actionPaste = new AbstractAction(getResourceString("PASTE"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/paste_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			scriptEditor.paste();
		}
	};

	protected Action m_actionSelectAll = new AbstractAction(getResourceString("SELECT_ALL"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/selectAll_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			scriptEditor.selectAll();
		}
	};

	/**
	 * Shared by the context menu and the panel's find key binding.
	 */
	protected Action m_actionFind = new AbstractAction(getResourceString("FIND"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/search16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			setSearchVisible(true);
		}
	};

	/**
	 * Static like the shared ApiView whose toolbar holds it, so the icon is looked up from the
	 * class.
	 */
	private static Action m_actionSearchApi = new AbstractAction(_localizator.getResourceString("SEARCH_API"), UIUtils.getIconImage(ScriptEditorView.class,
			"/ch/dunes/gui/graphics/buttons/search16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			showApiFinder();
		}
	};

	protected String getResourceString(String key) {
		return _localizator.getResourceString(key);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Public Delegate Entry
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	public void insertTextAtCursor(String text) {
		// Called through the ApiView delegate; the focus goes back to the text area after the
		// insertion.
		scriptEditor.setOrReplaceAtSelection(text);
		scriptEditor.grabFocus();
	}

	public synchronized boolean hasError() {
		// Runs compileScript synchronously on the calling thread; the error display is posted
		// with invokeLater, but highlightRef is set at once by compileScript; the answer rests
		// only on highlightRef.
		compileScript();
		// For a read-only view compileScript returns at once, so this reports the last stored
		// result.
		if (highlightRef != null) {
			return true;
		}
		return false;
	}

	public void setHighlightedParameters(Collection<IParameter> params) {
		List<String> highlights = new ArrayList<String>();
		// A null collection throws here; an empty one clears the extra keywords.
		for (IParameter parameter : params) {
			highlights.add(parameter.getName());
		}
		if (autocompletionDelegate != null) {
			List<IParameter> autocompletionParams = new ArrayList<IParameter>();
			// The delegate gets its own list copy of the parameters.
			autocompletionParams.addAll(params);
			autocompletionDelegate.setParameters(autocompletionParams);
		}
		// The names are colored as keywords, and the repaint shows the new coloring at once.
		m_tokenMarker.setExtendedKeywords(highlights);
		scriptEditor.repaint();
	}

	public void compile() {
		// Still asynchronous: the timer runs the task with no delay, and the compile happens on
		// its own thread.
		setNeedsCompile(true, true);
	}

	public void setDebuggedLine(int newDebuggedLine) {
		scriptEditor.setDebuggedLine(newDebuggedLine);
	}

	public void setDebugEnabled(boolean flag) {
		scriptEditor.setDebugMode(flag);
	}

	public void setBreakpoints(List<Breakpoint> ids) {
		// Null clears all markers; otherwise each breakpoint becomes a marker on its line, with
		// inactive ones drawn in a brighter shade of the debugger color.
		if (ids != null) {
			BreakpointMarker[] marks = new BreakpointMarker[ids.size()];
			int i = 0;
			for (Breakpoint bp : ids) {
				marks[i] = new BreakpointMarker(bp.getLineNumber());
				marks[i].setColor(bp.isActive() ? UIUtils.dunesDebuggerColor : UIUtils.dunesDebuggerColor.brighter());
				i++;
			}
			scriptEditor.setBreakpoints(marks);
		} else {
			scriptEditor.setBreakpoints(null);
		}
	}

	public boolean hasBreakpointAtLine(int line) {
		return scriptEditor.hasBreakpointAtLine(line);
	}

	public void toggleBreakPoint(int linenumber) {
		scriptEditor.toggleBreakPoint(linenumber);
	}

	protected static void showApiFinder() {
		if (finder == null) {
			// The finder's owner is the dialog holding the shared ApiView, or its frame when it is
			// in no dialog.
			Dialog dialog = UIUtils.getParentDialog(getSharedApiView());
			Frame frame = null;
			if (dialog == null) {
				frame = UIUtils.getParentFrame(getSharedApiView());
			}
			String[] contexts = { FCApiSearch.class.getName() };
			FinderDelegate del = new FinderDelegate() {
				public void navigateSelection(FinderDialog finder, Object element) {
					// Each found element is taken to be an ApiFound, and its source is selected in
					// the shared view.
					Object source = ((ApiFound) element).getSource();
					getSharedApiView().selectElement(source);
				}

				public IVSOFactoryClient getFinderFactory(FinderDialog finder) {
					// No factory is supplied to the finder.
					return null;
				}
			};
			if (dialog != null) {
				finder = new FinderDialog(dialog, del, contexts);
			} else {
				finder = new FinderDialog(frame, del, contexts);
			}
		}
		// Later calls only show the existing dialog again.
		finder.setVisible(true);
	}

	public final void addBreakpointListener(BreakpointListener breakpointListener) {
		// Listeners are registered on the text area itself, which reports breakpoint changes.
		scriptEditor.addBreakpointListener(breakpointListener);
	}

	public final void removeBreakpointListener(BreakpointListener breakpointListener) {
		scriptEditor.removeBreakpointListener(breakpointListener);
	}
}
