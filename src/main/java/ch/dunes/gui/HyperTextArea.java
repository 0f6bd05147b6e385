/*
 * Turns a small angle-bracket markup into the styled document of a JTextPane, with plain text,
 * styled runs, link buttons, read-only code boxes, images and separators. append scans the text
 * one character at a time, decodes entities and buffers plain text. On each '<' it flushes the
 * buffer through insertText in the current style, reads the tag and hands it to processTag.
 * processTag either switches the shared style field or sets mode flags (link, href, code, image),
 * and insertText reads those flags to decide what each later text chunk becomes. Command-link
 * buttons report their clicks to actionPerformed, which fires them again to this area's own
 * listeners with the area as the source.
 */
package ch.dunes.gui;

import ch.dunes.diagram.shape.ArrowHead;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VCOHyperTextAreaUI;
import ch.dunes.gui.tooltip.HyperTextToolTip;
import ch.dunes.net.BrowserOpener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class HyperTextArea extends JTextPane implements ActionListener
{

	private static final long serialVersionUID = 1L;

	/**
	 * Set by an opening <a> tag with cmd= and cleared by any </a>; while set, each flushed text
	 * chunk becomes a command button instead of text.
	 */
	private boolean m_isCreatingLink = false;

	/**
	 * Set by an opening <a> tag with href= and cleared by </a>; while set, each text chunk becomes
	 * a URL button.
	 */
	private boolean m_isCreatingHref = false;

	/**
	 * Set by an <img> tag that is not self-closing; while set, each text chunk is discarded and
	 * the image at m_imagePath is inserted in its place.
	 */
	private boolean m_isCreatingImage = false;

	/**
	 * Set by an opening tag whose first letter is c; while set, each text chunk is put in its own
	 * read-only JTextArea.
	 */
	private boolean m_isInsetingCode = false;

	/**
	 * Value parsed from cmd= and passed with the link text to UIUtils.createLinkButton for command
	 * buttons.
	 */
	private String m_linkCmd = null;

	private String m_linkUrl = null;

	/**
	 * Chosen together with m_isPath: true means src= was given and the value is loaded with
	 * getIconImageForPath, false means res= and the value is loaded with getIconImage relative to
	 * this class.
	 */
	private String m_imagePath = null;

	private boolean m_isPath = true;

	/**
	 * The attribute sets are filled once by setup, and processTag switches m_currentSet among
	 * them.
	 */
	private SimpleAttributeSet TITLE = new SimpleAttributeSet();

	private SimpleAttributeSet CODE = new SimpleAttributeSet();

	private SimpleAttributeSet ITALIC_GRAY = new SimpleAttributeSet();

	private SimpleAttributeSet BOLD_BLACK = new SimpleAttributeSet();

	private SimpleAttributeSet NORMAL = new SimpleAttributeSet();

	private SimpleAttributeSet ERROR = new SimpleAttributeSet();

	private SimpleAttributeSet UNDERLINE = new SimpleAttributeSet();

	/**
	 * A 3-point font used for the newlines around a separator, so those lines take very little
	 * height.
	 */
	private SimpleAttributeSet MINIMUMSIZE = new SimpleAttributeSet();

	private SimpleAttributeSet NOTE = new SimpleAttributeSet();

	/**
	 * The style used for plain text. It carries over between append calls and is not cleared by
	 * setText. Styles do not nest: every closing tag sets NORMAL, so in "<b><i>x</i>y</b>" the "y"
	 * is shown in NORMAL, not bold.
	 */
	private SimpleAttributeSet m_currentSet = NORMAL;
	
	/**
	 * Holds the command and URL buttons inserted into the text so setEnabled can reach them. Code
	 * areas are not added to it.
	 */
	private Vector activeComponents = new Vector();

	/**
	 * Sets up the attributes
	 *  
	 */
	private void setup()
	{
		// Must run before any text is inserted, because NORMAL and the other sets are empty until
		// here. The constructor calls it first.
		StyleConstants.setForeground(TITLE, UIUtils.dunesControlBorder);
		StyleConstants.setItalic(TITLE, false);
		StyleConstants.setBold(TITLE, false);
		StyleConstants.setFontFamily(TITLE, "sansserif");
		StyleConstants.setFontSize(TITLE, UIUtils.FONT_BASE + 4);

		StyleConstants.setForeground(CODE, UIUtils.dunesGrayText);
		StyleConstants.setItalic(CODE, false);
		StyleConstants.setBold(CODE, false);
		StyleConstants.setFontFamily(CODE, VCOFonts.FIELD.getFamily());
		StyleConstants.setFontSize(CODE, UIUtils.FONT_BASE);

		StyleConstants.setForeground(ITALIC_GRAY, UIUtils.dunesGrayText);
		StyleConstants.setItalic(ITALIC_GRAY, true);
		StyleConstants.setBold(ITALIC_GRAY, false);
		StyleConstants.setFontFamily(ITALIC_GRAY, "sansserif");
		StyleConstants.setFontSize(ITALIC_GRAY, UIUtils.FONT_BASE);

		StyleConstants.setForeground(BOLD_BLACK, UIUtils.dunesControlBorder);
		StyleConstants.setBold(BOLD_BLACK, true);
		StyleConstants.setFontFamily(BOLD_BLACK, "sansserif");
		StyleConstants.setFontSize(BOLD_BLACK, UIUtils.FONT_BASE);

		StyleConstants.setBold(NORMAL, false);
		StyleConstants.setFontFamily(NORMAL, "sansserif");
		StyleConstants.setFontSize(NORMAL, UIUtils.FONT_BASE);

		StyleConstants.setForeground(ERROR, Color.red);
		StyleConstants.setBold(ERROR, true);
		StyleConstants.setFontFamily(ERROR, "sansserif");
		StyleConstants.setFontSize(ERROR, UIUtils.FONT_BASE);

		StyleConstants.setForeground(NOTE, Color.blue);
		StyleConstants.setBold(NOTE, true);
		StyleConstants.setFontFamily(NOTE, "sansserif");
		StyleConstants.setFontSize(NOTE, UIUtils.FONT_BASE);

		StyleConstants.setForeground(UNDERLINE, UIUtils.dunesGrayText);
		StyleConstants.setBold(UNDERLINE, true);
		StyleConstants.setFontFamily(UNDERLINE, "sansserif");
		StyleConstants.setFontSize(UNDERLINE, UIUtils.FONT_BASE);
		StyleConstants.setUnderline(UNDERLINE, true);

		StyleConstants.setForeground(MINIMUMSIZE, UIUtils.dunesGrayText);
		StyleConstants.setBold(MINIMUMSIZE, false);
		StyleConstants.setFontFamily(MINIMUMSIZE, "sansserif");
		StyleConstants.setFontSize(MINIMUMSIZE, 3);
		StyleConstants.setUnderline(MINIMUMSIZE, false);
	}

	/**
	 * @see java.awt.Component#setForeground(java.awt.Color)
	 */
	public void setForeground(Color fg)
	{
		super.setForeground(fg);
		// The JTextPane constructor can call this override before this class's field initializers
		// have run, so NORMAL may still be null at that point. Only NORMAL and ITALIC_GRAY follow
		// the component's foreground.
		if (NORMAL != null)
		{
			StyleConstants.setForeground(NORMAL, fg);
			StyleConstants.setForeground(ITALIC_GRAY, fg);
		}
	}

	/**
	 * Adds an <code>ActionListener</code>.
	 * <p>
	 * The <code>ActionListener</code> will receive an <code>ActionEvent</code>
	 * when a "click" happens.
	 * 
	 * @param l
	 *            the <code>ActionListener</code> that will receive action
	 *            events from this button
	 */
	public void addActionListener(ActionListener l)
	{
		// Uses JComponent's shared listenerList, keyed by ActionListener.class, so these entries
		// sit beside other listener types.
		listenerList.add(ActionListener.class, l);
	}

	/**
	 * Removes an <code>ActionListener</code>.
	 * 
	 * @param l
	 *            the listener to be removed
	 */
	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Notifies all listeners that have registered interest for notification on
	 * this event type.
	 * 
	 * @see javax.swing.event.EventListenerList
	 */
	protected void fireActionPerformed(ActionEvent event)
	{
		// The array holds pairs (listener class, listener), so the loop starts at length - 2 and
		// steps by 2, checking only the class slot.
		Object[] listeners = listenerList.getListenerList();
		// The event is copied with this area as its source, so listeners see the area rather than
		// the button that was clicked.
		ActionEvent e = new ActionEvent(this, event.getID(), event
				.getActionCommand(), event.getWhen(), event.getModifiers());
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ActionListener.class)
			{
				((ActionListener) listeners[i + 1]).actionPerformed(e);
			}
		}
	}

	/**
	 * Hyper Text Area
	 */
	public HyperTextArea()
	{
		setup();
		setBackground(UIUtils.dunesGray50);
		// Selection color equals the background and the selected text color is cleared, so
		// selecting text leaves no visible highlight.
		setSelectionColor(UIUtils.dunesGray50);
		setSelectedTextColor(null);
		setEnabled(true);
		setFocusable(false);
		setUI(new VCOHyperTextAreaUI());	
	}

	/**
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled)
	{
		Iterator iter = activeComponents.iterator();
		while (iter.hasNext())
		{
			JComponent cmp = (JComponent)iter.next();
			cmp.setEnabled(enabled);
		}
		
		super.setEnabled(enabled);
	}
	
	
	/**
	 * Sets the text
	 * 
	 * @param value
	 *            the txt
	 */
	public void setText(String value)
	{
		boolean oldEditable = isEditable();
		// temporarily editable while the text is rebuilt
		setEditable(true);
		
		// Buttons from the old content are dropped first, so a later setEnabled no longer touches
		// them.
		activeComponents.clear();
		
		super.setText("");
		
		// Clears every mode left open by earlier text; for example an unclosed <a cmd=...> would
		// otherwise turn the new text into buttons.
		m_isCreatingHref = false;
		m_isCreatingLink = false;
		m_isCreatingImage = false;
		m_isInsetingCode = false;
		m_linkUrl = null;
		m_linkCmd = null;
		m_imagePath = null;
		m_isPath = true;
		append(value);
		// restore the previous editable state
		setEditable(oldEditable);
	}

	/**
	 * Formats the text
	 * 
	 * @param text
	 * @return the text with &amp;, &lt; and &gt; escaped
	 */
	public static String formatText(String text)
	{
		// Escapes '&' first, so the "&" in the later "&lt;" and "&gt;" is not escaped again. For
		// example "a<b" becomes "a&lt;b".
		if (text == null)
		{
			return null;
		}
		// None of "&", "<" or ">" is special in a regex or in a replacement string, so replaceAll
		// acts here as a plain substitution.
		text = text.replaceAll("&", "&amp;");
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll(">", "&gt;");
		return text;
	}

	/**
	 * Appends hyper text to the area
	 * 
	 * @param value
	 *            the txt
	 */
	public void append(String value)
	{
		// tab is 3 spaces
		value = value.replaceAll("\t", "   ");
		String tagValue = null;

		// Pending plain text; it is flushed before each tag and once at the end, so each run gets
		// the style that was current when it was read.
		StringBuffer tmpContent = new StringBuffer("");
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);

			// Specific character and escape sequences
			if (c == '&')
			{

				// Collects the entity name up to ';'. For "&lt;x", i moves over 'l', 't' and stops
				// on ';', giving "lt"; the outer loop's i++ then moves past ';'. If there is no
				// later ';', i runs to the end and nothing after the '&' is output.
				StringBuffer tempBuffer = new StringBuffer();
				while (c != ';' && i < value.length())
				{
					i++;
					if (i < value.length())
					{
						c = value.charAt(i);
						if (c != ';')
						{
							tempBuffer.append(c);
						}
					}
				}
				// Only lt, gt and amp produce output (matched ignoring case). Any other complete
				// entity such as "&nbsp;" is dropped without output.
				if (i < value.length())
				{
					String spec = tempBuffer.toString();
					if (spec.equalsIgnoreCase("lt"))
					{
						tmpContent.append("<");
					}
					else if (spec.equalsIgnoreCase("gt"))
					{
						tmpContent.append(">");
					}
					else if (spec.equalsIgnoreCase("amp"))
					{
						tmpContent.append("&");
					}
					else if (spec.equalsIgnoreCase(""))
					{
						tmpContent.append("#" + spec);
					}
				}
			}
			// Starting a tag
			else if (c == '<')
			{
				// Flushed before the tag is read, so text before "<b>" keeps the style in force
				// before the tag.
				if (tmpContent.length() > 0)
				{
					insertText(tmpContent.toString(), m_currentSet);
					tmpContent = new StringBuffer();
				}

				// Reads up to '>' or the last character. If the text ends before '>', as in "a<b",
				// the characters read are kept as literal text "<b" instead of being handled as a
				// tag.
				StringBuffer buffer = new StringBuffer("<");
				while (c != '>' && i < value.length() - 1)
				{
					// Next char ...
					i++;
					c = value.charAt(i);
					buffer.append(c);
				}
				// Process the found tag ...
				if (c == '>')
				{
					processTag(buffer.toString());
				}
				else
					tmpContent.append(buffer.toString());
			}
			else
			{
				tmpContent.append(c);
			}
		}

		// Flushes text after the last tag; for input without tags this is the only insert.
		if (tmpContent.length() > 0)
		{
			insertText(tmpContent.toString(), m_currentSet);
		}
	}

	/**
	 * Inserts a text
	 * 
	 * @param text
	 * @param set
	 */
	protected void insertText(String text, AttributeSet set)
	{
		// A second unescape pass, so "&amp;lt;" in the source, which append turns into "&lt;",
		// ends up shown as "<".
		text = text.replaceAll("&lt;", "<");
		text = text.replaceAll("&gt;", ">");

		// Flags are tested in this order, so an <a> carrying both cmd= and href= gives a command
		// button. Only the plain-text branch uses the set argument.
		if (m_isCreatingLink)
		{
			JButton b = getCommonButton(text, m_linkCmd);
			// insertComponent inserts at the caret, so the caret is moved to the end first to
			// append the button after the existing content.
			setCaretPosition(getDocument().getLength());
			insertComponent(b);
			activeComponents.add(b);
		}
		else if (m_isCreatingHref)
		{
			JButton b = getUrlCommonButton(text, m_linkUrl);
			setCaretPosition(getDocument().getLength());
			insertComponent(b);	
			activeComponents.add(b);
		}
		else if (m_isInsetingCode)
		{
			// Each chunk in code mode gets its own area; a tag inside the code splits it into
			// separate boxes.
			JTextArea area = getCodeTextArea(text);
			setCaretPosition(getDocument().getLength());
			insertComponent(area);
		}
		else if (m_isCreatingImage)
		{
			insertImage(m_imagePath, m_isPath);
		}
		else
		{
			try
			{
				// Plain text is always appended at the end of the document, whatever the caret
				// position is.
				getDocument().insertString(getDocument().getLength(), text, set);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a read-only area showing code
	 * 
	 * @param text
	 * @return the code area
	 */
	private JTextArea getCodeTextArea(String text)
	{
		JTextArea area = new JTextArea();
		area.setText(text);
		area.setEditable(false);
		area.setBackground(Color.white);
		area.setBorder(new LineBorder(UIUtils.dunesControlBorder));
		area.setFont(UIUtils.getFieldTextFont());
		area.setWrapStyleWord(true);
		return area;
	}

	/**
	 * Inserts an image
	 * 
	 * @param path
	 *            the path
	 */
	private void insertImage(String path, boolean isPath)
	{
		ImageIcon i = null;
		if (isPath == true)
		{
			// Both lookups go through UIUtils; a null result from either triggers the fallback
			// below.
			i = UIUtils.getIconImageForPath(path);
		}
		else
			i = UIUtils.getIconImage(this, path);

		if (i == null)
		{
			// A null lookup falls back to the Cancel_16.gif resource, and the red "[P:ERROR]" text
			// is used only if that also returns null.
			i = UIUtils.getIconImage(this,
					"/ch/dunes/gui/resources/images/Cancel_16.gif");
		}

		if (i != null)
		{
			setCaretPosition(getDocument().getLength());
			JLabel label = new JLabel(i);
			label.setBorder(null);
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setVerticalAlignment(JLabel.CENTER);
			label.setVerticalTextPosition(JLabel.CENTER);
			// The icon is inserted at the caret, which was moved to the document end just above.
			insertIcon(i);
		}
		else
		{
			try
			{
				getDocument().insertString(getDocument().getLength(),
						"[P:ERROR]", ERROR);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Processes the tag
	 * 
	 * @param tag
	 *            the tag
	 */
	private void processTag(String tag)
	{
		boolean isStart = true;
		int tagPos = 1;
		// tag includes its brackets, so "<>" (length 2) is ignored; a tag reaching here always
		// ends with '>'.
		if (tag.length() <= 2)
		{
			return;
		}
		// For "</b>" the letter that selects the branch is read at index 2 instead of 1.
		if (tag.charAt(1) == '/')
		{
			isStart = false;
			tagPos = 2;
		}

		// Branches are chosen by the first letter only, so "<br>" acts as "<b>" and "<title>" as
		// "<t>"; the letter match ignores case.
		if ((tag.charAt(tagPos) == 'a' || tag.charAt(tagPos) == 'A'))
		{
			if (isStart)
			{
				// read all parameters
				// Link command
				int cmdPosStart = tag.indexOf("cmd=");
				// Hyper Link
				if (cmdPosStart != -1)
				{
					m_isCreatingLink = true;
					boolean inString = false;
					StringBuffer command = new StringBuffer();
					for (int i = cmdPosStart + 4; i < tag.length(); i++)
					{
						char c = tag.charAt(i);
						if (c == '\'' || c == '"')
						{
							inString = !inString;
						}
						else if ((c == ' ' && !inString)
								|| (c == '>' && !inString))
						{
							break;
						}
						else
						{
							command.append(c);
						}
					}
					m_linkCmd = command.toString();
				}

				// Hyper Ref
				cmdPosStart = tag.indexOf("href=");
				if (cmdPosStart != -1)
				{
					m_isCreatingHref = true;
					boolean inString = false;
					StringBuffer command = new StringBuffer();
					for (int i = cmdPosStart + 5; i < tag.length(); i++)
					{
						char c = tag.charAt(i);
						if (c == '\'' || c == '"')
						{
							inString = !inString;
						}
						else if ((c == ' ' && !inString)
								|| (c == '>' && !inString))
						{
							break;
						}
						else
						{
							command.append(c);
						}
					}
					m_linkUrl = command.toString();
				}
			}
			else
			{
				m_isCreatingLink = false;
				m_isCreatingHref = false;
			}
		}
		else if (tag.toLowerCase().startsWith("img", tagPos) == true)
		// image
		{
			if (isStart)
			{
				// check path or content
				m_isPath = true;
				// src= is tried before res=; when only res= is present, m_isPath stays false and
				// the value is read as a resource.
				int cmdPosStart = tag.indexOf("src=");
				if (cmdPosStart == -1)
				{
					m_isPath = false;
					cmdPosStart = tag.indexOf("res=");
				}

				if (cmdPosStart != -1)
				{
					m_isCreatingImage = true;
					boolean inString = false;
					StringBuffer command = new StringBuffer();
					for (int i = cmdPosStart + 4; i < tag.length(); i++)
					{
						char c = tag.charAt(i);
						if (c == '\'' || c == '"')
						{
							inString = !inString;
						}
						else if ((c == ' ' && !inString)
								|| (c == '>' && !inString))
						{
							break;
						}
						else
						{
							// Only quoted characters are copied here, so an unquoted src=x.gif
							// gives an empty path. For "<img src='text.gif'/>" the value is
							// "text.gif", and the '/' after the closing quote is skipped.
							if (inString)
								command.append(c);
						}
					}
					m_imagePath = command.toString();
				}
				else
				{
					return;
				}

				// inline image
				if (tag.charAt(tag.length() - 2) == '/')
				{
					insertImage(m_imagePath, m_isPath);
					m_isCreatingImage = false;
				}
			}
			else
			{
				m_isCreatingImage = false;
			}
		}
		else if ((tag.charAt(tagPos) == 'b' || tag.charAt(tagPos) == 'B'))
		{
			if (isStart)
			{
				m_currentSet = BOLD_BLACK;
			}
			else
			{
				m_currentSet = NORMAL;
			}
		}
		else if ((tag.charAt(tagPos) == 'i' || tag.charAt(tagPos) == 'I'))
		{
			if (isStart)
			{
				m_currentSet = ITALIC_GRAY;
			}
			else
			{
				m_currentSet = NORMAL;
			}
		}
		else if ((tag.charAt(tagPos) == 't' || tag.charAt(tagPos) == 'T'))
		{
			if (isStart)
			{
				m_currentSet = TITLE;
			}
			else
			{
				m_currentSet = NORMAL;
			}
		}
		else if ((tag.charAt(tagPos) == 'n' || tag.charAt(tagPos) == 'N'))
		{
			if (isStart)
			{
				m_currentSet = NOTE;
			}
			else
			{
				m_currentSet = NORMAL;
			}
		}
		else if ((tag.charAt(tagPos) == 'u' || tag.charAt(tagPos) == 'U'))
		{
			if (isStart)
			{
				m_currentSet = UNDERLINE;
			}
			else
			{
				m_currentSet = NORMAL;
			}

		}
		else if ((tag.charAt(tagPos) == 'x' || tag.charAt(tagPos) == 'X'))
		{
			// Both "<x>" and "</x>" reset the style to NORMAL.
			m_currentSet = NORMAL;
		}
		else if ((tag.charAt(tagPos) == 'c' || tag.charAt(tagPos) == 'C'))
		{
			if (isStart)
			{
				// While the flag is on, insertText sends every chunk to a code area, so CODE does
				// not style document text here.
				m_isInsetingCode = true;
				m_currentSet = CODE;
			}
			else
			{
				m_isInsetingCode = false;
				m_currentSet = NORMAL;
			}
		}
		else if ((tag.charAt(tagPos) == 'e' || tag.charAt(tagPos) == 'E'))
		{
			if (isStart)
			{
				m_currentSet = ERROR;
			}
			else
			{
				m_currentSet = NORMAL;
			}
		}
		else if ((tag.charAt(tagPos) == 'p' || tag.charAt(tagPos) == 'P'))
		{
			if (isStart)
			{
				// Only the opening tag adds a newline, so "<p>" and "<p/>" work alone and "</p>"
				// adds nothing.
				insertText("\n", m_currentSet);
			}
		}
		else if ((tag.charAt(tagPos) == 't' || tag.charAt(tagPos) == 'T'))
		{
			if (isStart)
			{
				insertText("\t", m_currentSet);
			}
		}
		else if (tag.toLowerCase().startsWith("l", tagPos) == true)
		// line separator
		{
			if (isStart)
			{
				JSeparator sep = new JSeparator();
				sep.setBackground(UIUtils.dunesGray);
				sep.setOpaque(true);
				sep.setPreferredSize(new Dimension(10, 1));
				// The caret is moved to the end before each insertion because both insertComponent
				// and the separator line go in at the caret; the newlines before and after keep
				// the separator on a line of its own.
				setCaretPosition(getDocument().getLength());
				insertText("\n", MINIMUMSIZE);
				setCaretPosition(getDocument().getLength());
				insertComponent(sep);
				setCaretPosition(getDocument().getLength());
				insertText("\n\n", MINIMUMSIZE);
			}
		}
		else
		{
			// Unrecognised tags, for example "<q>", are passed to insertText with their brackets
			// in NORMAL style, so in plain mode they appear as literal text.
			insertText(tag, NORMAL);
		}
	}

	/**
	 * Creates a link button firing the given command
	 * 
	 * @param title
	 * @param cmd
	 * @return the button
	 */
	private JButton getCommonButton(String title, String cmd)
	{
		// This area is passed to UIUtils.createLinkButton together with the command;
		// actionPerformed below forwards to this area's listeners any event it receives.
		JButton result = UIUtils.createLinkButton(title, cmd, null, this);
		result.setBorder(null);
		result.setBorderPainted(false);
		result.setMargin(new Insets(0, 0, 0, 0));
		result.setMinimumSize(new Dimension(0, 0));
		result.setVerticalAlignment(JButton.TOP);
		// Inside a text flow the component is aligned by alignmentY, so 0.85 puts most of the
		// button above the text baseline.
		result.setAlignmentY(0.85F);
		result.setOpaque(false);
		return result;
	}

	/**
	 * Creates a link button opening the given url
	 * 
	 * @param title
	 * @param url
	 * @return the button
	 */
	private JButton getUrlCommonButton(String title, String url)
	{
		// No command or listener is passed here; the click is handled by the UrlLink added below,
		// which opens url.
		JButton result = UIUtils.createLinkButton(title, null, null, null);
		result.setIcon(new IconUrl());
		result.setBorder(null);
		result.setBorderPainted(false);
		result.addActionListener(new UrlLink(url));
		result.setMargin(new Insets(0, 0, 0, 0));
		result.setMinimumSize(new Dimension(0, 0));
		result.setVerticalAlignment(JButton.TOP);
		result.setAlignmentY(0.85F);
		result.setOpaque(false);
		return result;
	}

	/**
	 * Action Performed
	 * 
	 * @param e
	 *            the event
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Lets an owner register once on the area instead of on each generated button.
		fireActionPerformed(e);
	}

	/**
	 * A rounded outline whose color follows the button model, tested in order rollover (red),
	 * armed (green), pressed (blue), otherwise black, so hovering shows red even while pressed.
	 */
	public static class UrlBorder implements Border
	{
		private Insets borders;

		public UrlBorder()
		{
			borders = new Insets(4, 4, 4, 4);
		}

		public Insets getBorderInsets(Component cmp)
		{
			return borders;
		}

		public boolean isBorderOpaque()
		{
			return false;
		}

		public void paintBorder(Component cmp, Graphics g, int x, int y, int w,
				int h)
		{
			// Works only on an AbstractButton; any other component throws ClassCastException on
			// this cast.
			AbstractButton button = (AbstractButton) cmp;
			Color color = Color.black;
			if (button.getModel().isRollover())
			{
				color = Color.red;
			}
			else if (button.getModel().isArmed())
			{
				color = Color.green;
			}
			else if (button.getModel().isPressed())
			{
				color = Color.blue;
			}
			g.setColor(color);
			// The corner arc is the shorter side minus 2; a 20 by 60 button gets an arc of 18.
			int b = Math.min(w, h) - 2;
			g.drawRoundRect(x, y, w - 1, h - 1, b, b);
		}
	}

	public static class UrlLink implements ActionListener
	{
		private String openUrl;

		public UrlLink(String url)
		{
			this.openUrl = url;
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Opens the URL captured when the button was built, through BrowserOpener.
			BrowserOpener.openUrl(openUrl);
		}
	}

	public static class IconUrl implements Icon
	{

		/**
		 * A 12 by 12 icon drawn as a filled arrowhead for URL buttons.
		 */
		private int size = 12;

		/**
		 * @see javax.swing.Icon#getIconHeight()
		 */
		public int getIconHeight()
		{
			return size;
		}

		/**
		 * @see javax.swing.Icon#getIconWidth()
		 */
		public int getIconWidth()
		{
			return size;
		}

		/**
		 * @see javax.swing.Icon#paintIcon(java.awt.Component,
		 *      java.awt.Graphics, int, int)
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// The anchor point is the right edge at half height; with x = 0 and y = 0 that gives
			// px = 12 and py = 6.
			int py = y + size / 2;
			int px = x + size;

			GeneralPath path = ArrowHead.createArrowHead2(size, px, py, null);
			// Turns the path half a turn about the anchor, so it points the opposite way from the
			// way ArrowHead.createArrowHead2 builds it.
			path.transform(AffineTransform.getRotateInstance(Math.PI, px, py));
			((Graphics2D) g).fill(path);
		}

	}

	/**
	 * A JPanel whose tooltips are created as HyperTextToolTip instances; main sets markup as its
	 * tooltip text.
	 */
	public static class XPanel extends JPanel
	{

		public XPanel(LayoutManager lm)
		{
			super(lm);
		}

		/**
		 * Creates the tooltip
		 */
		public JToolTip createToolTip()
		{
			return new HyperTextToolTip();
		}

	}

	/**
	 * Main entryPoint
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		// A demo: it fills an area with sample markup and prints the action command of each
		// command link that is clicked.
		UIUtils.setDunesLookAndFeel();

		JFrame f = new JFrame("editor");
		XPanel panel = new XPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(20, 20));
		HyperTextArea hta = new HyperTextArea();
		// Turns back on the focus that the constructor turned off, so the demo text can be
		// selected but not edited.
		hta.setFocusable(true);
		hta.setEditable(false);
		hta.setSelectionColor(UIUtils.dunesSelectionColor);
		hta.setBackground(UIUtils.dunesControlBackground);
		hta.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				System.out.println("Action : " + e.getActionCommand());
			}

		});
		// The sample covers most tags: "-&gt;" shows as "->", <l> draws a separator, and the href
		// link opens a browser.
		hta
				.setText("TITLE<l>Simple text -&gt;<b>bold</b> and <a cmd='cmd.go'>go here</a> another simple <i>italic</i><p>"
						+ "Another <a cmd='hello' > click here </a> test 2 <img src='text.gif'/> test 3  <a cmd='hello' > click here </a><p>"
						+ "one<p>two <a href='http://www.vendor.example'>Vendor</a>");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(300, 300);
		f.getContentPane().setLayout(new BorderLayout());
		f.show();

		// The tooltip gets the same markup, to be shown by the panel's HyperTextToolTip.
		panel
				.setToolTipText("TITLE<l>Simple text -&gt;<b>bold</b> and <a cmd='cmd.go'>go here</a> another simple <i>italic</i><p>"
						+ "Another <a cmd='hello' > click here </a> test 2 <img src='text.gif'/> test 3  <a cmd='hello' > click here </a><p>"
						+ "one<p>two");

		f.getContentPane().add(hta, BorderLayout.CENTER);
		f.getContentPane().add(panel, BorderLayout.SOUTH);

	}
}
