package ch.dunes.model.client;

import ch.dunes.model.IKeepAliveAdapter;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.users.VSOUser;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.security.auth.login.LoginException;

/**
 * This is the client side part of implementation of the vCO model. 
 * 
 * IVSOFactoryClient is used to connect to a specific vCO model.
 *
 */
public interface IVSOFactoryClient extends IVSOFactory, IKeepAliveAdapter, IUnnotifiedManager {
    
    /**
     * Connects this client to the supplied vCO.
     * 
     * @param server vCO server URL
     * @param token token to use for authentication
     * @throws RemoteException
     * @throws LoginException
     */
    void connect(String server, IUserToken token) throws RemoteException, LoginException, DunesServerException;

    /**
     * Use {@link IVSOFactoryClient#connect(String, IUserToken)} instead
     *
     * @param server
     * @param token
     * @throws RemoteException
     * @throws LoginException
     * @throws DunesServerException
     */
    @Deprecated
    void connect(String server, UserToken token) throws RemoteException, LoginException, DunesServerException;

    /**
     * Connects this client to the supplied vCO.
     *
     * @param server
     * @param token
     * @throws RemoteException
     * @throws LoginException
     * @throws DunesServerException
     */
    void connectInternal(String server, IUserToken token) throws RemoteException, LoginException, DunesServerException;
    /**
     * Use {@link IVSOFactoryClient#connectInternal(String, IUserToken)} instead
     *
     * @param server
     * @param token
     * @throws RemoteException
     * @throws LoginException
     * @throws DunesServerException
     */
    @Deprecated
    void connectInternal(String server, UserToken token) throws RemoteException, LoginException, DunesServerException;
    
    /**
     * Return the URL of the vCO server, to which this client is connected
     * @return the connection URL
     */
    String     getConnectionUrl();

    /**
     * Returns the VSO user object which was used to create this connection. 
     */
    VSOUser 	 getVSOUser();
    
    /**
     * Return the UserToken of this models current client.
     * @return the UserToken
     */
    UserToken getUserToken();

    /**
     * Return the Token of this models current client.
     * @return the token
     */
    IUserToken getToken();
    
    /**
     * Returns the connected (established) state.
     * 
     * @return true when model is connected to a server.
     */
    boolean isConnected();
    
    /**
     * Clears all internal data that may be cached.
     */
    
    void clearCache();
    
    /**
     * Used by clients to save application specific objects.
     * @param key
     * @param obj
     */
    void setCusomObject(String key, Object obj);

    /**
     * Returns a previously saved object.
     * 
     * @param key Used to identify the object type.
     * @return the saved object or null
     */
    Object getCustomObject(String key);

    /**
     * Same lookup as the global cache service, made over the client connection.
     */
    ScriptModule getScriptModule(String id, String exception) throws RemoteException, DunesServerException;

    /**
     * Returns the access rights whose owner has this id.
     */
    Collection fetchAccessRightsForOwnerId(String id) throws RemoteException, DunesServerException;

    ModuleInfo getModuleInfoForName(String id) throws RemoteException, DunesServerException;

    SDKTypeDescription getSDKTypeDescription(String typeName)
            throws RemoteException, DunesServerException, SDKNoSuchTypeException;

    /**
     * Looks up a single object by its type and id.
     */
    DunesObject findDunesObjectForId(String type, String id) throws RemoteException, DunesServerException;

}
