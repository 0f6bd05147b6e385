/*
 * Creates the palette element registry and fills in the bindings of its figure prototypes from the
 * server. Groups are gathered in order: custom groups, then the generic task group, then the
 * advanced groups. Each element whose prototype wraps a workflow item is then completed. Link
 * items get their in and out bindings from the linked workflow, and task items get their bindings,
 * script and possibly their description from their script module. Finally the registry is built
 * from the groups and the factory's end statuses.
 */
package ch.dunes.gui.workflow.editor.palette;

import ch.dunes.gui.workflow.editor.plugin.ActionCreatorHelper;
import ch.dunes.gui.workflow.editor.plugin.WorkflowLinkFigureCreatorHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElementRegistry;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElementRegistryException;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroup;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroupFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaletteElementRegistryInitializer {

	private static Logger log = LoggerFactory.getLogger(PaletteElementRegistry.class);

	public static PaletteElementRegistry createAndInitializeRegistry(IVSOFactoryClient factory) {
		List<PaletteGroup> groups = new ArrayList<PaletteGroup>();

		// Add custom palette groups
		groups.addAll(PaletteGroupFactory.createCustomPaletteGroups(factory));

		// Add the generic Dunes task group
		PaletteGroup genericPaletteGroup = PaletteGroupFactory.createGenericPaletteGroup();
		groups.add(genericPaletteGroup);

		groups.addAll(PaletteGroupFactory.createAdvancedPaletteGroups());
		// Loading happens before the registry is built, so the registry receives prototypes whose
		// bindings are already filled.
		loadActionAndWorkflowDefinitions(factory, groups);
		return new PaletteElementRegistry(groups, PaletteGroupFactory.getEndStatuses(factory));
	}

	public static void loadActionAndWorkflowDefinitions(IVSOFactoryClient factory, List<PaletteGroup> group) {
		for (PaletteGroup paletteGroup : group) {
			loadActionAndWorkflowDefinitions(factory, paletteGroup);
		}
	}

	public static void loadActionAndWorkflowDefinitions(IVSOFactoryClient factory, PaletteGroup paletteGroup) {
		for (PaletteElement paletteElement : paletteGroup.getElements()) {
			// Elements whose prototype is not a WorkflowItemFigure are skipped, since they carry
			// no item to load.
			if (paletteElement.getFigurePrototype() instanceof WorkflowItemFigure) {
				try {
					WorkflowItem workflowItem = ((WorkflowItemFigure) paletteElement.getFigurePrototype())
							.getWorkflowItem();

					if (workflowItem instanceof WorkflowItemLink) {
						loadWorkflowDefinition(factory, ((WorkflowItemLink) workflowItem));
					} else if (workflowItem instanceof WorkflowItemTask) {
						String moduleName = ((WorkflowItemTask) workflowItem).getScriptModuleName();
						// Only names with exactly two parts after splitting on "/" are loaded.
						// "lib/action" gives two parts and is loaded, "a/b/c" gives three and is
						// skipped, and "lib/" gives one part because String.split drops trailing
						// empty strings.
						if (moduleName != null && moduleName.split("/").length == 2)
							loadActionDefinition(factory, (WorkflowItemTask) workflowItem);
					}
				} catch (PaletteElementRegistryException e) {
					// A failed element is only logged, so loading continues with the rest of the
					// group.
					log.error(e.getMessage(), e);
				}
			}
		}
	}

	private static void loadActionDefinition(IVSOFactoryClient factory, WorkflowItemTask workflowItem) {
		try {
			String[] fullName = workflowItem.getScriptModuleName().split("/");

			ScriptModule scriptModule = factory.getScriptModule(fullName[0], fullName[1]);
			if (scriptModule == null) {
				throw new PaletteElementRegistryException("Can not find ScriptModule "
						+ workflowItem.getScriptModuleName());
			}
			WorkflowItemTask moduleTask = ActionCreatorHelper.createTask(null, scriptModule);
			workflowItem.setInBinding(moduleTask.getInBinding());
			workflowItem.setOutBinding(moduleTask.getOutBinding());
			workflowItem.setScriptContent(moduleTask.getScriptContent());
			// The module's description is copied only when the task already has a description that
			// is blank after trimming. A null description is left untouched.
			if (workflowItem.getDescription() != null && workflowItem.getDescription().trim().equals("")) {
				workflowItem.setDescription(moduleTask.getDescription());
			}
		} catch (RemoteException e) {
			// Both server failures become PaletteElementRegistryException, which the caller's loop
			// catches and logs.
			throw new PaletteElementRegistryException("Can not load ScriptModule "
					+ workflowItem.getScriptModuleName());
		} catch (DunesServerException e) {
			throw new PaletteElementRegistryException("Can not load ScriptModule "
					+ workflowItem.getScriptModuleName());
		}
	}

	private static void loadWorkflowDefinition(IVSOFactoryClient factory, WorkflowItemLink workflowItem) {
		String workflowId = workflowItem.getLinkedWorkflowId();
		try {
			// Drag-and-drop placeholder, nothing to load
			if ("DnDWorkflowId".equals(workflowId)) {
				return;
			}
			Workflow linkedWorkflow = factory.getWorkflowForId(workflowId);
			if (linkedWorkflow != null) {
				// The workflow content is read before the bindings are derived from the linked
				// workflow. A missing workflow is only logged at debug level, and its item keeps
				// its current bindings.
				linkedWorkflow.getWorkflowContent();
				workflowItem.setInBinding(WorkflowLinkFigureCreatorHelper.manageInBinding(null, linkedWorkflow));
				workflowItem.setOutBinding(WorkflowLinkFigureCreatorHelper.manageOutBinding(null, linkedWorkflow));
				workflowItem.setLinkedWorkflow(linkedWorkflow);
			} else {
				log.debug("Can not find workflow " + workflowId);
			}
		} catch (RemoteException e) {
			throw new PaletteElementRegistryException("Can not load workflow  " + workflowId);
		} catch (DunesServerException e) {
			throw new PaletteElementRegistryException("Can not load workflow " + workflowId);
		}
	}
}
