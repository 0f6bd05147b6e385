package ch.dunes.vso.app;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.DunesServerException;

import javax.security.auth.login.LoginException;

/**
 * This class is used to authenticate to the vso platform
 */
public interface VSOAuthService {

  /**
   * Log the user in vso
   *
   * @return a factory client.
   * @throws LoginException if unauthorized
   */
    public IVSOFactoryClient login() throws LoginException,
            DunesServerException;
    
   /**
    * Log the user in vso<br>
    * It uses the given parameters.
    *
    * @param notificationsEnabled specifies if notifications are enabled
    * @return a factory client.
    * @throws LoginException if unauthorized
    */
    public IVSOFactoryClient login(boolean notificationsEnabled) throws LoginException,
            DunesServerException;
    
}
