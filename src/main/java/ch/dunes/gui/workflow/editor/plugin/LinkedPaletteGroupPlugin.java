/*
 * Builds the palette group that offers workflow-linking elements to the editor: a script module
 * task, a workflow link, a launch-workflow task, a schedule-workflow task and a multiple-workflows
 * container. Each factory method creates a fresh model item, gives it a localized display name,
 * wraps it in the matching figure, and pairs that figure with a localized title and description in
 * a PaletteElement. createLinkedPaletteGroup calls the five element factories and adds the results
 * in a fixed order, which is the order they have in the group. All text comes from one shared
 * Localizator.
 */
package ch.dunes.gui.workflow.editor.plugin;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.gui.workflow.editor.palette.PaletteGroupModel;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.Localizator;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemSubElementsFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowLinkFigure;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;

/**
 * Plugin that provide 'link' palette groups to a workflow editor pane.
 */
public class LinkedPaletteGroupPlugin {
    

    /**
     * Shared by every method here; it reads the PaletteView resource bundle through
     * WorkflowEditorPanel's class loader, the same bundle base name PaletteGroupHelper uses for
     * its titles.
     */
    private static Localizator _localizator = new Localizator(WorkflowEditorPanel.class.getClassLoader(), "com/vmware/o11n/workflow/schemadesigner/palette/PaletteView");

    /**
     * Creates the script module and workflow palette group.
     */
    public static PaletteGroupModel createLinkedPaletteGroup() {

        PaletteGroupModel group = new PaletteGroupModel(_localizator.getResourceString("SCRIPT_MODULE_AND_WORLKFLOW_TITLE"));

        // Insertion order is the order in the group: script module first, multiple workflows last.
        group.addElement(createScriptModuleElement());
        group.addElement(createWorkflowLinkElement());
        group.addElement(createLauncheWorkflowElement());
        group.addElement(createScheduleWorkflowElement());
        group.addElement(createNestedWorkflowElement());

        group.setIcon(UIUtils.getIconImage(LinkedPaletteGroupPlugin.class, "/ch/dunes/gui/workflow/images/vso-palette-16x16.png"));

        return group;
    }

    public static PaletteElement createNestedWorkflowElement() {

        // The element title and the figure's display name both use MULTIPLE_WORKFLOWS_ELEMENT, so
        // they stay identical if the resource text changes.
        PaletteElement pe = new PaletteElement(_localizator.getResourceString("MULTIPLE_WORKFLOWS_ELEMENT"), createSubElementsFigure());
        pe.setDescription(_localizator.getResourceString("MULTIPLE_WORKFLOWS_ELEMENT_DESC"));

        return pe;
    }

    public static Figure createSubElementsFigure() {
        // The container starts with no sub-elements; only its display name is set, so the figure
        // wraps an empty multiple-workflows item.
        WorkflowItemSubElements wises = new WorkflowItemSubElements();
        wises.setDisplayName(_localizator.getResourceString("MULTIPLE_WORKFLOWS_ELEMENT"));
        WorkflowItemSubElementsFigure figure = new WorkflowItemSubElementsFigure(wises);
        return figure;
    }

    public static PaletteElement createScriptModuleElement() {
        WorkflowItemTask wiTask = new WorkflowItemTask();
        wiTask.setDisplayName(_localizator.getResourceString("SCRIPT_MODULE_ELEMENT"));
        // Every call sets the same fixed module name, so all script module elements built here
        // carry identical task data while being distinct objects.
        wiTask.setScriptModuleName("DnD_Script_Module");
        TaskFigure figure = new TaskFigure(wiTask);
        PaletteElement pe = new PaletteElement(_localizator.getResourceString("SCRIPT_MODULE_ELEMENT"), figure);
        pe.setDescription(_localizator.getResourceString("SCRIPT_MODULE_ELEMENT_DESC"));
        return pe;

    }

    public static PaletteElement createLauncheWorkflowElement() {
        WorkflowItemTask wiTask = new WorkflowItemTask();
        wiTask.setDisplayName(_localizator.getResourceString("LAUNCH_WORKFLOW_ELEMENT"));
        // Launch and schedule elements are built the same way and differ only in this
        // launched-workflow id and their resource keys.
        wiTask.setLaunchedWorkflowId("DnD_LaunchWorkflow");
        TaskFigure figure = new TaskFigure(wiTask);
        PaletteElement pe = new PaletteElement(_localizator.getResourceString("LAUNCH_WORKFLOW_ELEMENT"), figure);
        pe.setDescription(_localizator.getResourceString("LAUNCH_WORKFLOW_ELEMENT_DESC"));
        return pe;

    }

    public static PaletteElement createScheduleWorkflowElement() {
        WorkflowItemTask wiTask = new WorkflowItemTask();
        wiTask.setDisplayName(_localizator.getResourceString("SCHEDULE_WORKFLOW_ELEMENT"));
        wiTask.setLaunchedWorkflowId("DnD_ScheduleWorkflow");        
        TaskFigure figure = new TaskFigure(wiTask);
        PaletteElement pe = new PaletteElement(_localizator.getResourceString("SCHEDULE_WORKFLOW_ELEMENT"), figure);                
        pe.setDescription(_localizator.getResourceString("SCHEDULE_WORKFLOW_ELEMENT_DESC"));
        return pe;

    }

    public static PaletteElement createWorkflowLinkElement() {
        // Unlike createWorkflowItemLink in WorkflowLinkFigureCreatorHelper, which attaches a
        // Workflow object and bindings, this link carries only a fixed linked-workflow id and no
        // bindings.
        WorkflowItemLink wilTask = new WorkflowItemLink();
        wilTask.setDisplayName(_localizator.getResourceString("WORKFLOW_ELEMENT"));
        wilTask.setLinkedWorkflowId("DnDWorkflowId");
        WorkflowLinkFigure figure = new WorkflowLinkFigure(wilTask);
        PaletteElement pe = new PaletteElement(_localizator.getResourceString("WORKFLOW_ELEMENT"), figure);                
        pe.setDescription(_localizator.getResourceString("WORKFLOW_ELEMENT_DESC"));
        return pe;
    }
}
