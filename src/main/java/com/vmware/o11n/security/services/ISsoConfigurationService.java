package com.vmware.o11n.security.services;

import com.vmware.o11n.config.IConfigurationValidation;

import java.util.List;
import java.util.Map;

/**
 * Extends configuration validation with the SSO identity, administrator group and role lookups.
 * The solution principal comes in two forms, plain and UPN, which differ only in how instance ids
 * are written. alwaysRequireActAsVcoToken decides whether group membership checks for users in the
 * same SSO domain must go through a token obtained from the token service.
 */
public interface ISsoConfigurationService extends IConfigurationValidation {

	/**
	 * Returns SSO Solution User's full name in i.e. <Name>@<Domain>
	 */
	String getSSOSolutionPrincipal();

	/**
	 * Returns the SSO Solution User's formatted in UPN format <Name>@<Domain>
	 * This differs from {@link ISsoConfigurationService#getSSOSolutionPrincipal()} for instance ids - i.e. a '-' is replaced by a '_'
	 */
	String getSSOSolutionPrincipalUPNFormatted();

	/**
	 * Returns VCO Administrator domain
	 */
	String getVCOAdministratorDomain();

	/**
	 * Returns VCO Administrator group
	 */
	String getVCOAdministratorGroup();

	/**
	 * Returns defined SSO roles for the given domain
	 */
	Map<String, List<String>> getSSORoles(String domain);

	/**
	 * Helper method to check if a role is valid
	 * @param role
	 * @param domain
	 */
	boolean isRoleValid(String role, String domain);

	/**
	 * When authenticating, the user token can by default support VCO group membership
	 * for users within same SSO domain. That means the SSO Server can be asked authorize
	 * access to VCO resources for these users. <p />
	 * Returns true, when the user is required to provide a user token for group access.
	 * @return boolean - true if VCO group membership is asked over the token service
	 */
	boolean alwaysRequireActAsVcoToken();
}
