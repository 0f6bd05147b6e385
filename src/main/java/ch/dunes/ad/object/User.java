/*
 * Represents a directory user on top of ADLeafElement. Several readers call refresh when
 * isRefreshed is false and then read one value from the cached attributes, mapping a missing value
 * or a NamingException to an empty string. Writers go through setAttribute. After a successful
 * write, the account-state, password and pwdLastSet writers also call invalidate. Whether the
 * account is enabled is stored as a bit in userAccountControl, which getEnabled tests and
 * setEnabled flips.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.ad.object.interfaces.IUser;
import ch.dunes.ad.util.PasswordUtil;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.ScriptingAttribute;
import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;

import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

public class User extends ADLeafElement implements IUser {

	/**
	 * Bit masks within the userAccountControl value; UF_ACCOUNTDISABLE marks a disabled account.
	 */
	int UF_ACCOUNTDISABLE = 0x0002;
	int UF_PASSWD_NOTREQD = 0x0020;
	int UF_PASSWD_CANT_CHANGE = 0x0040;
	int UF_NORMAL_ACCOUNT = 0x0200;
	int UF_DONT_EXPIRE_PASSWD = 0x10000;
	int UF_PASSWORD_EXPIRED = 0x800000;
	
	public User(ICredentials credentials, DirContext ctx, Attributes attrib, IADBase parent, IPluginNotificationHandler notificationHandler, MSPluginFactory factory) throws NamingException {
		super(credentials, ctx, attrib, parent, notificationHandler, factory);
	}

	@Override
	public String getDisplayName() {
		if (!isRefreshed()) {
			this.refresh();
		}
		
		try{
			Attribute attrib = this.attributes.get("displayName");
			// A missing attribute makes get return null, which maps to "";
			// a NamingException also maps to "".
			return attrib == null ? "" : (String) attrib.get();
		}catch(NamingException e){
			return "";
		}
	}

	@Override
	public void setDisplayName(String name) {
		// An ADException is turned into an unchecked RuntimeException, so callers need not declare
		// it.
		try {
			this.setAttribute("displayName", name);
		}
		catch (ADException e) {
			throw new RuntimeException("Cannot update displayName: ", e);
		}
	}

	@Override
	public String getGivenName() {
		if (!isRefreshed()) {
			this.refresh();
		}
		
		try{
			Attribute attrib = this.attributes.get("givenName");
			return attrib == null ? "" : (String) attrib.get();
		}catch(NamingException e){
			return "";
		}
	}

	@Override
	public void setGivenName(String name) {
		try {
			this.setAttribute("givenName", name);
		}
		catch (ADException e) {
			throw new RuntimeException("Cannot update givenName: ", e);
		}
	}
	
	@Override
	public String getLastLogon() {
		return null;
	}

	@Override
	public String getLastLogoff() {
		return null;
	}

	@Override
	public String getObjectClass() {
		return null;
	}

	@Override
	public String getObjectUID() {
		if (!isRefreshed()) {
			this.refresh();
		}
		
		try{
			Attribute attrib = this.attributes.get("objectUID");
			return attrib == null ? "" : (String) attrib.get();
		}catch(NamingException e){
			return "";
		}
	}

	@Override
	public String getSID() {
		return null;
	}

	@Override
	public int getPrimaryGroupID() {
		return 0;
	}
	
	@Override
	@ScriptingAttribute(value="Return the SAM Account Name")
	public String getAccountName() {
		// Reads the cached attributes without refreshing first, so it returns whatever was last
		// loaded. Null attributes or no sAMAccountName give "".
		if ((this.attributes != null) && (this.attributes.get("sAMAccountName") != null)) {
			try {
				return (String) this.attributes.get("sAMAccountName").get();
			}
			catch (NamingException e) {
				return "";
			}
		}
		else {
			return "";
		}
	}
	
	@Override
	public int getUserAccountControl() {
		// Parses the value as a decimal string. A missing attribute or a NamingException gives -1,
		// while a non-numeric value throws NumberFormatException to the caller.
		if ((this.attributes!= null) && (this.attributes.get("userAccountControl") != null)) {
			try {
				return Integer.parseInt((String)this.attributes.get("userAccountControl").get());
			}
			catch (NamingException e) {
				return -1;
			}
		}
		else {
			return -1;
		}
	}
	
	@ScriptingAttribute(value = "Let's you enable or disable a user")
	public boolean getEnabled() {
		try {
			// With -1 every bit is set, so a user whose flags can't be read reports disabled.
			// Example: 514 has bit 2 set and gives false, while 512 gives true. Any exception is
			// logged and also gives false.
			return ((this.getUserAccountControl() & UF_ACCOUNTDISABLE) != UF_ACCOUNTDISABLE) ? true: false;
		}
		catch (Exception ex) {
			log.error("User.getEnabled -> " + ex.getMessage(), ex);
			return false;
		}		
	}
	
	public void setEnabled(boolean value) {
		// nothing to do. Return straight away
		if (this.getEnabled() == value) {
			return;
		}
		
		int newValue;
		// XOR clears the bit here only because the early return guarantees the bit is set when
		// enabling: 514 ^ 2 = 512. Disabling ORs the bit in: 512 | 2 = 514. getUserAccountControl
		// is read again here rather than reused from getEnabled.
		if (value) {
			newValue = getUserAccountControl() ^ UF_ACCOUNTDISABLE;			
		}
		else {
			newValue = getUserAccountControl() | UF_ACCOUNTDISABLE;
		}
		
		try {
			// Errors are logged and thrown again unchecked, as in setPassword.
			// invalidate runs only after a successful write.
			this.setAttribute("userAccountControl", Integer.toString(newValue));
			this.invalidate();
		}
		catch (ADException e) {
			log.error("Cannot update userAccountControl: " + e.getMessage(), e);
			throw new RuntimeException("Cannot update userAccountControl: ", e);
		}
		catch (Exception e) {
			log.error("setEnabled(boolean) --> " + e.getMessage(), e);
			throw new RuntimeException("setEnabled(boolean) --> ", e);
		}
	}
	
	@ScriptingFunction(value="Sets the passed in String value as a password of this user.")
	public void setPassword(@ScriptingParameter(value="The new password to set") String pwd) {
		try {
			// The value is passed through PasswordUtil.createUnicodePassword before it is written
			// to unicodePwd. Failures are thrown again unchecked, as in setEnabled.
			this.setAttribute("unicodePwd", PasswordUtil.createUnicodePassword(pwd));
			this.invalidate();
		}
		catch (ADException e) {
			log.warn("Cannot update unicodePwd: " + e.getMessage(), e);
			throw new RuntimeException("Cannot update unicodePwd: ", e);
		}
		catch (Exception e) {
			log.warn("setPassword(pwd) --> " + e.getMessage(), e);
			throw new RuntimeException("setPassword(pwd) --> ", e);
		}
	}
	
	@ScriptingFunction(value="Sets the user account to change or not change the password at next logon.") 
	public void setChangePasswordAtNextLogon(@ScriptingParameter(value="Set this value to true if you want to enforce the user to change his password at next logon") boolean value) {
		try {
			// In Active Directory, writing 0 to pwdLastSet forces a password change at the next
			// logon, and -1 sets it to the current time.
			this.setAttribute("pwdLastSet", value ? "0" : "-1");
			this.invalidate();
		}
		catch (ADException e) {
			log.warn("Cannot update pwdLastSet: " + e.getMessage(), e);
			throw new RuntimeException("Cannot update pwdLastSet: ", e);
		}
		catch (Exception e) {
			log.warn("setChangePasswordAtNextLogon(value) --> " + e.getMessage(), e);
			throw new RuntimeException("setChangePasswordAtNextLogon(value) --> ", e);
		}
		
	}

	@Override
	@ScriptingAttribute(value = "The user principal name")
	public String getUserPrincipalName() {
		if (!isRefreshed()) {
			this.refresh();
		}
		
		try{
			Attribute attrib = this.attributes.get("userPrincipalName");
			return attrib == null ? "" : (String) attrib.get();
		}catch(NamingException e){
			return "";
		}
	}
	
	@Override
	public void setUserPrincipalName(String newName) throws ADException {
		// An ADException reaches the caller unchanged, and invalidate is not called.
		this.setAttribute("userPrincipalName", newName);
	}
	
	@Override
	@ScriptingAttribute(value="Return groups that contains the user")
	public UserGroup[] getMemberOf() {
		if (!isRefreshed()) {
			this.refresh();
		}
		
		try {
			// A user without memberOf is in no group; a NamingException returns null, not an empty array.
			Attribute attrib = this.attributes.get("memberOf");
			if (attrib == null)
				return new UserGroup[0];
			// Each memberOf value is a distinguished name, looked up as the typed ID "UserGroup:"
			// plus that name. Lookups that return null are dropped, so the array can be shorter
			// than the attribute.
			Vector<UserGroup> groups = new Vector<UserGroup>();
			NamingEnumeration<?> memberOf = attrib.getAll();
			while (memberOf.hasMoreElements()) {
				String dsName = (String) memberOf.nextElement();
				UserGroup group = (UserGroup)this.factory.find("UserGroup", "UserGroup:" + dsName);
				if (group != null)
					groups.add(group);
			}

			return groups.toArray(new UserGroup[0]);
		}
		catch (NamingException e) {
			return null;
		}
	}

	@Override
	public boolean isDnCorrect() {
		try {
			String[] classes = this.getArrayAttribute("objectClass");
			// Requires exactly four objectClass values, with the fourth exactly "user". Example:
			// ["top","person","organizationalPerson","user"] passes, and an entry with five
			// classes fails. A read failure answers false.
			return classes.length == 4 &&
					classes[3].compareTo("user") == 0;
		}
		catch (ADException e) {
			return false;
		}
	}
	
	/*
	 * Static version of the overloaded function, just in case we need to make some validation without instantiating
	 * anything
	 */
	public static boolean isDnCorrect(String[] classes) {
		// Applies the same test to the caller's array; a null array throws NullPointerException.
		return classes.length == 4 &&
				classes[3].compareTo("user") == 0;
	}
}
