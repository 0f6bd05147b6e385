/*
 * Modal dialog that asks for a comment on moving from a current version to the next one, which
 * VersionHistory.getNextVersion computes from the current version and the part to bump. The
 * version history list sits on top, the comment area in the middle and Cancel/OK at the bottom.
 * Unlike a dialog shown by its caller, setup ends with setVisible(true), so constructing it blocks
 * until OK, Cancel or window close. After that the caller reads nextVersion, comment and
 * isCanceled.
 */
package ch.dunes.gui.version;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistory.Part;
import ch.dunes.vso.list.VersionHistoryListPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

public class VersionComment extends JDialog implements ActionListener
{
	private JPanel upperPanel = new JPanel();
	private JPanel lowerPanel = new JPanel();
	private JTextArea textbox = new JTextArea();
	private JButton cancelButton;
	private JButton okButton;
	/**
	 * nextVersion is set before the dialog appears; comment stays null unless OK is pressed.
	 */
	public String nextVersion,comment;
	public boolean isCanceled;
	private VersionHistory versionHistory;

	/**
	 * Both constructors differ only in owner type and pass everything on to setup.
	 */
	public VersionComment(Dialog owner, Point point, String currentVersion, Part versionPart, VersionHistory versionHistory )
	{
		super(owner);
		setup(point, currentVersion, versionPart, versionHistory);
	}

	public VersionComment(Frame owner, Point point, String currentVersion,Part versionPart, VersionHistory versionHistory  )
	{
		super(owner);
		setup( point, currentVersion, versionPart, versionHistory );
	}

	private void setup(Point point, String currentVersion, Part versionPart, VersionHistory versionHistory)
	{
		// Must be assigned before the next line, because getNextVersion reads this field; in the
		// other order it would still be null there.
		this.versionHistory = versionHistory;
		this.nextVersion = getNextVersion( currentVersion, versionPart );
		isCanceled = true;
		setName( "versionComment" );
		// For a current version "1.0" the title reads "Version comment 1.0 -> " followed by
		// whatever getNextVersion returned.
		setTitle("Version comment " + currentVersion + " -> " + nextVersion );
		setLocation( point );
		setAlwaysOnTop( true );
		setModal(true);
		setBackground(Color.WHITE);
		
		textbox.setName("textboxVersionComment");
		textbox.setEditable( true );
		textbox.setWrapStyleWord(true);
		textbox.setLineWrap(true);
		textbox.setOpaque(true);
		textbox.setBackground(Color.white);
		textbox.setRows(10);
		textbox.setColumns(50);
		textbox.setFont( VCOFonts.FIELD );
		textbox.setMargin(new Insets(0, 4, 0, 4));

		JScrollPane scrollingArea2 = new JScrollPane( textbox );
		scrollingArea2.setBorder( new LineBorder(UIUtils.dunesGrayBorder));

		cancelButton = UIUtils.createButton( "Cancel", "cmd.cancel", null, this );
		okButton = UIUtils.createButton( "OK", "cmd.ok", null, this );
		okButton.setName("okButtonVersionComment");

		JPanel comment = new JPanel( new BorderLayout() );
		JLabel labelComment = new JLabel( "Enter your comment for version " + nextVersion + ":" );
		labelComment.setFont( VCOFonts.FIELDLABEL );
		comment.add( labelComment, BorderLayout.NORTH );
		comment.add( scrollingArea2, BorderLayout.CENTER );
		comment.setBorder( BorderFactory.createEmptyBorder(10, 5, 10, 5) );

		this.lowerPanel = getActionPanel();
		
		// The history list is filled from versionHistory, and both the list and its scroll pane
		// are given a preferred size of 200x300.
		VersionHistoryListPanel vhPanel = new VersionHistoryListPanel();
		vhPanel.setElements(versionHistory.getVersionHistoryItems());
		JScrollPane scrollingArea1 = new JScrollPane( vhPanel );
		scrollingArea1.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0) );
		vhPanel.setPreferredSize( new Dimension(200, 300));
		scrollingArea1.setPreferredSize( new Dimension(200, 300));
		
		getContentPane().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add( scrollingArea1, BorderLayout.NORTH);
		getContentPane().add( comment, BorderLayout.CENTER );
		getContentPane().add( lowerPanel, BorderLayout.SOUTH );
		setResizable(true);

		// Closing through the window frame counts as a cancel.
		addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				closeMe( true );
			}
		});
		// setVisible stays the final step so that the layout, the listeners and the pack are all
		// done before the call blocks.
		pack();
		textbox.requestFocus();
		// modal: blocks until the dialog is closed
		setVisible( true );

	}

	private JPanel getActionPanel()
	{
		JPanel centerPanel = new JPanel( new FlowLayout(FlowLayout.RIGHT, 10, 10) );
		centerPanel.setOpaque(false);
		centerPanel.add(cancelButton);
		centerPanel.add(okButton);
		return centerPanel;
	}

	private void closeMe( boolean isCanceled )
	{
		this.isCanceled = isCanceled;
		setVisible( false );
	}

	/**
	 * OK copies the text, which may be empty, into comment; any other command leaves the dialog
	 * open.
	 */
	public void actionPerformed( ActionEvent e )
	{
		String command = e.getActionCommand();
		if (command.equals( "cmd.ok" ))
		{
			this.comment = textbox.getText();
			closeMe( false );
		}
		else if (command.equals("cmd.cancel"))
		{
			closeMe( true );
		}

	}
	
	/**
	 * Delegates to the stored VersionHistory, so it works only after setup has assigned that
	 * field.
	 */
	private String getNextVersion(String currentVersion, Part versionPart)
	{
		return this.versionHistory.getNextVersion( currentVersion, versionPart );
	}

}
