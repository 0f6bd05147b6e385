package ch.dunes.vso.app.today;

import ch.dunes.model.workflow.WorkflowToken;

import java.util.HashMap;
import java.util.Map;

public class WorkflowTokenRegistry {
	private static final WorkflowTokenRegistry registry = new WorkflowTokenRegistry();

	/**
	 * A plain HashMap with no synchronization. A null value means the token is registered but has
	 * no element yet.
	 */
	private  Map<String, String> tokenIdToElementId;

	/**
	 * constructor
	 */
	private WorkflowTokenRegistry() {
		tokenIdToElementId = new HashMap<String, String>();
	}

	/**
	 * get the instance on the token registry list
	 *
	 * @return the singleton
	 */
	public static WorkflowTokenRegistry getInstance() {
		return WorkflowTokenRegistry.registry;
	}

	/**
	 * remove a token and its element id
	 *
	 * @param token the token id
	 */
	public void remove(String token) {
		this.tokenIdToElementId.remove(token);
	}

	/**
	 * test if a token is listed
	 *
	 * @param token the token id
	 * @return true if this token is listed, false if else
	 */
	public boolean contains(String token) {
		// This is true for tokens added by addToken even though getElement returns null for them.
		return this.tokenIdToElementId.containsKey(token);
	}

	/**
	 * get the element id associated with this token id
	 *
	 * @param tokenID the token id
	 * @return the id associated with this token
	 */
	public String getElement(String tokenID) {
		return this.tokenIdToElementId.get(tokenID);
	}

	/**
	 * associates an element id with the token id
	 */
	public void update(String tokenID, String elementId) {
		this.tokenIdToElementId.put(tokenID, elementId);
	}

	/**
	 * registers the token without an associated element id
	 *
	 * @param token the token
	 */
	public void addToken(WorkflowToken token) {
		// Uses a null value, so contains can tell registered tokens apart from unknown ones, while
		// getElement returns null for both.
		this.tokenIdToElementId.put(token.getId(), null);
	}

}
