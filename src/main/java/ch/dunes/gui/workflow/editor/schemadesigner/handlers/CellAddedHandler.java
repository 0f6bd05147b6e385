/*
 * Mirrors cells added to a JGraphX graph into the Workflow model. For each added edge, the
 * ItemLink on the edge is wired to the figures at both ends and connected into the model. For each
 * added vertex that holds a workflow item not yet bound to a workflow, drag-and-drop placeholder
 * items, recognised by sentinel names or ids, open a chooser. The chosen element's data is copied
 * onto the placeholder, or the figure is replaced, before the item is inserted. When the chooser
 * yields nothing, the cell is removed again. Notes are added to the workflow's note list once, and
 * start figures are bound to the workflow.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.handlers;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.workflow.editor.plugin.ActionCreatorHelper;
import ch.dunes.gui.workflow.editor.plugin.LaunchWorkflowFigureCreatorHelper;
import ch.dunes.gui.workflow.editor.plugin.WorkflowForeachFigureCreatorHelper;
import ch.dunes.gui.workflow.editor.plugin.WorkflowLinkFigureCreatorHelper;
import ch.dunes.gui.workflow.editor.schemadesigner.celleditor.ErrorHandlerCreator;
import ch.dunes.gui.workflow.editor.schemadesigner.celleditor.LinkedItemChooser;
import ch.dunes.gui.workflow.editor.schemadesigner.celleditor.RemoteWorkflowItemChooser;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.ScriptModuleReferenceElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemDecisionActivity;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowReferenceElement;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelBuilder;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelHelper;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemSubElementsFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;
import com.vmware.o11n.workflow.schemadesigner.style.StyleType;

public class CellAddedHandler implements mxEventSource.mxIEventListener {

    private mxGraph model;
    private Workflow workflow;
    private WorkflowModelBuilder modelHelper;

    public CellAddedHandler(mxGraph model, Workflow workflow,
            WorkflowModelBuilder modelHelper) {
        this.model = model;
        this.workflow = workflow;
        this.modelHelper = modelHelper;
    }

    /**
     * Cells are handled in the order of the "cells" array. A cell that the graph model reports as
     * neither vertex nor edge is ignored.
     */
    public void invoke(Object sender, mxEventObject evt) {
        Object[] addedCells = (Object[]) evt.getProperty("cells");
        for (Object objCell : addedCells) {
            if (model.getModel().isVertex(objCell)) {

                mxCell cell = (mxCell) objCell;
                addWorkflowItem(cell);
            } else if (model.getModel().isEdge(objCell)) {
                mxCell cell = (mxCell) objCell;
                addWorkflowLink(cell);
            }
        }
    }

    /**
     * Requires both terminals to be set and to hold Figure values, and the edge value to be an
     * ItemLink; otherwise the casts or dereferences throw.
     */
    private void addWorkflowLink(mxCell cell) {
        Figure source = (Figure) cell.getSource().getValue();
        Figure target = (Figure) cell.getTarget().getValue();
        ItemLink link = (ItemLink) cell.getValue();
        link.setSource(source);
        link.setSink(target);
        // Both ends are set first so that connectModel sees the complete link.
        link.connectModel();
    }

    /**
     * Returns the item that was inserted into the workflow, or null when the user cancels a
     * chooser or a decision activity resolves to no workflow or script module. A null result makes
     * the caller remove the cell. The returned item can differ from the argument, because the
     * error-handler and sub-elements cases swap in a new figure. Items that match no placeholder
     * case are inserted unchanged.
     */
    private WorkflowItem addWorkflowItem(mxCell vertex, WorkflowItem item) {
        if(WorkflowModelHelper.isErrorHandlerPrototype(item)) {

            // The prototype is not patched in place. A whole new figure becomes the vertex value,
            // and that figure's item is the one inserted.
            WorkflowItemFigure errorFigure = ErrorHandlerCreator.createWorkflowItemFigure(workflow);
            if(errorFigure == null) {
                return null;
            }
            vertex.setValue(errorFigure);
            item = errorFigure.getWorkflowItem();
        } else if (item instanceof WorkflowItemTask) {
            WorkflowItemTask taskItem = (WorkflowItemTask) item;
            LinkedItemChooser chooser = new LinkedItemChooser();
            // Three sentinel values select a chooser: a script module name, or one of two
            // launched-workflow ids. A task matching none of them falls through and is inserted as
            // it is.
            if (taskItem.getScriptModuleName() != null
                    && taskItem.getScriptModuleName().equals(
                    "DnD_Script_Module")) {
                ScriptModule module = chooser.chooseScriptModule((IVSOFactoryClient) workflow.getFactory());
                if (module == null) {
                    return null;
                }
                WorkflowItemTask createdItem = ActionCreatorHelper.createTask(workflow, module);
                // Copies the freshly built task's fields onto the placeholder, so the figure
                // already on the cell keeps the same item object.
                initializeWorkflowtemTask(taskItem, createdItem);
            } else if (taskItem.getLaunchedWorkflowId() != null
                    && taskItem.getLaunchedWorkflowId().equals(
                    "DnD_LaunchWorkflow")) {
                Workflow launchWorkflow = chooser.chooseWorkflow((IVSOFactoryClient) workflow.getFactory());
                if (launchWorkflow == null) {
                    return null;
                }
                WorkflowItemTask createdItem = LaunchWorkflowFigureCreatorHelper
                        .createLaunchWorkflowTask(this.workflow, launchWorkflow);
                initializeWorkflowtemTask(taskItem, createdItem);
            } else if (taskItem.getLaunchedWorkflowId() != null
                    && taskItem.getLaunchedWorkflowId().equals(
                    "DnD_ScheduleWorkflow")) {
                // Same workflow chooser as the launch case; only the helper that builds the task
                // differs.
                Workflow scheduleWorkflow = chooser
                        .chooseWorkflow((IVSOFactoryClient) this.workflow.getFactory());
                if (scheduleWorkflow == null) {
                    return null;
                }
                WorkflowItemTask createdItem = LaunchWorkflowFigureCreatorHelper
                        .createScheduleWorkflowTask(this.workflow, scheduleWorkflow);
                initializeWorkflowtemTask(taskItem, createdItem);
            }

        } else if (item instanceof WorkflowItemLink) {

            WorkflowItemLink link = (WorkflowItemLink) item;
            if ("DnDWorkflowId".equals(link.getLinkedWorkflowId())) {
                LinkedItemChooser chooser = new LinkedItemChooser();

                // The chooser's tree option comes from the WORKFLOW_LINK_AS_TREE preference, and
                // is false when there is no default application.
                Workflow linkedWorkflow = chooser.chooseWorkflow((IVSOFactoryClient) workflow.getFactory(),
                        Application.getDefaultApplication() != null ? Application.getDefaultApplication()
                                .getBooleanPreference("WORKFLOW_LINK_AS_TREE") : false);
                if (linkedWorkflow == null) {
                    return null;
                }

                WorkflowItemLink linkedWorkflowItem = WorkflowLinkFigureCreatorHelper
                        .createWorkflowItemLink(this.workflow, linkedWorkflow);

                initializeWorkflowItemLink(link, linkedWorkflowItem);

            }
        } else if (item instanceof WorkflowItemForeach) {
            WorkflowItemForeach foreach = (WorkflowItemForeach) item;
            if ("DnDWorkflowId".equals(foreach.getIterationElement().getReferencedId())) {
                LinkedItemChooser chooser = new LinkedItemChooser();
                Workflow linkedWorkflow = chooser.chooseWorkflow((IVSOFactoryClient) workflow.getFactory(),
                        Application.getDefaultApplication() != null ? Application.getDefaultApplication()
                                .getBooleanPreference("WORKFLOW_LINK_AS_TREE") : false);

                if (linkedWorkflow == null) {
                    return null;
                }
                // The chosen workflow's content is loaded before the helper builds the foreach
                // item from it.
                linkedWorkflow.loadContent();

                WorkflowItemForeach foreachWorkflowItem = WorkflowForeachFigureCreatorHelper
                        .createWorkflowItemForeach(workflow, linkedWorkflow);
                initializeWorkflowItemForeach(foreach, foreachWorkflowItem);
            }
        } else if (item instanceof WorkflowItemSubElements) {
            // For sub-elements, the sentinel is the item's name rather than an id field.
            if("DnDWorkflowId".equals(item.getName())) {
                WorkflowItemSubElementsFigure figure = RemoteWorkflowItemChooser.createWorkflowItemSubElementsFigure(workflow);
                if(figure == null) {
                    return null;
                }
                // The new figure takes the dropped vertex's geometry, so it stays where it was
                // dropped.
                figure.setBounds(vertex.getGeometry().getX(),
                        vertex.getGeometry().getY(), vertex.getGeometry()
                                .getWidth(), vertex.getGeometry().getHeight());
                vertex.setValue(figure);
                item = figure.getWorkflowItem();
            }
        } else if (item instanceof WorkflowItemDecisionActivity) {

            WorkflowItemDecisionActivity decisionActivity = (WorkflowItemDecisionActivity) item;
            DunesObject linkedElement = null;
            IVSOFactoryClient factoryClient = (IVSOFactoryClient) this.workflow.getFactory();
            // An existing reference is resolved through the factory without asking the user. Only
            // when none exists does the chooser open.
            if (decisionActivity.getReferenceElement() != null) {
                linkedElement = (DunesObject) decisionActivity.getReferenceElement().getReferencedElement(factoryClient);
            } else {
                LinkedItemChooser chooser = new LinkedItemChooser();
                linkedElement = chooser.chooseElement(factoryClient);
            }

            // Only a Workflow or a ScriptModule is accepted. Anything else, including a null from
            // the chooser, goes to the final branch and returns null.
            if (linkedElement instanceof Workflow) {
                Workflow linkedWorkflow = (Workflow) linkedElement;

                linkedWorkflow.loadContent();

                decisionActivity.setReferenceElement(new WorkflowReferenceElement(linkedWorkflow));
                decisionActivity.setDisplayName(linkedWorkflow.getName());
                decisionActivity.setDescription(linkedWorkflow.getDescription());
                decisionActivity.setInBinding(WorkflowLinkFigureCreatorHelper.manageInBinding(this.workflow,
                        linkedWorkflow));

            } else if (linkedElement instanceof ScriptModule) {
                ScriptModule linkedModule = (ScriptModule) linkedElement;
                linkedModule.loadContent();

                decisionActivity.setReferenceElement(new ScriptModuleReferenceElement(linkedModule));
                decisionActivity.setDisplayName(linkedModule.getName());
                decisionActivity.setDescription(linkedModule.getDescription());

                // This task is built only to derive the module's in-binding. It is not inserted.
                WorkflowItemTask createdItem = ActionCreatorHelper.createTask(workflow, linkedModule);
                decisionActivity.setInBinding(createdItem.getInBinding());

            } else {
                return null;
            }

        }
        // Reached by every path that did not return null, including items that needed no
        // resolution.
        this.workflow.insertWorkflowItem(item);

        return item;
    }

    /**
     * setWorkflow also marks the item as attached. The caller skips any item whose workflow is
     * already set.
     */
    private void initializeWorkflowItemLink(WorkflowItemLink link, WorkflowItemLink createdItem) {
        link.setLinkedWorkflow(createdItem.getLinkedWorkflow());
        link.setInBinding(createdItem.getInBinding());
        link.setOutBinding(createdItem.getOutBinding());
        link.setDisplayName(createdItem.getDisplayName());
        link.setDescription(createdItem.getDescription());
        link.setWorkflow(this.workflow);
    }

    private void initializeWorkflowItemForeach(WorkflowItemForeach foreach, WorkflowItemForeach createdForeach) {

        foreach.setIterationElement(createdForeach.getIterationElement());
        foreach.setInBinding(createdForeach.getInBinding());
        foreach.setOutBinding(createdForeach.getOutBinding());
        foreach.setDisplayName(createdForeach.getDisplayName());
        foreach.setDescription(createdForeach.getDescription());
        foreach.setWorkflow(this.workflow);
    }

    /**
     * Dispatches on the figure type of the vertex value. Values that are not Figures are ignored.
     */
    private void addWorkflowItem(mxCell cell) {

        Object value = cell.getValue();
        if (!(value instanceof Figure)) {
            return;
        }

        Figure figure = (Figure) value;

        WorkflowItem addedItem = null;
        if (figure instanceof WorkflowItemFigure) {
            WorkflowItemFigure itemFigure = (WorkflowItemFigure) figure;

            WorkflowItem item = itemFigure.getWorkflowItem();

            // if workflow item is already connected to another workflow - do
            // nothing
            if (item.getWorkflow() == null) {
                // On null the cell is removed from the graph. Otherwise ports are added and the
                // cell id is set to the item name. The vertex style is then resolved from the
                // inserted item, not from the original placeholder.
                addedItem = addWorkflowItem(cell, item);
                if(addedItem == null) {
                    model.removeCells(new Object[] {cell});
                } else {
                    modelHelper.addCellPorts(cell);
                    cell.setId(addedItem.getName());

                    model.setCellStyle(modelHelper.getStyleResolver().getVertexStyle((IVSOFactoryClient) workflow.getFactory(), addedItem,
                            StyleType.DEFAULT), new Object[] {cell});
                }
            }

        } else if (figure instanceof WorkflowNoteFigure) {
            addWorkfowNoteToWorkflow(cell, (WorkflowNoteFigure) figure);
        } else if (figure instanceof StartFigure) {
            StartFigure startFigure = (StartFigure) figure;
            startFigure.setWorkflow(workflow);
            modelHelper.addCellPorts(cell);

        } else {
            // An unknown figure type throws, which also stops processing of the remaining cells in
            // the event.
            throw new RuntimeException("Unknow figure type: "
                    + figure.getClass() + ".");
        }


        // Reads the cell value again instead of using the local figure, because the error-handler
        // and sub-elements cases may have replaced it.
        modelHelper.updateWorkflowItemDimensionsAndLocation(cell, (Figure) cell.getValue());
    }

    /**
     * The identity check keeps a note from being added twice. orderCells(true) moves the note's
     * cell to the back before the note is stored.
     */
    private void addWorkfowNoteToWorkflow(mxCell cell, WorkflowNoteFigure figure) {

        for (Object noteObject : this.workflow.getWorkflowNotes()) {
            if (noteObject == figure.getWorkflowNote()) {
                return;
            }
        }

        this.model.orderCells(true, new Object[] {cell});

        this.workflow.getWorkflowNotes().add(
                figure.getWorkflowNote());
    }

    /**
     * Copies every field the placeholder needs from the created task, then binds the placeholder
     * to this workflow so later add events skip it.
     */
    private void initializeWorkflowtemTask(WorkflowItemTask taskItem, WorkflowItemTask createdItem) {
        taskItem.setScriptModuleName(createdItem.getScriptModuleName());
        taskItem.setLaunchedWorkflowId(createdItem.getLaunchedWorkflowId());
        taskItem.setInBinding(createdItem.getInBinding());
        taskItem.setOutBinding(createdItem.getOutBinding());
        taskItem.setDisplayName(createdItem.getDisplayName());
        taskItem.setScriptContent(createdItem.getScriptContent());
        taskItem.setDescription(createdItem.getDescription());
        taskItem.setWorkflow(workflow);

    }
}
