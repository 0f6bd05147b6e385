/*
 * Builds a workflow script task that calls a server action module. createTask writes a generated
 * call script, one input binding per module parameter and, for a non-void result, one output
 * binding, with export names picked by NameMatcherHelper from the target workflow.
 * createFigureFromModule wraps that task in a task figure.
 */
package ch.dunes.gui.workflow.editor.plugin;

import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemTask;

import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ActionCreatorHelper {

	public static WorkflowItemTask createTask(Workflow workflow, ScriptModule module) {
		
		StringBuffer script = new StringBuffer("");
		
		String moduleName = module.getScriptModuleCategory().getName();
		// Example: category "lib.tools", module foo with parameters a and b and result type
		// "string" gives the final script "//Auto generated script, cannot be modified !" followed
		// on the next line by actionResult = System.getModule("lib.tools").foo(a,b) ;
		script.append("System.getModule(\"" + moduleName + "\")." + module.getName() + "(");
		
		//fill in the binding content
		WorkflowItemTask task = new WorkflowItemTask();
		
		String fullName = moduleName + "/" + module.getName();
		task.setScriptModuleName(fullName);
		
		Vector inBinding = new Vector();
		Collection moduleParameters = module.getParameters();
		Iterator iter = moduleParameters.iterator();
		while (iter.hasNext()) {
			ScriptModuleParameter param = (ScriptModuleParameter) iter.next();
			
			script.append(param.getName());
			// A comma goes only between parameters, so there is no trailing comma; with no
			// parameters the call is foo().
			if (iter.hasNext()) {
				script.append(",");
			}
			
			String exportName = null;
			// Without a workflow there is nothing to match against, so the binding keeps a null
			// export name.
			if (workflow != null) {
				exportName = NameMatcherHelper.findBestMatchingParameter(workflow, param.getName(), param.getType(), false);
			}
			BindingElement be = new BindingElement(param.getName(), exportName, param.getType());
			be.setDescription(param.getDescription());
			inBinding.add(be);
		}
		
		script.append(") ;");
		
		task.setInBinding(inBinding);
		
		Vector outBinding = new Vector();
		// A null result type, or "void" in any letter case, means no output binding and no
		// assignment in the script.
		if (module.getResultType() != null && !module.getResultType().equalsIgnoreCase("void")) {
			String resultString = "actionResult";
			
			String exportName = null;
			if (workflow != null) {
				exportName = NameMatcherHelper.findBestMatchingParameter(workflow, resultString, module.getResultType(), true);
			}
			
			outBinding.add(new BindingElement(resultString, exportName, module.getResultType()));
			script.insert(0, "actionResult = ");
		} 
		
		// Inserted last so the header comes before the result assignment.
		script.insert(0, "//Auto generated script, cannot be modified !\n");
		
		task.setOutBinding(outBinding);
		task.setDisplayName(module.getName());
		task.setScriptContent(script.toString());
		task.setDescription(module.getDescription());
		task.setWorkflow(workflow);
		return task;
	}
	
	public static WorkflowItemFigure createFigureFromModule(Workflow workflow, ScriptModule module) {
		WorkflowItemFigure figure = null;
		// A null module yields a null figure.
		if (module != null) {
			figure = new TaskFigure(createTask(workflow, module));
		}
		return figure;		
	}
}
