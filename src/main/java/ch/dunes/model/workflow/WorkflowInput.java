/*
 * Persisted record of a workflow waiting for input at a waiting item. It is tied to a token, a
 * running instance, a workflow and an LDAP group. Its parameters, attributes and presentation live
 * in a separate WorkflowInputContent that is fetched lazily through the factory; setters write
 * changes into that content and call storeXml. The LDAP element is also fetched lazily, at most
 * once until invalidate clears both caches. Both caches are transient, so a deserialized instance
 * refetches them on first use.
 */
package ch.dunes.model.workflow;

import ch.dunes.log.IgnoredException;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.StringTruncator;
import ch.dunes.util.StringUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Input that a workflow waits for at a waiting item.
 * 
 * The workflow input contents and ldap information are loaded on demand (fields workflowInputContent, ldapElement and
 * ldapElementLoaded).
 * 
 */
public class WorkflowInput extends DunesObject {

	private static final long serialVersionUID = 2L;

	private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowInput.class);

	public static final int STATE_WAITING = 0;
	public static final int STATE_FINISHED = 1;

	public String workflowTokenId;
	public String name;
	public String workflowItemName;
	public String ldapGroupName;
	public Date creationDate;

	/**
	 * This indicates whether the waiting item has already been completed (see STATE_... constants)
	 */
	public int state;

	/**
	 * description of this workflow input (different than attribute on parameter presentation)
	 */
	public String description;

	/**
	 * running instance id associated with this workflow item waiting
	 */
	public String runningInstanceId;

	public long version;

	private String workflowId;

	/**
	 * A null value means either not loaded yet or the last load failed, so every content getter
	 * retries the fetch.
	 */
	private transient WorkflowInputContent workflowInputContent;

	private transient LdapElement ldapElement;
	/**
	 * Kept separately from ldapElement so that a null result, from a missing group name or a
	 * failed lookup, is also cached and not refetched.
	 */
	private transient boolean ldapElementLoaded;

	public WorkflowInput(String id) {
		super(id);
	}

	public WorkflowInput(IObjectFactory factory, String id) {
		super(factory, id);
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		// Passed through StringTruncator with a limit of 100. setWorkflowItemName applies the same
		// limit.
		this.name = StringTruncator.truncate(value, 100);
	}

	public String getWorkflowItemName() {
		return workflowItemName;
	}

	public void setWorkflowItemName(String value) {
		this.workflowItemName = StringTruncator.truncate(value, 100);
	}

	public String getLdapGroupName() {
		return ldapGroupName;
	}

	public void setLdapGroupName(String value) {
		this.ldapGroupName = value;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date value) {
		if (value != null) {
			// A copy is stored, so later changes to the caller's Date do not alter this input.
			creationDate = (Date) value.clone();
		} else {
			creationDate = null;
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}

	/**
	 * Return the assignee of this input, built from the ldap group name
	 * 
	 * @return a list with the assignee in the form group@domain (or the raw ldap group name if it cannot be split),
	 *         empty if ldapGroupName is null or empty
	 */
	public List<String> getWorkItemFormattedAssignees() {
		List<String> result = new ArrayList<String>();
		if (StringUtil.hasText(getLdapGroupName())) {
			String[] domainAndGroup = new String[0];
			try {
				// The regex matches one backslash, so "dom\grp" gives "grp@dom". A name with no
				// backslash throws ArrayIndexOutOfBoundsException on index 1, and the catch then
				// adds the raw name. Parts after the second are ignored.
				domainAndGroup = getLdapGroupName().split("\\\\");
				result.add(String.valueOf(domainAndGroup[1] + "@" + domainAndGroup[0]));
			} catch (Exception e) {
				LOGGER.warn("Unable to create work-item-formatted assignee: " + getLdapGroupName() + ", "
						+ e.getClass() + ": " + e.getMessage());
				LOGGER.trace(e.getMessage(), e);
				result.add(getLdapGroupName());
			}
		}
		return result;
	}

	public int getState() {
		return state;
	}

	public String getStateAsString() {
		// Any state other than STATE_WAITING, including unknown values, reads as "completed".
		return state == STATE_WAITING ? "waiting" : "completed";
	}

	public void setState(int value) {
		state = value;
	}

	/**
	 * Returns the name of this dunes object (class).
	 * 
	 * @return name of this dunes object
	 * 
	 */
	@Override
	public String getDunesObjectName() {
		return "WorkflowInput";
	}

	@Override
	public void invalidate() {
		// Clears both lazy caches, so the next access reloads content and the LDAP element from
		// the factory.
		workflowInputContent = null;
		ldapElementLoaded = false;
		ldapElement = null;
	}

	public String getWorkflowTokenId() {
		return workflowTokenId;
	}

	public void setWorkflowTokenId(String value) {
		workflowTokenId = value;
	}

	public String getRunningInstanceId() {
		return runningInstanceId;
	}

	public void setRunningInstanceId(String runningInstanceId) {
		this.runningInstanceId = runningInstanceId;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public WorkflowInputContent getWorkflowInputContent() {
		if (workflowInputContent == null) {
			try {
				// The factory must implement IWorkflowFactory. Any exception, including a
				// ClassCastException, is ignored and leaves the cache null.
				workflowInputContent = ((IWorkflowFactory) getFactory()).getWorkflowInputContent(this);
			} catch (Exception e) {
				IgnoredException.ignore(e);
			}
		}
		return workflowInputContent;
	}

	public Collection<WorkflowTokenAttribute> getAttributes() {
		if (getWorkflowInputContent() != null) {
			// The field is read directly because the call just above has ensured it is non-null.
			return workflowInputContent.getAttributes();
		} else {
			return null;
		}
	}

	public void setAttributes(Collection<WorkflowTokenAttribute> attibutes) {
		if (getWorkflowInputContent() != null) {
			getWorkflowInputContent().setAttributes(attibutes);
			// Changes are written through to the stored XML right away.
			getWorkflowInputContent().storeXml();
		} else {
			// Without content, the attributes are dropped and only a debug message is logged.
			LoggerFactory.getLogger(getClass()).debug(
					"Unable to set attributes to workflow input, content not created !");
		}
	}

	public ParameterPresentation getPresentation() {
		if (getWorkflowInputContent() != null) {
			return getWorkflowInputContent().getPresentation();
		} else {
			return null;
		}
	}

	public void setPresentation(ParameterPresentation value) {
		if (getWorkflowInputContent() != null) {
			// Unlike setAttributes, this setter and setParameters drop the value silently when no
			// content can be loaded.
			workflowInputContent.setPresentation(value);
			workflowInputContent.storeXml();
		}
	}

	public Collection<ScriptModuleParameter> getParameters() {
		if (getWorkflowInputContent() != null) {
			return getWorkflowInputContent().getParameters();
		} else {
			return null;
		}

	}

	public void setParameters(Collection<ScriptModuleParameter> value) {
		if (getWorkflowInputContent() != null) {
			workflowInputContent.setParameters(value);
			workflowInputContent.storeXml();
		}
	}

	/******************************************************************
	 * LDAP LOGIC
	 **************************************************************************/

	public void setLdapElement(LdapElement le) {
		ldapElement = le;
		// le must be non-null. ldapElementLoaded is left unchanged; if it is still false, the next
		// getLdapElement call refetches by the new group name and replaces this element.
		ldapGroupName = le.getDistinguishedName();
	}

	public LdapElement getLdapElement() {
		if (!ldapElementLoaded) {
			try {
				ldapElement = fetchLdapElement();
			} catch (RemoteException e) {
				IgnoredException.ignore(e);
			} catch (DunesServerException e) {
				IgnoredException.ignore(e);
			}
			// Set even after a failed fetch, so failures are not retried until invalidate.
			ldapElementLoaded = true;
		}
		return ldapElement;
	}

	private LdapElement fetchLdapElement() throws RemoteException, DunesServerException {
		LdapElement result = null;

		if (ldapGroupName != null) {
			// Requires the factory to implement IVSOFactoryClient. No lookup is made while
			// ldapGroupName is null.
			IVSOFactoryClient factory = (IVSOFactoryClient) getFactory();
			result = factory.getLdapElement(ldapGroupName);
		}

		return result;
	}

	/******************************************************************
	 * INIT LOGIC
	 **************************************************************************/

	public void initWorkflowContent() {
		// Replaces any cached content with a new content keyed by this input's id, with no XML
		// set.
		workflowInputContent = new WorkflowInputContent(getFactory(), getId());
		workflowInputContent.setXmlContent(null);
	}

	public WorkflowToken getWorkflowToken() {
		if (getWorkflowTokenId() != null) {
			try {
				// Looked up on every call and not cached. Any failure returns null.
				return ((IVSOFactory) getFactory()).getWorkflowTokenForId(getWorkflowTokenId());
			} catch (Exception e) {
				IgnoredException.ignore(e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Define the parent handle (WorkflowToken) for this model object
	 * 
	 * @return see above
	 */
	@Override
	public ModelObjectHandle getParentObjectHandle() {
		// The parent handle uses the token id as it stands, even when that id is null.
		return new ModelObjectHandle("WorkflowToken", workflowTokenId);
	}
}
