/*
 * Provides a Swing panel where the user builds a list of target X.509 certificates: a read-only
 * note on top, a multi-select list in the middle and add/remove buttons below. The add button
 * fetches available certificates from the factory client, hides those whose issuer matches a
 * current target, and appends whatever the user picks in a chooser to a Vector. The list model
 * reads that same Vector by index, so each change to it must be followed by the matching fire
 * call. getTargetCertificates hands back a new array built from the Vector.
 */
package ch.dunes.vso.app.x509;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOBorders;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.Localizator;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.X509CertificateListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import sun.security.x509.X500Name;

/**
 * Goal: select certificates
 */
public class CertificateAccessory 
extends JPanel
{
	// initialized here because the action fields below need it before the constructor body runs
	protected Localizator _localizator = new Localizator( CertificateAccessory.class.getClassLoader(),"ch/dunes/vso/app/x509/CertificatePanel");

	/**
	 * Loaded once in the constructor and set on the shared renderer label for every certificate
	 * row.
	 */
	Icon certIcon;
	private JTextArea textArea;

	/**
	 * Backing store of the list; LocalListModel reads it directly, and only addCertificates and
	 * removeCertificates change it.
	 */
	private Vector<X509Certificate> targetCertificates;
	private JList certList;
	private LocalListModel listModel;

	/**
	 * Used only by addCertificates to fetch the certificates on offer.
	 */
	private IVSOFactoryClient factory;

	public CertificateAccessory( IVSOFactoryClient factory )
	{
		super( new BorderLayout() );

		certIcon = UIUtils.getIconImage(this,"/ch/dunes/vso/app/resources/images/Certificate-16x16.png");		
		// Must exist before initialize() builds the JList on the model that reads it.
		targetCertificates = new Vector<X509Certificate>();
		this.factory = factory;
		initialize();
	}

	private void initialize()
	{
		setOpaque(false);

		textArea = new JTextArea("As soon as one target is selected for this package, the content will be encrypted !");
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setEditable(false);
		// Non-editable and disabled, the text area serves as a wrapping label rather than an
		// input.
		textArea.setEnabled(false);
		textArea.setBorder(new EmptyBorder(2, 2, 2, 2));

		textArea.setFont(VCOFonts.FIELDLABEL);
		textArea.setForeground(VCOColors.FIELDTEXT_EDITABLE);

		textArea.setOpaque(false);

		add(textArea, BorderLayout.NORTH);

		listModel = new LocalListModel();
		certList = new JList(listModel);
		// Multiple intervals let removeCertificates drop several rows in one action.
		certList.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		certList.setCellRenderer( new LocalCellRenderer() );
		JScrollPane scroll = new JScrollPane(certList);
		scroll.setBorder(new CompoundBorder(new EmptyBorder(2,2,2,2), VCOBorders.FIELD_EDITABLE));
		scroll.setOpaque(false);
		add(scroll,BorderLayout.CENTER);

		JPanel selfAction = new JPanel();
		BoxLayout layout = new BoxLayout(selfAction,BoxLayout.Y_AXIS);
		selfAction.setLayout(layout);
		selfAction.setOpaque(false);
		selfAction.setBorder( new EmptyBorder(2,2,2,2));
		// The actions are public fields set by field initializers, which have already run by the
		// time the constructor body calls initialize().
		selfAction.add(getButton(action_addCertificate));
		selfAction.add(getButton(action_removeCertificate));
		add(selfAction,BorderLayout.SOUTH);
	}

	private JButton getButton(Action action)
	{
		JButton but = UIUtils.createButton(action);

		return but;
	}

	public X509Certificate[] getTargetCertificates()
	{
		// An empty target list yields a zero-length array.
		X509Certificate[] ret = new X509Certificate[targetCertificates.size()];
		targetCertificates.toArray(ret);
		return ret;
	}

	protected void addCertificates()
	{
		// Parent window becomes the owner of the chooser dialog.
		Window win = UIUtils.getParentWindow(this);
		GenericListPanel list = new X509CertificateListPanel();
		Vector<X509Certificate> certificates = new Vector<X509Certificate>();
		X509Certificate[] certs = null;
		try {
			// Any failure here is printed and swallowed, leaving certs null, so the chooser opens
			// with an empty list.
			certs = factory.getAvailableCertificates();
		} catch (Exception ex) { ex.printStackTrace(); }

		if ( certs != null )
		{
			// offer only certificates whose issuer is not already a target
			for ( X509Certificate certRec : certs )
			{
				boolean addIt = true;
				for ( X509Certificate cert : targetCertificates )
				{
					// Comparison is by issuer, not by certificate: if one target was issued by
					// issuer A, every available certificate from issuer A is hidden.
					if ( cert.getIssuerX500Principal().equals( certRec.getIssuerX500Principal() ) )
					{
						addIt = false;
						break;
					}
				}
				if ( addIt ) certificates.add( certRec );
			}
		}
		list.setElements( certificates );

		GenericChooser chooser = new GenericChooser(
				list, false, _localizator.getResourceString("SELECT_CERTIFICATE") );
		// The chosen elements are appended without a type check, so the list panel must return
		// X509Certificate objects.
		Collection result = chooser.show(win);

		if (result != null && result.size() > 0)
		{
			int oldSize = targetCertificates.size();
			targetCertificates.addAll(result);
			// Reports only the appended rows, so existing rows and their selection keep their indices.
			listModel.fireIntervalAdded(this, oldSize, targetCertificates.size() - 1 );
		}
	}

	protected void removeCertificates()
	{
		int[] indices = certList.getSelectedIndices();
		if ( indices != null && indices.length > 0 )
		{
			// Objects are collected first because removing by index while reading the selected
			// indices would shift every later index.
			Vector toRemove = new Vector();
			for ( int i : indices ) 
			{
				toRemove.add( targetCertificates.get(i) );
			}
			// Every element equal to a selected certificate is dropped, so equal duplicates leave
			// together. Each removed row is reported at its own index, going from the end, so the
			// list moves the rows that remain, and their selection, with them.
			for ( int i = targetCertificates.size() - 1; i >= 0; i-- )
			{
				// Vector.contains uses equals, so matching is by certificate equality.
				if ( toRemove.contains( targetCertificates.get(i) ) )
				{
					targetCertificates.remove( i );
					listModel.fireIntervalRemoved( this, i, i );
				}
			}
		}
	}

	/**
	 * The label comes from the resource bundle; _localizator must already be set when this
	 * initializer runs.
	 */
	public Action action_addCertificate = new AbstractAction( _localizator.getResourceString("ADD_CERTIFICATE"))
	{
		public void actionPerformed(ActionEvent e) 
		{
			addCertificates();
		}
	};

	public Action action_removeCertificate = new AbstractAction( _localizator.getResourceString("REMOVE_CERTIFICATE"))
	{
		public void actionPerformed(ActionEvent e) 
		{
			removeCertificates();
		}
	};


	/**
	 * One JLabel is reused for every row, so opacity is reset on each call; without the else
	 * branch a row painted once as selected would stay highlighted.
	 */
	private class LocalCellRenderer 
	extends JLabel
	implements ListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (isSelected)
			{
				setOpaque(true);
				setBackground(UIUtils.dunesBlueSelection);
			}
			else setOpaque(false);

			// A value that is not a certificate keeps whatever icon and text the previous row
			// left.
			if ( value instanceof X509Certificate )
			{
				try
				{
					X509Certificate cert = (X509Certificate) value;
					setIcon( certIcon );
					// The row shows the issuer's common name, not the subject's; if parsing fails,
					// the exception message is shown instead.
					X500Name selfName = new X500Name(cert.getIssuerX500Principal().getName());
					setText( selfName.getCommonName());
				}
				catch (Exception e)
				{
					setText( e.getMessage() );
				}
			}
			return this;
		}
	}

	/**
	 * Holds no data of its own; size and elements come straight from the outer Vector.
	 */
	public class LocalListModel extends AbstractListModel
	{
		public int getSize()
		{
			if ( CertificateAccessory.this != null )
			{
				return CertificateAccessory.this.targetCertificates.size();
			}
			return 0;
		}

		public Object getElementAt(int index)
		{
			if ( CertificateAccessory.this != null )
				return CertificateAccessory.this.targetCertificates.get(index);
			return null;
		}

		/**
		 * Redeclared here so CertificateAccessory, which is not an AbstractListModel subclass, can
		 * call these protected methods.
		 */
		protected void fireIntervalRemoved(Object source, int index0, int index1)
		{
			super.fireIntervalRemoved(source,index0,index1);
		}

		protected void fireIntervalAdded(Object source, int index0, int index1)
		{
			super.fireIntervalAdded(source,index0,index1);
		}


	}

}
