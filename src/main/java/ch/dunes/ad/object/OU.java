/*
 * Wraps a directory entry as an organizational-unit container: construction passes everything to
 * Container, and both checks test whether the entry's second objectClass value is exactly
 * organizationalUnit, read either from its own attributes or from a supplied array.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.ad.object.interfaces.IOU;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

public class OU extends Container implements IOU {


    public OU(ICredentials credentials, DirContext ctx,
                Attributes attrib, IADBase parent,
                IPluginNotificationHandler notificationHandler,
                MSPluginFactory factory) throws NamingException {

        super(credentials, ctx, attrib, parent, notificationHandler, factory);
    }


    public String getFinderType() {
        return "OrganizationalUnit";
    }

    public boolean isDnCorrect() {
        try {
            String[] classes = getArrayAttribute("objectClass");
            // Only index 1 is compared, case-sensitively; for example {top, organizationalUnit}
            // passes, while a single value or {organizationalUnit, top} fails.
            return (classes.length >= 2 &&
                   classes[1].compareTo("organizationalUnit") == 0);
        } catch (ADException e) {
            // A failed attribute read counts as not an organizational unit.
            return false;
        }
    }

    public static boolean isDnCorrect(String[] classes) {
        return (classes.length >= 2 &&
                classes[1].compareTo("organizationalUnit") == 0);
    }
}
