/*
 * Wraps a directory entry as a group built on Container. It adds a check of the entry's
 * objectClass values, also offered in static form for a raw array of class names, and it refuses
 * rename.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.ad.object.interfaces.IGroup;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

public class Group extends Container implements IGroup {
	
	public Group(ICredentials credentials, DirContext ctx, Attributes attrib, IADBase parent, IPluginNotificationHandler notificationHandler,MSPluginFactory factory) throws NamingException {
		super(credentials, ctx, attrib, parent, notificationHandler, factory);
	}
	
	@Override
	public boolean isDnCorrect() {
		try {
			String[] classes = this.getArrayAttribute("objectClass");
			return classes.length >= 2 &&
					classes[1].compareTo("container") == 0;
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
		return classes.length >= 2 &&
				classes[1].compareTo("container") == 0;
	}
	
	@Override
	public void rename(String newName) throws ADException{
		// Throws an unchecked exception instead of the declared ADException, so callers that catch
		// only ADException will not see it.
		throw new RuntimeException("Not supported operation.");
	}
	
	@Override
	public void destroy(boolean recursive) throws ADException{
	}
}
