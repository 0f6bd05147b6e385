package ch.dunes.ad.object;

import ch.dunes.ad.object.interfaces.IComputer;
import ch.dunes.ad.object.interfaces.IOU;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.common.plugin.config.ActiveDirectoryConfigurationManagerImpl;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The ADSingleton class contains the base functions related to active directory
 * that are not directly related to a specific AD object type.
 * 
 */
public class ADSingleton {

	protected final static Logger log = Logger.getLogger(ADSingleton.class);

	private final MSPluginFactory factory;

	/**
	 * Specific factory method to satisfy scripting engine requirements
	 * 
	 * @param factory
	 *            script factory
	 * @return new instance of scripting singleton
	 */
	public static ADSingleton createScriptingSingleton(IPluginFactory factory) {
		return new ADSingleton(factory);
	}

	/**
	 * The factory is cast to MSPluginFactory, so the scripting engine must supply that
	 * implementation.
	 */
	private ADSingleton(IPluginFactory factory) {
		this.factory = (MSPluginFactory) factory;
	}

	/**
	 * Search for Active Directory objects of a given filter class type and name
	 * pattern.
	 * 
	 * @param type
	 *            Object type to be searched
	 * @param objectName
	 *            object name to be searched
	 * @param limit
	 *            the max number of results returned
	 * @return List with the {@link ADObject ADOjects} found
	 */
	public List<Object> searchExactMatch(String type, String objectName, Long limit) {
		// True asks the base OU for an exact name match; limit caps the number of results.
		return factory.getBaseOU().search(type, objectName, true, limit);
	}

	/**
	 * Search for Active Directory objects of a given filter class type and name
	 * pattern.
	 * 
	 * @param type
	 *            Object type to be searched
	 * @param query
	 *            object name to be searched (or part of it).
	 * @return List with the {@link ADObject ADOjects} found
	 */
	public List<Object> search(String type, String query) {
		// Partial name match with no result limit.
		return factory.getBaseOU().search(type, query, false, null);
	}

	/**
	 * Search recursively the whole domain tree of Active Directory for a
	 * certain type of objects.
	 * 
	 * @param type
	 *            Object type to be searched
	 * @param query
	 *            AD object name pattern (or part of it)
	 * @return List with the {@link ADObject ADObjects} found
	 */
	@ScriptingFunction(
			"Search recursively the whole domain tree of Active Directory for a certain type of objects.")
	public List<Object> searchRecursively(@ScriptingParameter("type") String type,
			@ScriptingParameter("query") String query) {
		return factory.findAllObjects(type, query, false);
	}

	/**
	 * Search for computer objects of a given name pattern
	 * 
	 * @param computerName
	 *            computer name to be searched (or part of it)
	 * @return IComputer with the hostName specified as paramter.
	 */
	public IComputer getComputerAD(String computerName) {
		return factory.getBaseOU().searchComputer(computerName);
	}

	/**
	 * Gets computers recursively for the whole domain tree
	 * 
	 * @param computerName
	 *            The name, or part of it, of the computer to look for.
	 * @return Computers for this specific hostname.
	 */
	@ScriptingFunction("Gets computers recursively for the whole domain tree")
	public List<IComputer> getComputerADRecursively(
			@ScriptingParameter("computerName") String computerName) {
		List<IComputer> result = new ArrayList<IComputer>();
		// "ComputerAD" is the finder type Computer reports, which is what makes the cast to
		// IComputer below hold.
		List<Object> allComuters = factory.findAllObjects("ComputerAD", computerName, false);
		for (Object object : allComuters) {
			result.add((IComputer) object);
		}
		return result;
	}

	/**
	 * Get the path to RemCom.exe with default parameters set for the specified
	 * hostname, username, passord and command. HostName : "\\" + hostname
	 * Username : "/user:" + username Password : "/pwd:" + password Command :
	 * "command"
	 * 
	 * @param hostname
	 *            name of host
	 * @param username
	 *            the username used for the remcom command
	 * @param password
	 *            the password used for the username.
	 * @param command
	 *            The command to execute. It is wrapped in double quotes.
	 * @return The path to RemCom.exe + hostname + username + password + command.
	 */
	public String getRemoteShellCommand(final String hostname, final String username, final String password,
			final String command) {
		// The resource URL is reduced to a path by dropping the "file:" scheme, then quoted so a
		// path with spaces stays one argument. For example, host "srv", user "adm" and command
		// "dir" give "<path>" \\srv /user:adm /pwd:<password> "dir".
		String cmd = getClass().getClassLoader().getResource("RemCom.exe").toString();

		if (cmd.startsWith("file:")) {
			cmd = cmd.substring("file:".length());
		}
		cmd = "\"" + cmd + "\"";
		if (hostname != null && !"".equals(hostname)) {
			cmd += " \\\\" + hostname;
		}
		// The password is added only together with a user name. An empty or null host, user or
		// command adds nothing.
		if (username != null && !username.equals("")) {
			cmd += " /user:" + username;
			if (password != null) {
				cmd += " /pwd:" + password;
			}
		}

		if (command != null && !command.equals("")) {
			cmd += " \"" + command + "\"";
		}
		return cmd;
	}

	/**
	 * Retrieves DC Computer object corresponding to the LDAP queries SDK
	 * parameters
	 * 
	 * @return IComputer DC Computer object
	 */
	public IComputer getDC() {
		String ldapUrl = ActiveDirectoryConfigurationManagerImpl.Instance.getConfiguration().getLdapUrl();

		String serverName = ldapUrl.substring(ldapUrl.indexOf('/') + 2, ldapUrl.indexOf(':',
				ldapUrl.indexOf('/')));

		IComputer domainController = getComputerAD(serverName);

		// Falls back to the first computer of the first matching Domain Controllers OU. Any
		// failure there is logged and null is returned.
		if (domainController == null) {
			try {
				List<Object> ous = getAllOUsFromDomainController();
				IOU ou = (IOU) ous.get(0);
				if (ou.getComputers() != null && !ou.getComputers().isEmpty()) {
					domainController = ou.getComputers().get(0);
				}
			} catch (Exception e) {
				log.error("ActiveDirectory getDC => " + e.getMessage());
				log.debug("ActiveDirectory getDC => " + e.getMessage(), e);
			}
		}
		return domainController;
	}

	/**
	 * Gets the Domain Controller OU object from the Domain Controllers
	 * directory
	 * 
	 * @return List that contains the IOU for Domain Controllers.
	 */
	private List<Object> getAllOUsFromDomainController() {
		String domainControllersOUName = getDomainControlerOUName();
		List<Object> ous = factory.getBaseOU().search("OrganizationalUnit", domainControllersOUName,
				true, null);
		if (ous != null && !ous.isEmpty()) {
			return ous;
		} else {
			// "Not found" is signalled by this exception. getDC catches it, while
			// getAllDomainControllerComputers lets it reach the script.
			throw new RuntimeException("No OrganizationalUnit named " + domainControllersOUName + " found");
		}
	}

	private List<Object> getAllOUsFromDomainControllerRecursively() {
		String domainControllersOUName = getDomainControlerOUName();
		List<Object> ous = factory.findAllObjects("OrganizationalUnit", domainControllersOUName, true);
		if (ous != null && !ous.isEmpty()) {
			return ous;
		} else {
			throw new RuntimeException("No OrganizationalUnit named " + domainControllersOUName + " found");
		}
	}

	/**
	 * Retrieves the DomainController OU name
	 * 
	 * @return The name of the DomainController
	 */
	private String getDomainControlerOUName() {
		// The OU name can be overridden by this configuration property; it defaults to "Domain
		// Controllers".
		String domainControllersOUName = ActiveDirectoryConfigurationManagerImpl.Instance.getConfiguration()
				.getProperty("ch.dunes.vso.sdk.microsoft.ou.domaincontrollers.name",
						"Domain Controllers");
		return domainControllersOUName;
	}

	/**
	 * Retrieves all AD_Computer instances for the domain and all sub-domain
	 * Domain Controllers.
	 * 
	 * @return The list of computers coresponding to all Domain Controllers.
	 */
	@ScriptingFunction("Retrieves all AD_Computer instances for the domain and all sub-domain Domain Controllers.")
	public List<IComputer> getAllDomainControllerComputers() {
		List<IComputer> result = new ArrayList<IComputer>();
		List<Object> ous = getAllOUsFromDomainControllerRecursively();
		for (Object obj : ous) {
			IOU organizationalUnit = (IOU) obj;
			List<IComputer> computers = organizationalUnit.getComputers();
			if (computers != null && !computers.isEmpty()) {
				result.addAll(computers);
			}
		}
		return result;
	}

}
