/*
 * Builds the built-in palette groups in code and gathers plug-in groups from the modules the
 * server reports. Each element wraps a newly made workflow item in its figure as a prototype.
 * createElement looks up the localized title and description under the element id, then sets the
 * id, which also stamps the prototype's item with it. Group texts use the key plus _TITLE and
 * _DESC, and the end status names come from the same bundle.
 */
package com.vmware.o11n.workflow.schemadesigner.palette;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.workflow.WorkflowItemCustomCondition;
import ch.dunes.model.workflow.WorkflowItemDecisionActivity;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.model.workflow.WorkflowItemGenericCondition;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowItemWaitingEvent;
import ch.dunes.model.workflow.WorkflowItemWaitingTimer;
import ch.dunes.model.workflow.WorkflowNote;
import ch.dunes.model.workflow.WorkflowReferenceElement;
import ch.dunes.util.Localizator;

import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelHelper;
import com.vmware.o11n.workflow.schemadesigner.figures.CustomConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.DecisionActivityFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.DefaultErrorHandlerFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.GenericConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.SwitchFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemForeachFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemInputFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemWaitingEventFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemWaitingTimerFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the palette groups of the designer and the figure prototypes of its elements. Titles
 * and descriptions come from the PaletteView bundle, under the element id (and id + "_DESC").
 */
public class PaletteGroupFactory {
	private static final Logger log = LoggerFactory.getLogger(PaletteGroupFactory.class);
	/**
	 * One bundle, loaded through this class's class loader, serves every title, description and
	 * display name built here.
	 */
	private static final Localizator LOCALIZATOR = new Localizator(PaletteGroupFactory.class.getClassLoader(),
			"com/vmware/o11n/workflow/schemadesigner/palette/PaletteView");

	/**
	 * The script is set to an empty string rather than left unset, and the display name is the
	 * localized TASK entry.
	 */
	public static Figure createTaskFigure() {
		WorkflowItemTask task = new WorkflowItemTask();
		task.setDisplayName(LOCALIZATOR.getResourceString("TASK"));
		task.setScriptContent("");
		return new TaskFigure(task);
	}

	public static Figure createInputFigure() {
		WorkflowItemInput input = new WorkflowItemInput();
		input.setDisplayName(LOCALIZATOR.getResourceString("INPUT"));
		return new WorkflowItemInputFigure(input);
	}

	public static Figure createCustomConditionFigure() {
		WorkflowItemCustomCondition condition = new WorkflowItemCustomCondition();
		condition.setDisplayName(LOCALIZATOR.getResourceString("CUSTOM_CONDITION"));
		condition.setScriptContent("");
		return new CustomConditionFigure(condition);
	}

	/**
	 * The end item keeps the end mode it starts with and gets no display name from the bundle.
	 */
	public static Figure createEndFigure() {
		return new EndFigure(new WorkflowItemEnd());
	}

	/**
	 * @return an end item that throws the workflow's error (end mode 1)
	 */
	public static Figure createExceptionFigure() {
		WorkflowItemEnd end = new WorkflowItemEnd();
		// StyleResolver draws end mode 1 with the throw icon and every other mode with the end
		// icon.
		end.setEndMode(1);
		return new EndFigure(end);
	}

	/**
	 * The basic items: task, decisions, interaction, waits, ends, note.
	 */
	public static PaletteGroup createGenericPaletteGroup() {
		// Elements are appended in this order to the group's own list, so the list order is the
		// order written here.
		PaletteGroup group = createGroup("GENERIC");
		List<PaletteElement> elements = group.getElements();
		elements.add(createElement("generic.task", createTaskFigure()));
		WorkflowItemGenericCondition condition = new WorkflowItemGenericCondition();
		// The display name key is the element id, so the item's name and the element's title come
		// from the same bundle entry.
		condition.setDisplayName(LOCALIZATOR.getResourceString("generic.condition"));
		elements.add(createElement("generic.condition", new GenericConditionFigure(condition)));
		elements.add(createElement("generic.customCondition", createCustomConditionFigure()));
		elements.add(createElement("generic.input", createInputFigure()));
		WorkflowItemWaitingTimer timer = new WorkflowItemWaitingTimer();
		timer.setDisplayName(LOCALIZATOR.getResourceString("generic.waitingTimer"));
		elements.add(createElement("generic.waitingTimer", new WorkflowItemWaitingTimerFigure(timer)));
		WorkflowItemWaitingEvent event = new WorkflowItemWaitingEvent();
		event.setDisplayName(LOCALIZATOR.getResourceString("generic.waitingEvent"));
		elements.add(createElement("generic.waitingEvent", new WorkflowItemWaitingEventFigure(event)));
		elements.add(createElement("generic.end", createEndFigure()));
		// Both entries use EndFigure and differ only in end mode, so their ids are what keep them
		// apart in the registry and for icon lookup.
		elements.add(createElement("generic.throw", createExceptionFigure()));
		// A note figure is no WorkflowItemFigure, so setId records the id on the element only; its
		// text starts as the localized note string.
		WorkflowNote note = new WorkflowNote();
		note.setText(LOCALIZATOR.getResourceString("generic.note"));
		elements.add(createElement("generic.note", new WorkflowNoteFigure(note)));
		return group;
	}

	/**
	 * The items that need more than one step to set up: switch, decision activity, foreach, the
	 * global error handler and the error handler chooser.
	 */
	public static List<PaletteGroup> createAdvancedPaletteGroups() {
		PaletteGroup group = createGroup("ADVANCED");
		List<PaletteElement> elements = group.getElements();
		WorkflowItemSwitch switchItem = new WorkflowItemSwitch();
		switchItem.setDisplayName(LOCALIZATOR.getResourceString("advanced.switch"));
		elements.add(createElement("advanced.switch", new SwitchFigure(switchItem)));
		WorkflowItemDecisionActivity decision = new WorkflowItemDecisionActivity();
		decision.setDisplayName(LOCALIZATOR.getResourceString("advanced.decisionActivity"));
		elements.add(createElement("advanced.decisionActivity", new DecisionActivityFigure(decision)));
		WorkflowItemForeach foreach = new WorkflowItemForeach();
		foreach.setDisplayName(LOCALIZATOR.getResourceString("advanced.foreach"));
		// A dropped foreach starts with an iteration element that references the literal id given
		// here.
		foreach.setIterationElement(new WorkflowReferenceElement("DnDWorkflowId"));
		elements.add(createElement("advanced.foreach", new WorkflowItemForeachFigure(foreach)));
		elements.add(createElement("advanced.defaultErrorHandler", new DefaultErrorHandlerFigure()));
		WorkflowItemTask handler = new WorkflowItemTask();
		// The chooser is a plain task whose id, title key and display-name key are all
		// ERROR_HANDLER_PROTOTYPE_ID, so items made from it carry that prototype id.
		handler.setDisplayName(LOCALIZATOR.getResourceString(WorkflowModelHelper.ERROR_HANDLER_PROTOTYPE_ID));
		elements.add(createElement(WorkflowModelHelper.ERROR_HANDLER_PROTOTYPE_ID, new TaskFigure(handler)));
		// Wrapped in an ArrayList because Arrays.asList alone is fixed-size, and callers get a
		// list they can extend.
		return new ArrayList<PaletteGroup>(Arrays.asList(group));
	}

	/**
	 * @return the palette groups that the plug-in modules of the server declare; modules that
	 *         cannot be read are logged and skipped
	 */
	public static List<PaletteGroup> createCustomPaletteGroups(IVSOFactoryClient factory) {
		// A new list on each call; it comes back empty when the module read fails or yields
		// nothing.
		List<PaletteGroup> groups = new ArrayList<PaletteGroup>();
		ModuleInfo[] modules;
		try {
			modules = factory.getAllModuleInfo();
		} catch (Exception e) {
			// Any exception from the server call is logged and yields no custom groups, so the
			// built-in palette still loads.
			log.error("Cannot read the plug-in modules", e);
			return groups;
		}
		if (modules == null) {
			return groups;
		}
		for (ModuleInfo module : modules) {
			// Modules without palette XML contribute nothing.
			if (module.getXmlWorkflowPalette() != null) {
				try {
					// Only PaletteElementRegistryException is caught: one module's bad palette is
					// logged and skipped while the others still add their groups.
					groups.add(PaletteGroupXmlReader.readPaletteGroupFromContent(module.getXmlWorkflowPalette()));
				} catch (PaletteElementRegistryException e) {
					log.error(e.getMessage(), e);
				}
			}
		}
		return groups;
	}

	/**
	 * @return the names of the end modes, at the index of the mode: end, then throw error
	 */
	public static List<String> getEndStatuses(IVSOFactoryClient factory) {
		// Fixed-size list: index 0 holds the completed name and index 1 the failed name, which
		// lines up with end mode 1 used by createExceptionFigure.
		return Arrays.asList(LOCALIZATOR.getResourceString("END_STATUS_COMPLETED"),
				LOCALIZATOR.getResourceString("END_STATUS_FAILED"));
	}

	private static PaletteGroup createGroup(String key) {
		// Example: key GENERIC reads GENERIC_TITLE for the title and GENERIC_DESC for the
		// description.
		PaletteGroup group = new PaletteGroup(LOCALIZATOR.getResourceString(key + "_TITLE"));
		group.setDescription(LOCALIZATOR.getResourceString(key + "_DESC"));
		return group;
	}

	private static PaletteElement createElement(String id, Figure prototype) {
		// Example: id generic.task reads its title from generic.task and its description from
		// generic.task_DESC.
		PaletteElement element = new PaletteElement(LOCALIZATOR.getResourceString(id), prototype);
		element.setDescription(LOCALIZATOR.getResourceString(id + "_DESC"));
		// Set last, it also writes the id as prototype id on a WorkflowItemFigure's item, which is
		// what PaletteElementRegistry and StyleResolver look items up by.
		element.setId(id);
		return element;
	}
}
