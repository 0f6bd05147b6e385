/*
 * Shows a modal dialog for editing a script in a ScriptEditorView, with commit and cancel buttons.
 * showAndEditScript loads the text, opens the dialog at 640x480 centered, and blocks until a
 * button disposes it. It then returns whether commit was pressed; getScript reads the edited text
 * afterwards. main runs it on its own with a sample script and prints the result.
 */
package ch.dunes.vso.script.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ScriptEditorDialog extends JDialog implements ActionListener
{
	private ScriptEditorView editorView;
	
	private boolean result = false;
	
	private Localizator _localizator;
	
	public ScriptEditorDialog(JFrame owner, String title) throws HeadlessException
	{
		// The true argument makes the dialog modal, which is what lets showAndEditScript wait for
		// the user before returning.
		super(owner, title, true);
		_localizator = new Localizator(this.getClass().getClassLoader(),
				"ch/dunes/vso/script/editor/ScriptEditor");
		initialize();
	}
	
	private void initialize()
	{
		editorView = new ScriptEditorView();
		editorView.setEditable(true);
		
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(editorView, BorderLayout.CENTER);
		
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JButton saveButton = UIUtils.createButton(_localizator.getResourceString("COMMIT_BUTTON"),
				"cmd.commit", null, this);
		JButton cancelButton = UIUtils.createButton(_localizator.getResourceString("CANCEL_BUTTON"),
				"cmd.cancel", null, this);
		southPanel.add(cancelButton);
		southPanel.add(Box.createHorizontalBox());
		southPanel.add(saveButton);
		
		this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		
		this.addWindowListener(new WindowAdapter()
		{
			
			@Override
			public void windowOpened(WindowEvent e)
			{
				// Focus is moved to the editor only once the window has opened.
				editorView.grabFocus();
			}
			
		});
	}
	
	public boolean showAndEditScript(String script)
	{
		editorView.setText(script);
		this.setSize(640, 480);
		UIUtils.centerWindow(this);
		this.show();
		// result is set only in actionPerformed, so closing the window without a button returns
		// the value set last, which is false before any button was used.
		return result;
	}
	
	public String getScript()
	{
		return editorView.getText();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// These commands are the ones passed to createButton in initialize.
		if (cmd.equals("cmd.commit") == true)
		{
			result = true;
			this.dispose();
		}
		else if (cmd.equals("cmd.cancel") == true)
		{
			result = false;
			this.dispose();
		}
		
	}
	
	public static void main(String[] args)
	{
		UIUtils.setDunesLookAndFeel();
		ScriptEditorDialog editor = new ScriptEditorDialog(null, "");
		boolean ok = editor.showAndEditScript("//test");
		if (ok == true)
		{
			System.out.println(editor.getScript());
		}
		else
		{
			System.out.println("CANCELED");
		}
		System.exit(0);
	}
}
