/*
 * Receives a policy command panel's button command together with its current policy.
 */
package ch.dunes.vso.app.policy;

import ch.dunes.model.dunes.Policy;

public interface PolicyCommandPanelDelegate
{
  public void performAction(PolicyCommandPanel panel, String action, Policy policy);
}
