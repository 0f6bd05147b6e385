/*
 * A modal Swing dialog that collects a common name, organization, organizational unit and country,
 * and builds a BouncyCastle X509Name from them. The constructors build the whole form through
 * initialize. Afterwards a caller may prefill the CN field, then show the dialog, which blocks
 * until it is dismissed. The Accept and Cancel actions set the shared result flag and close the
 * window, and getX509Name reads that flag and the field contents. The three text fields use a
 * nested filtering document, and a listener on the CN document enables Accept only once the CN is
 * long enough.
 */
package ch.dunes.vso.app.x509;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.locale.ISO3166CountryChooser;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.bouncycastle.asn1.x509.X509Name;

/**
 * <p>Title: X500Name Entry editor </p>
 * <p>Description: Minimal x500Principal field editor for certificate DN field </p>
 */

public class X500InputDialog
	extends JDialog
{

	/**
	 * The action fields below use this in their initializers, and Java runs field initializers in
	 * textual order, so this declaration must stay above them.
	 */
	protected Localizator _local = new Localizator(this.getClass().getClassLoader(), "ch/dunes/vso/app/x509/CertificatePanel");

	private JTextField      tfCN          = null;
	private JTextField      tfO           = null;
	private JTextField      tfOU          = null;

	private JComboBox       cbCOUNTRY     = null;

	// 1 when accepted, -1 otherwise
	private int             result = -1;

	//--- Actions ---
	private Action actionAccept =
		new AbstractAction(_local.getResourceString("OK_BUTTON"), null)
		{
			public void actionPerformed(ActionEvent e)
			{
				// getX509Name builds a name only when result is 1, and dispose closes the modal
				// window so the blocked setVisible call returns.
				result = 1;
				dispose();
			}
		};

	private Action actionCancel =
		new AbstractAction(_local.getResourceString("CANCEL_BUTTON"), null)
		{
			public void actionPerformed(ActionEvent e)
			{
				// Closing the window from its title bar skips both actions and leaves result at
				// whatever it already held.
				result = -1;
				dispose();
			}
		};

	/**
	 * Class Constructor
	 */
	public X500InputDialog(Frame parent)
	{
		// The second argument makes the dialog modal.
		super(parent, true);
		initialize();
	}

	public X500InputDialog(Dialog parent)
	{
		super(parent, true);
		initialize();
	}

	/**
	 * This works only after the constructor has run, since initialize creates tfCN. The text goes
	 * through X500ComponentDocument, so it is filtered, and it fires the CN listener; for example
	 * "My VSO Server" (13 characters) is kept as is and enables Accept.
	 */
	public void setCNProposal(String value)
	{
		tfCN.setText(value);
	}

	/**
	 * Initialize UI elements
	 */
	protected void initialize()
	{
		setTitle(_local.getResourceString("CREATE_X500_NAME_TITLE"));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createHeaderPanel(), BorderLayout.NORTH);
		// Added with no constraint, so BorderLayout puts it in CENTER.
		getContentPane().add(createGeneralPanel());
		getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
		setSize(400, 250);
		UIUtils.centerWindow(this);
	}

	/**
	 * Create header panel
	 */
	private JPanel createHeaderPanel()
	{
		JPanel fullPanel = new JPanel(new BorderLayout());

		JLabel lb = new JLabel(_local.getResourceString("CREATE_X500_NAME_HEADER"));
		lb.setBorder(new EmptyBorder(4, 4, 4, 4));
		fullPanel.add(lb);

		fullPanel.setOpaque(true);
		fullPanel.setBackground(UIUtils.dunesGray50);
		return fullPanel;
	}

	/**
	 * Create action buttons panel
	 */
	private JPanel createActionPanel()
	{
		JPanel fullPanel = new JPanel(new BorderLayout());

		JPanel buttonPanel = new JPanel();
		{
			GridLayout layout = new GridLayout(1, 2);
			buttonPanel.setLayout(layout);
			buttonPanel.setOpaque(false);

			JButton button;

			button = UIUtils.createButton(actionCancel);
			// Not default-capable, so the root pane cannot make this button the default one that
			// Enter presses.
			button.setDefaultCapable(false);
			buttonPanel.add(button);

			button = UIUtils.createButton(actionAccept);
			button.setDefaultCapable(false);
			buttonPanel.add(button);
		}

		fullPanel.setOpaque(true);
		fullPanel.setBackground(UIUtils.dunesControlBackground);
		fullPanel.add(buttonPanel, BorderLayout.EAST);
		fullPanel.doLayout();

		return fullPanel;
	}

	private JPanel createGeneralPanel()
	{
		JPanel generalPanel = new JPanel(new BorderLayout());
		generalPanel.setBackground(UIUtils.dunesControlBackground);
		generalPanel.setOpaque(true);
		{

			JPanel centerPanel = new JPanel();
			{
				GridBagConstraints c = new GridBagConstraints();
				GridBagLayout layout = new GridBagLayout();
				centerPanel.setLayout(layout);
				centerPanel.setOpaque(false);

				c.fill = GridBagConstraints.HORIZONTAL;
				int pos = 0;
				c.insets = new Insets(4, 2, 4, 2);
				c.weighty = 0.0; // default

				// Each pos++ gives the next label and field their own grid row.
				tfCN = ControllerHelper.createTextField(centerPanel, pos ++, _local.getResourceString("CN"), layout, c, null);
				tfO  = ControllerHelper.createTextField(centerPanel, pos ++, _local.getResourceString("O"), layout, c, null);
				tfOU = ControllerHelper.createTextField(centerPanel, pos ++, _local.getResourceString("OU"), layout, c, null);


				cbCOUNTRY = ISO3166CountryChooser.createComboBox();
				cbCOUNTRY.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
				ControllerHelper.placeSpecialComponent(centerPanel, pos ++, _local.getResourceString("COUNTRY"), layout, c, cbCOUNTRY);


				{
					// The fields' original documents are replaced here, so the CN document
					// listener added further down must come after this step, or it would watch a
					// document no longer in use.
					tfCN.setDocument(new X500ComponentDocument());
					tfO.setDocument(new X500ComponentDocument());
					tfOU.setDocument(new X500ComponentDocument());
				}

				// Filler
				JSeparator lower = new JSeparator();
				// The filler row takes all spare vertical space (weighty 1.0) and keeps the form
				// rows packed at the top.
				c.weightx = 1.0;
				c.gridx = 0;
				c.gridwidth = 4;
				c.fill = GridBagConstraints.NONE;
				c.weighty = 1.0;
				c.gridy = pos ++;
				layout.setConstraints(lower, c);
				centerPanel.add(lower);
			}

			generalPanel.add(centerPanel, BorderLayout.CENTER);
		}

		// WHEN_IN_FOCUSED_WINDOW makes Escape cancel whenever the dialog has focus, not only while
		// CN itself is focused.
		tfCN.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		tfCN.getActionMap().put("cancel", actionCancel);

		// Sets the starting state: CN is still empty, so Accept starts disabled.
		validateAccept();
		tfCN.getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent e)
			{
				validateAccept();
			}
			public void removeUpdate(DocumentEvent e)
			{
				validateAccept();
			}
			public void changedUpdate(DocumentEvent e)
			{
				validateAccept();
			}
		});

		generalPanel.setBorder(new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder));
		return generalPanel;
	}


	/**
	 * Returns the entered X500 name if the dialog was accepted, null otherwise.
	 */
	public X509Name getX509Name()
	{
		if (result == 1)
		{
			// Optional parts are added only when present. For example, CN "My VSO Server", empty O
			// and OU "Dev" give "CN=My VSO Server,OU=Dev", followed by ",C=" and the chosen
			// country's two-letter code.
			StringBuffer buffer = new StringBuffer("CN=" + tfCN.getText());
			if (tfO.getText().length() > 0) buffer.append(",O=" + tfO.getText());
			if (tfOU.getText().length() > 0) buffer.append(",OU=" + tfOU.getText());
			// An index of -1 means no country is selected, and then the C component is left out.
			if (cbCOUNTRY.getSelectedIndex() != -1)
			{
				ISO3166CountryChooser.ISO3166Element elm = (ISO3166CountryChooser.ISO3166Element)cbCOUNTRY.getSelectedItem();
				buffer.append(",C=" + elm.code2);
			}
			X509Name ret = new X509Name(buffer.toString());
			return ret;
		}
		return null;
	}

	private void validateAccept()
	{
		// The CN needs at least 6 characters: "abcde" keeps Accept disabled, and "abcdef" enables
		// it.
		if (tfCN.getText().length() > 5)
			actionAccept.setEnabled(true);
		else
			actionAccept.setEnabled(false);
	}

	//------------------------------------------------------------------------
	// Name field Entry document
	//------------------------------------------------------------------------

	public class X500ComponentDocument
		extends PlainDocument
	{
		public X500ComponentDocument()
		{
			super();
		}

		protected X500ComponentDocument(AbstractDocument.Content content)
		{
			super(content);
		}

		/**
		 * Filters every insertion, typed, pasted or set through setText, before it reaches the
		 * content.
		 */
		public void insertString(int offs, String str, AttributeSet attrs)
			throws BadLocationException
		{
			// First every run of characters outside ALLOWED_CHARS is deleted, so "a,b=c" becomes
			// "abc" and separators such as commas or equals signs cannot enter the DN string.
			String realStr = str;
			// Caracteres autorises : a-A 0-9 _ " "
			realStr = realStr.replaceAll(ARG_EXPRESSION, "");
			// Only an insertion at offset 0 loses its leading digits: "42abc" becomes "abc", and
			// "123" becomes empty.
			if ((offs == 0) && (realStr != null) && (realStr.length() > 0))
			{
				// Premier caractere
				boolean isOk = false;
				while (!isOk)
				{
					if (realStr.length() > 0)
					{
						int ch1 = realStr.charAt(0);
						if (ch1 >= '0' && ch1 <= '9')
							realStr = realStr.substring(1);
						else isOk = true;
					}
					else isOk = true;
				}
			}
			// An empty string inserts nothing, because AbstractDocument ignores zero-length
			// inserts.
			super.insertString(offs, realStr, attrs);
		}

		// Expression de transformation des noms
		public static final String ALLOWED_CHARS = "A-Za-z0-9_ ";
		/**
		 * The negated class with "+" matches each whole run of disallowed characters, so
		 * replaceAll removes it in one step.
		 */
		public static final String ARG_EXPRESSION    = "[^" + ALLOWED_CHARS + "]+";

		protected boolean      m_hideInvalidChars = true;
	}


	/**
	 * Manual test: builds the dialog on a frame, prefills the CN, blocks in setVisible until the
	 * dialog is dismissed, then prints the name, or null if it was not accepted.
	 */
	public static void main(String[] args)
	{
		UIUtils.setDunesLookAndFeel();
		JFrame f = new JFrame("TEST");

		X500InputDialog dia = new X500InputDialog(f);
		f.setVisible(true);
		dia.setCNProposal("My VSO Server");
		dia.setVisible(true);
		System.out.println("RET : " + dia.getX509Name());
		System.exit(0);
	}


}
