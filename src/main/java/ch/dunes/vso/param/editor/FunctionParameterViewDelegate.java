/*
 * Callbacks through which a FunctionParameterView reports parameter additions, removals and edits
 * to its owner, and asks it for the current parameter list and whether a name is allowed. Each
 * call receives the view, so one delegate can serve several views. A modification passes the new
 * parameter, the old one and a string-keyed map of changes.
 */
package ch.dunes.vso.param.editor;

import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.ScriptModuleParameter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface FunctionParameterViewDelegate
{
	public void didAddParameter(FunctionParameterView parameterView, ScriptModuleParameter parameter);

	public void didRemoveParameter(FunctionParameterView parameterView, Collection<ScriptModuleParameter> parameters);

	public void didModifyParameter(FunctionParameterView parameterView, ScriptModuleParameter parameter, ScriptModuleParameter oldParameter, Map<String, String> changeList);

	public List<ScriptModuleParameter> getParameters(FunctionParameterView parameterView);

	public boolean isParameterNameValid(IParameter parameter, String parameterName);
}
