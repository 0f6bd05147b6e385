package com.vmware.o11n.security.services;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * This class represent interface with operations with SSO server.
 *
 */
public interface ISsoAdminService {

	/**
	 * This function is removing VCO SolutionUser from SSO server.
	 * @throws Exception
	 */
	void removeSolutionUser() throws Exception;

	/**
	 * Creates an SSO solution admin user on the SSO server.
	 *
	 * @param adminServerUrl
	 *            SecurityTokenServiceClient localhost port
	 * @param ssoAdminUserName
	 *            SecurityTokenServiceClient Admin username
	 * @param ssoAdminPassword
	 *            SecurityTokenServiceClient Admin password
	 * @param newSsoSolutionUserName
	 *            the new vCO SSO solution user name
	 * @throws Exception
	 */
	void createSSOAdminClient(String adminServerUrl, String ssoAdminUserName, String ssoAdminPassword, String newSsoSolutionUserName)
	        throws Exception;

	/**
	 * Creates an SSO solution admin user on the SSO server with a certificate.
	 *
	 * @param adminServerUrl
	 *            SecurityTokenServiceClient localhost port
	 * @param newSsoSolutionUserName
	 *            the new vCO SSO solution user name
	 * @param clientCert
	 *            the new solution client certificate.
	 * @param clientKey
	 *            the new solution client certificate private key.
	 * @throws Exception
	 */
	Object[] createSSOAdminClient(String adminServerUrl, String newSsoSolutionUserName, X509Certificate clientCert, PrivateKey clientKey)
	        throws Exception;

	/**
	 * Create SSO group for the given vCO node. Only in-case the node is HA and
	 * there is no group associated with this vCO node name, we plan to create a
	 * new group.
	 *
	 * @param adminServerUrl
	 *            SecurityTokenServiceClient localhost port
	 * @param ssoAdminUserName
	 *            SecurityTokenServiceClient Admin username
	 * @param ssoAdminPassword
	 *            SecurityTokenServiceClient Admin password
	 * @param haGroupName
	 *            HA group name unique for HA group in the same SSO domain
	 * @param groupDesc
	 *            Group description
	 * @param tenantName
	 *            Name of the SSO domain that the group associated
	 * @return true if new group created or false for continuing with an exist
	 *         group
	 */
	boolean createSSOAdminGroup(String adminServerUrl, String ssoAdminUserName, String ssoAdminPassword,
	           String haGroupName, String groupDesc, String tenantName);

	/**
	 * Unregisters all SSO solution systems from the SSO server that start with
	 * the name instance
	 *
	 * @param adminServerUrl
	 *            SecurityTokenServiceClient localhost port
	 * @param ssoAdminUserName
	 *            SecurityTokenServiceClient Admin username
	 * @param ssoAdminPassword
	 *            SecurityTokenServiceClient Admin password
	 * @param instanceName
	 *            the instance name prefix of the nodes that need to be
	 *            unregistered
	 * @throws Exception
	 */
	void unregisterSSOAdminClient(String adminServerUrl, String ssoAdminUserName, String ssoAdminPassword,
	        String instanceName) throws Exception;

	/**
	 * Get the name of vCenter Orchestrator administrator group.
	 *
	 * @return VCO administrator group name.
	 */
	String getVcoAdminGroupName();

	/**
	 * Get the domain name for vsphere system.
	 *
	 * @return domain name string.
	 */
	String getSystemDomainName();

	/**
	 * Validates user login against SSO server.
	 * @param userName
     * @param password
     * @param tenantName
	 *
	 * @return true if user credentials are valid, otherwise false.
	 * @throws Exception
	 */
	boolean validateUserLogin(String userName, String password, String tenantName) throws Exception;

}
