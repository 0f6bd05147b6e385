/*
 * Shows a Swing dialog warning about a server's X.509 certificate chain and lets the user ignore
 * the warning, cancel, or inspect the chain. The constructor stores the chain, SSL context, host
 * and validator, and takes the CN of the first certificate's subject DN as the issue host. It then
 * builds the components and asks the validator's result which message to show, resizing the
 * statement panel to fit it. The Ignore button sets a flag before disposing; Cancel and the window
 * close box only dispose. Callers read isIgnorePressed and isInstallCheckboxSelected once the
 * dialog is gone.
 */
package ch.dunes.gui.certificates;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

import org.apache.commons.lang.StringEscapeUtils;

public class SecurityDialog extends javax.swing.JDialog {

    /**
     * Static and declared before the statement constants below, because static initializers run in
     * textual order and those constants call it while the class loads.
     */
    private static Localizator _localizator = new Localizator(SecurityDialog.class.getClassLoader(),
            "ch/dunes/vso/app/resources/VSO");

    /**
     * Element 0 is read in the constructor, so the array must hold at least one certificate; an
     * empty array throws ArrayIndexOutOfBoundsException there.
     */
    private X509Certificate chain[];
    private SSLContext context;
    /**
     * Set to true only by the Ignore/Continue button; cancelling or closing the window leaves it
     * false.
     */
    private boolean ignorePressed = false;
    private CertChainValidator validator;
    /**
     * host is the name passed in by the caller; issueHost is the CN from the first certificate's
     * subject, and prepareStatement substitutes them for "@" and "#".
     */
    private String host, issueHost;

    /**
     * Message templates that go through prepareStatement before display, so any "@" or "#" in them
     * becomes the italicised host or issue host.
     */
    private static final String statementBadHost = _localizator.getResourceString("CERTIFICATE_STATEMENT_BAD_HOST");
    private static final String statementUntrustedSSL = _localizator.getResourceString("CERTIFICATE_STATEMENT_UNTRUSTED_CERTIFICATE");
    private static final String statementDunesCertificate = _localizator.getResourceString("CERTIFICATE_STATEMENT_DUNES_CERTIFICATE");
    private static final String statementExpiredCertificate = _localizator.getResourceString("CERTIFICATE_STATEMENT_EXPIRED");

    private static String statementOKCertificate = _localizator.getResourceString("CERTIFICATE_STATEMENT_OK");
    private static String clickIgnoreText = _localizator.getResourceString("CERTIFICATE_CLICK_IGNORE");
    private static String reviewBeforeContinue = "";

    /** Creates new form SecurityDialog */
    public SecurityDialog(java.awt.Frame parent, boolean modal, X509Certificate chain[], CertChainValidator validator,
            SSLContext context, String host) {
        // With modal set to true, setVisible(true) blocks the caller until one of the handlers
        // below disposes the dialog.
        super(parent, modal);
        this.chain = chain;
        this.context = context;
        this.host = host;
        this.validator = validator;
        // The CN of the first certificate's subject DN; it fills the "#" placeholder in the
        // messages.
        issueHost = CertUtil.getFromDN(chain[0].getSubjectDN(), "CN");

        // initComponents must run before setStatement, which writes to the label, panel, button
        // and checkbox it creates; pack comes last so it sizes the window from the preferred sizes
        // that setStatement chose.
        initComponents();
        setStatement();
        this.pack();
    }

    /**
     * Meaningful once the dialog has been disposed; true only when the Ignore/Continue button was
     * clicked.
     */
    public boolean isIgnorePressed() {
        return ignorePressed;
    }

    /**
     * Reads the checkbox whether or not it is shown. In the expired case it is hidden and never
     * preselected, so this returns false; in the OK case setStatement preselects it.
     */
    public boolean isInstallCheckboxSelected() {
        return footerCheckbox.isSelected();
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        setTitle(_localizator.getResourceString("CERTIFICATE_SECURITY"));

        dialogPanelMain = new javax.swing.JPanel();
        statementPanel = new javax.swing.JPanel();
        statementLabel = new javax.swing.JLabel();
        buttonsPanelMain = new javax.swing.JPanel();
        helpLineLabel = new javax.swing.JLabel();
        javax.swing.JPanel buttonsPanel = new javax.swing.JPanel();
        leftButtonGroup = new javax.swing.JPanel();
        viewCertificateButton = new javax.swing.JButton();
        spacerBetweenTwoButtonGroups = new javax.swing.JPanel();
        rightButtonGroup = new javax.swing.JPanel();
        ignoreButton = new javax.swing.JButton();
        spacerBetweenIgnoreAndCancel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        footerCheckbox = new javax.swing.JCheckBox();

        footerCheckbox.setOpaque(false);
        // Closing the window goes through closeDialog, which disposes without setting
        // ignorePressed, so the caller treats it the same as Cancel.
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        dialogPanelMain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        dialogPanelMain.setRequestFocusEnabled(false);
        dialogPanelMain.setLayout(new BoxLayout(dialogPanelMain, BoxLayout.Y_AXIS));

        // A titled border around the warning text, with 10 pixels of inner padding on the left and
        // right.
        statementPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(_localizator.getResourceString("CERTIFICATE_WARNING")), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        statementPanel.setAlignmentX(0.0F);
        // Only a starting size: setStatement replaces it with a height that fits the chosen
        // message.
        statementPanel.setPreferredSize(new Dimension(480, 200));
        statementPanel.setLayout(new BorderLayout());

        statementLabel.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 12));
        statementPanel.add(statementLabel, java.awt.BorderLayout.CENTER);

        statementLabel.getAccessibleContext().setAccessibleName("");
        dialogPanelMain.add(statementPanel);

        buttonsPanelMain.setAlignmentX(0.0F);
        buttonsPanelMain.setMinimumSize(new Dimension(500, 20));
        buttonsPanelMain.setPreferredSize(new Dimension(550, 90));
        buttonsPanelMain.setLayout(new BoxLayout(buttonsPanelMain, BoxLayout.Y_AXIS));

        helpLineLabel.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 12));
        // Default hint under the message; the OK branch of setStatement replaces it.
        helpLineLabel.setText(clickIgnoreText);
        helpLineLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 1, 1));
        helpLineLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        helpLineLabel.setMaximumSize(new Dimension(500, 21));
        helpLineLabel.setPreferredSize(new Dimension(500, 21));
        buttonsPanelMain.add(helpLineLabel);

        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));
        buttonsPanel.setAlignmentX(0.0F);
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS));

        leftButtonGroup.setLayout(new BoxLayout(leftButtonGroup, BoxLayout.X_AXIS));

        viewCertificateButton.setText(_localizator.getResourceString("CERTIFICATE_VIEW_CERTIFICATE_BUTTON"));
        viewCertificateButton.setMaximumSize(new Dimension(150, 27));
        viewCertificateButton.setPreferredSize(new Dimension(150, 27));
        viewCertificateButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewCertificateButtonActionPerformed(evt);
            }
        });

        leftButtonGroup.add(viewCertificateButton);

        buttonsPanel.add(leftButtonGroup);

        spacerBetweenTwoButtonGroups.setMinimumSize(new Dimension(10, 1));
        spacerBetweenTwoButtonGroups.setPreferredSize(new Dimension(10, 1));
        buttonsPanel.add(spacerBetweenTwoButtonGroups);

        rightButtonGroup.setAlignmentX(1.0F);
        rightButtonGroup.setOpaque(false);
        rightButtonGroup.setLayout(new BoxLayout(rightButtonGroup, BoxLayout.X_AXIS));

        // The text of this button becomes the Continue label when the certificate checks out;
        // either way its handler sets ignorePressed.
        ignoreButton.setText(_localizator.getResourceString("CERTIFICATE_IGNORE_BUTTON"));
        ignoreButton.setAlignmentX(0.5F);
        ignoreButton.setMaximumSize(new Dimension(130, 27));
        ignoreButton.setPreferredSize(new Dimension(110, 27));
        ignoreButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ignoreButtonActionPerformed(evt);
            }
        });

        rightButtonGroup.add(ignoreButton);

        spacerBetweenIgnoreAndCancel.setMaximumSize(new Dimension(10, 1));
        spacerBetweenIgnoreAndCancel.setMinimumSize(new Dimension(10, 1));
        spacerBetweenIgnoreAndCancel.setPreferredSize(new Dimension(10, 1));
        rightButtonGroup.add(spacerBetweenIgnoreAndCancel);

        cancelButton.setText(_localizator.getResourceString("CERTIFICATE_CANCEL_BUTTON"));
        cancelButton.setAlignmentX(0.5F);
        cancelButton.setMaximumSize(new Dimension(130, 27));
        cancelButton.setPreferredSize(new Dimension(110, 27));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        rightButtonGroup.add(cancelButton);

        buttonsPanel.add(rightButtonGroup);

        buttonsPanelMain.add(buttonsPanel);

        footerCheckbox.setFont(new java.awt.Font("Serif", java.awt.Font.ITALIC, 12));
        footerCheckbox.setAlignmentY(0.0F);
        footerCheckbox.setAutoscrolls(true);
        footerCheckbox.setText(_localizator.getResourceString("CERTIFICATE_CHECKBOX"));
        footerCheckbox.setPreferredSize(new Dimension(470, 24));
        footerCheckbox.setRolloverEnabled(false);
        footerCheckbox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                footerCheckboxActionPerformed(evt);
            }
        });

        buttonsPanelMain.add(footerCheckbox);

        dialogPanelMain.add(buttonsPanelMain);

        // The outer panel stacks the statement panel above the button area, both left-aligned
        // through alignmentX 0.
        setContentPane(dialogPanelMain);

    }//GEN-END:initComponents

    /**
     * replaceAll treats its first argument as a regex, but "@" and "#" have no special meaning
     * there, so each occurrence is replaced literally. The host names are HTML-escaped because the
     * result is shown in an HTML label. Example: "@ sent a certificate for #" with host srv1 and
     * issueHost srv2 becomes "<i>srv1</i> sent a certificate for <i>srv2</i>".
     */
    private String prepareStatement(String statement) {
        statement = statement.replaceAll("@", "<i>" + StringEscapeUtils.escapeHtml(host) + "</i>");
        statement = statement.replaceAll("#", "<i>" + StringEscapeUtils.escapeHtml(issueHost) + "</i>");
        return statement;
    }

    /**
     * The cases are tried in order: default certificate, then expired, then wrong domain and/or no
     * chain of trust, and finally OK. An expired default certificate therefore shows only the
     * default-certificate text.
     */
    private void setStatement() {
        ICertChainValidatorResult result = validator.getResult();
        if (result.isDefaultVMWareCertificateUsed()) {
            statementLabel.setText("<html><div align=\"justify\">" + prepareStatement(statementDunesCertificate) + "</div></html>");
            // Panel heights differ by case so that pack() fits the window to the message length.
            statementPanel.setPreferredSize(new Dimension(500, 85));

        } else if (result.isCertificateExpired()) {
            statementLabel.setText("<html><div align=\"justify\">" + prepareStatement(statementExpiredCertificate) + "</div></html>");
            statementPanel.setPreferredSize(new Dimension(500, 80));
            // An expired certificate hides the install checkbox.
            footerCheckbox.setVisible(false);
        } else {
            // height adds up one block per problem found: wrong domain alone gives 90, no chain of
            // trust alone gives 100, and both give 190. A height of 0 means neither problem was
            // found.
            int height = 0;
            String textM = "<html><div align=\"justify\">";
            if (result.isWrongDomain()) {
                textM += statementBadHost;
                // The blank-line separator is inserted only when a second paragraph follows.
                if (result.isNoChainOfTrust()) {
                    textM += "<br/><br/>";
                }
                height += 90;
            }
            if (result.isNoChainOfTrust()) {
                textM += statementUntrustedSSL;
                textM += "</div></html>";
                height += 100;
            }

            if (height > 0) {
                // prepareStatement runs on the combined text, so placeholders in both paragraphs
                // are substituted.
                statementLabel.setText(prepareStatement(textM));
                statementPanel.setPreferredSize(new Dimension(500, height));
            } else {
                // No problem reported: the text is shown in green, the hint line is replaced, the
                // Ignore button is relabelled as Continue, and the install checkbox is
                // preselected.
                statementLabel.setText("<html><div align=\"justify\"><font color=\"green\">" + prepareStatement(statementOKCertificate) + "</font></div></html>");
                statementPanel.setPreferredSize(new Dimension(500, 60));
                helpLineLabel.setText(reviewBeforeContinue);
                ignoreButton.setText(_localizator.getResourceString("CERTIFICATE_CONTINUE_BUTTON"));
                footerCheckbox.setSelected(true);
            }

        }
    }

    /**
     * Only disposes, so ignorePressed keeps its value.
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        dispose();
    }//GEN-LAST:event_closeDialog

    private void footerCheckboxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_footerCheckboxActionPerformed
        //TODO set if install
    }//GEN-LAST:event_footerCheckboxActionPerformed

    private void viewCertificateButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewCertificateButtonActionPerformed
        // Opens the inspector modally over a new empty frame, passing the same chain, context and
        // validator. setVisible blocks until the inspector closes, and this dialog stays open
        // underneath it.
        SSLInspectorDialog dialog = new SSLInspectorDialog(Application.createEmptyFrame(false), true, chain, context, validator);
        UIUtils.centerWindow(dialog);
        dialog.setVisible(true);
    }//GEN-LAST:event_viewCertificateButtonActionPerformed

    /**
     * Disposes without touching ignorePressed, so the caller sees false.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * The flag is set before dispose so that the caller, unblocked when a modal dialog is
     * disposed, already reads true.
     */
    private void ignoreButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ignoreButtonActionPerformed
        ignorePressed = true;
        dispose();
    }//GEN-LAST:event_ignoreButtonActionPerformed
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel buttonsPanelMain;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel dialogPanelMain;
    /**
     * Read by isInstallCheckboxSelected; setStatement hides it or preselects it depending on the
     * case.
     */
    private javax.swing.JCheckBox footerCheckbox;
    private javax.swing.JLabel helpLineLabel;
    private javax.swing.JButton ignoreButton;
    private javax.swing.JPanel leftButtonGroup;
    private javax.swing.JPanel rightButtonGroup;
    private javax.swing.JPanel spacerBetweenIgnoreAndCancel;
    private javax.swing.JPanel spacerBetweenTwoButtonGroups;
    private javax.swing.JLabel statementLabel;
    private javax.swing.JPanel statementPanel;
    private javax.swing.JButton viewCertificateButton;
    // End of variables declaration//GEN-END:variables
}
