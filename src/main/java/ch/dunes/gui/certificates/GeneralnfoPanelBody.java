/*
 * Shows one certificate as seven caption and value rows: the "CN" and "O" entries
 * CertUtil.getFromDN reads from the subject, the issuer's "O", the serial, the fingerprint, and
 * the not-before and not-after dates. Both the constructor and reinit store the certificate, read
 * its subject and issuer, and rebuild every row through initComponents. initComponents clears the
 * panel first, so a rebuild replaces rows instead of adding more. add1 places a fixed-width
 * caption and add2 a fixed-width value that ends the row, which keeps the columns lined up from
 * one certificate to the next.
 */
package ch.dunes.gui.certificates;

import ch.dunes.util.Localizator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.Principal;
import java.security.cert.X509Certificate;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GeneralnfoPanelBody extends JPanel {

	/**
	 * The certificate shown now; it is replaced on each reinit.
	 */
	private X509Certificate cert;

	/**
	 * Subject and issuer are read from cert every time cert is set, so they match it.
	 */
	private Principal subject;

	private Principal issuer;

	private static Localizator _localizator = new Localizator(
			GeneralnfoPanelBody.class.getClassLoader(),
			"ch/dunes/vso/app/resources/VSO");

	/**
	 * cert must not be null, because getSubjectDN is called on it straight away.
	 */
	public GeneralnfoPanelBody(X509Certificate cert, SSLInspectorDialog.TrustChainTreeModel model) {

		this.cert = cert;
		subject = cert.getSubjectDN();
		issuer = cert.getIssuerDN();
		initComponents();
	}

	/**
	 * Called from the tree selection listener for each newly selected certificate. It repeats the
	 * constructor's steps, so the panel ends up as if it had been built for cert.
	 */
	public void reinit(X509Certificate cert) {
		this.cert = cert;
		subject = cert.getSubjectDN();
		issuer = cert.getIssuerDN();
		initComponents();
	}

	private void initComponents() {

		// Drops the previous certificate's labels. Without this, each reinit would append another
		// seven rows below the old ones.
		removeAll();

		JLabel issuedForOLabel = new JLabel();
		JLabel issuedForInfoLabel = new JLabel();
		JLabel validAfterLabel = new JLabel();
		JLabel validBeforeLabel = new JLabel();
		JLabel issuedForLabel = new JLabel();
		JLabel issuedByLabel = new JLabel();
		JLabel jlExpiresOn = new JLabel();
		JLabel issuedByInfoLabel = new JLabel();
		JLabel jlIssuedOn = new JLabel();
		JLabel issuedCNLabel = new JLabel();
		JLabel fingerprintInfoLabel = new JLabel();
		JLabel fingerprintLabel = new JLabel();
		JLabel serialInfoLabel = new JLabel();
		JLabel serialLabel = new JLabel();

		setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints;

		issuedForLabel.setText(_localizator
				.getResourceString("CERTIFICATE_ISSUED_FOR"));
		// add1 leaves gridx at its default, so the caption takes the next cell. The value added
		// after it with gridwidth REMAINDER closes the row, and the next caption starts a new one.
		add1(issuedForLabel);

		// Values are in the plain style, so they read lighter than their captions.
		issuedCNLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		issuedCNLabel.setText(CertUtil.getFromDN(subject, "CN"));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// A top inset of 13 equals the caption's inset in add1, so caption and value start at the
		// same height.
		gridBagConstraints.insets = new Insets(13, 0, 2, 5);
		add2(issuedCNLabel, gridBagConstraints);

		issuedForOLabel.setText(_localizator
				.getResourceString("CERTIFICATE_ISSUED_FOR_ORGANIZATION"));
		add1(issuedForOLabel);

		issuedForInfoLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		issuedForInfoLabel.setText(CertUtil.getFromDN(subject, "O"));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(13, 0, 2, 5);
		add2(issuedForInfoLabel, gridBagConstraints);

		issuedByLabel.setText(_localizator
				.getResourceString("CERTIFICATE_ISSUED_FROM"));
		add1(issuedByLabel);

		issuedByInfoLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		// The issued-by row shows the issuer's "O" entry, not its "CN".
		issuedByInfoLabel.setText(CertUtil.getFromDN(issuer, "O"));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(13, 0, 2, 5);
		add2(issuedByInfoLabel, gridBagConstraints);

		serialLabel.setText(_localizator
				.getResourceString("CERTIFICATE_SERIAL_NUMBER"));
		add1(serialLabel);

		serialInfoLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		serialInfoLabel.setText(CertUtil.getSerial(cert));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(13, 0, 2, 5);
		add2(serialInfoLabel, gridBagConstraints);

		fingerprintLabel.setText(_localizator
				.getResourceString("CERTIFICATE_FINGERPRINT"));
		add1(fingerprintLabel);

		fingerprintInfoLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		fingerprintInfoLabel.setText(CertUtil.getSha1FP(cert));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(13, 0, 2, 5);
		add2(fingerprintInfoLabel, gridBagConstraints);

		validAfterLabel.setText(_localizator
				.getResourceString("CERTIFICATE_VALID_AFTER"));
		add1(validAfterLabel);

		jlIssuedOn.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jlIssuedOn.setText(CertUtil.formatDate(cert.getNotBefore()));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(13, 0, 2, 5);
		add2(jlIssuedOn, gridBagConstraints);

		validBeforeLabel.setText(_localizator
				.getResourceString("CERTIFICATE_VALID_BEFORE"));
		add1(validBeforeLabel);

		jlExpiresOn.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jlExpiresOn.setText(CertUtil.formatDate(cert.getNotAfter()));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// The last row gets a bottom inset of 5 instead of 2, leaving a margin under the final
		// row.
		gridBagConstraints.insets = new Insets(13, 0, 5, 5);

		add2(jlExpiresOn, gridBagConstraints);

		// Lays out the new labels at once. The parent is laid out too when the panel is already
		// placed, which is not yet the case during the constructor's call.
		doLayout();
		if (getParent() != null)
			getParent().doLayout();

	}

	/**
	 * Adds a caption that keeps its own preferred height but has its width forced to 110 pixels,
	 * so every caption column is the same width whatever the text length.
	 */
	private void add1(JLabel label) {

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(13, 5, 2, 5);
		Dimension dim = label.getPreferredSize();
		dim.width = 110;
		label.setPreferredSize(dim);
		add(label, gridBagConstraints);

	}

	/**
	 * Forces the value width to 460 pixels and uses the caller's constraints. A row then prefers
	 * 110 + 460 plus insets of 5 + 5 and 0 + 5, which is 585 pixels.
	 */
	private void add2(JLabel label, GridBagConstraints con) {
		Dimension dim = label.getPreferredSize();
		dim.width = 460;
		label.setPreferredSize(dim);
		add(label, con);
	}

}
