/*
 * Duplicates a workflow into a chosen category through a wizard dialog, then inserts the copy
 * through the factory, adds it to that category's list and selects it in the viewer pane. Plain
 * duplication uses an anonymous wizard that only sets labels and checks the name. Duplication with
 * default inputs uses InputParametersDuplicationWizard, which adds the workflow's input parameters
 * to the dialog and writes the values entered there into the copy as default-value qualifiers.
 * Both entry points go through the private duplicateWorkflow, which proposes a free name first,
 * and failures there are logged rather than thrown to the caller.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.presentation.input.DuplicateObjectWizard;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowHelper;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.XmlWorkflowContentReader;
import ch.dunes.model.workflow.XmlWorkflowContentWriter;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;

import java.awt.Frame;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Action_DuplicateWorkflow
{
	/**
	 * Shared by both wizard variants for their titles and field labels.
	 */
	private static Localizator _localizator = new Localizator(Action_DuplicateWorkflow.class.getClassLoader(), "ch/dunes/vso/app/controller/DuplicateWorkflow");
	private static final Logger LOGGER = LoggerFactory.getLogger(Action_DuplicateWorkflow.class);

	/**
	 * Duplicates a workflow but displays a wizard to choose which input values should be set in the new
	 * workflow
	 */
	public static void duplicateWorkflowWithDefaultInputs(ViewerPane viewerPane, Workflow workflow, Collection<WorkflowTokenAttribute> defaultInputs)
	{
		Frame parentFrame = UIUtils.getParentFrame(viewerPane);
		// Default inputs are keyed by attribute name, so when two inputs share a name the later
		// one wins.
		InputParametersDuplicationWizard chooser = new InputParametersDuplicationWizard(parentFrame, workflow, defaultInputs);
		duplicateWorkflow(viewerPane, workflow, chooser);
	}

	public static void duplicateWorkflow(ViewerPane viewerPane, Workflow workflow)
	{
		Frame parentFrame = UIUtils.getParentFrame(viewerPane);

		// Only labels, name validation and the mandatory name field differ from the base wizard;
		// the flow itself stays in the private duplicateWorkflow.
		DuplicateObjectWizard wizard = new DuplicateObjectWizard(parentFrame)
		{
			@Override
			protected String getCategoryType()
			{
				return "WorkflowCategory";
			}

			@Override
			protected String getDialogTitle()
			{
				return _localizator.getResourceString("DUPLICATE_WORKFLOW");
			}

			@Override
			protected String getDuplicationStepInfo()
			{
				return _localizator.getResourceString("INFORMATION_DESC");
			}

			@Override
			protected String getDuplicationStepTitle()
			{
				return _localizator.getResourceString("DUPLICATE_WORKFLOW");
			}

			@Override
			protected String getNewObjectCategoryLabel()
			{
				return _localizator.getResourceString("WORKFLOW_CATEGORY");
			}

			@Override
			protected String getNewObjectLabel()
			{
				return _localizator.getResourceString("NEW_WORKFLOW_NAME");
			}

			@Override
			protected void afterFinish()
			{
				// The name must not already be used in the selected category; String.equals makes
				// the check case-sensitive, so "Copy" and "copy" do not clash.
				boolean exists = false;
				WorkflowCategory currentCategory = (WorkflowCategory) this.getCategory();
				String workflow = this.getObjectName();

				Collection<Workflow> col = currentCategory.getWorkflows();
				Iterator<Workflow> iter = col.iterator();
				while (iter.hasNext())
				{
					Workflow wkfl = iter.next();
					if (wkfl.getName().equals(workflow))
					{
						exists = true;
						break;
					}
				}
				if (exists)
				{
					DialogHelper.elementAlreadyExist(null);
				}
				this.isObjectNameCorrect = !exists;
			}

			protected void setObjectNameQualifiers(PresentationParameter paramName)
			{
				super.setObjectNameQualifiers(paramName);

				// Added after the base qualifiers so the name field is also marked mandatory.
				paramName.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue("mandatory", "boolean", Boolean.TRUE.toString()));
			}
		};

		duplicateWorkflow(viewerPane, workflow, wizard);
	}

	private static void duplicateWorkflow(ViewerPane viewerPane, Workflow workflow, DuplicateObjectWizard wizard)
	{
		// The cast sits outside the try block, so a factory that is not a VSOFactoryClient throws
		// to the caller instead of being logged.
		VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();

		try
		{
			WorkflowCategory currentCategory = workflow.getWorkflowCategory();

			// With a prefix resource P and a source named Backup, the base is "P Backup", and
			// getNewWorkflowName then appends a number if that name is taken.
			String newWorkflowNameBase = viewerPane.getResourceString("COPY_OF") + " " + workflow.getName();

			String newWorkflowName = getNewWorkflowName(currentCategory, newWorkflowNameBase);

			wizard.setFactory(factory);
			wizard.setDefaultObjectName(newWorkflowName);
			wizard.setDefaultCategory(workflow.getWorkflowCategory());

			// Defaults to keeping history; InputParametersDuplicationWizard hides this option and
			// always reports false.
			wizard.setDefaultCopyHistory(true);
			wizard.showDialog();

			// A cancelled dialog leaves everything unchanged.
			if (wizard.isFinished())
			{
				Workflow nwf = null;
				// The input wizard builds its own copy so that the entered values become defaults;
				// the plain wizard's choices go straight into createNewWorkflow.
				if (wizard instanceof InputParametersDuplicationWizard)
				{
					nwf = ((InputParametersDuplicationWizard) wizard).getNewWorkflow();
				}
				else
				{
					nwf = createNewWorkflow(workflow, (WorkflowCategory) wizard.getCategory(), wizard.getObjectName(), wizard.getCopyHistory());
				}

				// The copy is only stored once the server insert returns it; a null result is
				// turned into an exception that the catch below logs.
				Workflow newWorkflow = factory.insertNewWorkflow(nwf, nwf.getWorkflowContent(), nwf.getVersionHistory());

				if (newWorkflow == null)
					throw new DunesServerException("Unable to duplicate workflow");

				// Content is loaded before allowed operations change so that saveContent writes
				// the change back together with the loaded content.
				newWorkflow.loadContent();
				newWorkflow.setAllowedOperations("vef");
				newWorkflow.saveContent();

				WorkflowCategory newCategory = (WorkflowCategory) wizard.getCategory();
				// The stored workflow is added to the chosen category's local list, which may
				// differ from the source category, so the viewer can show it right away.
				newCategory.getWorkflows().add(newWorkflow);

				viewerPane.didModifyObject(newCategory);
				viewerPane.setSelection(new ViewerSelection(null, null, newWorkflow, null));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Clones the source under the new name and places it in the target category; the source object
	 * itself is not changed by the steps shown.
	 */
	private static Workflow createNewWorkflow(Workflow workflow, WorkflowCategory category, String name, boolean copyHistory)
	{
		category.getWorkflows();
		String newWorkflowName = name;

		Workflow newWorkflow = WorkflowHelper.cloneWorkflow(workflow, newWorkflowName, null);
		newWorkflow.setWorkflowCategory(category);

		// Keep the object name of the original workflow, falling back to a generic one
		if (workflow.getObjectName() != null)
			newWorkflow.setObjectName(workflow.getObjectName());
		else
			newWorkflow.setObjectName("Workflow:name=generic");

		// Without history the copy starts with no version and an empty VersionHistory.
		if (!copyHistory)
		{
			newWorkflow.setVersion(null);
			newWorkflow.setVersionHistory(new VersionHistory(null));
		}
		// The workflow id is cleared on the copied content so it no longer carries the source's
		// id.
		newWorkflow.getWorkflowContent().setWorkflowId(null);

		return newWorkflow;
	}

	/**
	 * The whole category is rescanned after each clash because a numbered name may also be taken.
	 * With base X and existing X and "X (2)", the first pass hits X and tries "X (2)", the second
	 * hits that and tries "X (3)", and the third pass finds nothing and returns it. Numbering
	 * starts at (2).
	 */
	private static String getNewWorkflowName(WorkflowCategory currentCategory, String newWorkflowNameBase)
	{
		String newWorkflowName = newWorkflowNameBase;

		boolean exists = true;
		int i = 1;
		while (exists)
		{
			exists = false;
			Collection<Workflow> col = currentCategory.getWorkflows();
			Iterator<Workflow> iter = col.iterator();
			while (iter.hasNext())
			{
				Workflow wkfl = iter.next();
				if (wkfl.getName().equals(newWorkflowName))
				{
					exists = true;
					i++;
					newWorkflowName = newWorkflowNameBase + " (" + i + ")";
					break;
				}
			}
		}

		return newWorkflowName;
	}

	/**
	 * Wizard that, besides name and category, shows the source workflow's input parameters
	 * prefilled from the supplied default inputs, and builds a copy whose defaults are the values
	 * the user entered.
	 */
	private static class InputParametersDuplicationWizard extends DuplicateObjectWizard
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Default input values, keyed by parameter name.
		 */
		private Map<String, WorkflowTokenAttribute> tokenInputValues = new HashMap<String, WorkflowTokenAttribute>();

		/**
		 * Presentation of the user inputs, cloned from the workflow presentation.
		 */
		private ParameterPresentation userInputsPresentation;

		/**
		 * Source workflow whose parameters and presentation are shown and copied.
		 */
		private Workflow workflow;

		public InputParametersDuplicationWizard(Frame parent, Workflow workflow, Collection<WorkflowTokenAttribute> defaultInputs)
		{
			super(parent);

			for (WorkflowTokenAttribute attr : defaultInputs)
				tokenInputValues.put(attr.name, attr);

			this.workflow = workflow;
		}

		/**
		 * Copies made here never keep version history, matching hasCopyHistoryOption returning
		 * false.
		 */
		public boolean getCopyHistory()
		{
			return false;
		}

		@Override
		protected int getCommonParametersStepIndex()
		{
			return 1;
		}

		@Override
		protected void afterFinish()
		{
			// Same case-sensitive name clash check as the plain duplication wizard.
			boolean exists = false;
			WorkflowCategory currentCategory = (WorkflowCategory) this.getCategory();
			String workflow = this.getObjectName();

			Collection<Workflow> col = currentCategory.getWorkflows();
			Iterator<Workflow> iter = col.iterator();
			while (iter.hasNext())
			{
				Workflow wkfl = iter.next();
				if (wkfl.getName().equals(workflow))
				{
					exists = true;
					break;
				}
			}
			if (exists)
			{
				DialogHelper.elementAlreadyExist(null);
			}
			this.isObjectNameCorrect = !exists;
		}

		/**
		 * Builds the copy, reads its stored XML back into the model, replaces each parameter's
		 * default with the wizard value, sets the edited presentation and serializes the result
		 * back to XML, so the defaults travel in the content passed to insertNewWorkflow. It
		 * relies on initPresentationAndParameters having set userInputsPresentation.
		 */
		public Workflow getNewWorkflow()
		{
			Workflow result = createNewWorkflow(workflow, (WorkflowCategory) this.getCategory(), this.getObjectName(), getCopyHistory());

			XmlWorkflowContentReader reader = new XmlWorkflowContentReader();
			reader.loadWorkflowFromDBContent(result, result.getWorkflowContent().getXmlContent());

			Iterator<PresentationParameter> paramsIter = userInputsPresentation.getAllPresentationParameter();
			while (paramsIter.hasNext())
			{
				PresentationParameter parameter = paramsIter.next();
				// A parameter left empty in the wizard gives a null value, so its default is
				// removed and not replaced.
				Object value = this.getValue(parameter.getParameterName());
				this.assignDefaultValue(parameter, value, parameter.getParameter().getType());
			}

			result.setPresentation(userInputsPresentation);

			XmlWorkflowContentWriter writer = new XmlWorkflowContentWriter();
			String xml = writer.getXmlContentFromWorkflow(result);
			result.setXmlContent(xml);

			return result;

		}

		@Override
		protected String getCategoryType()
		{
			return "WorkflowCategory";
		}

		@Override
		protected String getDuplicationStepTitle()
		{
			return _localizator.getResourceString("SAVE_AS_NEW_WORKFLOW");
		}

		@Override
		protected String getDuplicationStepInfo()
		{
			return _localizator.getResourceString("INFORMATION_DESC");
		}

		@Override
		protected String getNewObjectCategoryLabel()
		{
			return _localizator.getResourceString("WORKFLOW_CATEGORY");
		}

		@Override
		protected String getNewObjectLabel()
		{
			return _localizator.getResourceString("NEW_WORKFLOW_NAME");
		}

		@Override
		protected boolean hasCopyHistoryOption()
		{
			return false;
		}

		@Override
		protected void initPresentationAndParameters(List<IParameter> parameters, ParameterPresentation presentation)
		{
			// The base setup runs first. The workflow's parameters are then appended to the
			// wizard's list, and the elements of a clone of its presentation are added to the
			// wizard presentation so the user edits the workflow's inputs.
			super.initPresentationAndParameters(parameters, presentation);

			ParameterPresentation inputsPresentation = workflow.getPresentation();
			parameters.addAll(workflow.getParameters());
			userInputsPresentation = (ParameterPresentation) inputsPresentation.clone();

			List<PresentationElement> clonedElements = userInputsPresentation.getElements();
			for (PresentationElement element : clonedElements)
				presentation.addElement(element);

			// Synchronization uses only the workflow's parameters, not the wizard's own.
			userInputsPresentation.synchronizeWithParameterList(workflow.getParameters());

			// Every presentation parameter is prefilled from the supplied inputs; a parameter with
			// no matching name ends up with no default at all.
			Iterator<PresentationParameter> paramsIter = presentation.getAllPresentationParameter();
			while (paramsIter.hasNext())
			{
				PresentationParameter param = paramsIter.next();
				assignDefaultValue(param, tokenInputValues);
			}
		}

		private void assignDefaultValue(PresentationParameter element, Map<String, WorkflowTokenAttribute> defaultInputValues)
		{
			String paramName = element.getParameterName();
			assignDefaultValue(element, defaultInputValues.get(paramName));
		}

		private void assignDefaultValue(PresentationParameter element, WorkflowTokenAttribute value)
		{
			// Any existing default is removed first, so a new default replaces the old one rather
			// than being added beside it.
			removeDefaultTypeQualifier(element);
			if (value != null)
			{
				TypeQualifier defaultQualifier = new TQDefaultValue();
				TypeQualifierValue defaultValue = defaultQualifier.createDefaultValue();
				// The token attribute's string form and its type are stored, not a typed object.
				defaultValue.setContentValue(value.getStringValue());
				defaultValue.setType(value.getType());

				element.addTypeQualifierValue(defaultValue);
			}
		}

		private void assignDefaultValue(PresentationParameter element, Object value, String type)
		{
			removeDefaultTypeQualifier(element);
			if (value != null)
			{
				TypeQualifier defaultQualifier = new TQDefaultValue();
				TypeQualifierValue defaultValue = defaultQualifier.createDefaultValue();

				// Unlike the token-attribute variant, this stores the typed object value the
				// wizard holds.
				defaultValue.setType(type);
				defaultValue.setValue(value);

				element.addTypeQualifierValue(defaultValue);
			}
		}

		private void removeDefaultTypeQualifier(PresentationParameter element)
		{
			// Only the first qualifier whose name matches the default-value qualifier is removed;
			// the break also ends iteration right after the collection is modified.
			TypeQualifier defaultQualifier = new TQDefaultValue();
			for (TypeQualifierValue val : (element.getTypeQualifierValues()))
			{
				if (val.getTypeQualifier().getName().equals(defaultQualifier.getName()))
				{
					element.removeTypeQualifierValue(val);
					break;
				}
			}
		}
	}
}
