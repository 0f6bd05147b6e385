package ch.dunes.gui.help;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree of help pages under a root page. The shared model holds the books of the application:
 * added by the code (the scripting API) or read from help directories of HTML files.
 */
public class PagesModel implements TreeModel {
	/** System property naming the directory of the default help book. */
	public static final String HELP_DIR_PROPERTY = "ch.dunes.help-dir";

	/**
	 * Created on the first call of getCommonHelpModel, under the class lock, so every caller gets
	 * the same instance.
	 */
	private static PagesModel commonHelpModel;

	private final RootPage root;
	private final EventListenerList listeners = new EventListenerList();

	public PagesModel(RootPage root) {
		this.root = root;
	}

	public static synchronized PagesModel getCommonHelpModel() {
		if (commonHelpModel == null) {
			commonHelpModel = new PagesModel(new RootPage());
		}
		return commonHelpModel;
	}

	public Object getRoot() {
		return root;
	}

	public Object getChild(Object parent, int index) {
		return ((HelpPage) parent).subPages().get(index);
	}

	public int getChildCount(Object parent) {
		List<?> pages = ((HelpPage) parent).subPages();
		return pages == null ? 0 : pages.size();
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public int getIndexOfChild(Object parent, Object child) {
		return parent == null || child == null ? -1 : ((HelpPage) parent).subPages().indexOf(child);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		// pages are not renamed from the tree
	}

	/**
	 * Adds the book at the top level, replacing a book of the same title.
	 */
	public void addBook(HelpBook book) {
		HelpBook old = getBookWithName(book.getBookTitle());
		if (old != null) {
			root.removeSubPage(old);
		}
		root.addSubPage(book);
		// One structure change from the root, rather than insert or remove events, so views reload
		// the whole tree.
		fireStructureChanged();
	}

	/**
	 * @return the top level book with this title, null when there is none
	 */
	public HelpBook getBookWithName(String title) {
		// Only the top level is searched; a sub book with this title is not found.
		for (Object page : root.subPages()) {
			if (page instanceof HelpBook && title.equals(((HelpBook) page).getBookTitle())) {
				return (HelpBook) page;
			}
		}
		return null;
	}

	/**
	 * Adds a book of the HTML pages of the directory, its sub directories giving sub books.
	 */
	public void addHelpDirectory(String title, String directory) {
		addBook(readDirectory(title, new File(directory)));
	}

	private static HelpBook readDirectory(String title, File directory) {
		HelpBook book = new HelpBook(title, directory.getAbsolutePath());
		File[] files = directory.listFiles();
		// listFiles gives null when the path is not a readable directory; the book is then
		// returned empty.
		if (files != null) {
			// Sorted by path, so pages and sub books come in a stable name order whatever order
			// listFiles returns.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					// Every sub directory becomes a sub book named after it, even one with no HTML
					// file in it.
					book.addSubPage(readDirectory(file.getName(), file));
				} else if (file.getName().toLowerCase().endsWith(".html") || file.getName().toLowerCase().endsWith(".htm")) {
					book.addSubPage(new FileHelpPage(file));
				}
			}
		}
		return book;
	}

	/**
	 * Adds the book of the directory named by the system property, once.
	 */
	public void initDefaultHelpDirectory() {
		String directory = System.getProperty(HELP_DIR_PROPERTY);
		// The book title is the directory's last name, so a book of that title already present
		// keeps this one out, and repeated calls add it once.
		if (directory != null && getBookWithName(new File(directory).getName()) == null) {
			addHelpDirectory(new File(directory).getName(), directory);
		}
	}

	/**
	 * Drops what the pages read, so they are read again when shown.
	 */
	public void reloadDatas() {
		invalidate(root);
		fireStructureChanged();
	}

	private static void invalidate(HelpPage page) {
		page.invalidate();
		for (Object sub : page.subPages()) {
			invalidate((HelpPage) sub);
		}
	}

	/**
	 * @return the path from the root to the page of this URL (the part after '#' aside), null
	 *         when no page has it
	 */
	public Object[] findPageWithUrl(URL url) {
		List<Object> path = new ArrayList<Object>();
		path.add(root);
		// The path starts with the root, so a hit gives e.g. [root, book, page]. Fragments are
		// dropped on both sides: "file:/h/a.html#s2" finds the page of "file:/h/a.html".
		return find(root, withoutReference(url), path) ? path.toArray() : null;
	}

	private static boolean find(HelpPage page, String url, List<Object> path) {
		for (Object sub : page.subPages()) {
			HelpPage child = (HelpPage) sub;
			// The child is pushed before the test and popped on a miss, so path holds exactly the
			// branch being tried.
			path.add(child);
			// Depth first, so the first match in tree order wins; a page without a URL is only
			// searched through.
			if ((child.getUrl() != null && url.equals(withoutReference(child.getUrl()))) || find(child, url, path)) {
				return true;
			}
			path.remove(path.size() - 1);
		}
		return false;
	}

	private static String withoutReference(URL url) {
		String text = url.toExternalForm();
		int hash = text.indexOf('#');
		return hash < 0 ? text : text.substring(0, hash);
	}

	private void fireStructureChanged() {
		TreeModelEvent event = new TreeModelEvent(this, new Object[] {root});
		for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
			listener.treeStructureChanged(event);
		}
	}

	public void addTreeModelListener(TreeModelListener listener) {
		listeners.add(TreeModelListener.class, listener);
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		listeners.remove(TreeModelListener.class, listener);
	}
}
