/*
 * Generates and edits script tasks that start another workflow, either at once through execute or
 * at a given date through schedule. The update methods rebuild a task's whole script and bindings
 * from the target workflow's parameters: look the workflow up by id, fail if it is missing, fill a
 * Properties object with one put line per parameter, then call execute or schedule and bind the
 * returned value as output. addInputParameter and removeInputParameter later edit that generated
 * text by exact string matching, so they depend on the put line format staying identical in all
 * three places. The two script constants double as the markers that the two is-checks look for.
 */
package ch.dunes.gui.workflow.editor.plugin;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemTask;

import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/** This class allows creation of workflow item to launch other workflows.
 *
 */
public class LaunchWorkflowFigureCreatorHelper {

  /**
   * Appended to generated schedule scripts and also searched for by isScheduleWorkflowTask, so a
   * task is recognized as a schedule task by this text alone.
   */
  private static final String SCHEDULE_WORKFLOW_SCRIPT =
    "workflowToLaunch.schedule(workflowParameters,workflowScheduleDate);";
  /**
   * Likewise appended by updateLaunchWorkflowTask and searched for by isLaunchWorkflowTask.
   */
  private static final CharSequence LAUNCH_WORKFLOW_SCRIPT =
    "workflowToLaunch.execute(workflowParameters);";

  /** Create a new task launching the given workflow.
   * @param workflow
   * @param workflowToLaunch
   * @return
   */
  public static WorkflowItemTask createLaunchWorkflowTask(Workflow workflow, Workflow workflowToLaunch) {
    WorkflowItemTask task = new WorkflowItemTask();
    updateLaunchWorkflowTask(task, workflow, workflowToLaunch);
    return task;
  }

  public static WorkflowItemTask updateScheduleWorkflowTask(WorkflowItemTask task, Workflow workflow, Workflow workflowToSchedule) {
    // Called before the target's id and parameters are read.
    workflowToSchedule.loadContent();
    StringBuffer script = new StringBuffer("");

    // Add script for getting the workflow
    String workflowId = workflowToSchedule.getId();
    // Example: for a target with id "abc" and one parameter vm, the script is the header, the
    // lookup of "abc", the not-found throw, the Properties line, workflowParameters.put("vm",vm);
    // and finally var scheduledTask = followed by the schedule call.
    script.append("var workflowToLaunch = Server.getWorkflowWithId(\"" + workflowId + "\");\n");
    script.append("if (workflowToLaunch == null) {\n\tthrow \"Workflow not found\";\n}\n\n");
    script.append("var workflowParameters = new Properties();\n");
    task.setLaunchedWorkflowId(workflowToSchedule.getId());

    //fill in the binding content
    Vector inBinding = new Vector();
    Collection moduleParameters = workflowToSchedule.getParameters();
    Iterator iter = moduleParameters.iterator();
    while (iter.hasNext()) {
      ScriptModuleParameter param = (ScriptModuleParameter) iter.next();
      // Each parameter is passed under its own name and read from a script variable of the same
      // name, which the input binding of that name provides.
      script.append("workflowParameters.put(\"" + param.getName() + "\"," + param.getName() + ");\n");

      String exportName = null;
      if (workflow != null) {
        exportName = NameMatcherHelper.findBestMatchingParameter(workflow, param.getName(), param.getType(), false);
      }
      BindingElement be = new BindingElement(param.getName(), exportName, param.getType());
      be.setDescription(param.getDescription());
      inBinding.add(be);
    }

    script.append("var scheduledTask = " + SCHEDULE_WORKFLOW_SCRIPT);
    // The date comes from an input of the same name in the calling workflow; it is added after the
    // parameter bindings.
    BindingElement be = new BindingElement("workflowScheduleDate",
      "workflowScheduleDate", "Date");
    be.setDescription("Schedule execution date");
    inBinding.add(be);
    task.setInBinding(inBinding);

    Vector outBinding = new Vector();
    // The returned task object is exported to scheduledWorkflowTask, just as wfToken is exported
    // in the launch variant.
    BindingElement be1 = new BindingElement("scheduledTask",
      "scheduledWorkflowTask", "Task");
    be1.setDescription("Scheduled workflow task");
    outBinding.add(be1);

    // The header goes at the very start, ahead of the lookup line.
    script.insert(0, "//Auto generated script, cannot be modified !\n");
    task.setOutBinding(outBinding);
    task.setDisplayName(workflowToSchedule.getName());
    task.setScriptContent(script.toString());
    task.setDescription(workflowToSchedule.getDescription());
    task.setWorkflow(workflow);
    return task;
  }

  public static void removeInputParameter(WorkflowItemTask task, String paramName) {
    String scriptContent = task.getScriptContent();
    // Removes only a line written in exactly this form; if none is present the script is left
    // unchanged, while matching bindings are still dropped.
    String newContent = scriptContent.replace("workflowParameters.put(\"" + paramName + "\"," + paramName + ");\n", "");
    task.setScriptContent(newContent);
    // Rebuilt as a new list keeping every binding whose name differs, so all bindings with that
    // name are removed.
    Collection<BindingElement> inBindings = new ArrayList<BindingElement>();
    for (BindingElement be : task.getInBinding()) {
      if (!paramName.equals(be.getName())) {
        inBindings.add(be);
      }
    }
    task.setInBinding(inBindings);
  }

  public static void addInputParameter(WorkflowItemTask task, String paramName, String type) {
    // Guards against a task not yet filled by an update method.
    if (task.getScriptContent().length() == 0) {
      throw new IllegalArgumentException("The input task is not initialized.");
    }
    String scriptContent = task.getScriptContent();
    String parametersInitialization = "var workflowParameters = new Properties();\n";
    // The insertion point is just after the Properties line, so a newly added parameter is put
    // before those already present.
    int index = scriptContent.indexOf(parametersInitialization);
    index += parametersInitialization.length();
    String newScriptContent = scriptContent.substring(0, index) +
      "workflowParameters.put(\"" + paramName + "\"," +
      paramName + ");\n" + scriptContent.substring(index, scriptContent.length());

    task.setScriptContent(newScriptContent);

    // The new input starts with no export name.
    task.addInBinding(new BindingElement(paramName, null, type));
  }

  public static WorkflowItemTask updateLaunchWorkflowTask(WorkflowItemTask task, Workflow workflow, Workflow workflowToLaunch) {
    workflowToLaunch.loadContent();
    StringBuffer script = new StringBuffer("");

    // Add script for getting the workflow
    String workflowId = workflowToLaunch.getId();
    script.append("var workflowToLaunch = Server.getWorkflowWithId(\"" + workflowId + "\");\n");
    script.append("if (workflowToLaunch == null) {\n\tthrow \"Workflow not found\";\n}\n\n");
    script.append("var workflowParameters = new Properties();\n");
    task.setLaunchedWorkflowId(workflowToLaunch.getId());

    //fill in the binding content
    Vector inBinding = new Vector();
    Collection moduleParameters = workflowToLaunch.getParameters();
    Iterator iter = moduleParameters.iterator();
    while (iter.hasNext()) {
      ScriptModuleParameter param = (ScriptModuleParameter) iter.next();
      script.append("workflowParameters.put(\"" + param.getName() + "\"," + param.getName() + ");\n");

      String exportName = null;
      if (workflow != null) {
        exportName = NameMatcherHelper.findBestMatchingParameter(workflow, param.getName(), param.getType(), false);
      }
      BindingElement be = new BindingElement(param.getName(), exportName, param.getType());
      be.setDescription(param.getDescription());
      inBinding.add(be);
    }

    script.append("var wfToken = " + LAUNCH_WORKFLOW_SCRIPT);

    task.setInBinding(inBinding);

    Vector outBinding = new Vector();
    // The execution token is exported to executionToken.
    BindingElement be = new BindingElement("wfToken", "executionToken", "WorkflowToken");
    be.setDescription("Workflow execution token");
    outBinding.add(be);

    script.insert(0, "//Auto generated script, cannot be modified !\n");

    task.setOutBinding(outBinding);
    task.setDisplayName(workflowToLaunch.getName());
    task.setScriptContent(script.toString());
    task.setDescription(workflowToLaunch.getDescription());
    task.setWorkflow(workflow);

    return task;

  }

  public static boolean isScheduleWorkflowTask(WorkflowItemTask task) {
    // Tells the two kinds apart by the marker text; a null script counts as neither.
    return (task.getScriptContent() != null &&
      task.getScriptContent().contains(SCHEDULE_WORKFLOW_SCRIPT));
  }

  public static boolean isLaunchWorkflowTask(WorkflowItemTask task) {
    return (task.getScriptContent() != null &&
      task.getScriptContent().contains(LAUNCH_WORKFLOW_SCRIPT));
  }

  public static WorkflowItemTask createScheduleWorkflowTask(Workflow workflow, Workflow workflowToSchedule) {
    WorkflowItemTask task = new WorkflowItemTask();
    updateScheduleWorkflowTask(task, workflow, workflowToSchedule);
    return task;
  }

  
  public static WorkflowItemFigure createFigureFromLaunchWorkflow(Workflow workflow, Workflow workflowToLaunch) {
    WorkflowItemFigure figure = null;
    // A null target yields a null figure, and no task is built.
    if (workflowToLaunch != null) {
      figure = new TaskFigure(createLaunchWorkflowTask(workflow, workflowToLaunch));
    }
    return figure;
  }

  public static WorkflowItemFigure createFigureFromScheduleWorkflow(Workflow workflow, Workflow workflowToSchedule) {
    WorkflowItemFigure figure = null;
    if (workflowToSchedule != null) {
      figure = new TaskFigure(createScheduleWorkflowTask(workflow, workflowToSchedule));
    }
    return figure;
  }
}
