/*
 * Lets the user pick one workflow from a chooser and turns it into script text that runs it. The
 * script looks the workflow up by id and declares one placeholder variable per workflow parameter.
 * Each variable goes into a Properties object, which is passed to execute. Returns null when the
 * chooser gives back nothing.
 */
package ch.dunes.gui.workflow.util;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.WorkflowListPanel;

import java.awt.Window;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.FocusManager;

/**
 * Generates script code that executes a chosen workflow.
 */
public class WorkflowExecutionScriptHelper
{
  /** Display to the user a window to enable the selection of a workflow
  *   and generates the code to execute this workflow using script
  *   @return a string containing the code or null if no workflow is selected
  */
  static public String chooseAndGenerateScript(Collection allWorkflows)
  {
    Workflow workflow = null;
    // May be null when no window has focus; the chooser is shown relative to whatever this
    // returns.
    Window win = FocusManager.getCurrentManager().getFocusedWindow();

    GenericListPanel list = new WorkflowListPanel();
    list.setElements(allWorkflows);
    GenericChooser chooser = new GenericChooser(list,true,"");
    Collection result = chooser.show(win);

    if ((result!=null) && (result.size()>0))
    {
      // Only the first element is used, even if several workflows come back.
      workflow = (Workflow)result.iterator().next();
    }
    else
    {
      return null;
    }
    StringBuffer buffer= new StringBuffer();
    buffer.append("/**\n  * Execute Workflow : "+workflow.getName()+"\n");
    // The description is copied into the header comment as it stands; a null description simply
    // omits the line.
    if (workflow.getDescription()!=null) buffer.append("  * "+workflow.getDescription()+"\n");
    buffer.append("  **/\n");
    buffer.append("//Get the workflow\n");
    String id = workflow.getId();
    buffer.append("var myWorkflow = Server.getWorkflowWithId(\""+id+"\") ;\n");
    buffer.append("\n//Input the parameters\n");
    buffer.append("//var parameters = workflow.getParameters() ; // properties object of parameters\n");
    buffer.append("var workflowArguments = new Properties() ; \n\n");
    workflow.getWorkflowItems();
    Collection parameters = workflow.getParameters();
    // A null parameter collection yields a script with no parameter lines but still with the
    // execute call.
    if ((parameters!=null))
    {
      Iterator iter = parameters.iterator();
      while(iter.hasNext())
      {
        ScriptModuleParameter smp = (ScriptModuleParameter)iter.next();
        if (smp.getDescription()!=null) buffer.append("//"+smp.getDescription()+"\n");
        else buffer.append("//No infos for this parameter\n");
        // "?CHANGEME" is left for the user to replace. For example, a parameter named host of type
        // string gives "var p_host = ?CHANGEME ; // string", then
        // "workflowArguments.put("host",p_host)".
        buffer.append("var p_"+smp.getName()+" = ?CHANGEME ; // "+smp.getType()+"\n");
        buffer.append("workflowArguments.put(\""+smp.getName()+"\",p_"+smp.getName()+") ; \n");
        buffer.append("\n");
      }
    }
    buffer.append("\n//Now execute the workflow and return a workflow token\n");
    buffer.append("var executionToken = myWorkflow.execute(workflowArguments) ; \n");
    buffer.append("//Username and password may be added to the execute method if needed\n");
    return buffer.toString();
  }
}
