/*
 * Shows a side-by-side table of file and server version histories. Each row is a two-element
 * VersionHistoryItem array: index 0 feeds the File columns and index 1 the Server columns, and
 * either side may be null. The display, sort, search and information hooks all read that same
 * array and use an empty string or null for a missing side. Column 4 sits between the two sides
 * and shows an icon chosen from the diffCode fields, and createLegendPanel explains those icons.
 * showMeInDialog wraps the panel in a modal dialog, and its Close button reaches actionPerformed
 * to dispose it.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.pkg.ImportRow;
import ch.dunes.model.dunes.VersionHistoryItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class VersionHistoryDiffListPanel extends GenericListPanel implements ActionListener
{
	/**
	 * Assigned by showMeInDialog and disposed by actionPerformed, so the Close command expects
	 * showMeInDialog to have run first.
	 */
	private JDialog		dialog;

	/**
	 * Widths are set by column index, matching the nine titles from getColumnsTitle; columns 3 and
	 * 8, the comments, get no limits and take the remaining width.
	 */
	public VersionHistoryDiffListPanel()
	{
		int size = 20;
		getTable().getColumnModel().getColumn(0).setMaxWidth(80);
		getTable().getColumnModel().getColumn(1).setMaxWidth(80);
		getTable().getColumnModel().getColumn(2).setMaxWidth(200);
		// Min and max are both size, so the icon column stays exactly 20 pixels wide.
		getTable().getColumnModel().getColumn(4).setMaxWidth(size);
		getTable().getColumnModel().getColumn(5).setMaxWidth(80);
		getTable().getColumnModel().getColumn(6).setMaxWidth(80);
		getTable().getColumnModel().getColumn(7).setMaxWidth(200);

		getTable().getColumnModel().getColumn(0).setMinWidth(60);
		getTable().getColumnModel().getColumn(1).setMinWidth(60);
		getTable().getColumnModel().getColumn(2).setMinWidth(160);
		getTable().getColumnModel().getColumn(4).setMinWidth(size);
		getTable().getColumnModel().getColumn(5).setMinWidth(60);
		getTable().getColumnModel().getColumn(6).setMinWidth(60);
		getTable().getColumnModel().getColumn(7).setMinWidth(160);
	}

	@Override
	protected String[] getColumnsTitle()
	{
		// This order defines the indexes the other methods switch on: 0 to 3 for the file item, 4
		// for the untitled icon column, and 5 to 8 for the server item.
		String values[] = {
				"File " + _localizator.getResourceString("VERSION"), "File " + _localizator.getResourceString("USERNAME"),
				"File " + _localizator.getResourceString("DATE"), "File " + _localizator.getResourceString("COMMENT"), "",
				"Server " + _localizator.getResourceString("VERSION"), "Server " + _localizator.getResourceString("USERNAME"),
				"Server " + _localizator.getResourceString("DATE"), "Server " + _localizator.getResourceString("COMMENT") };
		return values;
	}

	@Override
	protected Comparable getComparisonValue(int column, Object object)
	{
		VersionHistoryItem[] item = (VersionHistoryItem[]) object;
		// Cases without a break fall through when their side is null. A null item[0] at column 0
		// passes through the checks of columns 1 to 3 and breaks, and a null item[1] at column 5
		// runs through column 8 and leaves the switch, so both end at the empty string below.
		switch (column)
		{
		case 0:
			if (item[0] != null)
			{
				// Returns the item itself so the version column sorts by VersionHistoryItem's own
				// ordering.
				return item[0];
			}
		case 1:
			if (item[0] != null)
			{
				return item[0].getUsername();
			}
		case 2:
			if (item[0] != null)
			{
				return item[0].getDate();
			}
		case 3:
			if (item[0] != null)
			{
				return item[0].getComment();
			}
			break;
		case 4:
			break;
		case 5:
			if (item[1] != null)
			{
				return item[1];
			}
		case 6:
			if (item[1] != null)
			{
				return item[1].getUsername();
			}
		case 7:
			if (item[1] != null)
			{
				return item[1].getDate();
			}
		case 8:
			if (item[1] != null)
			{
				return item[1].getComment();
			}
		}
		return "";
	}

	@Override
	protected String[] getInformationKeys(Object value)
	{
		String[] keys = { "Comment on file", "Comment on server" };
		return keys;
	}

	@Override
	protected String[] getInformationValues(Object value)
	{
		VersionHistoryItem item[] = (VersionHistoryItem[]) value;
		String comment1 = null;
		String comment2 = null;
		if (item[0] != null)
		{
			comment1 = item[0].getComment();
		}
		if (item[1] != null)
		{
			comment2 = item[1].getComment();
		}
		String values[] = { comment1, comment2 };
		return values;
	}

	@Override
	protected Object getObjectValue(Object value, int column)
	{
		VersionHistoryItem item[] = (VersionHistoryItem[]) value;
		switch (column)
		{
		case 0:
			if (item[0] == null)
			{
				return "";
			}
			// These are the same diffCode values that column 4 reads from the server item; here
			// they are checked on the file item to add a question-mark suffix to its version.
			if (item[0].diffCode == -1 || item[0].diffCode == -3)
			{
				return item[0].getVersion() + " (???)";
			}
			return item[0].getVersion();
		case 1:
			if (item[0] == null)
			{
				return "";
			}
			return item[0].getUsername();
		case 2:
			if (item[0] == null)
			{
				return "";
			}
			return item[0].getDate();
		case 3:
			if (item[0] == null)
			{
				return "";
			}
			return item[0].getComment();
		// The file item is checked first: diffCode 0 gives the icon the legend labels
		// IMPORT_NO_MODIF, and 1 gives the IMPORT_NEW_VERSION icon. Otherwise a server diffCode of
		// -1 gives the IMPORT_VERSION_BIGGER_ON_SERVER icon and -3 the IMPORT_TWO_BRANCHES icon.
		// Any other combination breaks out and shows an empty string.
		case 4:
			if (item[0] != null)
			{
				if (item[0].diffCode == 0)
				{
					return ImportRow._importSame;
				}
				if (item[0].diffCode == 1)
				{
					return ImportRow._importEnable;
				}
			}
			if (item[1] != null)
			{
				if (item[1].diffCode == -1)
				{
					return ImportRow._importSmaller;
				}
				if (item[1].diffCode == -3)
				{
					return ImportRow._importObfuscated;
				}
			}
			break;
		case 5:
			if (item[1] == null)
			{
				return "";
			}
			return item[1].getVersion();
		case 6:
			if (item[1] == null)
			{
				return "";
			}
			return item[1].getUsername();
		case 7:
			if (item[1] == null)
			{
				return "";
			}
			return item[1].getDate();
		case 8:
			if (item[1] == null)
			{
				return "";
			}
			return item[1].getComment();
		default:
			return "";
		}
		return "";
	}

	@Override
	protected boolean matchSearch(Object value, String searchText)
	{
		VersionHistoryItem[] item = (VersionHistoryItem[]) value;
		String version1 = "";
		if (item[0] != null)
		{
			version1 = item[0].getVersion();
		}
		// Dots are stripped from both versions and from the search text, so a search for 1.2
		// becomes 12 and matches version 1.2.3 as a prefix of 123. A missing side compares as an
		// empty string, and an empty search matches every row.
		version1 = version1.replaceAll("\\.", "");
		String version2 = "";
		if (item[1] != null)
		{
			version2 = item[1].getVersion();
		}
		version2 = version2.replaceAll("\\.", "");
		searchText = searchText.replaceAll("\\.", "");
		if (version1.startsWith(searchText))
			return true;
		if (version2.startsWith(searchText))
			return true;

		String comment1 = "";
		if (item[0] != null)
		{
			comment1 = item[0].getComment();
		}
		String comment2 = "";
		if (item[1] != null)
		{
			comment2 = item[1].getComment();
		}
		// Comments match anywhere, case-sensitively, against the dot-stripped search text, while
		// usernames below must match at the start and ignore case.
		if (comment1.indexOf(searchText) >= 0)
			return true;
		if (comment2.indexOf(searchText) >= 0)
			return true;

		String username1 = "";
		if (item[0] != null)
		{
			username1 = item[0].getUsername();
		}
		String username2 = "";
		if (item[1] != null)
		{
			username2 = item[1].getUsername();
		}
		if (username1.toLowerCase().startsWith(searchText.toLowerCase()))
			return true;
		if (username2.toLowerCase().startsWith(searchText.toLowerCase()))
			return true;
		return false;
	}

	public void showMeInDialog(Frame parent)
	{
		// Creates a new modal dialog on each call and keeps it in the field so the Close handler
		// can dispose it.
		dialog = new JDialog(parent, _localizator.getResourceString("VERSION_HISTORY_DIALOG_TITLE"), true);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		dialog.setSize(new Dimension(800, 500));
		// Centres the fixed 800 by 500 window; on a 1920 by 1080 screen it lands at 560, 290.
		dialog.setLocation((int) ((screen.getWidth() - dialog.getWidth()) / 2.0),
				(int) (screen.getHeight() - dialog.getHeight()) / 2);

		dialog.setAlwaysOnTop(true);
		dialog.setModal(true);
		dialog.setBackground(Color.WHITE);

		final JPanel lowerPanel = new JPanel(new BorderLayout());
		final JPanel actionPanel = getActionPanel();
		lowerPanel.setOpaque(false);
		this.setMaximumSize(new Dimension(2000, 2000));

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(this, BorderLayout.CENTER);

		lowerPanel.add(createLegendPanel(), BorderLayout.NORTH);
		lowerPanel.add(actionPanel, BorderLayout.SOUTH);
		dialog.getContentPane().add(lowerPanel, BorderLayout.SOUTH);
		// Because the dialog is modal, this call blocks until Close disposes it.
		dialog.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals("cmd.ok"))
		{
			dialog.dispose();
		}
	}

	private JPanel getActionPanel()
	{
		JPanel fullPanel = new JPanel(new BorderLayout());
		fullPanel.setOpaque(false);
		JPanel centerPanel;
		centerPanel = new JPanel(new GridLayout(1, 2));
		centerPanel.setOpaque(false);
		// The outer border draws one line along the top edge, with 4 pixels of empty space under
		// the content.
		Border in = new EmptyBorder(0, 0, 4, 0);
		Border out = new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder);
		Border full = new CompoundBorder(out, in);
		fullPanel.setBorder(full);
		JButton okButton = UIUtils.createButton("Close", "cmd.ok", null, this);
		centerPanel.add(okButton);

		fullPanel.add(centerPanel, BorderLayout.EAST);
		return fullPanel;
	}

	public JPanel createLegendPanel()
	{
		// Gives one row to each icon that column 4 can show, each labelled with its localized
		// meaning.
		JPanel panel = new JPanel(new GridLayout(4, 1));
		panel.setOpaque(false);
		panel.add(getLegendLabel(_localizator.getResourceString("IMPORT_NEW_VERSION"), ImportRow._importEnable));
		panel.add(getLegendLabel(_localizator.getResourceString("IMPORT_NO_MODIF"), ImportRow._importSame));
		panel.add(getLegendLabel(_localizator.getResourceString("IMPORT_TWO_BRANCHES"), ImportRow._importObfuscated));
		panel.add(getLegendLabel(_localizator.getResourceString("IMPORT_VERSION_BIGGER_ON_SERVER"), ImportRow._importSmaller));
		return panel;
	}

	private JComponent getLegendLabel(final String txt, Icon icon)
	{
		JLabel label = new JLabel(icon);
		label.setText(txt);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setBorder(new EmptyBorder(2, 2, 2, 2));
		return label;
	}

}
