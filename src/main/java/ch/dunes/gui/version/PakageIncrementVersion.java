/*
 * Modal dialog in which the user picks which part of a version to increment (Major, Minor or
 * Sub-minor) and enters a comment. setup builds the content: the row of part buttons on top, the
 * comment area in the middle, and Cancel/OK at the bottom. Picking a part sets typeVersion and
 * enables OK. OK copies the text into comment and hides the dialog with isCanceled false, while
 * Cancel or closing the window hides it with isCanceled true. The constructor never shows the
 * dialog, so the caller calls setVisible(true), which blocks until closeMe hides it, and then
 * reads the public fields.
 */
package ch.dunes.gui.version;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOAbstractButtonUI;
import ch.dunes.gui.policy.editor.PolicyTemplateEditorPanel;
import ch.dunes.model.dunes.VersionHistory.Part;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class PakageIncrementVersion extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the window title, button captions and comment prompt from the
	 * ch/dunes/gui/version/PackageIncrementVersion resource base, loaded through
	 * PolicyTemplateEditorPanel's class loader.
	 */
	private static final Localizator LOCALIZATOR = new Localizator( PolicyTemplateEditorPanel.class.getClassLoader(), "ch/dunes/gui/version/PackageIncrementVersion");
	private JButton m_buttonMajor;
	private JButton m_buttonMinor;
	private JButton m_buttonSubminor;
	private JLabel m_fullString;
	private JPanel upperPanel = new JPanel();
	private JPanel lowerPanel = new JPanel();
	private JTextArea textbox = new JTextArea();
	private JButton cancelButton;
	private JButton okButton;
	/**
	 * Starts as true in setup, so any way out of the dialog other than OK reports a cancel.
	 */
	public boolean isCanceled;
	/**
	 * Stays null until one of the three part buttons is clicked; OK is disabled until then, so
	 * after an OK from the dialog this is Major, Minor or Micro.
	 */
	public Part typeVersion;
	/**
	 * Stays "" when the dialog is cancelled; on OK it holds the text area content, which may
	 * itself be empty.
	 */
	public String comment = "";
	ArrayList<VersionHistoryItem> archivedVersionHistoryItems;

	public PakageIncrementVersion( Frame owner )
	{
		super(owner);
		setup();
	}

	private void setup()
	{
		isCanceled = true;
		setTitle( LOCALIZATOR.getResourceString("WINDOW_TITLE"));
		setAlwaysOnTop( true );
		setModal(true);

		getContentPane().setBackground( VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND );

		textbox.setName("commentArea");
		textbox.setEditable( true );
		textbox.setWrapStyleWord(true);
		textbox.setLineWrap(true);
		textbox.setOpaque(true);
		textbox.setBackground(Color.white);
		textbox.setRows(10);
		textbox.setColumns(50);
		textbox.setBorder(VCONimbusBorders.TITLE_PANEL_BORDER);
		textbox.setFont( VCOFonts.FIELD );
		textbox.setMargin(new Insets(0, 4, 0, 4));

		JScrollPane scrollingArea2 = new JScrollPane( textbox );
		scrollingArea2.setName("commentPane");

		// Both buttons carry an action command and this dialog as listener, so their clicks reach
		// actionPerformed, which dispatches on "cmd.cancel" and "cmd.ok".
		cancelButton = UIUtils.createButton( LOCALIZATOR.getResourceString("BTN_CANCEL"), "cmd.cancel", null, this);
		okButton = UIUtils.createButton( LOCALIZATOR.getResourceString("BTN_OK"), "cmd.ok", null, this);
		okButton.setName("okButton");
		// OK stays disabled until a version type has been chosen
		okButton.setEnabled(false);

		JPanel comment = new JPanel( new BorderLayout() );
		comment.setOpaque( false );
		JLabel labelComment = new JLabel( LOCALIZATOR.getResourceString("ENTER_YOUR_COMMENT") );
		labelComment.setFont( VCOFonts.GLOBALFONT );
		comment.add( labelComment, BorderLayout.NORTH );
		comment.add( scrollingArea2, BorderLayout.CENTER );
		comment.setBorder( BorderFactory.createEmptyBorder(10, 5, 10, 5) );

		// Must run after cancelButton and okButton exist: getActionPanel adds those fields, and
		// the part-button listeners enable okButton. These calls replace the panels created by the
		// field initializers.
		this.lowerPanel = getActionPanel();
		this.upperPanel = getVersionTypePanel();

		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( upperPanel, BorderLayout.NORTH );
		getContentPane().add( comment, BorderLayout.CENTER );
		getContentPane().add( lowerPanel, BorderLayout.SOUTH );
		setResizable( true );

		// Closing through the window frame counts as a cancel, the same as the Cancel button.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				closeMe( true );
			}
		});
		// pack sizes the dialog from preferred sizes, so the 10-row by 50-column text area sets
		// most of its size.
		pack();
		textbox.requestFocus();
	}

	/**
	 * The button is not focusable, so clicking a part leaves keyboard focus in the comment area.
	 */
	private JButton getPlusButton()
	{
		JButton button = new JButton("");
		button.setFocusPainted(false);
		button.setBorder(UIUtils.getBevelButtonBorder());
		button.setFocusable( false );
		return button;
	}

	/**
	 * Dot label placed between part buttons, so the row reads like a version string: Major . Minor
	 * . Sub-minor.
	 */
	private JLabel getPointLabel()
	{
		JLabel label = new JLabel(".");
		label.setFont(UIUtils.getTitleTextFont());
		label.setBorder( new EmptyBorder( 0, 2, 0, 2 ) );
		label.setVerticalAlignment(SwingConstants.BOTTOM);

		return label;		
	}

	/**
	 * Opaque by default with the control background; the single caller turns opacity off again.
	 */
	private JLabel getCommonLabel()
	{
		JLabel label = new JLabel();
		label.setBorder( new EmptyBorder( 0, 4, 0, 4 ) );
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		label.setOpaque(true);
		label.setBackground( UIUtils.dunesControlBackground );

		return label;		

	}
	/**
	 * The outer panel gets a top separator line plus 4 pixels of bottom padding, and the button
	 * row sits at WEST so it stays left-aligned when the dialog is widened.
	 */
	private JPanel getVersionTypePanel()
	{
		JPanel fullPanel = new JPanel( new BorderLayout() );
		fullPanel.setName("incrementPanel");
		fullPanel.setOpaque( false );

		
		JPanel centerPanel = new JPanel();
		
		centerPanel.setOpaque( false );
		
		Border in = new EmptyBorder(0, 0, 4, 0);
		Border out =  new SoloLineBorder( SwingConstants.NORTH, VCOColors.BUTTONAREA.BORDER );
		Border full =  new CompoundBorder( out, in );
		fullPanel.setBorder( full );
		fullPanel.add( centerPanel, BorderLayout.WEST );
		
		m_fullString = getCommonLabel();
		m_fullString.setOpaque(false);
		m_fullString.setText("Select the version type to increment: ");
		m_fullString.setFont( VCOFonts.FIELDLABEL );
		centerPanel.add( m_fullString );

		m_buttonMajor = getPlusButton();
		m_buttonMajor.setName("m_buttonMajor");
		m_buttonMajor.setText(" Major ");
		m_buttonMajor.setUI( new VMOAbstractButtonUI() );
		m_buttonMajor.setFont( VCOFonts.FIELD );
		// Each part listener records its part, enables OK, and resets only the other two buttons
		// to the bevel border and black text; the clicked button's own look is not changed here.
		m_buttonMajor.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				
				typeVersion = Part.Major;
	            okButton.setEnabled(true);
	            m_buttonMinor.setBorder( UIUtils.getBevelButtonBorder());
	            m_buttonSubminor.setBorder( UIUtils.getBevelButtonBorder());
	            m_buttonMinor.setForeground(UIUtils.dunesBlackColor);
	            m_buttonSubminor.setForeground(UIUtils.dunesBlackColor);				
			}
		});
		centerPanel.add( m_buttonMajor );
		centerPanel.add(getPointLabel());

		m_buttonMinor = getPlusButton();
		m_buttonMinor.setName("m_buttonMinor");
		m_buttonMinor.setText(" Minor ");
		m_buttonMinor.setUI( new VMOAbstractButtonUI() );
		m_buttonMinor.setFont( VCOFonts.FIELD );
		m_buttonMinor.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
	            typeVersion = Part.Minor;
	            okButton.setEnabled(true);
	            m_buttonMajor.setBorder( UIUtils.getBevelButtonBorder());
	            m_buttonSubminor.setBorder( UIUtils.getBevelButtonBorder());
	            m_buttonMajor.setForeground(UIUtils.dunesBlackColor);
	            m_buttonSubminor.setForeground(UIUtils.dunesBlackColor);
			}
		});
		centerPanel.add( m_buttonMinor );
		centerPanel.add(getPointLabel());

		m_buttonSubminor = getPlusButton();
		m_buttonSubminor.setName("m_buttonSubminor");
		m_buttonSubminor.setText(" Sub-minor ");
		m_buttonSubminor.setUI( new VMOAbstractButtonUI() );
		m_buttonSubminor.setFont( VCOFonts.FIELD );
		m_buttonSubminor.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
	            // The Sub-minor button maps to Part.Micro.
	            typeVersion = Part.Micro;
	            okButton.setEnabled(true);
	            m_buttonMajor.setBorder( UIUtils.getBevelButtonBorder());
	            m_buttonMinor.setBorder( UIUtils.getBevelButtonBorder());
	            m_buttonMajor.setForeground(UIUtils.dunesBlackColor);
	            m_buttonMinor.setForeground(UIUtils.dunesBlackColor);
			}
		});
		centerPanel.add( m_buttonSubminor );
		
		return fullPanel;


	}
	
	/**
	 * Right-aligned row with 10-pixel gaps; Cancel comes first, then OK.
	 */
	private JPanel getActionPanel()
	{

		JPanel btnPanel = new JPanel( new FlowLayout(FlowLayout.RIGHT, 10, 10) );
		btnPanel.setOpaque(false);
		btnPanel.add(cancelButton);
		btnPanel.add(okButton);
		return btnPanel;
	}

	


	/**
	 * Records the outcome before hiding, because hiding the modal dialog is what returns control
	 * to the caller of setVisible(true).
	 */
	private void closeMe( boolean isCanceled )
	{
		this.isCanceled = isCanceled;
		setVisible( false );
	}

	/**
	 * Commands other than "cmd.ok" and "cmd.cancel" are ignored and the dialog stays open.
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

}
