/*
 * Builds a one-step form that asks for a new object's name, a category and, optionally, whether to
 * copy history, then reads the entered values back. setUp fills a parameter list and a
 * presentation through initPresentationAndParameters and hands them to the superclass. Only after
 * super.setUp() does it write the defaults saved by the setDefault methods into formModel. The
 * getters read formModel rather than those fields. Subclasses change the category type, labels,
 * name qualifiers and the presence of the history option through the protected hooks.
 */
package ch.dunes.gui.presentation.input;

import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.PresentationStep;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.controller.Action_DuplicatePolicyTemplate;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic Wizard Dialog to ask for a name and a category when duplicating an
 * object (e.g.: policy template)
 */
public class DuplicateObjectWizard extends PresentationWizard {

	private static final String COPY_HISTORY = "copyHistory";
	private static final String CATEGORY = "cat";
	private static final String TEMPLATE_NAME = "name";
	/**
	 * Lookups use the class loader of Action_DuplicatePolicyTemplate, so the bundle path must be
	 * reachable from that loader.
	 */
	private static Localizator _localizator = new Localizator(
			Action_DuplicatePolicyTemplate.class.getClassLoader(),
			"ch/dunes/vso/app/controller/DuplicatePolicyTemplate");
	/**
	 * Copied into the form only during setUp, so calling setDefaultObjectName afterwards does not
	 * change the form.
	 */
	private String templateName;
	private Object category;
	private boolean copyHistory;
	/**
	 * Starts true, so finishing depends only on the superclass check until a subclass sets it to
	 * false.
	 */
	protected boolean isObjectNameCorrect = true;

	public DuplicateObjectWizard(Frame owner) {
		super(owner);
	}

	protected String getDialogTitle() {
		return getDuplicationStepTitle();
	}

	// Overrides isFinished method to refuse the finish when the name of the new
	// object is wrong
	public boolean isFinished() {
		return super.isFinished() && isObjectNameCorrect;
	}

	public void setDefaultObjectName(String val) {
		templateName = val;
	}

	public String getObjectName() {
		return (String) formModel.getValue(TEMPLATE_NAME);
	}

	public void setDefaultCategory(Object cat) {
		category = cat;
	}

	public Object getCategory() {
		return formModel.getValue(CATEGORY);
	}

	public void setDefaultCopyHistory(boolean val) {
		copyHistory = val;
	}

	public boolean getCopyHistory() {
		// The cast unboxes the value, so this throws NullPointerException if the model holds null
		// under this key.
		return (Boolean) formModel.getValue(COPY_HISTORY);
	}

	protected void setUp() {
		List<IParameter> parameters = new ArrayList<IParameter>();

		ParameterPresentation presentation = new ParameterPresentation();

		initPresentationAndParameters(parameters, presentation);

		setPresentation(presentation);
		setInitialParameters(parameters);

		// The defaults are written only after this call, once the superclass setup has run with
		// the presentation and parameters given above.
		super.setUp();

		formModel.setValue(TEMPLATE_NAME, templateName);
		formModel.setValue(CATEGORY, category);
		formModel.setValue(COPY_HISTORY, copyHistory);

		// Runs after the values are written, so button state reflects the defaults rather than an
		// empty form.
		updateButtons();
	}

	protected void initPresentationAndParameters(
			List<IParameter> parameters, ParameterPresentation presentation) {
		IParameter pName = new ScriptModuleParameter(TEMPLATE_NAME,
				"string");
		IParameter pCategory = new ScriptModuleParameter(CATEGORY,
				getCategoryType());
		IParameter pCopyHistory = new ScriptModuleParameter(COPY_HISTORY,
				"boolean");

		parameters.add(pName);
		parameters.add(pCategory);
		// The boolean parameter is always created but only registered when the hook returns true;
		// the same check below keeps the presentation in step with this list.
		if (hasCopyHistoryOption()) {
			parameters.add(pCopyHistory);
		}
		PresentationStep step = new PresentationStep();
		step.setTitle(getDuplicationStepTitle());
		step.setDescription(getDuplicationStepInfo());
		presentation.addElement(step);

		PresentationParameter paramName = new PresentationParameter();
		paramName.setParameterName(TEMPLATE_NAME);
		paramName.setDescription(getNewObjectLabel());
		paramName.setParameter(pName);
		// Added before setObjectNameQualifiers runs, so the hook only needs to add extra
		// qualifiers to the name field.
		paramName.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue("mandatory", "boolean", "true"));
		setObjectNameQualifiers(paramName);
		step.addElement(paramName);

		PresentationParameter paramCategory = new PresentationParameter();
		paramCategory.setParameterName(CATEGORY);
		paramCategory.setDescription(getNewObjectCategoryLabel());
		paramCategory.setParameter(pCategory);
		// The name and the category must be filled in before the wizard can finish.
		paramCategory
				.addTypeQualifierValue(TypeQualifierValue
						.createStaticTypeQualifierValue(
								"mandatory",
								"boolean", "true"));

		step.addElement(paramCategory);

		if (hasCopyHistoryOption()) {
			PresentationParameter paramCopyHistory = new PresentationParameter();
			paramCopyHistory.setParameterName(COPY_HISTORY);
			paramCopyHistory
					.setDescription(_localizator.getResourceString("COPY_HISTORY"));
			paramCopyHistory.setParameter(pCopyHistory);

			step.addElement(paramCopyHistory);
		}
	}

	protected boolean hasCopyHistoryOption() {
		return true;
	}

	/**
	 * Empty by default, so the name field carries only the mandatory qualifier.
	 */
	protected void setObjectNameQualifiers(PresentationParameter paramName) {
	}

	/**
	 * Passed as the type of the category parameter; a subclass that duplicates another kind of
	 * object returns its own category type here.
	 */
	protected String getCategoryType() {
		return "PolicyTemplateCategory";
	}

	protected String getNewObjectCategoryLabel() {
		return _localizator.getResourceString("POLICY_TEMPLATE_CATEGORY");
	}

	protected String getNewObjectLabel() {
		return _localizator.getResourceString("NEW_POLICY_TEMPLATE_NAME");
	}

	protected String getDuplicationStepInfo() {
		return _localizator.getResourceString("INFORMATION_DESC");
	}

	protected String getDuplicationStepTitle() {
		return _localizator.getResourceString("DUPLICATE_POLICY_TEMPLATE");
	}
}
