/*
 * Drives three remote synchronization flows from the viewer: importing a package that exists only
 * on a remote server, synchronizing one local package, and synchronizing a chosen set of elements.
 * Each flow first gets host, user and password from promptUsernamePassword. It then builds a
 * Synchronizer and connects and collects items inside a WaitingDialog process. Next it shows a
 * SynchronizerPanel, and unless that panel returns -1 it runs executeSynchronization and reloads
 * the local factory. The static fields are shared by all calls: each flow sets theFactory before
 * prompting, and the previous credentials, host and host list persist between prompts. Errors from
 * any step go to errorHandler, which shows nothing for SSL handshake and certificate failures.
 */
package ch.dunes.vso.app.synch;

import ch.dunes.gui.LoginDialog;
import ch.dunes.gui.LoginPanelDelegate;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.WaitingDialog;
import ch.dunes.gui.application.WaitingProcess;
import ch.dunes.gui.application.WaitingToken;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.model.IPackageable;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.util.Localizator;
import ch.dunes.util.UserToken;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.list.PackageListPanel;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.InvalidClassException;
import java.lang.reflect.UndeclaredThrowableException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;

public class SynchronizerHelper
{
    private static Localizator _local = new Localizator(SynchronizerHelper.class.getClassLoader(), "ch/dunes/vso/app/synch/Synchronizer");
    /**
     * Set by each public flow just before prompting; promptUsernamePassword reads its user token
     * only while prevUsername is still null, so once credentials are stored, later factories are
     * not consulted for defaults.
     */
    private static IVSOFactoryClient theFactory = null;
    
    /**
     * Last accepted credentials and host, kept in static fields so the next login dialog is
     * prefilled; the host reaches later dialogs by being moved to the front of hostList.
     */
    private static String prevUsername = null;
    private static String prevPassword = null;
    private static String prevHostName = null;
    /**
     * Loaded from the HOST_SERVER_NAME preference on the first prompt, then kept in memory
     * most-recent-first by appendToHostList; the login delegate returns this same array.
     */
    private static String[] hostList = null;
    
    /**
     * Shows a modal login dialog and returns {host, username, password} when showDialog returns a
     * positive value, or null otherwise. The first call loads hostList, using an empty array if
     * the preference is missing, so appendToHostList never sees null.
     */
    public static String[] promptUsernamePassword(Component parent)
    {
        LocalLoginPanelDelegate delegate = new LocalLoginPanelDelegate();
        Frame f = UIUtils.getParentFrame(parent);
        LoginDialog loginDialog = new LoginDialog(f, delegate, true, true);
        loginDialog.setMoreInfo(_local.getResourceString("VSO_REMOTE_SYNCHRONIZATION"));
        
        if (hostList == null)
        {
            hostList = Application.getDefaultApplication().getPreferences("HOST_SERVER_NAME");
            if (hostList == null)
                hostList = new String[0];
        }
        loginDialog.setHostList(hostList);
        //
        // If a factory is already connected, use its username and password as default
        //
        if ((theFactory != null) && (prevUsername == null))
        {
            // The connected factory's input token is cast to IUsernamePasswordToken for both name
            // and password; the password char array becomes a String so it can prefill the dialog.
            prevUsername = ((IUsernamePasswordToken)theFactory.getVSOUser().getInputUserToken()).getUserName();
            char[] passwordTable = ((IUsernamePasswordToken)theFactory.getVSOUser().getInputUserToken()).getPassword();
            prevPassword = new String(passwordTable);
        }
        // Both defaults may still be null here when no factory credentials were available.
        int ret = loginDialog.showDialog(true, new String[]{prevUsername, prevPassword});
        if (ret > 0)
        {
            // Accepted values replace the stored defaults before any connection is tried, so a
            // wrong password is offered again on the next prompt.
            prevUsername = loginDialog.getUserName();
            prevPassword = new String(loginDialog.getPassword());
            prevHostName = loginDialog.getHostName();
            appendToHostList(prevHostName);
            return new String[] {prevHostName, prevUsername, prevPassword};
        }
        return null;
    }
    
    /**
     * Moves newHost to the front of hostList, adding it if absent; a null host leaves the list
     * unchanged. Matching uses equals, so hosts differing only in case are separate entries.
     * Example: with {a, b, c}, newHost b gives {b, a, c}, and newHost d gives {d, a, b, c}.
     */
    protected static void appendToHostList(String newHost)
    {
        if (newHost != null)
        {
            boolean newItem = true;
            int oldPos = -1;
            
            for(int t=0;t<hostList.length;t++)
            {
                if (hostList[t].equals(newHost))
                {
                    newItem = false;
                    oldPos = t;
                    // Setting t to the length ends the search at the first match.
                    t = hostList.length;
                }
            }
            int newLength = hostList.length;
            if (newItem)
            {
                // Only a new host grows the array; an existing one just changes position.
                newLength++;
            }
            String[] newHostList = new String[newLength];
            newHostList[0] = newHost;
            
            int iNew = 1;
            // Copies old entries in order after slot 0, skipping the matched position; oldPos
            // stays -1 for a new host, so nothing is skipped.
            for(int t=0;t<hostList.length;t++)
            {
                if (t != oldPos)
                {
                    newHostList[iNew] = hostList[t];
                    iNew++;
                }
            }
            hostList = newHostList;
        }
    }
    
    /**
     * Accepts any login without checking it and ignores the accept, refuse and clear callbacks;
     * the actual connection happens later in Synchronizer.connect. Its host list is the shared
     * static array.
     */
    private static class LocalLoginPanelDelegate implements LoginPanelDelegate
    {
        public LocalLoginPanelDelegate()
        {
            
        }
        
        public void acceptLogin(String hostName, UserToken user)
        {
        }
        
        public void clearHostList()
        {
        }
        
        public String[] getHostList()
        {
            return SynchronizerHelper.hostList;
        }
        
        public boolean isHostEditable()
        {
            return true;
        }
        
        public void refuseLogin(Exception ex)
        {
        }
        
        public boolean tryLogin(String hostName, String user, char[] password)
        {
            return true;
        }
    }
    
    /**
     * Lists packages present on the remote server but absent locally, lets the user pick one,
     * builds items from that remote package and its elements, and after confirmation synchronizes
     * and reloads the local tree. It returns early on a cancelled login, a choice other than
     * IMPORT, or no selection.
     */
    public static void getRemotePackage(final ViewerPane viewerPane, final IVSOFactoryClient localFactory)
    {
        UIUtils.getParentWindow(viewerPane);
        theFactory = localFactory;
        String[] logininfo = promptUsernamePassword(viewerPane);
        if (logininfo == null)
            return;
        
        final Synchronizer synch = new Synchronizer(localFactory);
        final Hashtable<String, SynchronizerItem> itemTable = new Hashtable<String, SynchronizerItem>();
        
        try
        {
            //
            // Get remote packages
            //
            Collection<Package> availablePackages = (Collection<Package>) WaitingDialog.executeProcess(viewerPane, new WaitingProcess()
            {
                public Object execute(WaitingToken token) throws Exception
                {
                    Collection<Package> result = new Vector<Package>();
                    
                    token.setProgress(-1, _local.getResourceString("CONNECTING"));
                    // logininfo holds host, username and password in that order, as built by
                    // promptUsernamePassword.
                    synch.connect(logininfo[0], logininfo[1], logininfo[2]);
                    
                    // Keyed by package name: remote packages go in, then every name also present
                    // locally is removed, leaving only remote-only packages. Two remote packages
                    // with the same name leave only the later one.
                    Hashtable<String, Package> packageTable = new Hashtable<String, Package>();

                    Collection<Package> remotePackages = synch.getRemoteFactory().getAllPackages();
                    for(Package rPack : remotePackages)
                    {
                        packageTable.put(rPack.getName(), rPack);
                    }
                    
                    Collection<Package> localPackages = synch.getLocalFactory().getAllPackages();
                    for(Package locPack : localPackages)
                    {
                        packageTable.remove(locPack.getName());
                    }
                    result.addAll(packageTable.values());
                    
                    return result;
                }
            }, _local.getResourceString("GETTING_INFORMATION"), _local.getResourceString("GETTING_INFORMATION"));

            PackageListPanel packageListPanel = new PackageListPanel();
            packageListPanel.setElements(availablePackages);
            String[] actions = {_local.getResourceString("CANCEL"), _local.getResourceString("IMPORT")};
            
            String ret = packageListPanel.showInDialog(viewerPane, _local.getResourceString("IMPORT_REMOTE_PACKAGE"), actions);
            // Any result other than the localized IMPORT label, including closing the dialog, ends
            // the flow.
            if (!_local.getResourceString("IMPORT").equals(ret))
                return;
            
            final Package remotePackage = (Package)packageListPanel.getSelectedElement();
            if (remotePackage == null)
                return;
            //
            // Collect the elements of the remote package
            //
            Boolean createPackage = (Boolean) WaitingDialog.executeProcess(viewerPane, new WaitingProcess()
            {
                public Object execute(WaitingToken token) throws Exception
                {
                    token.setProgress(50, _local.getResourceString("GETTING_REMOTE_INFOS"));
                    Collection<PackageElement> pes = remotePackage.getPackageElements();
                    // itemTable starts empty for this flow, so each distinct packageable id gets
                    // one item and a repeated id keeps its first item; elements whose getObject is
                    // null are skipped.
                    for(PackageElement element : pes)
                    {
                        IPackageable packagable = element.getObject();
                        if (packagable != null)
                        {
                            SynchronizerItem item = itemTable.get(packagable.getPackageableId());
                            if (item == null)
                            {
                                item = SynchronizerItem.fromRemote(packagable);
                                itemTable.put(packagable.getPackageableId(), item);
                            }
                        }
                    }
                    
                    token.setProgress(75, _local.getResourceString("GETTING_LOCAL_INFOS"));
                    // The package item is added with put after the elements, so it replaces any
                    // element item that shares its id.
                    SynchronizerItem packageItem = SynchronizerItem.fromRemote(remotePackage);
                    itemTable.put(remotePackage.getPackageableId(), packageItem);
                    
                    token.setProgress(90, _local.getResourceString("CREATING_SYNC_INFOS"));
                    // Items reach the Synchronizer only once the table is complete; the panel
                    // reads them back through synch.getItems.
                    synch.setItems(itemTable.values());
                    
                    return true;
                }
            }, _local.getResourceString("GETTING_INFORMATION"), _local.getResourceString("GETTING_INFORMATION"));

            // The second argument is false for an import, true in synchronizePackage, and the
            // certificate check result in synchronizeElements.
            SynchronizerPanel panel = SynchronizerPanel.createSynchronizationPanel(synch.getItems(), false);
            // -1 means the panel was dismissed; any other value starts the synchronization.
            if (panel.showInDialog(viewerPane) != -1)
            {
                //
                // Execute update
                //
                Boolean ok2 = (Boolean) WaitingDialog.executeProcess(viewerPane, new WaitingProcess()
                {
                    public Object execute(WaitingToken token) throws Exception
                    {
                        synch.executeSynchronization(token);
                        return Boolean.TRUE;
                    }
                }, _local.getResourceString("SYNCHRONIZING"), _local.getResourceString("SYNCHRONIZING_TEXT"));
                //
                // Reload tree
                //
                reload(viewerPane, localFactory);
            }
        }
        catch (Throwable ex)
        {
            // Only this flow prints the stack trace before handing the error on.
            ex.printStackTrace();
            errorHandler(viewerPane, ex);
        }
    }

    
    /**
     * Compares one local package with the remote package of the same name. The local package and
     * its elements become local-side items first. Remote elements are added only for ids not yet
     * present, so an id found on both sides keeps its local item. The worker returns true when the
     * remote server has no package of that name.
     */
    public static void synchronizePackage(final ViewerPane viewerPane, final Package localPackage)
    {
        UIUtils.getParentWindow(viewerPane);
        
        theFactory = (IVSOFactoryClient)localPackage.getFactory();
        
        String[] logininfo = promptUsernamePassword(viewerPane);
        if (logininfo == null)
        {
            return;
        }
        final Synchronizer synch = new Synchronizer((IVSOFactoryClient)localPackage.getFactory());
        final Hashtable<String, SynchronizerItem> itemTable = new Hashtable<String, SynchronizerItem>();

        // The package item goes in before the worker runs, so an element with the same id would
        // replace it in the loop below.
        SynchronizerItem packageItem = SynchronizerItem.fromLocal(localPackage);
        itemTable.put(localPackage.getPackageableId(), packageItem);
        
        try
        {
            Boolean createPackage = (Boolean) WaitingDialog.executeProcess(viewerPane, new WaitingProcess()
            {
                public Object execute(WaitingToken token) throws Exception
                {
                    boolean addPackage = false;
                    token.setProgress(-1, _local.getResourceString("CONNECTING"));
                    synch.connect(logininfo[0], logininfo[1], logininfo[2]);
                    
                    token.setProgress(50, _local.getResourceString("GETTING_LOCAL_INFOS"));
                    Collection<PackageElement> pes = localPackage.getPackageElements();
                    for(PackageElement element : pes)
                    {
                        IPackageable packagable = element.getObject();
                        if (packagable != null)
                        {
                            // put replaces, so a later local element with the same id overrides an
                            // earlier one.
                            SynchronizerItem item = SynchronizerItem.fromLocal(packagable); 
                            itemTable.put(packagable.getPackageableId(), item);
                        }
                    }
                    token.setProgress(75, _local.getResourceString("GETTING_REMOTE_INFOS"));
                    // The remote package is looked up by the local package's name, not its id.
                    Package remotePackage = synch.getRemoteFactory().getPackageForName(localPackage.getName());
                    if (remotePackage != null)
                    {
                        pes = remotePackage.getPackageElements();
                        for(PackageElement element : pes)
                        {
                            IPackageable packagable = element.getObject();
                            if (packagable != null)
                            {
                                SynchronizerItem item = itemTable.get(packagable.getPackageableId());
                                if (item == null)
                                {
                                    item = SynchronizerItem.fromRemote(packagable); 
                                    itemTable.put(packagable.getPackageableId(), item);
                                }
                            }
                        }
                    }
                    else
                    {
                        addPackage = true;
                    }

                    token.setProgress(90, _local.getResourceString("CREATING_SYNC_INFOS"));
                    synch.setItems(itemTable.values());

                    return addPackage;
                }
            }, _local.getResourceString("GETTING_INFORMATION"), _local.getResourceString("GETTING_INFORMATION"));

            SynchronizerPanel panel = SynchronizerPanel.createSynchronizationPanel(synch.getItems(), true);
            if (panel.showInDialog(viewerPane) != -1)
            {
                //
                // Execute update
                //
                Boolean ok2 = (Boolean) WaitingDialog.executeProcess(viewerPane, new WaitingProcess()
                {
                    public Object execute(WaitingToken token) throws Exception
                    {
                        synch.executeSynchronization(token);
                        return Boolean.TRUE;
                    }
                }, _local.getResourceString("SYNCHRONIZING"), _local.getResourceString("SYNCHRONIZING_TEXT"));
                // The factory is read from the package again; it is the same one the Synchronizer
                // was built with.
                reload(viewerPane, (IVSOFactoryClient)localPackage.getFactory());
            }
        }
        catch (Throwable ex)
        {
            errorHandler(viewerPane, ex);
        }
    }

    /**
     * Synchronizes a set of local elements: after connecting, setupFromLocalObjects builds the
     * items, and the commit option depends on the remote server knowing the local server's
     * certificate. The finally block disconnects whether the panel is confirmed, dismissed or an
     * error occurs; a cancelled login returns before the try, so nothing is disconnected then.
     */
    public static void synchronizeElements(final ViewerPane viewerPane, final Collection<IPackageable> elements,
            final IVSOFactoryClient localFactory)
    {
        UIUtils.getParentWindow(viewerPane);
        
        theFactory = localFactory;
        
        String[] logininfo = promptUsernamePassword(viewerPane);
        if (logininfo == null)
        {
            return;
        }
        
        final Synchronizer synch = new Synchronizer(localFactory);

        try
        {
            Boolean ok = (Boolean) WaitingDialog.executeProcess(viewerPane, new WaitingProcess()
            {
                public Object execute(WaitingToken token) throws Exception
                {
                    
                    token.setProgress(-1, _local.getResourceString("CONNECTING"));
                    synch.connect(logininfo[0], logininfo[1], logininfo[2]);

                    token.setProgress(-1, _local.getResourceString("GETTING_INFORMATION_TEXT"));
                    // Unlike the other two flows, this one fills no item table itself; the
                    // Synchronizer builds its items from the given objects.
                    synch.setupFromLocalObjects(elements);
                            
                    return Boolean.TRUE;
                }
            }, _local.getResourceString("GETTING_INFORMATION"), _local.getResourceString("GETTING_INFORMATION"));

            // Committing is allowed only when the remote side knows the local server's certificate
            // itself. Any failure of that check yields false rather than an exception.
            boolean canCommit = SynchronizerProcess.checkTargetCertificate(synch.getLocalFactory(), synch.getRemoteFactory());
            SynchronizerPanel panel = SynchronizerPanel.createSynchronizationPanel(synch.getItems(), canCommit);
            if (panel.showInDialog(viewerPane) != -1)
            {
                //
                // Execute update
                //
                Boolean ok2 = (Boolean) WaitingDialog.executeProcess(viewerPane, new WaitingProcess()
                {
                    public Object execute(WaitingToken token) throws Exception
                    {
                        synch.executeSynchronization(token);
                        return Boolean.TRUE;
                    }
                }, _local.getResourceString("SYNCHRONIZING"), _local.getResourceString("SYNCHRONIZING_TEXT"));
                //
                // Reload tree
                //
                reload(viewerPane, localFactory);
            }
        }
        catch (Throwable e)
        {
            errorHandler(viewerPane, e);
        }
        finally
        {
            synch.disconnect();
        }

    }
    
    /**
     * Returns true if e or any cause in its chain has exactly one of the given classes; subclasses
     * do not match because getClass().equals is used. Example: an SSLHandshakeException set as the
     * cause of another exception returns true after one recursive step.
     */
    @SuppressWarnings("unchecked")
    private static boolean checkIgnoredException(Throwable e, Class...ignoredExceptions)
    {
        for(Class s : ignoredExceptions)
        {
            if (e.getClass().equals(s))
            {
                return true;
            }
        }
        if (e.getCause() != null)
            return checkIgnoredException(e.getCause(), ignoredExceptions);
        return false;
    }
    
    /**
     * Shows nothing for SSL handshake and certificate errors found anywhere in the cause chain.
     * Otherwise it unwraps an UndeclaredThrowableException one level, reports an
     * InvalidClassException as an incompatible server version, and passes anything else to the
     * viewer's own errorHandler.
     */
    private static void errorHandler(ViewerPane viewerPane, Throwable e)
    {
        if ( checkIgnoredException(e, new Class[] {SSLHandshakeException.class,
                CertificateException.class}) )
        {
            return;
        }
        
        Window w = UIUtils.getParentWindow(viewerPane);
        if (e instanceof UndeclaredThrowableException)
        {
            e = (Exception)((UndeclaredThrowableException) e).getUndeclaredThrowable();
        }
        if (e instanceof InvalidClassException)
        {
            // An InvalidClassException is reported to the user as a server version mismatch; its
            // message goes only to standard error.
            String reason = viewerPane.getResourceString("INCOMPATIBLE_SERVER_VERSION_ERROR");
            DialogHelper.notAllowed(w, reason);
            System.err.println(e.getMessage());
        }
        else
        {
            viewerPane.errorHandler(e);
        }
    }

    /**
     * Clears the factory's cache, invalidates its server object and then the whole viewer, in that
     * order, so the viewer reads fresh data. Errors here go straight to the viewer, without the
     * SSL and certificate filter in errorHandler.
     */
    private static void reload(final ViewerPane viewerPane, final IVSOFactoryClient factory)
    {
        try
        {
            WaitingDialog.executeProcess(viewerPane, new WaitingProcess()
            {
                public Object execute(WaitingToken token) throws Exception
                {
                    factory.clearCache();
                    factory.getServerObject().invalidate();
                    viewerPane.invalidateAll();
                    return null;
                }
            }, _local.getResourceString("RELOADING"), _local.getResourceString("RELOADING_TEXT"));
        }
        catch (Throwable e)
        {
            viewerPane.errorHandler(e);
        }
    }
}
