/*
 * Wraps a directory entry of no modelled type as a leaf element and leaves all construction to
 * ADLeafElement; isDnCorrect always returns true, so any entry qualifies.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.ad.object.interfaces.IADUnknown;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

public class ADUnknown extends ADLeafElement implements IADUnknown {

	public ADUnknown(ICredentials credentials, DirContext ctx, Attributes attrib, IADBase parent,
            IPluginNotificationHandler notificationHandler, MSPluginFactory factory) throws NamingException {
		super(credentials, ctx, attrib, parent, notificationHandler, factory);
	}

	@Override
    public boolean isDnCorrect() {
    	return true;
    }
}
