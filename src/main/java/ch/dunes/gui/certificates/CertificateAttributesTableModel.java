/*
 * A read-only, two-column Swing table model that lists one certificate's attributes as label/value
 * rows. All rows are built once in the constructor from X509Certificate getters and CertUtil
 * formatters. DetailedInfoPanel creates a new instance for each tree node the user selects.
 */
package ch.dunes.gui.certificates;

import java.security.cert.X509Certificate;

import javax.swing.table.DefaultTableModel;

public class CertificateAttributesTableModel extends DefaultTableModel {

   /**
    * cert must be non-null, and the rows are fixed at construction, so showing another certificate
    * takes a new model. Issuer and subject rows show "( EMPTY )" when the DN lacks the attribute.
    */
   public CertificateAttributesTableModel(X509Certificate cert) {

      setColumnCount(2);
      // DetailedInfoPanel looks columns up by these identifiers to set widths, so renaming them
      // breaks its getColumn calls.
      setColumnIdentifiers(new String[] {
            "Attribute", "Value"
      });

      addRow(new Object[] {
            "Certificate Signature Algorithm", cert.getSigAlgName()
      });
      addRow(new Object[] {
            "Certificate Signaure Value", CertUtil.hexIt(cert.getSignature())
      });
      addRow(new Object[] {
            "Version", "V" + cert.getVersion()
      });
      addRow(new Object[] {
            "Serial Number", CertUtil.getSerial(cert)
      });

      addRow(new Object[] {
            "Cerificate Signature Algorithm", cert.getSigAlgName()
      });
      addRow(new Object[] {
            "Issuer (CN)", CertUtil.getFromDN(cert.getIssuerDN(), "CN")
      });
      addRow(new Object[] {
            "Issuer (OU)", CertUtil.getFromDN(cert.getIssuerDN(), "OU")
      });
      addRow(new Object[] {
            "Issuer (O)", CertUtil.getFromDN(cert.getIssuerDN(), "O")
      });

      addRow(new Object[] {
            "Subject (CN)", CertUtil.getFromDN(cert.getSubjectDN(), "CN")
      });
      addRow(new Object[] {
            "Subject (OU)", CertUtil.getFromDN(cert.getSubjectDN(), "OU")
      });
      addRow(new Object[] {
            "Subject (O)", CertUtil.getFromDN(cert.getSubjectDN(), "O")
      });
      addRow(new Object[] {
            "Subject Public Key Algorith", cert.getPublicKey().getAlgorithm()
      });
      // Holds the key object itself; the table's default renderer displays it through its
      // toString.
      addRow(new Object[] {
            "Subject's Public Key", cert.getPublicKey()
      });
      addRow(new Object[] {
            "Valid After", CertUtil.formatDate(cert.getNotBefore())
      });
      addRow(new Object[] {
            "Valid Before", CertUtil.formatDate(cert.getNotAfter())
      });
      addRow(new Object[] {
            "SHA-1 Thumbprint", CertUtil.getSha1FP(cert)
      });
      addRow(new Object[] {
            "MD5 Thumbprint", CertUtil.getMd5FP(cert)
      });
   }

   /**
    * Every cell is read-only whatever the row or column.
    */
   @Override
   public boolean isCellEditable(int row, int column) {
      return false;
   }

}
