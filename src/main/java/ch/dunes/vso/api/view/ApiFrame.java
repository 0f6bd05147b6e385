/*
 * Standalone API browser window that places an ApiView on the left and the content panel of an
 * embedded finder dialog on the right, in a horizontal split. When a search result is selected in
 * the finder, the delegate methods take the result's source and select it in the view. The finder
 * runs only the API search context. Its own navigate button is removed, and closing it hides the
 * whole frame.
 */
package ch.dunes.vso.api.view;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.finder.ApiFound;
import ch.dunes.vso.app.finder.FCApiSearch;
import ch.dunes.vso.app.finder.FinderDelegate;
import ch.dunes.vso.app.finder.FinderDialog;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public class ApiFrame extends JFrame implements FinderDelegate {

	private static Localizator _localizator = new Localizator(ApiFrame.class.getClassLoader(),
			"ch/dunes/vso/api/view/ApiView"
	);

	private ApiView apiView;
	private LocalFinderDialog finderDialog;

	public ApiFrame(Frame original) {
		super();
		initialize();

		// The parent frame is optional; when there is one, it only supplies the icon.
		if (original != null) {
			setIconImage(original.getIconImage());
		}
		setTitle(_localizator.getResourceString("API_FRAME_TITLE"));
		setSize(640, 480);
		UIUtils.centerWindow(this);
	}

	private void initialize() {
		setLayout(new GridLayout(1, 1));
		apiView = new ApiView(true);
		apiView.setOrientation(JSplitPane.VERTICAL_SPLIT);
		String[] contexts = new String[] { FCApiSearch.class.getName() };

		// Only the dialog's content panel is used; the dialog is given no parent frame and is
		// itself never placed on screen.
		finderDialog = new LocalFinderDialog((Frame) null, this, contexts);

		final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, apiView,
				finderDialog.getMainContentPanel());
		split.setDividerSize(8);
		split.setBorder(null);
		// A proportional divider location only takes effect once the pane has a size, so this
		// first value is provisional.
		split.revalidate();
		split.setDividerLocation(.5);

		getContentPane().add(split);

		if (UIUtils.isMacOs()) {
			split.setBorder(new EmptyBorder(4, 4, 4, 4));
		}

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Applied again once the window is shown and sized, so that the view gets about a
				// third of the width.
				split.setDividerLocation(.33);
			}
		});
	}

	public void show() {
		super.show();
	}

	public static void main(String[] args) {
		ApiFrame apiFrame = new ApiFrame(null);
		// Run on its own, closing the frame ends the process.
		apiFrame.setDefaultCloseOperation(EXIT_ON_CLOSE);
		apiFrame.show();
	}

	public void selectElement(Object obj) {
		apiView.selectElement(obj);
	}

	public void navigateSelection(FinderDialog finder, Object element) {
		// Expects every finder element to be an ApiFound; any other type throws
		// ClassCastException.
		Object source = ((ApiFound) element).getSource();

		apiView.selectElement(source);
	}

	public IVSOFactoryClient getFinderFactory(FinderDialog finder) {
		return null;
	}

	/*
	 * Search dialog.
	 */
	public class LocalFinderDialog extends FinderDialog {

		public LocalFinderDialog(Frame parent, FinderDelegate delegate, String[] ctxs) {
			super(parent, delegate, ctxs);
		}

		protected void initialize() {
			super.initialize();
			// Must run after super.initialize, which has to create the button and add it to a
			// parent before it can be removed.
			navigateButton.getParent().remove(navigateButton);
		}

		public boolean shouldCloseAfterSelection() {
			// The finder panel is part of this frame, so it stays open after a selection.
			return false;
		}

		public void closeWindow() {
			// Hides the enclosing frame because the finder has no window of its own, then stops
			// any running search and clears the current context.
			ApiFrame.this.setVisible(false);
			cancelSearch();
			currentContext = null;
		}

		public void navigateSelection() {
			super.navigateSelection();
		}
	}

}
