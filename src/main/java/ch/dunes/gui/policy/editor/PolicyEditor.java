/*
 * A Swing window for editing policy templates, with a File menu for new, open, revert, recent
 * files, save and save-as, and a Tools menu that opens help. Every open, new or recent-file action
 * builds a PolicyTemplate and opens it in a new PolicyEditor window; revert and save act on the
 * current window. Saving goes through savePolicyTemplate, which writes the template XML and its
 * version history, clears the touched flag, refreshes the title and records the path in the recent
 * list. All windows share one static Preferences store, which holds the recent paths and the last
 * folder used, and one static list of open frames; the program exits when the last frame closes.
 */
package ch.dunes.gui.policy.editor;

import ch.dunes.gui.DunesBevelBorder;
import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.SplashScreen;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.exception.ExceptionDialogLauncher;
import ch.dunes.gui.help.DunesHelpDialog;
import ch.dunes.io.FileHelper;
import ch.dunes.io.Preferences;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.xml.XmlPolicyContentReader;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;
import ch.dunes.model.dunes.xml.XmlVersionHistoryWriter;
import ch.dunes.util.DynamicInfo;
import ch.dunes.util.Localizator;
import ch.dunes.vso.api.html.ScriptApiHelpHelper;
import ch.dunes.vso.api.view.ApiFrame;
import ch.dunes.vso.app.VSOBrowserTitlePane;
import ch.dunes.vso.app.util.PolicyFileManager;
import ch.dunes.vso.app.util.PolicyTemplateFileFilter;
import ch.dunes.vso.gui.ObfuscatorAccessory;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class PolicyEditor extends JFrame implements ActionListener {
	/**
	 * One resource bundle for all editor windows; it supplies every menu label, dialog text and
	 * title piece.
	 */
	private static Localizator _localizator = new Localizator(
			PolicyTemplateEditorPanel.class.getClassLoader(), "ch/dunes/gui/policy/editor/Editor");
	/**
	 * Frames shared across windows: each is added when it opens and removed only when closeWindow
	 * allows the close. When the list empties, the process exits.
	 */
	private static Vector _frames = new Vector();
	/**
	 * Loaded once when the class loads; a load failure is printed and the editor carries on
	 * without the stored values.
	 */
	private static Preferences _preferences = new Preferences("PolicyEditor");
	static {
		try {
			_preferences.load();
		} catch (IOException e) {
			System.out.println("Cannot load preferences : " + e);
		}
	}
	
	/**
	 * Upper bound on recentFileList; didAddToRecents drops the oldest entries beyond it.
	 */
	private final static int MAX_RECENTS = 5;
	private static ApiFrame apiFrame;
	
	private PolicyTemplateEditorPanel mainEditor;
	private PolicyTemplate currentPolicyTemplate;
	private String currentPath;
	private String currentObfuscator;
	private JMenu recentMenu;
	private VSOBrowserTitlePane titlePanel;
	/**
	 * Each window loads its own copy in initialize; the order runs from oldest at index 0 to
	 * newest at the end.
	 */
	private Vector recentFileList = new Vector();
	private JLabel statusLabel;
	
	private DunesHelpDialog help;

	/**
	 * A null path marks an unsaved template: the title shows the NEW_TITLE text and Save opens the
	 * save panel.
	 */
	public PolicyEditor(PolicyTemplate template, String path) {
		super();
		currentPath = path;
		initialize();
		// Must follow initialize, because computeTitle needs titlePanel and mainEditor to exist.
		setPolicyTemaplte(template);
		if (path != null) {
			didAddToRecents(path);
		}

		ImageIcon ii = UIUtils.getIconImage(this,
				"/ch/dunes/gui/graphics/icons/policyEditor_16x16.png");
		if (ii != null) {
			setIconImage(ii.getImage());
		}
		
	}

	/**
	 * Swaps the template shown by this window and rebuilds both titles from it and currentPath.
	 */
	private void setPolicyTemaplte(PolicyTemplate template) {
		currentPolicyTemplate = template;
		mainEditor.setPolicyTemplate(currentPolicyTemplate);
		computeTitle();
	}

	/**
	 * Builds the panel, title pane, menus and status bar. The recent list is filled before
	 * createMenu because computeRecentMenu reads it.
	 */
	private void initialize() {
		getContentPane().setLayout(new BorderLayout());
		mainEditor = new PolicyTemplateEditorPanel();
		getContentPane().add(mainEditor, "Center");
		titlePanel = new VSOBrowserTitlePane();
		titlePanel.setType(_localizator.getResourceString("POLICY_TEMPLATE"));
		getContentPane().add(titlePanel, "North");

		// load recent paths list
		String[] fl = Preferences.extractPreferences(_preferences.get("RECENT_FILES"));
		if (fl != null) {
			for (int i = 0; i < fl.length; i++) {
				String path = fl[i];
				recentFileList.add(path);
			}
		}
		createMenu();
			
		setSize(800, 600);
		UIUtils.centerWindow(this);
		// Closing is left to the listener, so closeWindow can veto it when the user cancels or a
		// save fails.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				_frames.add(e.getWindow());
			}

			// Only a close that closeWindow accepts removes the frame; a vetoed close leaves the
			// window open and still listed.
			public void windowClosing(WindowEvent e) {
				if (closeWindow()) {
					_frames.remove(e.getWindow());
					if (_frames.size() == 0) {
						System.exit(0);
					}
				}
			}
		});
		Border inBorder = new EmptyBorder(2, 2, 2, 2);
		Border outBorder = new DunesBevelBorder(1);
		Border fullBorder = new CompoundBorder(outBorder, inBorder);
		statusLabel = new JLabel(_localizator.getResourceString("STATUS_DEFAULT_TEXT"));
		statusLabel.setBorder(fullBorder);
		statusLabel.setForeground(UIUtils.dunesGrayText);
		getContentPane().add(statusLabel, "South");
	}

	/**
	 * Each item's action command is dispatched in actionPerformed; the recent submenu is kept in a
	 * field so it can be rebuilt later.
	 */
	private void createMenu() {
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		JMenu fileMenu = UIUtils.getMenu(_localizator.getResourceString("FILE_MENU"), null);
		menuBar.add(fileMenu);

		JMenuItem newMenu = UIUtils.getMenuItem(_localizator.getResourceString("NEW_MENU"), null);
		newMenu.setActionCommand("cmd.file.new");
		newMenu.addActionListener(this);
		newMenu.setAccelerator(KeyStroke.getKeyStroke("control N"));
		fileMenu.add(newMenu);

		fileMenu.add(UIUtils.getMenuSeparator());
		JMenuItem openMenu = UIUtils.getMenuItem(_localizator.getResourceString("OPEN_MENU"), null);
		openMenu.setActionCommand("cmd.file.open");
		openMenu.addActionListener(this);
		openMenu.setAccelerator(KeyStroke.getKeyStroke("control O"));
		fileMenu.add(openMenu);
		
		JMenuItem revertMenu = UIUtils.getMenuItem(_localizator.getResourceString("REVERT_MENU"), null);
		revertMenu.setActionCommand("cmd.file.revert");
		revertMenu.addActionListener(this);
		revertMenu.setAccelerator(KeyStroke.getKeyStroke("control R"));
		fileMenu.add(revertMenu);
		
		recentMenu = UIUtils.getMenu(_localizator.getResourceString("RECENT_MENU"), null);
		fileMenu.add(recentMenu);
		computeRecentMenu();

		fileMenu.add(UIUtils.getMenuSeparator());

		JMenuItem saveMenu = UIUtils.getMenuItem(_localizator.getResourceString("SAVE_MENU"), null);
		saveMenu.setActionCommand("cmd.file.save");
		saveMenu.addActionListener(this);
		saveMenu.setAccelerator(KeyStroke.getKeyStroke("control S"));
		fileMenu.add(saveMenu);

		JMenuItem saveAsMenu = UIUtils.getMenuItem(_localizator.getResourceString("SAVE_AS_MENU"), null);
		saveAsMenu.setActionCommand("cmd.file.saveAs");
		saveAsMenu.addActionListener(this);
		saveAsMenu.setAccelerator(KeyStroke.getKeyStroke("control shift S"));
		fileMenu.add(saveAsMenu);
		fileMenu.add(UIUtils.getMenuSeparator());

		JMenuItem closeMenu = UIUtils.getMenuItem(_localizator.getResourceString("CLOSE_MENU"), null);
		closeMenu.setActionCommand("cmd.file.close");
		closeMenu.addActionListener(this);
		closeMenu.setAccelerator(KeyStroke.getKeyStroke("alt F4"));
		fileMenu.add(closeMenu);
		
		
		JMenu toolsMenu = UIUtils.getMenu(_localizator.getResourceString("TOOLS_MENU"), null);
		menuBar.add(toolsMenu);
		JMenuItem apiMenu = UIUtils.getMenuItem(_localizator.getResourceString("SHOW_HELP"), null);
		apiMenu.setActionCommand("cmd.tools.show-help");
		ScriptApiHelpHelper.defineScriptingApiBook();
		apiMenu.addActionListener(this);
		apiMenu.setAccelerator(KeyStroke.getKeyStroke("control F1"));
		toolsMenu.add(apiMenu);
	}

	/**
	 * Rebuilds the submenu from scratch in list order, so the most recent file appears last.
	 */
	private void computeRecentMenu() {
		recentMenu.removeAll();
		for (Iterator iter = recentFileList.iterator(); iter.hasNext();) {
			String p = (String) iter.next();
			JMenuItem item = getRecentMenuItem(p);
			recentMenu.add(item);
		}
	}

	/**
	 * Recent paths longer than 50 characters are shortened for display. For a 70-character path,
	 * the last 50 characters are kept, cut to start at the first '/' (or '\\' when there is none)
	 * and prefixed with "...".
	 */
	private JMenuItem getRecentMenuItem(String path) {
		String displayTitle = path;
		int limit = 50;
		// shorten long paths to their tail, starting at a path separator when possible
		if (displayTitle.length() > limit) {
			String tmp = path.substring(displayTitle.length() - limit);
			int index = tmp.indexOf('/');
			if (index == -1) {
				index = tmp.indexOf('\\');
			}
			if (index != -1) {
				tmp = tmp.substring(index);
			}
			displayTitle = "..." + tmp;
		}
		JMenuItem item = UIUtils.getMenuItem(displayTitle, null);
		item.addActionListener(this);
		// The full path, not the shortened title, rides in the command; actionPerformed strips the
		// "open." prefix to get it back.
		item.setActionCommand("open." + path);
		return item;
	}

	/**
	 * Moves the path to the end of the list, trims it and persists it. With [a,b,c,d,e], adding b
	 * gives [a,c,d,e,b]; then adding f gives [a,c,d,e,b,f], which is trimmed to [c,d,e,b,f]. Only
	 * this window's menu is rebuilt.
	 */
	private void didAddToRecents(String path) {
		recentFileList.remove(path);
		recentFileList.add(path);
		while (recentFileList.size() > MAX_RECENTS) {
			recentFileList.remove(0);
		}
		String[] list = new String[recentFileList.size()];
		recentFileList.toArray(list);
		// The list is stored as one preference value built by Preferences.computePreferences and
		// read back with extractPreferences.
		_preferences.put("RECENT_FILES", Preferences.computePreferences(list));
		try {
			_preferences.store();
		} catch (IOException e) {
			e.printStackTrace();
		}
		computeRecentMenu();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Checked first, because recent-file commands carry a variable path after the fixed
		// prefix.
		if (cmd.startsWith("open.")) {
			String path = cmd.substring("open.".length());
			openPolicyTemplate(this, path);
		} else if (cmd.equals("cmd.file.open")) {
			showOpenPanel();
		} else if (cmd.equals("cmd.file.save")) {
			saveCurrentPolicyTemplate();
		} else if (cmd.equals("cmd.file.saveAs")) {
			showSavePanel();
		} else if (cmd.equals("cmd.file.close")) {
			// as the window's own close: the last editor closed ends the program
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		} else if (cmd.equals("cmd.file.new")) {
			newPolicyTemplate();
		} else if (cmd.equals("cmd.file.revert")) {
			revertPolicyTemplate();
		} else if (cmd.equals("cmd.tools.show-help")) {
			showHelp();
		}
	}

	/**
	 * Reloads the template from currentPath into a fresh PolicyTemplate in this same window,
	 * discarding edits without asking. It does nothing for a template that has never been saved,
	 * and any load error is shown in a dialog while the current template stays.
	 */
	private void revertPolicyTemplate() {
		if (currentPath != null) {
			XmlPolicyContentReader reader = new XmlPolicyContentReader();
			PolicyTemplate pt = null;
			try {
				VSOFactoryClient factory = new VSOClientFactoryClient();
				pt = new PolicyTemplate(factory, currentPath);
				pt.initPolicyContent();
				reader.loadPolicyFromFile(pt, currentPath);
				setPolicyTemaplte(pt);
			} catch (Exception e) {
				ExceptionDialogLauncher diag = new ExceptionDialogLauncher();
				diag.treatException(this, e, false);
			}
		}
	}

	/**
	 * Returns true and disposes the window when the template is unchanged or the user agrees to
	 * close. When the template is touched, the user chooses Cancel, Close anyway or Save and
	 * close.
	 */
	private boolean closeWindow() {
		if (currentPolicyTemplate.isTouched()) {
			String title = _localizator.getResourceString("SAVE_POLICY_ON_CLOSE_TITLE");
			String header = _localizator.getResourceString("SAVE_POLICY_ON_CLOSE_HEADER");
			String body = _localizator.getResourceString("SAVE_POLICY_ON_CLOSE_TEXT");
			String[] actions = new String[] { _localizator.getResourceString("CANCEL"),
					_localizator.getResourceString("CLOSE_ANYWAY"),
					_localizator.getResourceString("SAVE_AND_CLOSE"), };
			// The code treats -1 as Cancel, 0 as close without saving and any positive value as
			// save first, in the same order as the action labels.
			int[] options = new int[] { -1, 0, 1, };
			int ret = DunesDialog2.runQuestionDialog(this, title, header, body, actions, options);
			if (ret == -1) {
				return false;
			} else if (ret > 0) {
				// If the save fails or the user cancels the save dialog, the window stays open.
				saveCurrentPolicyTemplate();
				if (currentPolicyTemplate.isTouched()) {
					return false;
				}
			}
		}
		// Reached when nothing was touched, when the user chose close anyway, or when the save
		// cleared the touched flag.
		dispose();
		return true;
	}

	/**
	 * For a touched template saved at /p/a.policy the window title reads "*" + the frame title
	 * text + " - /p/a.policy"; the title pane shows the template's name.
	 */
	private void computeTitle() {
		StringBuffer title = new StringBuffer("");
		if (currentPolicyTemplate.isTouched()) {
			title.append("*");
		}
		title.append(_localizator.getResourceString("POLICY_EDITOR_FRAME_TITLE"));
		title.append(" - ");
		if (currentPath != null) {
			title.append(currentPath);
		} else {
			title.append(_localizator.getResourceString("NEW_TITLE"));
		}
		setTitle(title.toString());
		titlePanel.setTitle(currentPolicyTemplate.getName());
	}

	/**
	 * Always opens a new window and leaves the caller's window unchanged. Any failure, including
	 * the SecurityException below, is reported in a dialog owned by the caller and opens no
	 * window.
	 */
	private static void openPolicyTemplate(JFrame owner, String path) {
		XmlPolicyContentReader reader = new XmlPolicyContentReader();
		PolicyTemplate pt = null;
		try {
			PolicyFileManager pfm = new PolicyFileManager(path);
			pfm.readContent();
			String xmlContent = pfm.getContentAsString();
			pfm.getVersionHistoryContent();
			// A file whose manager reports a non-null owner is refused.
			if (pfm.getOwner() != null) {
				throw new SecurityException("Cannot read obfuscated files !");
			}
			VSOFactoryClient factory = new VSOClientFactoryClient();
			pt = new PolicyTemplate(factory, path);
			pt.initPolicyContent();
			reader.loadPolicyFromContent(pt, xmlContent);
			// The constructor also adds the path to the recent list and stores it.
			PolicyEditor editor = new PolicyEditor(pt, path);
			editor.show();
		} catch (Exception e) {
			ExceptionDialogLauncher diag = new ExceptionDialogLauncher();
			diag.treatException(owner, e, false);
		}
	}

	/**
	 * Writes the template to path, adding ".policy" when it is missing, so "/p/a" becomes
	 * "/p/a.policy". On any failure the error is shown, currentPath stays unchanged and the
	 * touched flag stays set, which closeWindow checks.
	 */
	private void savePolicyTemplate(JFrame owner, String path, String obfuscator) {
		try {
			// Pushes pending edits from the panel into the template before it is serialized.
			mainEditor.saveEdition();
			XmlPolicyContentWriter writer = new XmlPolicyContentWriter();
			String xml = writer.getXmlContentFromPolicyGeneric(currentPolicyTemplate, false);
			if (!path.endsWith(".policy")) {
				path = path + "." + "policy";
			}
			XmlVersionHistoryWriter vhWriter = new XmlVersionHistoryWriter();
			VersionHistory vh = currentPolicyTemplate.getVersionHistory();
			vh.loadItemsContent();
			String vhXml = vhWriter.writeAsXml(vh);
			PolicyFileManager pfm = new PolicyFileManager(path);
			pfm.writeContent(xml, obfuscator, vhXml);
			currentObfuscator = obfuscator;
			// Updated only after writeContent succeeds, so later plain Saves reuse this path and
			// owner value.
			currentPath = path;

			currentPolicyTemplate.setTouched(false);
			computeTitle();
			didAddToRecents(currentPath);
		} catch (Exception e) {
			ExceptionDialogLauncher diag = new ExceptionDialogLauncher();
			diag.treatException(owner, e, false);
		}
	}

	/**
	 * A template with no path goes through the save panel; if the user cancels it, nothing is
	 * written and the template stays touched.
	 */
	private void saveCurrentPolicyTemplate() {
		if (currentPath == null) {
			showSavePanel();
		} else {
			savePolicyTemplate(this, currentPath, currentObfuscator);
		}
	}

	private void errorHandler(Exception ex) {
		ExceptionDialogLauncher diag = new ExceptionDialogLauncher();
		diag.treatException(this, ex, false);
	}

	private void showSavePanel() {
		// Boolean.getBoolean is true only when the system property "ch.dunes.gui.use-swt" is set
		// to "true".
		if (Boolean.getBoolean("ch.dunes.gui.use-swt")) {
			swtShowSavePanel();
		} else {
			swingShowSavePanel();
		}
	}
	
	/**
	 * Lets the user pick a file and an owner value, starting in the last folder used, then saves
	 * there with that owner value.
	 */
	private void swingShowSavePanel() {
		String filePath = _preferences.get("LAST_SAVE_LOCATION");
		JFileChooser chooser = new JFileChooser(filePath);
		chooser.addChoosableFileFilter(new PolicyTemplateFileFilter());
		ObfuscatorAccessory ownerChooser = new ObfuscatorAccessory(_localizator
				.getResourceString("OBFUSCATOR_OWNER_FIELD"), _localizator
				.getResourceString("OBFUSCATOR_OWNER_TEXT"));
		ownerChooser.setBorder(new EmptyBorder(0, 4, 0, 0));
		chooser.setAccessory(ownerChooser);
		JFrame parentFrame = this;
		int returnVal = chooser.showSaveDialog(parentFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String owner = ownerChooser.getString();
			File f = chooser.getSelectedFile();
			String fName = f.getAbsolutePath();
			savePolicyTemplate(this, fName, owner);
			// The chosen folder is recorded even when the save itself reported an error.
			String dir = FileHelper.getDirectory(fName);
			PolicyEditor.setPreferences("LAST_SAVE_LOCATION", dir);
		}
	}

	private void swtShowSavePanel() {
	}

	private void showOpenPanel() {
		if (Boolean.getBoolean("ch.dunes.gui.use-swt")) {
			swtShowOpenPanel();
		} else {
			swingShowOpenPanel();
		}
	}
	
	private void swtShowOpenPanel() {
	}
	
	/**
	 * Shares the LAST_SAVE_LOCATION key with the save panel, so both dialogs start in the folder
	 * used last by either.
	 */
	private void swingShowOpenPanel() {
		String filePath = _preferences.get("LAST_SAVE_LOCATION");
		JFileChooser chooser = new JFileChooser(filePath);
		chooser.addChoosableFileFilter(new PolicyTemplateFileFilter());
		JFrame parentFrame = this;
		int returnVal = chooser.showOpenDialog(parentFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			String fName = f.getAbsolutePath();
			openPolicyTemplate(this, fName);
			String dir = FileHelper.getDirectory(fName);
			PolicyEditor.setPreferences("LAST_SAVE_LOCATION", dir);
		}
	}

	/**
	 * Locks the shared store so a put and its store run together.
	 */
	protected static void setPreferences(String key, String val) {
		synchronized (_preferences) {
			try {
				_preferences.put(key, val);
				_preferences.store();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens a fresh, unnamed-path template in its own window; main also uses it to open the first
	 * window.
	 */
	private static void newPolicyTemplate() {
		VSOFactoryClient factory = new VSOClientFactoryClient();
		PolicyTemplate pt = new PolicyTemplate(factory, null);
		pt.setName(_localizator.getResourceString("NEW_POLICY_NAME"));
		pt.initPolicyContent();
		// Cleared after initPolicyContent so an untouched new template closes without the save
		// prompt and its title has no "*".
		pt.setTouched(false);
		PolicyEditor editor = new PolicyEditor(pt, null);
		editor.show();
	}
	
	protected void showApiFrame() {
		if (apiFrame == null) {
			apiFrame = new ApiFrame(this);
		}
		apiFrame.show();
	}
	
	/**
	 * The help dialog is created once per window on first use and reused afterwards.
	 */
	protected void showHelp() {
		if (help == null) {
			help = new DunesHelpDialog();
			help.setSize(800, 600);
			help.setIconImage(getIconImage());
			UIUtils.centerWindow(help);
		}
		help.show();
	}

	/**
	 * Sets up the debug property and look and feel, then shows the splash while the first empty
	 * editor window is built.
	 */
	public static void main(String[] args) {
		System.setProperty("ch.dunes.debug.showstack", "true");
		VSOUIUtils.setVMALookAndFeel();

		displaySplash();
		newPolicyTemplate();
		hideSplash();
	}

	private static SplashScreen sc;

	/**
	 * Uses the splash image named by DynamicInfo, or the bundled default when none is given; a
	 * second call while one is showing does nothing.
	 */
	private static void displaySplash() {
		String imagePath = DynamicInfo.getSplashName();
		if (imagePath == null) {
			imagePath = "ch/dunes/gui/graphics/images/splash.png";
		}
		if (sc == null) {
			sc = new SplashScreen(imagePath);
			sc.run();
		}
	}

	/**
	 * Clears the field so a later displaySplash can create a new splash.
	 */
	private static void hideSplash() {
		if (sc != null) {
			sc.hide();
			sc = null;
		}
	}
}
