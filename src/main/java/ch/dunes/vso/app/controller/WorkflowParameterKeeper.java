/*
 * Keeps the attribute values from the last start of each workflow ID in one lazily created shared
 * instance, so callers can check for, read, replace or drop earlier input.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.model.workflow.WorkflowTokenAttribute;

import java.util.Collection;
import java.util.Hashtable;

public class WorkflowParameterKeeper 
{
	private Hashtable<String, Collection<WorkflowTokenAttribute>> m_lastStartStack = new Hashtable<String, Collection<WorkflowTokenAttribute>>();
	private static WorkflowParameterKeeper s_shared;
   
	public static WorkflowParameterKeeper getSharedKeeper() 
	{	
		if ( s_shared == null ) 
			s_shared = new WorkflowParameterKeeper();
		
		return s_shared;
	}
	
	public void setPreviousExecutionValues( String id, Collection<WorkflowTokenAttribute> col ) 
	{
		// Hashtable rejects null values, so a null collection becomes a removal, and
		// hasPreviousExecution then returns false for that ID.
		if (col != null)
			m_lastStartStack.put( id, col );
		else
			m_lastStartStack.remove(id);
	}

	public boolean hasPreviousExecution( String id ) 
	{
		return ( m_lastStartStack.get(id) != null );
	}

	public Collection<WorkflowTokenAttribute> getPreviousExecutionValues( String id ) 
	{
		return m_lastStartStack.get(id);
	}

	public Collection<WorkflowTokenAttribute> clearPreviousExecutionValues( String id ) 
	{
		return m_lastStartStack.remove(id);
	}
}
