/*
 * Browses help pages. A content tree and a search-result tree share a tabbed pane on the left, and
 * the selected page's document appears in a read-only HTML pane on the right under a title bar. A
 * selection in either tree goes through valueChanged, which updates the title, current URL,
 * document and search highlights and records the previous selection as back history. Back and
 * forward move HistoryElements between two stacks, and the navigating flag stops those moves from
 * being recorded again. Activated links are resolved against the current page's directory and
 * select the matching tree page, or else open in an external browser.
 */
package ch.dunes.gui.help;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.WebBrowserControl;
import ch.dunes.io.FileHelper;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Highlighter;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.TreePath;

public class DunesHelpPanel
	extends JPanel
	implements TreeSelectionListener, HyperlinkListener, ActionListener
{
	
	/**
	 * Uses the same resource bundle as DunesHelpDialog for the tab names, tooltips and search
	 * labels.
	 */
	protected static Localizator _localizator = new Localizator(
		DunesHelpPanel.class.getClassLoader(),
		"ch/dunes/gui/help/HelpPanel");
	
	private JTree searchTree;
	private JTree docTree;
	private JEditorPane editorPane = null;
	/**
	 * Back and forward stacks of HistoryElement, with the newest entry at the end. pushHistory
	 * caps back at 50 entries; forward has no cap.
	 */
	private Vector backHistory = new Vector();
	private Vector forwardHistory = new Vector();
	private JButton backButton;
	private JButton forwardButton;
	private JTextField searchField;
	
	/**
	 * URL of the page selected last. hyperlinkUpdate resolves relative links against it, and it
	 * stays null until a page is selected.
	 */
	private URL currentUrl;
	
	/**
	 * True only while goBack or goForward changes the selection, so that valueChanged records no
	 * history for that change.
	 */
	private boolean navigating = false;
	
	private JTabbedPane tabs;
	private JLabel titleLabel;
	
	public DunesHelpPanel()
	{
		super(new BorderLayout());
		
		initialize();
	}
	
	private void initialize()
	{
		docTree = new JTree();
		docTree.setCellRenderer(new HelpPageTreeCellRendered());
		docTree.setShowsRootHandles(true);
		docTree.setRootVisible(false);
		docTree.addTreeSelectionListener(this);
		docTree.setBackground(UIUtils.dunesControlBackground);
		docTree.setRowHeight(20);
		
		JScrollPane scrollTree = new JScrollPane(docTree);	
		scrollTree.getViewport().setBackground(UIUtils.dunesControlBackground);
		scrollTree.setBorder(new EmptyBorder(0,0,0,0));
		
		searchTree = new JTree();
		searchTree.setCellRenderer(new HelpPageTreeCellRendered());
		searchTree.setShowsRootHandles(true);
		searchTree.setRootVisible(false);
		searchTree.addTreeSelectionListener(this);
		searchTree.setBackground(UIUtils.dunesControlBackground);
		// Starts with an empty root, so the search tab shows nothing until a search runs.
		searchTree.setModel(new PagesModel(new RootPage()));
		searchTree.setRowHeight(20);
		
		JScrollPane scrollSearchTree = new JScrollPane(searchTree);
		scrollSearchTree.getViewport().setBackground(UIUtils.dunesControlBackground);
		scrollSearchTree.setBorder(new EmptyBorder(0,0,0,0));
		
		tabs = UIUtils.getTabbedPane();
		tabs.setBackground(UIUtils.dunesGrayBorder);
		// Tab order matters: index 0 is the content tree and index 1 the search tree, as
		// pushHistory, getCurrentHistoryElement, selectHistoryElement and _doSearch all assume.
		tabs.addTab(_localizator.getResourceString("CONTENT_TAB"), scrollTree);
		tabs.addTab(_localizator.getResourceString("SEARCH_TAB"), scrollSearchTree);
		tabs.setMinimumSize(new Dimension(250, 0));
		
		editorPane = new JEditorPane();
		editorPane.setEditorKit(new HTMLEditorKit());
		editorPane.setEditable(false);
		editorPane.setBackground(Color.white);
		editorPane.addHyperlinkListener(this);
		editorPane.setBorder(new EmptyBorder(0,0,0,0));
		JScrollPane scrollEditor = new JScrollPane(editorPane);
		scrollEditor.setBorder(new EmptyBorder(0,0,0,0));
		
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(tabs);
		
		titleLabel = new JLabel("TITLE");
		titleLabel.setFont(UIUtils.getNormalTextFont());
		titleLabel.setForeground(UIUtils.dunesControlBackground);
		titleLabel.setBackground(UIUtils.dunesGrayBorder);
		titleLabel.setBorder(new EmptyBorder(3,4,3,4));
		titleLabel.setOpaque(true);
		
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(scrollEditor);
		rightPanel.add(titleLabel, BorderLayout.NORTH);
		
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// In a horizontal split the top component goes on the left and the bottom component on the
		// right.
		split.setTopComponent(leftPanel);
		split.setBottomComponent(rightPanel);
		split.setDividerSize(8);
		split.setBorder(new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder));
		
		add(split);
		add(createTopPanel(), BorderLayout.NORTH);
		
		// Must run after createTopPanel has built both buttons. Both histories are still empty
		// here, so both buttons start disabled.
		validateNavigatiopnButtons();
	}

	private JComponent createTopPanel()
	{
		JToolBar toolbar = new JToolBar();
		
		backButton = new JButton(UIUtils.getIconImage(this, "/ch/dunes/gui/resources/images/ArrowLeft_12.gif"));
		backButton.setToolTipText(_localizator.getResourceString("BACK"));
		backButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				goBack();
			}
		});
		
		forwardButton = new JButton(UIUtils.getIconImage(this, "/ch/dunes/gui/resources/images/ArrowRight_12.gif"));
		forwardButton.setToolTipText(_localizator.getResourceString("FORWARD"));
		forwardButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				goForward();
			}
		});
		
		toolbar.setRollover(true);
		toolbar.add(backButton);
		toolbar.add(forwardButton);
		Border out = new EmptyBorder(4,4,4,4);
		// The toolbar's own border is dropped, and the 4-pixel margin is set on the enclosing
		// panel instead.
		toolbar.setBorder(null);
		
		JPanel toPanel = new JPanel(new BorderLayout());
		toPanel.setBorder(out);
		toPanel.add(toolbar);
		toPanel.add(createSearchPanel(), BorderLayout.EAST);
		
		return toPanel;
	}
	
	private JPanel createSearchPanel()
	{
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(true);
		topPanel.setBackground(UIUtils.dunesGray50);
		
		JPanel filterPanel = new JPanel(new FlowLayout());
		filterPanel.setOpaque(false);
		
		// One action serves both Enter in the text field and the search button.
		Action searchAction = new SearchAction();
		
		JLabel label = new JLabel(_localizator.getResourceString("SEARCH")+" : ");
		label.setForeground(UIUtils.dunesGrayText);
		
		searchField = new JTextField();
		searchField.setPreferredSize(new Dimension(80,18));
		searchField.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		searchField.addActionListener(searchAction);
		
		JButton searchButton = UIUtils.createLinkButton(_localizator.getResourceString("SEARCH_BUTTON"),
			"cmd.search.go", null, this);
		searchButton.setBorder(null);
		searchButton.addActionListener(searchAction);
		
		JButton clearButton = UIUtils.createLinkButton(_localizator.getResourceString("CLEAR"),
			"cmd.search.clear", null, this);
		clearButton.setBorder(null);
		
		filterPanel.add(label);
		filterPanel.add(searchField);
		filterPanel.add(searchButton);
		
		topPanel.add(filterPanel, BorderLayout.EAST);
		
		return topPanel;
	}

	
	/**
	 * Selecting row 0 after loading fires valueChanged, which displays that first page.
	 */
	public void setPagesModel(PagesModel model)
	{
		docTree.setModel(model);
		model.reloadDatas();
		docTree.setSelectionInterval(0, 0); // select first element
	}
	
	
	public void valueChanged(TreeSelectionEvent e)
	{
		// Null when the selection was cleared, for example by clearSelection in
		// selectHistoryElement; nothing changes in that case.
		TreePath tp = e.getNewLeadSelectionPath();
		
		if (tp == null)
			return;
		
		// Assumes that both tree models hold HelpPage nodes.
		HelpPage page = (HelpPage)tp.getLastPathComponent();
		
		currentUrl = page.getUrl();
		titleLabel.setText(page.getTitle());
		
		// A user selection records the page being left and drops the forward history. During back
		// or forward, goBack and goForward manage both stacks themselves.
		if (!navigating)
		{
			// remember old selection
			TreePath oldTp = e.getOldLeadSelectionPath();
			if (oldTp != null && oldTp.getPath() != null && oldTp.getPath().length > 0)
				pushHistory(oldTp);
			
			forwardHistory.clear();
		}
		
		// The new document is set first, then old search highlights are removed and the page's own
		// highlights are applied to the new text.
		editorPane.setDocument(page.getDocument());
		
		removeHighlights();
		
		page.highlight(editorPane);
		
		validateNavigatiopnButtons();
	}
	
	public void removeHighlights()
	{
		Highlighter hilite = editorPane.getHighlighter();
		Highlighter.Highlight[] hilites = hilite.getHighlights();
		for (int i=0; i<hilites.length; i++)
		{
			// Only highlights drawn by a SearchHighlighter are removed; others, such as the text
			// selection, are kept.
			if (hilites[i].getPainter() instanceof SearchHighlighter)
			{
				hilite.removeHighlight(hilites[i]);
			}
		}
	}
	
	private void pushHistory(TreePath oldTp)
	{
		HistoryElement he = new HistoryElement();
		// A path that starts at the content tree's root came from tab 0; any other path is taken
		// to be from the search tree, tab 1.
		he.tabIndex = oldTp.getPathComponent(0) == docTree.getModel().getRoot() ? 0 : 1;
		he.treePath = oldTp;
		
		backHistory.add(he);

		// Drops the oldest entries from the front to keep the 50 newest; for example, a 51st push
		// removes index 0.
		while (backHistory.size() > 50)
			backHistory.remove(0);
		
		validateNavigatiopnButtons();
	}

	public void hyperlinkUpdate(final HyperlinkEvent e)
	{
		URL url = e.getURL();
		String path = e.getDescription();
		
		// Only clicks act here; hover enter and exit events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			if (currentUrl == null)
				selectHelpPage(url);
			else {
				try {
					// get the directory of the current app url
					String full = currentUrl.getPath();
					String dir = FileHelper.getDirectory(full);
					
					// get the newUrl
					URL tempUrl = new URL(currentUrl.getProtocol(),currentUrl.getHost(),
						currentUrl.getPort(), dir);
					URL newUrl = new URL(tempUrl, path);
					selectHelpPage(newUrl);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	private void selectHelpPage(URL url)
	{
		// Only the content tree's model is searched, so a link never selects a node in the search
		// tree.
		Object[] path = ((PagesModel)docTree.getModel()).findPageWithUrl(url);
		
		if (path != null)
		{
			TreePath treePath = new TreePath(path);
			selectTreePath(docTree, treePath);
			
			docTree.revalidate();
		}
		else
		{
			String urlString = url.toString();
			// A link to a page that is not in the help tree opens in the external web browser.
			WebBrowserControl.displayURL(urlString);
		}
	}
	
	public void selectTreePath(JTree tree, TreePath tp)
	{
		tree.setSelectionPath(tp);
		tree.scrollPathToVisible(tp);
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
	}
	
	public void goBack()
	{
		navigating = true;
		if (backHistory.size() > 0)
		{
			// Example: back is [A], B is showing and forward is []. goBack pops A, pushes B onto
			// forward and selects A, leaving back [] and forward [B].
			HistoryElement he = (HistoryElement)backHistory.remove(backHistory.size()-1);
			HistoryElement current = getCurrentHistoryElement();
			forwardHistory.add(current);
			selectHistoryElement(he);
			
			validateNavigatiopnButtons();
		}
		navigating = false;
	}
	
	public void goForward()
	{
		navigating = true;
		if (forwardHistory.size() > 0)
		{
			// Mirrors goBack, pushing the page being left onto back. This path does not apply the
			// 50-entry cap.
			HistoryElement he = (HistoryElement)forwardHistory.remove(forwardHistory.size()-1);
			HistoryElement current = getCurrentHistoryElement();
			backHistory.add(current);
			selectHistoryElement(he);
			
			validateNavigatiopnButtons();
		}
		navigating = false;
	}
	
	private void validateNavigatiopnButtons()
	{
		if (backHistory.size() > 0)
		{
			backButton.setEnabled(true);
		}
		else
		{
			backButton.setEnabled(false);
		}
		
		if (forwardHistory.size() > 0)
		{
			forwardButton.setEnabled(true);
		}
		else
		{
			forwardButton.setEnabled(false);
		}
	}
	
	private void performSearch(String value)
	{
		// create the model
		RootPage root = new RootPage();
		// A placeholder searching node is shown first, and _doSearch then replaces the whole
		// search model.
		HelpPage searching = new SearchingPage();
		root.subPages().add(searching);
		searchTree.setModel(new PagesModel(root));
		
		_doSearch(value);
	}
	
	private void _doSearch(String text)
	{
		PagesModel model = (PagesModel)docTree.getModel();
		
		// Searches the content tree's model, not the previous results.
		RootPage result = HelpPageSearchHelper.findInPages(model, text, false, true);
		
		// create the treemodel
		searchTree.setModel(new PagesModel(result));
		
		// The search tab comes forward and its first result is selected only when something
		// matched. With no match the current tab stays as it is, and the search tab holds an empty
		// tree.
		if (result.subPages().size() > 0)
		{
			tabs.setSelectedIndex(1);
			searchTree.setSelectionInterval(0, 0);
		}
	}
	
	public class SearchAction
		extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			String txt = searchField.getText();
			// Empty text starts no search, but whitespace-only text does.
			if (txt.length() > 0)
				performSearch(txt);
		}
	}
	
	private HistoryElement getCurrentHistoryElement()
	{
		HistoryElement he = new HistoryElement();
		// The path is null when nothing is selected in that tab's tree, and it stays null for any
		// index other than 0 or 1.
		int index = tabs.getSelectedIndex();
		he.tabIndex = index;
		
		if (index == 0)
			he.treePath = docTree.getSelectionPath();
		else if (index == 1)
			he.treePath = searchTree.getSelectionPath();
		
		return he;
	}
	
	private void selectHistoryElement(HistoryElement he)
	{
		int index = he.tabIndex;
		tabs.setSelectedIndex(index);
		if (index == 0)
		{
			// Clearing first makes the following setSelectionPath a real change, so valueChanged
			// runs and reloads the page even if this path was already selected.
			docTree.clearSelection();
			selectTreePath(docTree, he.treePath);
		}
		else if (index == 1)
		{
			searchTree.clearSelection();
			selectTreePath(searchTree, he.treePath);
		}
	}
	
	/**
	 * A back/forward entry: a tree path plus the tab whose tree holds it.
	 */
	private class HistoryElement
	{
		public TreePath treePath;
		public int tabIndex;
	}
	
}
