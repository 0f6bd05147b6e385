/*
 * Adds a find bar for a JEditTextArea. Each edit of the search field goes through the
 * DocumentListener methods to update. update first runs setupButtons, which enables or disables
 * the actions and turns the field red when nothing matches. It then calls findNext(true) to search
 * as the user types. Enter and Next search forward from the caret, Previous searches backward, and
 * both wrap around. Matching ignores case unless the check box is set. Escape or the close button
 * hides the bar.
 */
package ch.dunes.vso.script.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.jedit.JEditTextArea;
import ch.dunes.util.Localizator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ScriptEditorSearchPanel extends JPanel implements DocumentListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so it exists before the instance action fields below read their labels from it.
	 */
	private static Localizator _localizator = new Localizator(ScriptEditorView.class
			.getClassLoader(), "ch/dunes/vso/script/editor/ScriptEditor");
	
	private JTextField m_searchField;
	
	private JButton m_nextButton;
	private JButton m_previousButton;
	private JEditTextArea m_editor;
	private JCheckBox m_matchCase;
	
	protected Action m_actionNext = new AbstractAction(_localizator.getResourceString("NEXT"))
	{
		private static final long serialVersionUID = 1L;
		
		public void actionPerformed(ActionEvent e)
		{
			findNext(false);
		}
	};
	
	protected Action m_actionPrevious = new AbstractAction(_localizator.getResourceString("PREVIOUS"))
	{
		
		private static final long serialVersionUID = 1L;
		
		public void actionPerformed(ActionEvent e)
		{
			findPrevious();
		}
	};
	
	public ScriptEditorSearchPanel(JEditTextArea editor)
	{
		this.setOpaque(false);
		m_editor = editor;
		initialize();
		// Must follow initialize, because setupButtons reads the search field that initialize
		// creates.
		setupButtons();
	}
	
	public void initialize()
	{
		FlowLayout layout = new FlowLayout();
		layout.setHgap(5);
		layout.setVgap(1);
		this.setLayout(layout);
		
		JButton closeButton = UIUtils.createToolBarButton(UIUtils.getIconImage(this,
				"/ch/dunes/gui/resources/images/Clean_12.gif"));
		closeButton.setFocusPainted(false);
		closeButton.setToolTipText(_localizator.getResourceString("CLOSE_FIND"));
		closeButton.setFocusable(false);
		closeButton.setRolloverEnabled(true);
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ScriptEditorSearchPanel.this.setVisible(false);
			}
		});
		
		JLabel label = new JLabel(_localizator.getResourceString("FIND") + " : ");
		label.setForeground(UIUtils.dunesGrayBorder);
		
		m_searchField = new JTextField();
		m_searchField.getDocument().addDocumentListener(this);
		m_searchField.setPreferredSize(new Dimension(160, 25));
		m_searchField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				findNext(false);
				m_searchField.grabFocus();
			}
		});
		
		m_nextButton = UIUtils.createButton(m_actionNext);
		m_previousButton = UIUtils.createButton(m_actionPrevious);
		
		m_matchCase = new JCheckBox(_localizator.getResourceString("MATCH_CASE"));
		m_matchCase.setForeground(UIUtils.dunesGrayText);
		
		JToolBar toolbar = UIUtils.createToolBar();
		toolbar.add(closeButton);
		
		this.add(toolbar);
		this.add(label);
		this.add(m_searchField);
		
		this.add(m_previousButton);
		this.add(m_nextButton);
		this.add(m_matchCase);
		
		setNothingFound(false);
		
		
		// add an escape listener
		this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "close");
		
		this.getActionMap().put("close", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				ScriptEditorSearchPanel.this.setVisible(false);
				ScriptEditorSearchPanel.this.m_editor.requestFocus();
			}
		});
	}
	
	protected String getTextToFind()
	{
		return m_searchField.getText();
	}
	
	protected void findNext(boolean isTyping)
	{
		// Search for the "toFind" string
		// starting at the cursor position. Then set the
		// selection to the found string
		String txt = m_editor.getText();
		
		String toCmp = getTextToFind();
		// Case-insensitive search upper-cases both texts, so indexes found in the copies are used
		// directly on the editor text.
		if (m_matchCase.isSelected() == false)
		{
			txt = txt.toUpperCase();
			toCmp = toCmp.toUpperCase();
		}
		
		int index = -1;
		int serachStart = m_editor.getCaretPosition();
		if (isTyping == true)
		{
			// search for the same word again
			serachStart = m_editor.getSelectionStart() - 1;
		}
		
		index = txt.indexOf(toCmp, serachStart);
		if (index == -1)
		{
			// try from the start
			index = txt.indexOf(toCmp, 0);
		}
		
		if (index != -1)
		{
			m_editor.select(index, index + toCmp.length());
		}
		else if (isTyping == true)
		{
			// clear the selection
			m_editor.select(0, 0);
		}
	}
	
	protected void findPrevious()
	{
		// Search for the "toFind" string
		// starting at the cursor position -1. Then set the cursor position to
		// the found string
		String txt = m_editor.getText();
		String toCmp = getTextToFind();
		if (m_matchCase.isSelected() == false)
		{
			txt = txt.toUpperCase();
			toCmp = toCmp.toUpperCase();
		}
		
		int index = -1;
		// Searches for a match that starts before the current selection; if there is none, it
		// wraps to the last match in the text.
		int serachStart = m_editor.getSelectionStart() - 1;
		
		index = txt.lastIndexOf(toCmp, serachStart);
		if (index == -1)
		{
			// try from the end
			index = txt.lastIndexOf(toCmp, txt.length());
		}
		
		if (index != -1)
		{
			m_editor.select(index, index + toCmp.length());
		}
	}
	
	public void setNothingFound(boolean flag)
	{
		if (flag == true)
		{
			m_searchField.setBackground(new Color(255, 111, 111));
			m_searchField.setForeground(UIUtils.dunesHighlightColor);
		}
		else
		{
			m_searchField.setBackground(UIUtils.dunesControlBackground);
			m_searchField.setForeground(UIUtils.dunesBlackColor);
		}
	}
	
	private void setupButtons()
	{
		// An empty query disables both actions and clears the red marking.
		boolean canSearch = m_searchField.getText().length() > 0;
		m_actionNext.setEnabled(canSearch);
		m_actionPrevious.setEnabled(canSearch);
		
		if (canSearch == true)
		{
			// check for matching
			String txt = m_editor.getText();
			// This check uses the raw texts, without the case folding that findNext applies.
			int index = txt.indexOf(getTextToFind(), 0);
			if (index == -1)
			{
				setNothingFound(true);
			}
			else
			{
				setNothingFound(false);
			}
		}
		else
		{
			setNothingFound(false);
		}
		
	}
	
	/**
	 * Attribute changes only refresh the buttons; inserts and removals also search again.
	 */
	public void changedUpdate(DocumentEvent e)
	{
		setupButtons();
	}
	
	public void insertUpdate(DocumentEvent e)
	{
		update();
	}
	
	public void removeUpdate(DocumentEvent e)
	{
		update();
	}
	
	public void grabFocus()
	{
		m_searchField.grabFocus();
		// Selecting the old query lets the next typed text replace it.
		m_searchField.selectAll();
	}
	
	public void update()
	{
		setupButtons();
		findNext(true);
	}
	
}
