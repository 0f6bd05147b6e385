/*
 * Turns certificate fields into display strings: an attribute looked up in a distinguished-name
 * string, colon-separated hex fingerprints, a dash-grouped hex serial and a long-form date. The
 * fingerprint helpers print the stack trace and return an empty string on failure instead of
 * throwing.
 */
package ch.dunes.gui.certificates;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CertUtil {

   /**
    * SimpleDateFormat is not thread-safe, and this one instance is shared by every formatDate
    * call.
    */
   private static final SimpleDateFormat CERT_DATE_FORMAT = new SimpleDateFormat("EEEE, MMMM dd, yyyy, h:mm a");

   public static String getFromDN(Principal princ, String attribute) {
      if (princ == null) {
         return null;
      }
      return getFromDN(princ.getName(), attribute);
   }

   /**
    * Finds the first occurrence of attribute plus '='. A quoted value runs to the next quote (or
    * to the end) and comes back without quotes; an unquoted value runs to the next comma. For
    * example "ST=California" at the end yields "California". A missing attribute, or nothing after
    * the '=', yields "( EMPTY )".
    */
   public static String getFromDN(String dn, String attribute) {
      String empty = "( EMPTY )";

      if (dn == null) {
         return empty;
      }

      String search = attribute + "=";
      int dnPos = dn.indexOf(search);

      if (dnPos >= 0 && dn.length() >= dnPos + search.length() + 1) {
         // Found. Check if it's quoted.

         if (dn.charAt(dnPos + search.length()) == '\"') {
            // Quoted. Find end quote.
            int dnPosEnd = dn.indexOf("\"", dnPos + search.length() + 1);
            if (dnPosEnd < 0) {
               return dn.substring(dnPos + search.length() + 1);
            }
            return dn.substring(dnPos + search.length() + 1, dnPosEnd);
         } 
         else {
            // Not quoted. Find comma.
            int dnPosEnd = dn.indexOf(",", dnPos + search.length());
            if (dnPosEnd < 0) {
               return dn.substring(dnPos + search.length());
            }
            return dn.substring(dnPos + search.length(), dnPosEnd);
         }
      } else {
         return empty;
      }
   }

   /**
    * Hashes the certificate's full DER encoding, so any byte difference changes the fingerprint.
    */
   private static String getCertFingerprint(X509Certificate cert, String mdAlg)
         throws NoSuchAlgorithmException, CertificateEncodingException {
      byte[] encCertInfo = cert.getEncoded();
      MessageDigest md = MessageDigest.getInstance(mdAlg);
      byte[] digest = md.digest(encCertInfo);
      return hexIt(digest);
   }

   /**
    * Example: bytes {0x0A, 0xFF} become "0A:FF"; the mask turns negative bytes into 0–255, values
    * under 16 get a leading zero, and an empty array gives an empty string.
    */
   public static String hexIt(byte[] buf) {
      int b;
      StringBuilder sb = new StringBuilder();

      for (int i = 0; i < buf.length; i++) {
         b = (int) buf[i] & 0xff;
         if (i != 0) {
            sb.append(':');
         }
         if (b < 16) {
            sb.append('0');
         }
         sb.append(Integer.toHexString(b));
      }

      return sb.toString().toUpperCase();
   }

   public static String getSha1FP(X509Certificate cert) {
      try {
         return getCertFingerprint(cert, "SHA1");
      } catch (Exception ex) {
         ex.printStackTrace();
         return "";
      }
   }

   public static String getMd5FP(X509Certificate cert) {
      try {
         return getCertFingerprint(cert, "MD5");
      } catch (Exception ex) {
         ex.printStackTrace();
         return "";
      }
   }

   /**
    * Pads to an even number of hex digits, then inserts dashes from the right so earlier positions
    * don't shift: 0xABC becomes "0abc" and then "0A-BC", and 0xABCDEF becomes "AB-CD-EF".
    */
   public static String getSerial(X509Certificate cert) {
      BigInteger serialNumber = cert.getSerialNumber();
      String s = serialNumber.toString(16);
      StringBuilder sb = new StringBuilder(s);
      if ((sb.length() % 2) == 1) {
         sb.insert(0, '0');
      }
      for (int ndx = sb.length() - 2; ndx > 0; ndx -= 2) {
         sb.insert(ndx, '-');
      }
      return sb.toString().toUpperCase();
   }

   public static String formatDate(Date date) {
      if (date == null) {
         return "";
      }
      return CERT_DATE_FORMAT.format(date);
   }

   /**
    * Prints each attribute of a sample DN, showing that quoted values with embedded commas come
    * back whole and unquoted.
    */
   public static void main(String[] args) {
      String dn = "CN=ssltest30.sample.example, OU=\"For Test Purposes Only.  No assurances.\", O=\"VeriSign, Inc.\", L=Mountain View, ST=California";
      System.out.println(getFromDN(dn, "CN"));
      System.out.println(getFromDN(dn, "OU"));
      System.out.println(getFromDN(dn, "O"));
      System.out.println(getFromDN(dn, "L"));
      System.out.println(getFromDN(dn, "ST"));
   }
}
