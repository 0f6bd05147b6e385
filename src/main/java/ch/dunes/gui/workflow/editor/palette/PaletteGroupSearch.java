/*
 * Provides a palette group whose entries come from a free-text search rather than a fixed list.
 * The selector component is a panel holding the search field, a search icon label and an arrow
 * button. Pressing Enter or the button runs doSearch, which clears the current entries, swaps the
 * button for a waiting label and disables the field. The lookup runs on a new thread through the
 * supplied adaptor, and the results are added and the controls restored on the event thread.
 * getSelectorComponent must be called before any search, since it is what builds the panel.
 */
package ch.dunes.gui.workflow.editor.palette;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.util.Localizator;

import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroupFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class PaletteGroupSearch extends PaletteGroupModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Resource bundle loaded through the palette factory's class loader; it supplies the SEARCH
	 * label and the INITIAL_SEARCH_VALUE placeholder text used below.
	 */
	private static Localizator _localizator = new Localizator(PaletteGroupFactory.class.getClassLoader(), "com/vmware/o11n/workflow/schemadesigner/palette/PaletteView");

	private JTextField searchField;
	private JPanel topPanel;
	private JLabel searchLabel;
	/**
	 * Shown in the east slot in place of the arrow button while a search is in progress.
	 */
	private JLabel waitingLabel = UIUtils.createWaitingLabel();
	
	private PaletteGroupSearchAdaptor adaptor;
	private JButton doSearchButton;
	
	/**
	 * Backs the arrow button; Enter in the field reaches doSearch through a separate listener.
	 */
	private Action actionSearch = new AbstractAction(_localizator.getResourceString("SEARCH")) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			doSearch();
		}
	};

	public PaletteGroupSearch(PaletteGroupSearchAdaptor adaptor) {
		super(_localizator.getResourceString("SEARCH"));
		this.adaptor = adaptor;
	}

	@Override
	public JComponent getSelectorComponent(final ActionListener selector) {
		// The panel is built once and reused, but listeners are added on every call with a
		// non-null selector, so repeated calls register them again.
		if (topPanel == null) 
			createTopPanel();
		if (selector != null) {
			searchField.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					// The group is selected first; the clearing is deferred so it runs after the
					// current focus event has been handled.
					selector.actionPerformed(null);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Clear the initial placeholder text and select the whole content
							if (searchField.getText().equals(_localizator.getResourceString("INITIAL_SEARCH_VALUE"))) {
								searchField.setText("");
							}
							searchField.selectAll();
							searchField.requestFocus();
						}
					});
				}
			});	
			searchLabel.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Clicking the icon also selects the group, passing the field as the event
					// source and "pressed" as the command.
					selector.actionPerformed(new ActionEvent(searchField, ActionEvent.ACTION_PERFORMED, "pressed"));
				}
			});
		}
		return topPanel;
	}

	private void createTopPanel() {
		topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(true);
		
		Border in = new EmptyBorder(1,4,1,4);
		Border out = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
		Border full = new CompoundBorder(out, in);

		topPanel.setBorder(full);
		
		searchField = new JTextField();
		// Look-and-feel size hint; updating the component's UI right after makes the installed
		// look and feel re-read it.
		searchField.putClientProperty("JComponent.sizeVariant", "mini");
		SwingUtilities.updateComponentTreeUI(searchField);
		searchField.setFont(VCOFonts.FIELD);
		searchField.setText(_localizator.getResourceString("INITIAL_SEARCH_VALUE"));
		 searchField.addActionListener(new ActionListener() {
			 @Override
			public void actionPerformed(ActionEvent e) {
				 doSearch();
			}
		 });

		topPanel.add(searchField);
		topPanel.setPreferredSize(new Dimension(22,22));
		searchLabel = new JLabel(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/search16x16.png"));
		searchLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		searchLabel.setOpaque(false);
		
		
		doSearchButton = UIUtils.createButton(actionSearch);
		// The action's localized name is dropped so only the arrow icon shows.
		doSearchButton.setText(null);
		doSearchButton.setIcon(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/searchfieldArrow_12x12.png"));
		topPanel.add(doSearchButton, BorderLayout.EAST);
		topPanel.add(searchLabel, BorderLayout.WEST);
	}

	private void doSearch() {
		// Old results are dropped at once, but the table is told of the change only when the
		// search finishes.
		getElements().clear();
		topPanel.remove(doSearchButton);
		topPanel.add(waitingLabel, BorderLayout.EAST);
		searchField.setEnabled(false);
		searchField.setEditable(false);
		// Re-lays out the panel so the swapped-in waiting label appears.
		topPanel.validate();
		Runnable search = new Runnable() {
			@Override
			public void run() {
				List<PaletteElement> found = null;
				try {
					// Runs on the new thread, so a slow adaptor does not block the event thread.
					found = adaptor.findElementMatchingText(searchField.getText());
				} finally {
					final List<PaletteElement> elms = found;
					// Results are applied and the controls restored back on the event thread. If the
					// adaptor throws, the controls are still restored with no results added.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (elms != null) {
								getElements().addAll(elms);
							}
							fireTableDataChanged();
							topPanel.remove(waitingLabel);
							topPanel.add(doSearchButton, BorderLayout.EAST);
							searchField.setEnabled(true);
							searchField.setEditable(true);
							topPanel.validate();
						}
					});
				}
			}
		};
		Thread searchTread = new Thread(search);
		searchTread.start();
	}
}
