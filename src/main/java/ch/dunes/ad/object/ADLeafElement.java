/*
 * Base for directory entries that have no children: an id lookup can resolve only to the element
 * itself, child presence is reported as unknown, and attributes are the only relation served.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.common.MSException;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

public abstract class ADLeafElement extends ADBase {

	public ADLeafElement(ICredentials credentials, DirContext ctx, Attributes attrib, IADBase parent, IPluginNotificationHandler notificationHandler, MSPluginFactory factory) throws NamingException {
		super(credentials, ctx, attrib, parent, notificationHandler, factory);
	}

    @Override
	public IBase getById(String typeName, List<String> id) throws MSException {
    	// An id list headed by this element's UUID but longer than one entry points beneath a
    	// leaf, so nothing matches.
    	if (getInternalUUID().equals(id.get(0)) &&  id.size() != 1)
    		return null;
    	
    	// ADBase answers false here, so a subclass must override isDnCorrect before lookups can
    	// return this element.
    	if (!isDnCorrect())
    			return null; 
    	if (getFinderType().compareToIgnoreCase(typeName) != 0)
    		return null;
		return this;
	}

    @Override
    public HasChildrenResult hasChildrenInRelation(String relationName) {
        return HasChildrenResult.Unknown;
    }

    @Override
	public List<? extends IBase> findRelation(String relationName) {
		// The match is case-sensitive, and getAllAttributes gives null for an entry with no
		// attributes.
		if (relationName.equals("Attribute"))
			return getAllAttributes();
		return null;
	}
    
}
