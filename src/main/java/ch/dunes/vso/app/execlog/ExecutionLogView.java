/*
 * Panel that shows the execution log of one model object, fetched from its factory client, as
 * lines with markup in a read-only text area, with toolbar actions to copy, mark and clear the
 * log. setElement or setReference point the view at a factory and ID and then call refresh.
 * refresh either reloads the whole log after the object changed or appends only the latest
 * entries, and after each appended entry it trims the oldest lines so that at most maxLogLines
 * remain. The line count is kept in a client property of the text area and is reset together with
 * its text.
 */
package ch.dunes.vso.app.execlog;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.log.ScriptingExecutionLog;
import ch.dunes.model.IModelObject;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.policy.PolicyCommandPanel;
import ch.dunes.vso.gui.VMASortableTableHeader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;

public class ExecutionLogView extends JPanel 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Client-property key on textArea that holds the number of entries currently shown.
	 */
	private static final String LOG_LINES = "log.lines";
	/**
	 * Used when the EXECUTION_LOG_SIZE preference is absent or not an integer.
	 */
	private static final int DEFAULT_MAX_LOG_LINES = 300;
	
	private static Localizator _localizator = new Localizator(PolicyCommandPanel.class.getClassLoader(),"ch/dunes/vso/app/execlog/ExecutionLogView");
	private HyperTextArea textArea;
	/**
	 * Static and shared by every view; its time zone is set to the default before each formatting
	 * pass.
	 */
	private static DateFormat _date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private VSOFactoryClient currentFactory;
	private String currentId;
	/**
	 * True when the next refresh must load the full log instead of only the latest entries;
	 * refresh clears it.
	 */
	private boolean objectChanged;
	private JScrollPane mainScrollPane;
	private int maxLogLines = DEFAULT_MAX_LOG_LINES;

	public ExecutionLogView() 
	{
		super(new BorderLayout());
		
		initialize();
		
		// A value such as "abc" makes Integer.valueOf throw, and the catch keeps the default of
		// 300; a missing preference also leaves the default in place.
		String sMaxLogLines = Application.getApplicationPreference("EXECUTION_LOG_SIZE");
		
		if (sMaxLogLines != null)
		{
			try
			{
				maxLogLines = Integer.valueOf(sMaxLogLines).intValue();
			}
			catch (Exception e)
			{
				maxLogLines = DEFAULT_MAX_LOG_LINES;
			}
		}
	}

	private void initialize() 
	{		
		setOpaque(false);
		textArea = new HyperTextArea();
		textArea.setPreferredSize(new Dimension(0, 500));
		textArea.setSelectionColor(VCOColors.TEXTAREA.SELECTION);
		textArea.setSelectedTextColor(VCOColors.TEXTAREA.TEXT_SELECTED);
		textArea.setEditable(false);
		textArea.setFocusable(true);
		textArea.setOpaque(false);
		// Starts the entry counter at zero to match the empty text.
		textArea.putClientProperty(LOG_LINES, new Integer(0));
		((DefaultCaret) textArea.getCaret()).setBlinkRate(0);

		mainScrollPane = new JScrollPane(textArea);
		mainScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		mainScrollPane.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);

		add(mainScrollPane, BorderLayout.CENTER);

		JPanel accessPanel = new JPanel(new BorderLayout());
		accessPanel.setOpaque(false);

		VMASortableTableHeader cell = new VMASortableTableHeader();
		cell.setFont(UIUtils.getNormalTextFont());
		cell.setText(_localizator.getResourceString("LOGS"));
		cell.setPreferredSize(new Dimension(0, 18));
		cell.setFont(VCOFonts.TABLEHEADER);
		accessPanel.add(cell, BorderLayout.SOUTH);

		JToolBar buttonPanel = UIUtils.createToolBar();

		buttonPanel.add(UIUtils.createToolBarButton(new AbstractAction( _localizator.getResourceString("COPY_TO_PASTEBOARD"), UIUtils.getIconImage(ExecutionLogView.class, "/ch/dunes/gui/graphics/buttons/copy_16x16.png") ) 
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) 
			{
				copyToClipboard();
			}
		}));

		buttonPanel.add(UIUtils.createToolBarButton(new AbstractAction( _localizator.getResourceString("MARK_LOG"), UIUtils.getIconImage(ExecutionLogView.class, "/ch/dunes/gui/graphics/buttons/edit_16x16.png")) 
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) 
			{
				markLog();
			}
		}));

		buttonPanel.add(UIUtils.createToolBarButton(new AbstractAction( _localizator.getResourceString("CLEAR_LOG"), UIUtils.getIconImage(ExecutionLogView.class, "/ch/dunes/gui/graphics/buttons/delete.png"))
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) 
			{
				clearLog();
			}
		}));

		accessPanel.add(buttonPanel, BorderLayout.WEST);
		add(accessPanel, BorderLayout.NORTH);
	}

	public void clearLog() 
	{
		if ( currentFactory != null ) 
		{
			// Text and counter are emptied before the server log is cleared, and refresh then
			// appends whatever the factory returns.
			resetView();
			currentFactory.clearExecutionLog(currentId);
			refresh();			
		}
	}

	public void markLog() 
	{
		if ( currentFactory != null ) 
		{
			// Severity -1 makes the separator render as an italic debug line tagged [D], stamped
			// with the current time.
			ScriptingExecutionLog el = new ScriptingExecutionLog(currentId, System.currentTimeMillis(), -1, "*******************************************");
			currentFactory.pushExecutionLog(el);
			refresh();
		}
	}

	public void copyToClipboard() 
	{
		if ( currentFactory != null ) 
		{
			StringBuffer inside = new StringBuffer();

			if ( currentFactory != null ) 
			{
				String id = currentId;
				Collection<ScriptingExecutionLog> _logs = currentFactory.getExecutionLog(id);
				Collection<ScriptingExecutionLog> logs = null;
				// Works on a copy of the fetched collection; an absent log yields empty text, and
				// the clipboard is still written.
				if( _logs != null) logs = new ArrayList<ScriptingExecutionLog> (_logs);
				else logs = new ArrayList<ScriptingExecutionLog> ();
				Calendar cal = Calendar.getInstance();
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Only _date's zone affects the output, because cal.getTime returns the same
				// instant whatever cal's zone is, so times print in the JVM default zone.
				_date.setTimeZone(TimeZone.getDefault());
				
				if( logs != null ) 
				{
					for( ScriptingExecutionLog pel : logs ) 
					{
						cal.setTimeInMillis(pel.getTimestamp());
						// Each line is the bracketed timestamp, a one-letter severity tag and the
						// text, ending in a newline.
						inside.append("["+ _date.format(cal.getTime()) + "] ");
						// The clipboard text is plain, so it is copied without HTML escaping.
						String text = pel.getText();

						// severity: -1 debug, 0 info, 1 warning, 2 error
						switch (pel.getSeverity()) 
						{
							case -1:
								inside.append("[D] ");
								inside.append(text + "\n");
								break;
							case 0:
								inside.append("[I] ");
								inside.append(text + "\n");
								break;
							case 1:
								inside.append("[W] ");
								inside.append(text + "\n");
								break;
							case 2:
								inside.append("[E] ");
								inside.append(text + "\n");
								break;
							default:
								inside.append("[?] ");
								inside.append(text + "\n");
						}
					}
				}
			}

			Transferable data = new StringSelection(inside.toString());
			// A null owner means no callback when the clipboard contents are later replaced.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, null);
		}
	}

	public void setVerticalScrollAlwaysVisible( boolean isAlwaysVisible ) 
	{
		if( isAlwaysVisible ) 
			mainScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		else 
			mainScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	}

	public void refresh() 
	{
		if( currentFactory != null ) 
		{
			String id = currentId;
			Collection<ScriptingExecutionLog> logs = null;
			
			// After a change of object the full log fills the freshly emptied view; otherwise only
			// what getLatestExecutionLog returns is appended after the existing text.
			if(objectChanged) 
				logs = currentFactory.getExecutionLog(id);		
			else 
				logs = currentFactory.getLatestExecutionLog(id);
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			_date.setTimeZone(TimeZone.getDefault());
			if( logs != null ) 
			{
				for( ScriptingExecutionLog pel : logs ) 
				{
					cal.setTimeInMillis(pel.getTimestamp());
					StringBuilder inside = new StringBuilder();
					inside.append("<b>[" + _date.format(cal.getTime()) + "]</b> ");
					// Escaped so that characters such as < in the log text are not taken as
					// markup; a null text stays null and prints as "null".
					String text = specialEncode(pel.getText());

					// Debug text is italic, warnings are bold, errors are wrapped in an E tag, and
					// info and unknown severities are plain; each severity tag itself is bold.
					switch (pel.getSeverity()) 
					{
						case -1:
							inside.append("<b>[D]</b> ");
							inside.append("<i>" + text + "</i>\n");
							break;
						case 0:
							inside.append("<b>[I]</b> ");
							inside.append("" + text + "\n");
							break;
						case 1:
							inside.append("<b>[W]</b> ");
							inside.append("<b>" + text + "</b>\n");
							break;
						case 2:
							inside.append("<b>[E]</b> ");
							inside.append("<E>" + text + "</E>\n");
							break;
						default:
							inside.append("<b>[?]</b> ");
							inside.append("" + text + "\n");
					}
					textArea.append(inside.toString());
					// Trims after each single entry, so the counter grows by one per appended
					// entry.
					deleteFirstLineIfNecessary();
				}
			}
		}
		// Cleared even when there is no factory, so the next refresh only appends the latest
		// entries.
		objectChanged = false;
	}

	// Drops the oldest lines so the view holds at most maxLogLines entries.
	private void deleteFirstLineIfNecessary() 
	{
		// Example with maxLogLines 300: a stored count of 300 gives logsCount 301 and toDelete 1,
		// so one line up to and including the first newline is removed and 300 is stored back.
		int logsCount = ((Integer) textArea.getClientProperty(LOG_LINES)).intValue() + 1;
		int toDelete = logsCount - maxLogLines;
		
		while (toDelete > 0) 
		{
			// The text is re-read on each pass, so each iteration removes the current first line.
			int inx = textArea.getText().indexOf("\n");
			try 
			{
				textArea.getDocument().remove(0, inx + 1);
			} 
			catch (BadLocationException e) 
			{
				e.printStackTrace();
			}
			toDelete--;
		}
		
		textArea.putClientProperty(LOG_LINES, Math.min(logsCount, maxLogLines));
	}

	private String specialEncode( String text ) 
	{
		if ( text != null ) 
		{
			// "&" must be escaped first, otherwise the "&" in the "&gt;" and "&lt;" added next
			// would be escaped again.
			text = text.replaceAll( "&", "&amp;" );
			text = text.replaceAll( ">", "&gt;" );
			text = text.replaceAll( "<", "&lt;" );
		}
		return text;
	}
	
	public void setElement(IModelObject object) 
	{
		if (object != null) 
		{
			currentFactory = (VSOFactoryClient) object.getFactory();
			// Selecting the same ID again keeps the shown text and only appends the latest
			// entries; a different ID empties the view so the full log is reloaded.
			if (!object.getId().equals(currentId)) 
			{
				objectChanged = true;
				resetView();
			} 
			else 
			{
				objectChanged = false;
			}
			currentId = object.getId();
		} 
		else 
		{
			// With no object the view is emptied and nothing is fetched, since refresh needs a
			// factory.
			currentFactory = null;
			currentId = null;
			resetView();
			objectChanged = true;
		}
		refresh();
	}

	private void resetView() 
	{
		textArea.setText("");
		textArea.putClientProperty(LOG_LINES, new Integer(0));
	}

	public void setReference(VSOFactoryClient factory, String id) 
	{
		// Does not reset the view or set objectChanged, so refresh appends to the current text
		// unless the flag is still true from an earlier setElement.
		currentFactory = factory;
		currentId = id;
		refresh();
	}

	public String getCurrentId() 
	{
		return currentId;
	}

	public void actionPerformed(ActionEvent e) 
	{
		String cmd = e.getActionCommand();
		// Maps the command strings cmd.clear, cmd.mark and cmd.copy to the toolbar actions; any
		// other command is ignored.
		if (cmd.equals("cmd.clear")) 
		{
			clearLog();
		} 
		else if (cmd.equals("cmd.mark")) 
		{
			markLog();
		} 
		else if (cmd.equals("cmd.copy")) 
		{
			copyToClipboard();
		}
	}
}
