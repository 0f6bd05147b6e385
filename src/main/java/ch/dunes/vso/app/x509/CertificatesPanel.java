/*
 * Shows the server's own certificate and the list of stored X.509 certificates from a factory
 * client, and lets users import, remove or export certificates. Nothing is loaded until setFactory
 * supplies a client and refresh is called. setFactory only clears the list and recomputes which
 * actions are enabled. refresh pulls the stored certificates into the list panel and then rebuilds
 * the top label and attribute view from the self certificate. Import, remove and export each call
 * the factory and, on an exception, show an error dialog with its message. A confirmed import or a
 * successful remove calls refresh so the view matches the server.
 */
package ch.dunes.vso.app.x509;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.SimpleAttributeView;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.X509CertificateListPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import sun.security.x509.X500Name;

public class CertificatesPanel extends JPanel {
	
	/**
	 * Icon shown at the left of the self certificate label.
	 */
	Icon certIcon = UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/Certificate-16x16.png");
	/**
	 * All visible strings come from the CertificatePanel bundle, which ContentApprovalField and
	 * ContentApprovalHelper also read.
	 */
	protected Localizator _localizator = new Localizator(CertificatesPanel.class.getClassLoader(),
	  "ch/dunes/vso/app/x509/CertificatePanel");
	
	// attributes
	private IVSOFactoryClient  factory;
	/**
	 * Holds the stored certificates; its selection decides whether remove is enabled and which
	 * certificate removeCertificate deletes.
	 */
	private X509CertificateListPanel  x509ListPanel;
	/**
	 * Shows the self certificate's issuer common name with its validity range, or an exception
	 * message when it cannot be read.
	 */
	private JLabel  selfCertLabel;
	/**
	 * Attribute table of the self certificate, emptied when it cannot be read.
	 */
	private SimpleAttributeView    selfAttributeView;

	// actions
	public Action  action_importCertificate = new AbstractAction(_localizator.getResourceString("IMPORT_CERTIFICATE")) {
		public void actionPerformed(ActionEvent e) {
			importCertificate();
		}
	};
	public Action  action_generateCSR = new AbstractAction(_localizator.getResourceString("GENERATE_CSR")) {
		public void actionPerformed(ActionEvent e) {
			generateCSR();
		}
	};
	/**
	 * Needs only a factory, not admin rights; see validateActions.
	 */
	public Action  action_exportSelfCertificate = new AbstractAction(_localizator.getResourceString("EXPORT_SELF_CERTIFICATE")) {
		public void actionPerformed(ActionEvent e) {
			exportSelfCertificate();
		}
	};
	/**
	 * Enabled only for an admin user with a certificate selected in the list.
	 */
	public Action  action_removeCertificate = new AbstractAction(_localizator.getResourceString("REMOVE_CERTIFICATE")) {
		public void actionPerformed(ActionEvent e) {
			removeCertificate();
		}
	};
	
	// Construction
	
	public CertificatesPanel() {
		// Builds the components only; a factory must be set and refresh called before any
		// certificate appears.
		initialize();
	}
	
	// Initialisierung
	
	protected void initialize() {
		setLayout(new BorderLayout());
		setBackground(UIUtils.dunesControlBackground);
		// TopPanel
		JPanel  topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(false);
		{
			JLabel  label = new JLabel(_localizator.getResourceString("VSO_SERVER_CERTIFICATE"));
			label.setFont(VCOFonts.TITLEBOLD);
			label.setForeground(VCOColors.DARKTITLETEXT);
			label.setBorder(new EmptyBorder(2, 2, 2, 2));
			topPanel.add(label, BorderLayout.NORTH);
			
			JPanel  selfPanel = new JPanel(new BorderLayout());
			selfPanel.setOpaque(false);
			selfPanel.setBorder(new EmptyBorder(0, 8, 8, 8));
			{
				selfCertLabel = new JLabel(certIcon);
				selfCertLabel.setFont(VCOFonts.DESCRIPTION);
				selfCertLabel.setHorizontalAlignment(JLabel.LEFT);
				selfCertLabel.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));
				selfPanel.add(selfCertLabel, BorderLayout.NORTH);
				
				selfAttributeView = new SimpleAttributeView();
				selfAttributeView.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
				selfAttributeView.setOpaque(true);
				selfPanel.add(selfAttributeView);
				
				JPanel  selfAction = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				selfAction.setOpaque(false);
				selfAction.add(UIUtils.createButton(action_exportSelfCertificate));
				selfPanel.add(selfAction, BorderLayout.SOUTH);
			}
			topPanel.add(selfPanel, BorderLayout.CENTER);
		}
		// Placed in NORTH so the self certificate area keeps its preferred height while the stored
		// list in CENTER takes the remaining space.
		add(topPanel, BorderLayout.NORTH);
		// panel
		JPanel  listPanel = new JPanel(new BorderLayout());
		listPanel.setOpaque(false);
		{
			JLabel  label = new JLabel(_localizator.getResourceString("STORED_CERTIFICATE"));
			label.setFont(VCOFonts.TITLEBOLD);
			label.setForeground(VCOColors.DARKTITLETEXT);
			label.setBorder(new EmptyBorder(2, 2, 2, 2));
			listPanel.add(label, BorderLayout.NORTH);
			
			x509ListPanel = new X509CertificateListPanel();
			x509ListPanel.setBorder(new EmptyBorder(0, 8, 8, 8));
			x509ListPanel.setFilterPanelVisible(false);
			x509ListPanel.setInfoPanelVisible(true);
			// Only selection changes matter here: each one re-evaluates the actions so remove
			// follows the selection; the did-select callback does nothing.
			x509ListPanel.addListPanelListener(new ListPanelListener() {
				public void listPanelDidSelect(ListPanelEvent e) {
				}
				
				public void listPanelSelectionChanged(ListPanelEvent e) {
					validateActions();
				}
			});
			listPanel.add(x509ListPanel, BorderLayout.CENTER);
			
			JPanel  listAction = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			listAction.setOpaque(false);
			{
				listAction.add(UIUtils.createButton(action_importCertificate));
				listAction.add(UIUtils.createButton(action_removeCertificate));
			}
			listPanel.add(listAction, BorderLayout.SOUTH);
		}
		add(listPanel, BorderLayout.CENTER);
	}
	
	// Methoden 
	
	public void refresh() {
		// Without a factory there is nothing to load, so the list keeps what it shows.
		if (factory == null) {
			return;
		}
		try {
			X509Certificate[]  certs = factory.getAvailableCertificates();
			Vector<X509Certificate>  all = new Vector<X509Certificate>();
			// An empty array gives an empty list; a null array throws here and ends in the catch,
			// which clears the list.
			Collections.addAll(all, certs);
			x509ListPanel.setElements(all);
			// Runs only after the list loaded; if loading fails, the top area keeps its previous
			// content.
			updateSelfCertificate();
		}
		catch (Exception  e) {
			e.printStackTrace();
			// Clears the list so certificates from before a failed load are not left on screen.
			x509ListPanel.setElements(null);
		}
	}
	
	private void updateSelfCertificate() {
		try {
			X509Certificate  selfCert = this.factory.getSelfCertificate();
			// The name is parsed from the issuer principal, and the label reads the common name,
			// two spaces, then "[from <notBefore> to <notAfter>]" in the default locale's date
			// format.
			X500Name  selfName = new X500Name(selfCert.getIssuerX500Principal().getName());
			String  name = selfName.getCommonName()
				+ "  [from " +DateFormat.getDateInstance().format(selfCert.getNotBefore())
				+ " to " +DateFormat.getDateInstance().format(selfCert.getNotAfter())
				+ "]";
			selfCertLabel.setText(name);
			CertificateAttributeViewHelper.setupView(selfAttributeView, selfCert);
		}
		catch (Exception  e) {
			// Any failure, including a missing certificate, empties the attribute view and puts
			// the exception message in the label.
			selfAttributeView.setAttributes(new String[] { }, new String[] { });
			selfCertLabel.setText(e.getMessage());
		}
	}
	
	public IVSOFactoryClient getFactory() {
		return this.factory;
	}
	
	/**
	 * Replacing the factory clears the list but loads nothing, so callers must call refresh
	 * afterwards; the self certificate area is not reset here.
	 */
	public void setFactory(IVSOFactoryClient  fac) {
		this.factory = fac;
		this.x509ListPanel.setElements(null);
		validateActions();
	}
	
	// Actions
	
	protected void validateActions() {
		// Import and remove need admin rights of the factory's user, remove also needs a
		// selection, and export needs only a factory; with no factory every action is disabled.
		if (factory != null) {
			action_importCertificate.setEnabled(factory.getVSOUser().hasAdminRights());
			action_exportSelfCertificate.setEnabled(true);
			action_generateCSR.setEnabled(factory.getVSOUser().hasAdminRights());
			action_removeCertificate.setEnabled(factory.getVSOUser().hasAdminRights()
				&& x509ListPanel.getSelectedElement() != null);
		}
		else {
			action_importCertificate.setEnabled(false);
			action_exportSelfCertificate.setEnabled(false);
			action_generateCSR.setEnabled(false);
			action_removeCertificate.setEnabled(false);
		}
	}
	
	protected void importCertificate() {
		// A null path makes the chooser open in the user's default directory.
		JFileChooser  chooser = new JFileChooser((String) null);
		int  ret = chooser.showOpenDialog(this);
		if (ret == JFileChooser.APPROVE_OPTION) {
			try {
				File  f = chooser.getSelectedFile();
								
				FileInputStream  in = new FileInputStream(f);
				ByteArrayOutputStream  out = new ByteArrayOutputStream();
				byte[]  buffer = new byte[128];
				int  len = in.read(buffer);
				while (len != -1) {
					out.write(buffer, 0, len);
					len = in.read(buffer);
				}
				out.flush();
				byte[]  data = out.toByteArray();
				in.close();
				
				// Lese als X509 Zertifikat
				in = new FileInputStream(f);
				// Parses the file as X.509, which accepts DER or Base64 with BEGIN/END lines; any
				// other content throws and reaches the error dialog below.
				X509Certificate  cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
				in.close();
				
				// The dialog maps cancel to -1 and import to 1, so only the import button leads to
				// a change on the server.
				int  importIt = confirmeImportCertificate(cert);
				if (importIt == 1) {
					factory.importCertificate(cert, true);
					refresh();
					// Selected after refresh has reloaded the list, so the new entry is
					// highlighted.
					x509ListPanel.setSelectedElement(cert);
				}
			}
			catch (Exception  e) {
				String  message = e.getMessage();
				String  title = _localizator.getResourceString("UNABLE_TO_IMPORT_CERTIFICATE_TITLE");
				String  header = _localizator.getResourceString("UNABLE_TO_IMPORT_CERTIFICATE_HEADER");
				Window  w = UIUtils.getParentWindow(this);
				String[]  actions = new String[] { _localizator.getResourceString("CONTINUE") };
				int[]  results = new int[] {-1};
				DunesDialog2.runErrorDialog(w, title, header, message, actions, results);
			}
		}		
	}
	
	protected void generateCSR() {
		// TODO - Code hinzufügen
	}
	
	protected void exportSelfCertificate() {
		try {
			// Fetched before the file chooser opens, so if it fails the error dialog appears
			// without asking for a file.
			X509Certificate  cert = factory.getSelfCertificate();
			JFileChooser  chooser = new JFileChooser((String) null);
			int  ret = chooser.showSaveDialog(this);
			if (ret == JFileChooser.APPROVE_OPTION) {
				File f = chooser.getSelectedFile();
				String  path = f.getAbsolutePath();
				// Appends .cer unless the path already ends with it: "server" becomes
				// "server.cer", while the check is case-sensitive so "server.CER" becomes
				// "server.CER.cer".
				if (!path.endsWith(".cer"))
					path += ".cer";
				FileOutputStream  out = new FileOutputStream(path);
				// Writes the DER encoding from getEncoded, copied 128 bytes at a time.
				ByteArrayInputStream  in = new ByteArrayInputStream(cert.getEncoded());
				byte[]  buffer = new byte[128];
				int  len = in.read(buffer);
				while (len != -1) {
					out.write(buffer, 0, len);
					len = in.read(buffer);
				}
				out.flush();
				out.close();
			}
		}
		catch (Exception  e) {
			String  message = e.getMessage();
			String  title = _localizator.getResourceString("UNABLE_TO_EXPORT_SELF_CERTIFICATE_TITLE");
			String  header = _localizator.getResourceString("UNABLE_TO_EXPORT_SELF_CERTIFICATE_HEADER");
			Window  w = UIUtils.getParentWindow(this);
			String[]  actions = new String[] { _localizator.getResourceString("CONTINUE") };
			int[]  results = new int[] {-1};
			DunesDialog2.runErrorDialog(w, title, header, message, actions, results);
		}
	}
	
	protected void removeCertificate() {
		Window  parent = UIUtils.getParentWindow(this);
		// A return of 1 means the user confirmed the deletion; any other value leaves the
		// certificate in place.
		int  ret = DialogHelper.confirmeDelete(parent, "Certificate");
		if (ret == 1) {
			try {
				// Uses the current list selection, which the action's enabled state requires to
				// exist.
				X509Certificate  cert = (X509Certificate) this.x509ListPanel.getSelectedElement();
				this.factory.removeCertificate(cert);
				refresh();
			}
			catch (Exception  e) {
				String  message = e.getMessage();
				String  title = _localizator.getResourceString("UNABLE_TO_REMOVE_CERTIFICATE_TITLE");
				String  header = _localizator.getResourceString("UNABLE_TO_REMOVE_CERTIFICATE_HEADER");
				Window  w = UIUtils.getParentWindow(this);
				String[]  actions = new String[] { _localizator.getResourceString("CONTINUE") };
				int[]  results = new int[] {-1};
				DunesDialog2.runErrorDialog(w, title, header, message, actions, results);
			}
		} 
	}
	
	/**
	 * Shows the certificate's attributes with cancel and import buttons and returns resultValue;
	 * actions and options are paired by index, so cancel gives -1 and import gives 1.
	 */
	public int confirmeImportCertificate(X509Certificate  cert) {
		String  title = _localizator.getResourceString("IMPORT_CERTIFICATE_TITLE");
		String  header = _localizator.getResourceString("IMPORT_CERTIFICATE_HEADER");
		String[]  actions = new String[] { _localizator.getResourceString("CANCEL"),
			_localizator.getResourceString("IMPORT_CERTIFICATE")};
		int[]  options = new int[] {-1, 1};
		DunesDialog2  dialog = null;
		Window  parent = UIUtils.getParentWindow(this);
		// The dialog owner must be a Frame or Dialog; any other window, or none, falls back to a
		// null Dialog owner.
		if (parent instanceof Frame) {
			dialog = new DunesDialog2((Frame) parent, true, actions, options);
		}
		else if (parent instanceof Dialog) {
			dialog = new DunesDialog2((Dialog)parent, true, actions, options);
		}
		else {
			dialog = new DunesDialog2((Dialog)null, true, actions, options);
		}
		
		SimpleAttributeView  attView = new SimpleAttributeView();
		attView.setBorder(new EmptyBorder(4, 4, 4, 4));
		attView.setOpaque(false);
		CertificateAttributeViewHelper.setupView(attView, cert);
		dialog.setText(title, header, "");
		dialog.setContentComponent(attView);
		dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_question.png");

		dialog.setSize(530, 250);
		
	    Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension d=dialog.getSize();
	    // Centers on the screen: on a 1920x1080 screen the 530x250 dialog lands at x = 960 - 265 =
	    // 695 and y = 540 - 125 = 415.
	    int x = (int)(s.getWidth()/2.0)-(int)(d.getWidth()/2.0);
	    int y = (int)(s.getHeight()/2.0)-(int)(d.getHeight()/2.0);
        dialog.setLocation(x,y);
        dialog.show();
        return dialog.resultValue;
	}
	
}
