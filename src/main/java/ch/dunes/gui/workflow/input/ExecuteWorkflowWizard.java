/*
 * Builds on the presentation wizard to turn workflow inputs into token attributes. One method uses
 * the input's factory to fetch the token named by the input's token id and returns that token's
 * current attribute stack. The other pairs each inherited initial parameter with the wizard's
 * current value for it, converting that value into a string-valued attribute.
 */
package ch.dunes.gui.workflow.input;

import ch.dunes.gui.presentation.input.PresentationWizard;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;

public class ExecuteWorkflowWizard extends PresentationWizard {

	public ExecuteWorkflowWizard(JDialog owner, boolean showRunAs, boolean showSchedule, boolean skipDefaults) {
		super(owner, showRunAs, showSchedule, skipDefaults);
	}

	public ExecuteWorkflowWizard(JDialog owner) {
		super(owner);
	}

	public ExecuteWorkflowWizard(Frame owner, boolean showRunAs, boolean showSchedule, boolean skipDefaults) {
		super(owner, showRunAs, showSchedule, skipDefaults);
	}

	public ExecuteWorkflowWizard(Frame owner) {
		super(owner);
	}

	/**
	 * Returns null, after printing the stack trace, when the factory lookup fails remotely or with
	 * a server exception, so callers must be ready for null instead of a collection.
	 */
	public Collection getCurrentStackWorkflowTokenAttributes(WorkflowInput workflowInput) {
		// we have to look for the last stack value
		// get the ws token
		String wtId = workflowInput.getWorkflowTokenId();
		try {
			IVSOFactoryClient factory = (IVSOFactoryClient)workflowInput.getFactory();
			WorkflowToken token = factory.getWorkflowTokenForId(wtId);
			return token.getCurrentAttributeStack();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (DunesServerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Return WorkflowTokenAttribute objects that match the parameter values of this input
	 * @return Collection of WorkflowTokenAttribute objects
	 */
	public Collection<WorkflowTokenAttribute> getWorkflowTokenAttributes() {
		// One attribute per initial parameter, in the parameters' iteration order; an empty list,
		// not null, comes back when no parameters have been set.
		List<WorkflowTokenAttribute> atts = new ArrayList<WorkflowTokenAttribute>();
		// if no values have been set yet
		if (initialParameters == null) {
			return atts;
		}
		IParameter smp;
		for (Iterator iter = initialParameters.iterator(); iter.hasNext();) {
			smp = (IParameter)iter.next();
			String pName = smp.getName();
			Object val = getValue(pName);
			WorkflowTokenAttribute wta = new WorkflowTokenAttribute(pName, smp.getType());
			String strValue = null;
			// A parameter with no current value, or whose value the shared converter rejects for
			// its type, still yields an attribute, just with a null string value.
			if (val != null) {
				try {
						strValue = TypeConverter.getSharedConverter().toString(smp.getType(), val);
				} catch (UnsupportedTypeException e) {
					strValue = null;
					e.printStackTrace();
				} catch (ConvertorException e) {
					strValue = null;
					e.printStackTrace();
				}
			}
			wta.setStringValue(strValue);
			atts.add(wta);
		}
		return atts;
	}

}
