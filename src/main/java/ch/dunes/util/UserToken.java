/*
 * Holds a user name and a password kept as a char array, and exposes them through getters and as
 * the principal and credentials of the token interfaces. sameUser compares two tokens by
 * case-insensitive name and exact password, and toXml writes the name and an encrypted password
 * into a small token element. Two static helpers turn a password into a text of hex pairs and
 * back, and decodePassword reads the layout that encodePassword writes.
 */
package ch.dunes.util;

import ch.dunes.login.AbstractUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import java.util.Random;

import org.apache.commons.lang.StringEscapeUtils;

public class UserToken extends AbstractUserToken implements IUsernamePasswordToken {

    private String uName = null;
    private char[] password = null;

    private static final long serialVersionUID = 2L;

    public UserToken(String name, char[] psswd) {
        uName = name;
        password = psswd;
    }

    /**
     * A null password string becomes an empty array here, whereas the char[] constructor stores
     * whatever array it gets, including null.
     */
    public UserToken(String name, String psswd) {
        uName = name;
        if (psswd != null) {
            password = psswd.toCharArray();
        } else {
            password = new char[0];
        }
    }

    @Override
    public String getUserName() {
        return uName;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to it change this
     * token.
     */
    @Override
    public char[] getPassword() {
        return password;
    }

    @Deprecated
    public static String encodePassword(String pwd) {
        if (pwd == null) {
            return null;
        }

        // Output is the decimal length, zero-padded to three digits, followed by one hex pair per
        // position for at least 32 positions. Positions past the password are filled with random
        // values from 0 to 99, so two calls on the same input give different text.
        StringBuffer result = new StringBuffer();
        Random rnd = new Random(System.currentTimeMillis());
        int realMax = pwd.length();
        int nbDigits = realMax;
        if (nbDigits < 32) {
            nbDigits = 32;
        }
        if (realMax < 10) {
            result.append("00" + realMax);
        } else if (nbDigits < 100) {
            result.append("0" + realMax);
        } else {
            result.append(realMax);
        }
        for (int i = 0; i < nbDigits; i++) {
            int value = 0;
            if (i < pwd.length()) {
                value = pwd.charAt(i);
            } else {
                value = Math.abs(rnd.nextInt() % 100);
            }
            // Each value is offset by its position before hex conversion: for "admin" this gives
            // "005", then 'a' 0x61+0 = "61", then 'd' 0x64+1 = "65", and so on.
            String toAdd = Integer.toHexString(value + i);
            while (toAdd.length() < 2) {
                toAdd = "0" + toAdd;
            }
            result.append(toAdd);
        }
        return result.toString();
    }

    @Deprecated
    public static String decodePassword(String pwd) {
        if (pwd == null) {
            return null;
        }

        StringBuffer result = new StringBuffer();
        if (pwd.length() < 32) {
            throw new IllegalArgumentException("String too short !");
        }
        // The first three characters give the length, then each following hex pair minus its index
        // is one character, so a text starting "00561" yields 'a' first; the random filler after
        // that length is never read.
        int pos = 3;
        String cnt = pwd.substring(0, 3);
        int nbChar = Integer.parseInt(cnt);
        for (int i = 0; i < nbChar; i++) {
            String val = pwd.substring(pos, pos + 2);
            int intVal = Integer.parseInt(val, 16);
            intVal -= i;
            char c = (char) intVal;
            result.append(c);
            if (pos < pwd.length()) {
                pos += 2;
            } else {
                break;
            }
        }
        return result.toString();
    }

    public static boolean samePassword(char[] pa, char pb[]) {

        // Two null arrays count as the same password, one null against one non-null does not, and
        // otherwise the lengths and then each char must match.
        boolean result = true;
        if (pa != null && pb != null) {
            if (pa.length != pb.length) {
                result = false;
            } else {
                for (int i = 0; i < pa.length; i++) {
                    if (pa[i] != pb[i]) {
                        result = false;
                        break;
                    }
                }
            }
        } else if ((pa != null && pb == null)
                || (pa == null && pb != null)) {
            result = false;
        }

        return result;
    }

    public boolean sameUser(UserToken user) {
        // Names match ignoring case and only when both are non-null; the passwords must then both
        // be null or hold equal chars. user itself is dereferenced, so passing null throws
        // NullPointerException.
        boolean ok = false;
        String thisUserName = getUserName();
        String otherUserName = user.getUserName();
        if (thisUserName != null && otherUserName != null) {
            ok = thisUserName.equalsIgnoreCase(otherUserName);
        }
        if (ok) {
            if (getPassword() != null && user.getPassword() != null) {
                ok = samePassword(getPassword(), user.getPassword());
            } else if (getPassword() == null && user.getPassword() == null) {
                ok = true;
            } else {
                ok = false;
            }
        }
        return ok;
    }

    @Override
    public String toString() {

        // Only the user name is appended; the password is left out of the text.
        return super.toString() + " user : " + uName;
    }

    /**
     * for tests
     */
    public static void main(String[] args) {
        System.out.println(encodePassword("admin"));
    }

    @Override
    public Object getCredentials() {
        return this.password;
    }

    @Override
    public Object getPrincipal() {
        return this.uName;
    }

    /**
     * The username is XML-escaped before it is inserted, and the password is passed through
     * EncryptHelper.encrypt before it is written.
     */
    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<token>");
        sb.append("<principal v='" + StringEscapeUtils.escapeXml(this.getUserName()) + "'>");
        sb.append("</principal>");
        sb.append("<password v='"
                + EncryptHelper.encrypt(credentialsToString(getPassword()))
                + "'>");
        sb.append("</password>");
        sb.append("</token>");
        return sb.toString();
    }

    /**
     * Accepts a String, a char array or a token, whose password is used; any other type throws
     * IllegalArgumentException.
     */
    private String credentialsToString(Object credentials) {
        if (credentials instanceof String) {
            return (String) credentials;
        } else if (credentials instanceof char[]) {
            return new String((char[]) credentials);
        } else if (credentials instanceof IUsernamePasswordToken) {
            return new String(((IUsernamePasswordToken) credentials).getPassword());
        }
        throw new IllegalArgumentException("Unexpected token credentials type encountered: " + credentials.getClass());
    }
}
