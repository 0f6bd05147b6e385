/*
 * Pairs a local and a remote version of one packageable object with the action chosen for it. An
 * item starts with one side, set by fromLocal or fromRemote. fetchRemote or fetchLocal then
 * resolves the other side through the object's URI on the given factory and records its type name.
 * executeSynchronization picks a SynchronizerProcess subclass by that type name, checks admin
 * rights on the local element, and hands both elements and the action to it.
 */
package ch.dunes.vso.app.synch;

import ch.dunes.model.IPackageable;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.util.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.text.MessageFormat;

public class SynchronizerItem
{
    private static Localizator _local = new Localizator(SynchronizerPanel.class.getClassLoader(), "ch/dunes/vso/app/synch/Synchronizer");
    
    private IPackageable remoteElement;
    private IPackageable localElement;
    private String itemType;
    /**
     * Defaults to none, for which getOperationText returns an empty string.
     */
    private SynchronizerAction action = SynchronizerAction.none;

    /**
     * Needs localElement set; its URI is resolved against the remote factory, and the type name
     * taken from that URI is kept for executeSynchronization.
     */
    public void fetchRemote(IVSOFactoryClient remote) throws RemoteException, DunesServerException, UnsupportedEncodingException
    {
        URI uri = URIGenerator.toUri(localElement);
        this.itemType = uri.getDunesObjectName();
        remoteElement = (IPackageable)URIGenerator.fromUri(uri, remote, ConvertorContext.REMOTE_CONTEXT);
    }
    
    public IPackageable getLocalElement()
    {
        return localElement;
    }

    public IPackageable getRemoteElement()
    {
        return remoteElement;
    }

    /**
     * Compares the local version string against the remote one; a missing side contributes null,
     * and VersionUtil decides how that compares.
     */
    public int getVersionComparison()
    {
        String localV = localElement != null ? localElement.getVersion() : null;
        String remoteV = remoteElement != null ? remoteElement.getVersion() : null;
        return VersionUtil.compareVersions(localV, remoteV);
    }
    
    
    public SynchronizerAction getAction()
    {
        return action;
    }

    public void setAction(SynchronizerAction action)
    {
        this.action = action;
    }


    /**
     * Mirror of fetchRemote: needs remoteElement and resolves its URI against the local factory,
     * still using the remote conversion context.
     */
    public void fetchLocal(IVSOFactoryClient localFactory) throws RemoteException,
            DunesServerException, UnsupportedEncodingException
    {
        URI uri = URIGenerator.toUri(remoteElement);
        this.itemType = uri.getDunesObjectName();
        localElement = (IPackageable)URIGenerator.fromUri(uri, localFactory, ConvertorContext.REMOTE_CONTEXT);
    }

    public static SynchronizerItem fromLocal(IPackageable packageable)
    {
        SynchronizerItem item = new SynchronizerItem();
        item.localElement = packageable;
        return item;
    }

    
    public static SynchronizerItem fromRemote(IPackageable packageable)
    {
        SynchronizerItem item = new SynchronizerItem();
        item.remoteElement = packageable;
        return item;
    }

    /**
     * Sets both sides directly; itemType stays unset.
     */
    protected static SynchronizerItem forTest(IPackageable local, IPackageable remote)
    {
        SynchronizerItem item = new SynchronizerItem();
        item.remoteElement = remote;
        item.localElement = local;
        return item;
    }

    /**
     * itemType must already be set by fetchRemote or fetchLocal. Type names are compared ignoring
     * case, and Action shares the ScriptModule process; any other type throws. The rights check
     * applies only when the local element is an IAccessRightsOwner, so a null local element skips
     * it.
     */
    public void executeSynchronization(Synchronizer synch) throws SynchronizerException
    {
        SynchronizerProcess process = null;

        if (itemType.equalsIgnoreCase("Workflow"))
        {
            process = new Synch_Workflow(synch);
        }
        else if (itemType.equalsIgnoreCase("PolicyTemplate"))
        {
            process = new Synch_PolicyTemplate(synch);
        }
        else if (itemType.equalsIgnoreCase("ScriptModule"))
        {
            process = new Synch_ScriptModule(synch);
        }
        else if (itemType.equalsIgnoreCase("Action"))
        {
            process = new Synch_ScriptModule(synch);
        }
        else if (itemType.equalsIgnoreCase("Package"))
        {
            process = new Synch_Package(synch);
        }
        else if (itemType.equalsIgnoreCase("WebView"))
        {
            process = new Synch_WebView(synch);
        }
        else if (itemType.equalsIgnoreCase("ResourceElement"))
        {
            process = new Synch_ResourceElement(synch);
        }
        else if (itemType.equalsIgnoreCase("ConfigurationElement"))
        {
            process = new Synch_ConfigurationElement(synch);
        }
        //
        // Process it and go
        //
        if (process != null)
        {
            if (this.getLocalElement() instanceof IAccessRightsOwner)
            {
                boolean editable = AccessRightsHelper.canAdmin((IAccessRightsOwner)this.getLocalElement());
                if (!editable)
                {
                    String text = ModelObjectInfo.getSharedInfo().getDisplayableName(this.getLocalElement());
                    throw new SynchronizerException("Element '" + text + "' is not synchronizable, insufficient access rights");
                }
            }
            process.synchronize(getLocalElement(), getRemoteElement(), getAction());
        }
        else
        {
            throw new SynchronizerException("Element of type '" + itemType + "' is not synchronizable");
        }
    }

    /**
     * Commit and delete name the local element and update names the remote one; any other action
     * gives an empty string.
     */
    public String getOperationText()
    {
        String text = "";
        if (action == SynchronizerAction.commit)
        {
            String pattern = _local.getResourceString("COMMIT_TEXT");
            text = MessageFormat.format(pattern, SynchronizerPanel.getObjectName(getLocalElement()));
        }
        else if (action == SynchronizerAction.update)
        {
            String pattern = _local.getResourceString("UPDATE_TEXT");
            text = MessageFormat.format(pattern, SynchronizerPanel.getObjectName(getRemoteElement()));
        }
        else if (action == SynchronizerAction.delete)
        {
            String pattern = _local.getResourceString("DELETE_TEXT");
            text = MessageFormat.format(pattern, SynchronizerPanel.getObjectName(getLocalElement()));
        }
        return text;
    }

    public String getItemType()
    {
        return itemType;
    }
}
