package ch.dunes.model.dunes;

import java.util.Collection;

/**
 * An object policies are applied on.
 */
public interface IPolicyHolder {

    /**
     * Policy.getPolicyHolder returns null, so a policy never leads back here.
     */
    Collection<Policy> getPolicies();
}
