/*
 * Undecorated popup tied to a JEditTextArea that lists completion candidates for a
 * CompletionToken. Edits in its input field queue a reload, which asks the delegate for items
 * matching the text left of the caret and keeps the prior selection when it reappears. Keys bound
 * on the field move the selection, move the caret, cancel or insert. Inserting hands the selected
 * item to the token, which rewrites the editor text, then hides the popup and refocuses the
 * editor; an empty result closes the popup the same way.
 */
package ch.dunes.gui.jedit;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class AutocompletionFrame extends JWindow
{
	private JTextField inputField;
	private JList possibleList;
	private JEditTextArea editArea;
	private LocalListModel model;
	/**
	 * Backing store for the list: reloadAndFilter refills it and LocalListModel reads it directly.
	 */
	private Vector<AutocompletionItem> filteredList = new Vector<AutocompletionItem>();
	private AutocompletionDelegate delegate;
	/**
	 * Supplies the delegate's context and the editor span to replace. showFrom sets it, and
	 * reloadAndFilter and insertSelection dereference it, so it must be set before either runs.
	 */
	private CompletionToken completionToken;

	/**
	 * Shared by the Escape binding and by moveCaret when the caret passes the end of the text.
	 */
	private Action actionCancel = new AbstractAction("cancel", null)
			{
				public void actionPerformed(ActionEvent e)
				{
					setVisible(false);
					editArea.requestFocus();
				}
			};

	private Action actionUp = new AbstractAction("action-key-up", null)
			{
				public void actionPerformed(ActionEvent e)
				{
					scrollList(-1);
				}
			};

	private Action actionDown = new AbstractAction("action-key-down", null)
			{
				public void actionPerformed(ActionEvent e)
				{
					scrollList(1);
				}
			};

	/**
	 * The arrow keys move the input field's caret, not the editor's, and refilter on the new
	 * prefix.
	 */
	private Action actionRight = new AbstractAction("action-key-right", null)
			{
				public void actionPerformed(ActionEvent e)
				{
					moveCaret(1);
				}
			};

	private Action actionLeft = new AbstractAction("action-key-left", null)
			{
				public void actionPerformed(ActionEvent e)
				{
					moveCaret(-1);
				}
			};

	/**
	 * Tab inserts the selection, as Enter does through the field's action listener.
	 */
	private Action actionTab = new AbstractAction("action-key-tab", null)
			{
				public void actionPerformed(ActionEvent e)
				{
					insertSelection();
				}
			};


	public AutocompletionFrame(JEditTextArea editArea)
	{
		super(UIUtils.getParentWindow(editArea));
		this.editArea = editArea;
		createUI();
	}

	private void createUI()
	{
		JPanel insidePanel = new JPanel(new BorderLayout());
		getContentPane().setLayout(new GridLayout(1, 1));
		getContentPane().add(insidePanel);


		this.inputField = new JTextField();
		inputField.setFont(editArea.getPainter().getFont());
		inputField.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));
		inputField.setFocusable(true);
		insidePanel.add(inputField, BorderLayout.NORTH);

		this.model = new LocalListModel();
		this.possibleList = new JList(model);
		this.possibleList.setCellRenderer(new ListRenderer());
		JScrollPane scroll = new JScrollPane(possibleList);
		scroll.getVerticalScrollBar().setFocusable(false);
		scroll.getHorizontalScrollBar().setFocusable(false);
		possibleList.setBackground(UIUtils.dunesToolTipColor);
		// The list and scroll bars are kept unfocusable so focus stays in the input field, where
		// every key binding lives.
		possibleList.setFocusable(false);
		possibleList.addMouseListener
		(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// Only a double-click inserts; a single click just selects.
					if (e.getClickCount() > 1)
					{
						insertSelection();
					}
				}
			}
		);

		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scroll.setBorder(new EmptyBorder(0,0, 0, 0));
		insidePanel.add(scroll);

		// Gaining focus passes it on to the input field. Losing it, for example by clicking the
		// editor, hides the popup.
		this.addWindowFocusListener(
			new WindowFocusListener()
			{
				public void windowGainedFocus(WindowEvent e)
				{
					inputField.requestFocus();
				}

				public void windowLostFocus(WindowEvent e)
				{
					setVisible(false);
					editArea.requestFocus();
				}
			}
		);
		// Each document change queues a reload with invokeLater, so filtering runs after the event
		// is delivered rather than inside the listener.
		this.inputField.getDocument().addDocumentListener(
			new DocumentListener()
			{
				public void insertUpdate(DocumentEvent e)
				{
					asynchronousReload();
				}

				public void removeUpdate(DocumentEvent e)
				{
					asynchronousReload();
				}

				public void changedUpdate(DocumentEvent e)
				{
					asynchronousReload();
				}
			}
		);

		// WHEN_FOCUSED bindings act only while the input field has focus.
		inputField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		inputField.getActionMap().put("cancel", actionCancel);
		inputField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "key-up");
		inputField.getActionMap().put("key-up", actionUp);
		inputField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "key-down");
		inputField.getActionMap().put("key-down", actionDown);
		inputField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "key-right");
		inputField.getActionMap().put("key-right", actionRight);
		inputField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "key-left");
		inputField.getActionMap().put("key-left", actionLeft);
		inputField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "key-tab");
		inputField.getActionMap().put("key-tab", actionTab);


		inputField.addActionListener
		(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					insertSelection();
				}
			}
		);
		setSize(200, 200);
		insidePanel.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
	}

	/**
	 * loc is in editor coordinates and is converted to screen coordinates. setText also queues a
	 * deferred reload. The window is shown only if the first filtering finds candidates; otherwise
	 * that filtering has already called insertSelection, which hides it.
	 */
	public void showFrom(Point loc, CompletionToken token)
	{
		this.setCompletionToken(token);
		Point position = new Point(loc);
		SwingUtilities.convertPointToScreen(position, editArea);
		setLocation(position);
		inputField.setText(token.entered);
		if (reloadAndFilter())
		{
			setVisible(true);
			inputField.requestFocus();
		}
	}

	/**
	 * Inserts only when the list has items. In every case it then hides the popup and refocuses
	 * the editor.
	 */
	protected void insertSelection()
	{
		String txt = inputField.getText();
		AutocompletionItem completionItem = null;
		if (possibleList.getModel().getSize() > 0
				&& possibleList.getSelectedIndex()<possibleList.getModel().getSize())
		{
			completionItem = (AutocompletionItem)possibleList.getSelectedValue();
			completionToken.insertInto(editArea, completionItem);
		}
		setVisible(false);
		editArea.requestFocus();
	}

	public void setDelegate(AutocompletionDelegate delegate)
	{
		this.delegate = delegate;
	}

	/**
	 * Each call queues its own reload on the event dispatch thread, so several quick edits run
	 * several reloads in order.
	 */
	protected void asynchronousReload()
	{
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					reloadAndFilter();
				}
			}
		);

	}

	/**
	 * Remembers the selected item, refills filteredList from the delegate and restores that item
	 * or selects row 0. Returns true when candidates exist; an empty result calls insertSelection
	 * and returns false.
	 */
	protected boolean reloadAndFilter()
	{
		Object sel = null;
		if (possibleList.getModel().getSize() > 0)
		{
			try
			{
				sel = possibleList.getSelectedValue();
			}
			catch (Exception e)
			{
				sel = null;
			}
		}
		filteredList.clear();
		int textLength = inputField.getDocument().getLength();
		String txt = "";
		try
		{
			txt = inputField.getDocument().getText(0, textLength);
		}
		catch (BadLocationException e1)
		{
			e1.printStackTrace();
		}
		// The caret is clamped to the text length before the prefix is cut: with text "getVal" and
		// caret 3, the delegate gets "get".
		int pos = inputField.getCaretPosition();
		if (pos > textLength)
		{
			pos = textLength;
		}
		String realTxt = "";
		if (pos >= 0)
		{
			realTxt = txt.substring(0, pos);
		}
		// With no delegate the list stays empty, so the popup closes.
		if (delegate != null)
		{
			Collection<AutocompletionItem> delegateValues = delegate.getPossibleCompletion(this.completionToken.context, realTxt);
			filteredList.addAll(delegateValues);

		}

		// Must follow the refill, so the JList learns the new size before the selection is
		// restored.
		model.reloadData();
		if (possibleList.getModel().getSize() > 0)
		{
			if (sel != null)
			{
				try
				{
					possibleList.setSelectedValue(sel, true);
				}
				catch (Exception e)
				{
				}
			}
			// Falls back to row 0 when nothing was selected before, or when the old item is not
			// the selection again.
			if (sel == null || possibleList.getSelectedIndex() < 0
					|| possibleList.getSelectedIndex() >= possibleList.getModel().getSize()
					|| !sel.equals(possibleList.getSelectedValue()))
			{
				possibleList.setSelectedIndex(0);
			}
			return true;
		}
		else
		{
			insertSelection();
			return false;
		}
	}

	/**
	 * The caret is clamped at 0 and cancels the popup if it moves past the text end. Otherwise the
	 * list refilters: in "getVal", going right from caret 3 queries "getV".
	 */
	private void moveCaret(int dir)
	{
		int pos = inputField.getCaretPosition();
		pos += dir;
		if (pos < 0)
		{
			pos = 0;
		}
		if (pos > inputField.getText().length())
		{
			actionCancel.actionPerformed(null);
		}
		else
		{
			inputField.setCaretPosition(pos);
			reloadAndFilter();
		}
	}

	/**
	 * Wraps around: Down from the last row selects row 0, and Up from row 0 selects the last row.
	 * With no selection, the move counts from row 0, so Down selects row 1.
	 */
	protected void scrollList(int dir)
	{
		if (possibleList.getModel().getSize() == 0)
		{
			return;
		}
		int index = possibleList.getSelectedIndex();
		if (index == -1)
		{
			index = 0;
		}
		index += dir;
		if (index >= possibleList.getModel().getSize())
		{
			index = 0;
		}
		else if (index < 0)
		{
			index = possibleList.getModel().getSize() - 1;
		}

		possibleList.setSelectedIndex(index);
		possibleList.ensureIndexIsVisible(index);
	}

	/**
	 * Reads filteredList live, so reloadData must follow each change for the JList to see it.
	 */
	public class LocalListModel extends AbstractListModel
	{
		public int getSize()
		{
			return filteredList.size();
		}

		public Object getElementAt(int index)
		{
			return filteredList.get(index);
		}

		public void reloadData()
		{
			this.fireContentsChanged(this, 0, filteredList.size());
		}
	}

	/**
	 * One JLabel paints every cell, so each call resets text, opacity and colors.
	 */
	public class ListRenderer extends JLabel implements ListCellRenderer
	{
		public ListRenderer()
		{
		  	setFont(inputField.getFont());
		  	setForeground(UIUtils.dunesBlackColor);
		  	setOpaque(false);
		  	setBorder(new EmptyBorder(1, 4,  1, 4));
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (value instanceof AutocompletionItem)
			{
				AutocompletionItem av = (AutocompletionItem)value;
				setText(av.getDisplayName());
				if (isSelected)
				{
					setOpaque(true);
					setBackground(UIUtils.dunesBlueSelection);
				}
				else
				{
					setOpaque(false);
				}

				// Starts every cell at 11-point plain Courier in black. A known kind then takes
				// the style's font and color.
				Font font = new Font("courier", Font.PLAIN, 11);
				Color forground = UIUtils.dunesBlackColor;

				// index into the default syntax styles, -1 keeps the plain font
				byte type = -1;
				switch (av.getType())
				{
					case AutocompletionItem.TYPE_CLASS: type = Token.KEYWORD1; break;
					case AutocompletionItem.TYPE_STATMENT: type = Token.COMMENT1; break;
					case AutocompletionItem.TYPE_VARIABLE: type = Token.KEYWORD2; break;
					case AutocompletionItem.TYPE_ACTION: type = Token.LITERAL2; break;
					case AutocompletionItem.TYPE_ATTRIBUTE: type = Token.LABEL; break;
					case AutocompletionItem.TYPE_METHOD: type = Token.KEYWORD3; break;
					case AutocompletionItem.TYPE_OTHER: type = Token.COMMENT2; break;
					case AutocompletionItem.TYPE_STRING: type = Token.LITERAL1; break;
					default: break;
				}

				if (type != -1)
				{
	                font = SyntaxUtilities.getDefaultSyntaxStyles()[type].getStyledFont(font);
					forground = SyntaxUtilities.getDefaultSyntaxStyles()[type].getColor();
				}
				setFont(font);
				setForeground(forground);
			}
			else
			{
				// Non-item values show a placeholder and keep the previous call's font, colors and
				// opacity.
				setText("????");
			}
		    return this;
		}
	}

	public void setCompletionToken(CompletionToken completionToken)
	{
		this.completionToken = completionToken;
	}

}
