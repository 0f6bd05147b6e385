/*
 * Shows the help system in a standalone frame that holds one DunesHelpPanel inside a padded gray
 * border. It hands the panel the shared help model again each time the frame is shown. A main
 * method runs it against a test help directory.
 */
package ch.dunes.gui.help;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class DunesHelpDialog extends JFrame
{
	
	private static Localizator _localizator = new Localizator(
		DunesHelpDialog.class.getClassLoader(),
		"ch/dunes/gui/help/HelpPanel");
	
	private DunesHelpPanel helpPanel;
	
	public DunesHelpDialog()
	{
		this(null);
	}
	
	public DunesHelpDialog(JFrame parent)
	{
		// With no parent, the frame keeps its default icon.
		if (parent != null)
			this.setIconImage(parent.getIconImage());
		
		setTitle(_localizator.getResourceString("DIALOG_TITLE"));
		
		initialize();
	}
	
	private void initialize()
	{
		helpPanel = new DunesHelpPanel();
		
		// A 4-pixel empty margin sits outside a one-pixel gray line.
		Border out = new EmptyBorder(4,4,4,4);
		Border in = new LineBorder(UIUtils.dunesGrayBorder);
		Border full = new CompoundBorder(out, in);
		helpPanel.setBorder(full);
		
		getContentPane().setLayout(new BorderLayout());
		
		getContentPane().add(helpPanel, BorderLayout.CENTER);
	}
	
	/**
	 * @see java.awt.Component#show()
	 */
	public void show()
	{
		// The help directories are set up and the common model is handed over on every show, so
		// pages added since the last show appear. setPagesModel also reloads the data and selects
		// the first entry.
		PagesModel.getCommonHelpModel().initDefaultHelpDirectory();
		helpPanel.setPagesModel(PagesModel.getCommonHelpModel());
		super.show();
	}
	
	public static void main(String[] args)
	{
		UIUtils.setDunesLookAndFeel();
		
		System.getProperties().put("ch.dunes.help-dir", "c:/temp");
		
		DunesHelpDialog help = new DunesHelpDialog();
		PagesModel.getCommonHelpModel().addHelpDirectory("SOPS", "c:/temp");
		help.setSize(640, 480);
		UIUtils.centerWindow(help);
		help.show();
		help.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
