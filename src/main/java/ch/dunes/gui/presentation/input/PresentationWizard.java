/*
 * Builds and runs a modal Swing wizard that collects parameter values described by a
 * ParameterPresentation and keeps them in a FormModel. The constructors only build the dialog
 * shell with a waiting panel. When the window opens, setUp clones the presentation and can prepend
 * run-as and schedule steps with their own synthetic parameters. It then turns the presentation
 * tree into WizardStep objects and hands them to a PresentationNavigator, whose step-change
 * callbacks swap each step's FormView into the content area, validate the step being left and
 * refresh the buttons. Finish validates every step, ends editing and sets isFinished; callers then
 * read typed results through the getters.
 */
package ch.dunes.gui.presentation.input;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.presentation.input.PresentationNavigator.StepChangeListener;
import ch.dunes.gui.presentation.input.PresentationNavigator.StepInfo;
import ch.dunes.gui.presentation.input.PresentationNavigator.StepState;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.ParameterValidationProblem;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.PresentationStep;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierFactory;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.Localizator;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.util.UserToken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PresentationWizard {

    private static final Logger LOGGER = LoggerFactory.getLogger(PresentationWizard.class);

    /**
     * Owned modal dialog; its content pane first holds the waiting panel and, once setUp succeeds,
     * the content area built there.
     */
    private JDialog wizardDialog;
    /**
     * Created in setUp by initNavigator; it stays null until then, which is why updateButtons
     * checks it.
     */
    private PresentationNavigator navigator;
    private JButton cancel;
    private JButton finish;
    private JButton next;
    private JButton back;

    /**
     * Replaced by a fresh instance on every setUp; every value getter reads from it, so those
     * getters work only after setUp has run.
     */
    protected FormModel formModel;
    /**
     * Together with showSchedule, this decides whether extra steps are prepended and shifts the
     * index where the common-parameters step goes.
     */
    protected boolean showRunAs;
    private boolean showSchedule;
    /**
     * Set only by finish() when validation reports no problems; closing or cancelling leaves it
     * false.
     */
    private boolean isFinished;

    private JPanel waitingComponent;
    private JPanel contentArea;

    /**
     * Action key that binds the Escape keystroke to cancelAction in initButtons.
     */
    private static final String CMD_CANCEL = "cancel";
    /**
     * Parameter names of the synthetic run-as and schedule parameters; the getters read values
     * back under the same names, and the end-date OGNL expressions refer to the schedule values by
     * these names.
     */
    public static final String TOKEN_NAME = ":TokenName";
    private static final String USERNAME = ":Username";
    private static final String PASSWORD = ":Password";
    private static final String TASK_NAME = ":TaskName";
    private static final String TASK_EXECUTION_DATE = "TaskExecutionStartDate";
    private static final String TASK_RESTART_MODE = "TaskRestartMode";
    private static final String RECURRENCE_PATTERN = "RecurrencePattern";
    private static final String TASK_END_DATE = "TaskExecutionEndDate";
    /**
     * Passed to the form model in setUp; starts as an empty list, so leaving the setter unused
     * still gives a non-null collection.
     */
    private Collection<Attribute> attributes = new ArrayList<Attribute>();
    protected IVSOFactoryClient factory;
    /**
     * Stays null unless setInitialValues is called; setUp then skips setDefaultValues entirely.
     */
    private Collection<WorkflowTokenAttribute> initialValues;
    /**
     * Handed to formModel.setUp when the form is built.
     */
    private boolean skipDefaults;
    /**
     * Shared by all instances and loaded once by the static block; every label, title and error
     * text in this class is looked up through it.
     */
    private static Localizator _localizator;
    private JPanel buttonPanel;
    private ParameterPresentation presentation;
    protected String name;
    /**
     * Merged first into the parameter list that the cloned presentation is synchronized with; a
     * null value is tolerated there and simply contributes nothing.
     */
    protected Collection<? extends IParameter> initialParameters = new ArrayList<IParameter>();

    static {
        _localizator = new Localizator(
                PresentationWizard.class.getClassLoader(),
                "ch/dunes/gui/presentation/input/Editor");
    }

    /**
     * Convenience constructors with no run-as step, no schedule step and defaults not skipped.
     */
    public PresentationWizard(Frame owner) {
        this(owner, false, false, false);
    }

    public PresentationWizard(JDialog owner) {
        this(owner, false, false, false);
    }

    public PresentationWizard(JDialog owner, boolean showRunAs,
            boolean showSchedule, boolean skipDefaults) {
        wizardDialog = new JDialog(owner);
        initialize(showRunAs, showSchedule, skipDefaults);
    }

    public PresentationWizard(Frame owner, boolean showRunAs,
            boolean showSchedule, boolean skipDefaults) {
        wizardDialog = new JDialog(owner);
        initialize(showRunAs, showSchedule, skipDefaults);
    }

    /**
     * Configures only the dialog shell, flags and open listener; no form content exists until the
     * window is opened. Because the dialog is modal, showDialog blocks its caller until the dialog
     * is disposed.
     */
    private void initialize(boolean showRunAs, boolean showSchedule,
            boolean skipDefaults) {
        wizardDialog.setModal(true);
        wizardDialog.setSize(750, 600);
        // Closing through the window frame disposes it just like Cancel does, leaving isFinished
        // false.
        wizardDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        wizardDialog.setLayout(new BorderLayout());
        wizardDialog.setBackground(VCONimbusStyle.PANEL_BACKGROUND);

        this.showRunAs = showRunAs;
        this.showSchedule = showSchedule;
        this.skipDefaults = skipDefaults;

        wizardDialog.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                // Hands the form loading to the event thread, then swaps the waiting panel for the content
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            setUp();
                            // The item name is used for both the task name and the token name. The
                            // execution date starts as the current time. These run on the event
                            // thread.
                            setValue(TASK_NAME, name);
                            setValue(TOKEN_NAME, name);
                            setValue(TASK_EXECUTION_DATE, new Date());
                            updateButtons();

                            // The content area is swapped in only after setUp has built it.
                            wizardDialog.getContentPane().remove(
                                    PresentationWizard.this.waitingComponent);
                            wizardDialog.getContentPane().add(contentArea);
                            wizardDialog.validate();
                            wizardDialog.repaint();
                        } catch (final Exception e) {
                            // Any exception thrown while building the form closes the wizard and
                            // reports the message in an error dialog with a single close button.
                            LOGGER.error(e.getMessage(), e);
                            wizardDialog.dispose();
                            DunesDialog2.runErrorDialog(null, "", e.getMessage(), e.toString(), new String[]{_localizator.getResourceString("BUTTON_CLOSE")}, new int[]{0});
                        }
                    }
                });
            }
        });

        wizardDialog.getContentPane().setLayout(new BorderLayout());
        wizardDialog.getContentPane().setBackground(VCOColors.POPUP.BACKGROUND);
        // The waiting panel stays in the centre until the open handler removes it, so the user
        // sees progress text while setUp runs.
        wizardDialog.getContentPane().add(createWaitingComponent(), BorderLayout.CENTER);
    }

    /**
     * These setters supply the inputs that setUp reads when the window opens, so they take effect
     * only if called before showDialog.
     */
    public void setAttributes(Collection<Attribute> attributes) {
        this.attributes = attributes;
    }

    public void setFactory(IVSOFactoryClient factory) {
        this.factory = factory;
    }

    /**
     * Values arrive as strings with a type name; setDefaultValues converts them to objects when
     * the form is built.
     */
    public void setInitialValues(Collection<WorkflowTokenAttribute> startUpValues) {
        this.initialValues = startUpValues;
    }

    public void setInitialParameters(Collection<? extends IParameter> parameters) {
        this.initialParameters = parameters;
    }

    public void setPresentation(ParameterPresentation presentation) {
        this.presentation = presentation;
    }

    public void setItemName(String name) {
        this.name = name;
    }

    /**
     * Keeps the panel in the waitingComponent field so the open handler can later remove exactly
     * this component.
     */
    private Component createWaitingComponent() {
        JLabel waitingLabel = UIUtils.createWaitingLabel();
        waitingLabel.setText(_localizator.getResourceString("INPUT_VIEW_SETUP_TEXT"));
        waitingComponent = new JPanel(new BorderLayout());
        waitingComponent.setBackground(VCOColors.POPUP.BACKGROUND);

        waitingComponent.add(waitingLabel);

        return waitingComponent;

    }

    /**
     * The order matters: the content area and buttons must exist before initNavigator adds to
     * them, and formModel must hold the presentation before buildWizardSteps, because step
     * building registers group callbacks with formModel and reads formModel.getPresentation() for
     * the common step. Defaults from initialValues are applied after
     * formModel.setUp(skipDefaults), and the navigator is created only once all steps are built.
     */
    protected void setUp() {
        initContentArea();
        initButtons();
        wizardDialog.setTitle(getDialogTitle());
        formModel = new FormModel();
        formModel.setAttributes(attributes);
        formModel.setFactory(factory);

        // Works on a clone because createScheduleParameters and createRunAsParameters insert steps
        // into the presentation they receive.
        ParameterPresentation presentation = (ParameterPresentation) this.presentation.clone();

        // The list is built before synchronizing, and building it inserts the schedule and run-as
        // steps at index 0 of the clone. Run-as is inserted last, so with both flags on the order
        // is run-as, schedule, then the original elements.
        presentation.synchronizeWithParameterList(initializeParameterList(presentation));
        formModel.setPresentation(presentation);

        List<WizardStep> steps = buildWizardSteps(presentation.getElements());
        formModel.setUp(skipDefaults);
        if (initialValues != null) {
            setDefaultValues(initialValues);
        }
        initNavigator(steps);
        // With no steps at all, a large grey placeholder text is shown in place of any form.
        if (steps.size() == 0) {
            initEmptyContentArea();
        }
        updateButtons();
    }

    private void initContentArea() {
        contentArea = new JPanel(new BorderLayout());
        contentArea.setOpaque(false);
    }

    /**
     * Order of the list is initial parameters, then schedule parameters, then run-as parameters,
     * each group only when its flag is set.
     */
    private Collection<IParameter> initializeParameterList(ParameterPresentation presentation) {
        Collection<IParameter> parameters = new ArrayList<IParameter>();
        if (initialParameters != null) {
            parameters.addAll(initialParameters);
        }
        if (showSchedule) {
            parameters.addAll(createScheduleParameters(presentation));
        }
        if (showRunAs) {
            parameters.addAll(createRunAsParameters(presentation));
        }
        return parameters;
    }

    private void initEmptyContentArea() {
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        JLabel infoArea = new JLabel();
        infoArea.setFont(new Font(UIUtils.getFontFamilyName(), Font.BOLD, 30));
        infoArea.setForeground(new Color(200, 200, 200));
        infoArea.setOpaque(false);
        infoArea.setText(_localizator.getResourceString("NO_PARAMETERS"));
        infoArea.setHorizontalAlignment(SwingConstants.CENTER);
        pnl.add(infoArea);
        contentArea.add(pnl);
    }

    /**
     * Each start-up value is converted with the shared TypeConverter using the factory. A null
     * string, an unsupported type or a failed conversion all give a null object, and that null is
     * still passed on as the default for the name.
     */
    private void setDefaultValues(Collection<WorkflowTokenAttribute> startUpValues) {
        for (WorkflowTokenAttribute att : startUpValues) {
            String pName = att.getName();
            String val = att.getStringValue();
            String type = att.getType();
            Object objectVal = null;

            if (val != null) {
                try {
                    objectVal = TypeConverter.getSharedConverter().toObject(
                            type, val, factory);
                } catch (UnsupportedTypeException e) {
                    objectVal = null;
                } catch (ConvertorException e) {
                    objectVal = null;
                }
            }

            this.formModel.setDefaultValue(pName, objectVal);
        }

    }

    /**
     * Returns the workflow's attributes followed by each given attribute whose name is not yet in
     * the result. Since the check runs against the growing list, duplicates inside the given
     * collection are dropped too: given workflow {a} and extras {b, a, b}, the result is {a, b}. A
     * null collection returns just the workflow attributes.
     */
    public static List<Attribute> createAdditionalAttributes(Workflow workflow,
            Collection<Attribute> attributes) {
        List<Attribute> addAtts = new ArrayList<Attribute>(workflow.getAttributes());
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                boolean addIt = true;
                for (Attribute already : addAtts) {
                    if (already.getName().equals(attribute.getName())) {
                        addIt = false;
                        break;
                    }
                }
                if (addIt) {
                    addAtts.add(attribute);
                }
            }
        }
        return addAtts;
    }

    /**
     * Builds one schedule step holding five fields and returns a matching typed parameter for
     * each, pairing every PresentationParameter with a ScriptModuleParameter of the same name and
     * a type string.
     */
    private List<IParameter> createScheduleParameters(
            final ParameterPresentation presentation) {
        PresentationParameter pp;
        List<IParameter> parameters = new ArrayList<IParameter>();
        PresentationStep mainGroup = new PresentationStep();
        mainGroup.setTitle(_localizator.getResourceString("SCHEDULE_TITLE"));
        mainGroup.setDescription(_localizator.getResourceString("SCHEDULE_DESC"));
        presentation.addElement(mainGroup, 0);
        pp = new PresentationParameter();
        pp.setDescription(_localizator.getResourceString("TASK_NAME_DESC"));
        pp.setParameterName(TASK_NAME);
        // The task name is mandatory and limited to 100 characters by static qualifiers.
        pp.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue(
                TypeQualifierFactory.getDefaultFactory().getTypeQualifier(
                        "mandatory"),
                Boolean.valueOf(true)));
        pp.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue(
                TypeQualifierFactory.getDefaultFactory().getTypeQualifier(
                        "maxStringLength"),
                Integer.valueOf(100)));
        mainGroup.addElement(pp);
        parameters.add(new ScriptModuleParameter(0, TASK_NAME, "String"));

        pp = new PresentationParameter();
        pp.setDescription(_localizator.getResourceString("EXECUTION_DATE_DESC"));
        pp.setParameterName(TASK_EXECUTION_DATE);
        pp.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue(
                TypeQualifierFactory.getDefaultFactory().getTypeQualifier(
                        "mandatory"),
                Boolean.valueOf(true)));
        mainGroup.addElement(pp);
        parameters.add(new ScriptModuleParameter(0, TASK_EXECUTION_DATE, "Date"));

        // Restart mode is a boolean field whose default value is true.
        PresentationParameter ppStartBehaviour = new PresentationParameter();
        ppStartBehaviour.setDescription(_localizator.getResourceString("TASK_RESTART_MODE_RESTART"));
        ppStartBehaviour.setParameterName(TASK_RESTART_MODE);
        ppStartBehaviour.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue(
                TypeQualifierFactory.getDefaultFactory().getTypeQualifier(
                        "defaultValue"),
                Boolean.valueOf(true)));
        mainGroup.addElement(ppStartBehaviour);
        parameters.add(new ScriptModuleParameter(0, TASK_RESTART_MODE, "boolean"));

        // The recurrence pattern gets no qualifiers, so it is neither mandatory nor validated
        // here.
        ScriptModuleParameter recurrence = new ScriptModuleParameter(0, RECURRENCE_PATTERN, "RecurrencePattern");
        pp = new PresentationParameter();
        pp.setDescription(_localizator.getResourceString("RECURRENCE_DESC"));
        pp.setParameterName(RECURRENCE_PATTERN);
        mainGroup.addElement(pp);
        parameters.add(recurrence);

        ScriptModuleParameter endDate = new ScriptModuleParameter(0, TASK_END_DATE, "Date");
        pp = new PresentationParameter();
        pp.setDescription(_localizator.getResourceString("END_DATE_DESC"));
        pp.setParameterName(TASK_END_DATE);
        // The end-date field is hidden while the OGNL expression holds, that is while the
        // recurrence pattern's mode equals 0.
        pp.addTypeQualifierValue(TypeQualifierValue.createOgnlTypeQualifierValue(TypeQualifierFactory.getDefaultFactory().getTypeQualifier("notVisible"), "boolean", "#RecurrencePattern.mode==0"));
        // The validator expression yields null, meaning valid, when the end date is empty, or when
        // both dates are set and the end date is after the execution date; otherwise it yields the
        // localized error text. Example: execution at 10:00 and end at 09:00 fails, while an empty
        // end date passes.
        pp.addTypeQualifierValue(TypeQualifierValue.createOgnlTypeQualifierValue(TypeQualifierFactory.getDefaultFactory().getTypeQualifier("ognlValidator"),
                "String",
                "#" + TASK_END_DATE + " == null ||  (#" + TASK_EXECUTION_DATE
                + " != null && #" + TASK_END_DATE + " != null && "
                + "  #" + TASK_END_DATE + ".after(#" + TASK_EXECUTION_DATE
                + ")) ? null : \"" + _localizator.getResourceString("TASK_END_DATE_ERROR") + "\""));
        mainGroup.addElement(pp);
        parameters.add(endDate);
        return parameters;
    }

    /**
     * Builds a credentials step at index 0 with a mandatory user name of type String and a
     * mandatory password of type SecureString.
     */
    private List<IParameter> createRunAsParameters(ParameterPresentation presentation) {
        PresentationParameter pp2;
        List<IParameter> parameters = new ArrayList<IParameter>();

        PresentationStep runAsStep = new PresentationStep();
        runAsStep.setTitle(getRunningCredentialTitle());
        runAsStep.setDescription(getRunningCredentialsDescription());
        presentation.addElement(runAsStep, 0);
        ScriptModuleParameter userNameToken = new ScriptModuleParameter(0, USERNAME, "String");
        pp2 = new PresentationParameter();
        pp2.setDescription(_localizator.getResourceString("USERNAME_DESC"));
        pp2.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue(
                TypeQualifierFactory.getDefaultFactory().getTypeQualifier(
                        "mandatory"),
                Boolean.valueOf(true)));
        pp2.setParameterName(USERNAME);
        runAsStep.addElement(pp2);
        parameters.add(userNameToken);

        ScriptModuleParameter passwordParameter = new ScriptModuleParameter(0, PASSWORD, "SecureString");
        pp2 = new PresentationParameter();
        pp2.setDescription(_localizator.getResourceString("PASSWORD_DESC"));
        pp2.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue(
                TypeQualifierFactory.getDefaultFactory().getTypeQualifier(
                        "mandatory"),
                Boolean.valueOf(true)));
        pp2.setParameterName(PASSWORD);
        runAsStep.addElement(pp2);
        parameters.add(passwordParameter);

        return parameters;
    }

    /**
     * Overridable hooks for the credentials step's title and description; by default they read
     * localized texts.
     */
    protected String getRunningCredentialTitle() {
        return _localizator.getResourceString("MAIN_GROUP_TITLE");
    }

    protected String getRunningCredentialsDescription() {
        return _localizator.getResourceString("MAIN_GROUP_DESC");
    }

    /**
     * Loose top-level parameters are collected into one common-parameters step, while each
     * top-level group becomes its own step in document order. The common step is inserted at
     * getCommonParametersStepIndex, so it follows the prepended steps: with run-as and schedule
     * both on it lands at index 2.
     */
    private List<WizardStep> buildWizardSteps(List<PresentationElement> elements) {
        ArrayList<WizardStep> steps = new ArrayList<WizardStep>();
        PresentationStep commonArgs = null;
        for (PresentationElement el : elements) {
            if (el instanceof PresentationParameter) {
                if (commonArgs == null) {
                    commonArgs = new PresentationStep();
                    commonArgs.setTitle(_localizator.getResourceString("COMMON_PARAMETERS"));
                }
                commonArgs.addElement(el);
            } else if (el instanceof PresentationGroup) {
                steps.add(buildWizardStep((PresentationGroup) el,
                        (PresentationGroup) el));
            } else {
                // Only parameters and groups may appear at the top level; any other element type
                // aborts setUp, and the open handler then shows the error dialog.
                throw new RuntimeException("Unexpected presentation element: "+el);
            }
        }
        if (commonArgs != null) {
            // The common step takes its description from the cloned presentation held by
            // formModel.
            steps.add(getCommonParametersStepIndex(),
                    buildWizardStep(commonArgs, formModel.getPresentation()));
        } else if (getCommonParametersStepIndex() < steps.size()) {
            WizardStep step = steps.get(getCommonParametersStepIndex());
            step.getDescription().insertLeadingParagraph(
                    presentation.getDescription());
        }
        return steps;
    }

    /**
     * Counts the prepended steps: 0, 1 or 2 depending on showRunAs and showSchedule.
     */
    protected int getCommonParametersStepIndex() {
        int index = 0;
        if (showRunAs) {
            index++;
        }
        if (showSchedule) {
            index++;
        }
        return index;
    }

    /**
     * Blocks until the modal dialog is disposed; callers then check isFinished before reading
     * values.
     */
    public void showDialog() {
        UIUtils.centerWindow(wizardDialog);
        wizardDialog.setVisible(true);
    }

    /**
     * presentationStep supplies the title and contents, while modelElement supplies the
     * description and is the key under which leaf visibility is registered. Direct parameters are
     * gathered into a group; if there are no nested groups, the step becomes a leaf showing one
     * FormView. Otherwise the nested groups become sub-steps, with the loose parameters prepended
     * as the first sub-step.
     */
    private WizardStep buildWizardStep(PresentationGroup presentationStep, PresentationGroup modelElement) {
        final WizardStep step = new WizardStep();
        step.setName(presentationStep.getTitle());
        step.getDescription().insertLeadingParagraph(
                modelElement.getDescription());

        PresentationGroup dummy = new PresentationGroup();
        ArrayList<PresentationGroup> groups = new ArrayList<PresentationGroup>();
        for (PresentationElement e : presentationStep.getElements()) {
            if (e instanceof PresentationParameter) {
                dummy.addElement(e);
            } else if (e instanceof PresentationGroup) {
                groups.add((PresentationGroup) e);
            } else {
                throw new RuntimeException("Unexpected presentation element: "+e);
            }
        }

        if (groups.size() == 0) {
            step.setDisplayComponent(createDisplayPanel(dummy, step, modelElement));
        } else {
            if (dummy.getElementCount() > 0) {
                groups.add(0, dummy);
            }
            step.setSubSteps(buildSubsteps(groups));
            // Registers the parent step's visibility with the form model under presentationStep;
            // only visibility is forwarded, while errors, initialization and mandatory flags are
            // ignored.
            formModel.addGroupElement(presentationStep, new DisplayComponent() {

                public void setVisible(boolean isVisible) {
                    step.setVisible(isVisible);
                }

                public void setError(String error) {
                }

                public boolean isVisible() {
                    return step.isVisible();
                }

                public void initialize() {
                }

                public void setMandatory(boolean isMandatory) {
                }
            });
        }

        return step;
    }

    /**
     * Recurses through buildWizardStep, so groups nested at any depth become nested sub-steps.
     */
    private List<WizardStep> buildSubsteps(ArrayList<PresentationGroup> groups) {
        List<WizardStep> substeps = new ArrayList<WizardStep>();
        for (PresentationGroup g : groups) {
            substeps.add(buildWizardStep(g, g));
        }
        return substeps;
    }

    /**
     * Casts every element to PresentationParameter; buildWizardStep passes only a group it filled
     * with parameters.
     */
    private FormView createDisplayPanel(PresentationGroup gr, final
            WizardStep container, PresentationGroup modelElement) {
        List<PresentationParameter> parameters = new ArrayList<PresentationParameter>();
        for (PresentationElement e : gr.getElements()) {
            parameters.add((PresentationParameter) e);
        }

        FormView fieldsDisplay = new FormView();
        fieldsDisplay.setModel(formModel);
        fieldsDisplay.initializeFields(parameters);
        fieldsDisplay.addValidationListener(new ValidationListener() {

            public void validationStarted() {
            }

            // Errors mark the step ERROR and return before updateButtons when no StepInfo is
            // attached yet. A clean result clears ERROR back to NONE but leaves COMPLETE
            // untouched, then refreshes the buttons.
            public void validationEnded(List<ParameterValidationProblem> errors) {
                if (errors.size() > 0) {
                    if (container.getStepInfo() == null) {
                        return;
                    }
                    container.getStepInfo().setState(StepState.ERROR);
                } else if (container.getStepInfo() != null
                        && container.getStepInfo().getState().equals(StepState.ERROR)) {
                    container.getStepInfo().setState(StepState.NONE);
                }
                updateButtons();
            }
        });
        // Lets the form model show or hide this step through the group element it belongs to.
        this.formModel.addGroupElement(modelElement, new DisplayComponent() {

            public void setVisible(boolean isVisible) {
                container.setVisible(isVisible);
            }

            public boolean isVisible() {
                return container.isVisible();
            }

            public void setError(String error) {
            }

            public void initialize() {
            }

            public void setMandatory(boolean isMandatory) {
            }
        });

        return fieldsDisplay;
    }

    /**
     * Both delegate to formModel and therefore need setUp to have run.
     */
    public void setValue(String name, Object value) {
        formModel.setValue(name, value);
    }

    public Object getValue(String name) {
        return formModel.getValue(name);
    }

    public String getWorkflowTaskName() {
        return (String) formModel.getValue(TASK_NAME);
    }

    /**
     * Builds the token from the run-as fields, passing the password as a char array.
     */
    public UserToken getUserToken() {
        String uname = (String) formModel.getValue(USERNAME);
        String pwd = (String) formModel.getValue(PASSWORD);
        return new UserToken(uname, pwd.toCharArray());
    }

    public RecurrencePattern getRecurrencePattern() {
        RecurrencePattern rp = (RecurrencePattern) formModel.getValue(RECURRENCE_PATTERN);
        return rp;
    }

    /**
     * The localized prefix is joined directly to the item name with nothing added between them.
     */
    protected String getDialogTitle() {
        return _localizator.getResourceString("EXECUTE_WINDOW_TITLE") + name;
    }

    /**
     * Subclass hook run after every Finish click, whether or not validation passed; on success the
     * dialog has already been disposed.
     */
    protected void afterFinish() {
    }

    public Date getExecutionDate() {
        return (Date) formModel.getValue(TASK_EXECUTION_DATE);
    }

    /**
     * The stored Boolean is unboxed to a primitive.
     */
    public boolean getIsRestartInThePast() {
        return (Boolean) formModel.getValue(TASK_RESTART_MODE);
    }

    public Date getLastExecutionDate() {
        return (Date) formModel.getValue(TASK_END_DATE);
    }

    /**
     * When the current step changes, the step being left is validated, and if it is still NONE it
     * becomes COMPLETE while ERROR stays. Its form is then removed before the new form is added.
     * stepAddedOrRemoved only shows the current form, without validating anything.
     */
    private void initNavigator(List<WizardStep> steps) {
        navigator = new PresentationNavigator(steps);
        navigator.addStepChangeListener(new StepChangeListener() {

            public void stepChanged(StepInfo previousPanel, StepInfo currentPanel) {
                if (previousPanel != null) {
                    validateStep(previousPanel);
                    if (previousPanel.getState().equals(StepState.NONE)) {
                        previousPanel.setState(StepState.COMPLETE);
                    }
                    // Removal is needed because adding another component to CENTER does not take
                    // the old form out of the container.
                    contentArea.remove(previousPanel.getForm());
                }
                setStep(currentPanel);
            }

            public void stepAddedOrRemoved(StepInfo currentPanel) {
                setStep(currentPanel);

            }

            private void setStep(StepInfo currentPanel) {
                contentArea.add(currentPanel.getForm(), BorderLayout.CENTER);
                updateButtons();
                wizardDialog.validate();
                wizardDialog.repaint();
            }
        });
        // The navigator sits on the west side, with forms in the centre and buttons in the south.
        contentArea.add(navigator, BorderLayout.WEST);
        navigator.init();
    }

    /**
     * Escape anywhere in the focused window runs cancelAction, and releasing Enter runs
     * finishAction through the button's own action map. Next, Back and Finish start disabled until
     * updateButtons evaluates the navigator.
     */
    private void initButtons() {
        this.buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        buttonPanel.setBorder(VCONimbusBorders.PRESENTATION_WIZARD_BORDER);

        buttonPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), CMD_CANCEL);
        buttonPanel.getActionMap().put(CMD_CANCEL, cancelAction);


        this.next = UIUtils.createButton(nextAction);
        this.next.setEnabled(false);
        this.next.setText(_localizator.getResourceString("NEXT"));

        this.back = UIUtils.createButton(backAction);
        this.back.setEnabled(false);
        this.back.setText(_localizator.getResourceString("BACK"));
        this.cancel = UIUtils.createButton(cancelAction);
        this.cancel.setText(_localizator.getResourceString("CANCEL"));

        ActionMap map = new ActionMap();
        map.put("finish", finishAction);

        this.finish = UIUtils.createButton(finishAction);
        this.finish.setEnabled(false);
        this.finish.setDefaultCapable(true);
        this.finish.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "finish");
        this.finish.setActionMap(map);

        this.finish.setText(_localizator.getResourceString("FINISH"));

        buttonPanel.add(cancel);
        buttonPanel.add(back);
        buttonPanel.add(next);
        buttonPanel.add(finish);
        contentArea.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Validates every step, not only the visited ones, and returns all problems together. Only
     * with zero problems does it end editing on the model and set isFinished.
     */
    public List<ParameterValidationProblem> finish() {
        List<ParameterValidationProblem> errors = new ArrayList<ParameterValidationProblem>();
        for (StepInfo stepInfo : navigator.steps()) {
            errors.addAll(this.validateStep(stepInfo));
        }

        if (errors.size() == 0) {
            this.formModel.endEdition();
            this.isFinished = true;
        }

        return errors;
    }

    private AbstractAction backAction = new AbstractAction() {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            back();
        }
    };
    private AbstractAction nextAction = new AbstractAction() {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            next();
        }
    };

    /**
     * back and next do nothing at the first or last step, so they are safe to call at the ends.
     */
    public void back() {
        if (!navigator.hasPrevious()) {
            return;
        }
        navigator.previousPanel();
    }

    public void next() {
        if (!navigator.hasNext()) {
            return;
        }
        navigator.nextPanel();
    }

    /**
     * Steps without a form, such as parents of sub-steps, contribute no problems. Problems set
     * ERROR, but a clean result does not clear it here; the validation listener in
     * createDisplayPanel does that.
     */
    private List<ParameterValidationProblem> validateStep(StepInfo step) {
        FormView form = step.getForm();
        if (form == null) {
            return new ArrayList<ParameterValidationProblem>();
        }
        List<ParameterValidationProblem> problems = form.validateForm();
        if (problems.size() > 0) {
            step.setState(StepState.ERROR);
        }
        return problems;
    }

    /**
     * Returns silently until both the navigator and the buttons exist. Back and Next are hidden
     * together when neither can move, as with a single step, and shown together otherwise.
     */
    protected void updateButtons() {
        if (navigator == null || back == null) {
            return;
        }
        back.setEnabled(navigator.hasPrevious());
        next.setEnabled(navigator.hasNext());
        if (!next.isEnabled() && !back.isEnabled()) {
            next.setVisible(false);
            back.setVisible(false);
        } else {
            next.setVisible(true);
            back.setVisible(true);
        }
        finish.setEnabled(canFinish());
    }

    /**
     * Finish stays disabled if any step with a form still has an empty mandatory field, or any
     * step is in ERROR. This includes steps never visited: an untouched credentials step with an
     * empty user name blocks Finish.
     */
    private boolean canFinish() {
        for (StepInfo stepInfo : navigator.steps()) {
            if (stepInfo.getForm() != null && this.formModel.hasEmptyMandatoryFields(stepInfo.getForm().getPresentationParameters())) {
                return false;
            }
            if (StepState.ERROR.equals(stepInfo.getState())) {
                return false;
            }
        }
        return true;
    }

    /**
     * On success the dialog is disposed; otherwise it repaints and refreshes the buttons so the
     * ERROR states set during validation show up. afterFinish runs in both cases.
     */
    private AbstractAction finishAction = new AbstractAction() {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            List<ParameterValidationProblem> errors = finish();
            if (errors.size() == 0) {
                wizardDialog.dispose();
            } else {
                wizardDialog.repaint();
                updateButtons();
            }
            afterFinish();
        }
    };
    /**
     * Disposes without validating or ending editing, so isFinished stays false.
     */
    private AbstractAction cancelAction = new AbstractAction() {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            wizardDialog.dispose();
        }
    };

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Callback type handed to formModel.addGroupElement; the implementations in this class forward
     * only visibility to a WizardStep and leave the other calls empty.
     */
    interface DisplayComponent {

        boolean isVisible();

        void setVisible(boolean visible);

        void setError(String error);

        void initialize();

        void setMandatory(boolean mandatory);
    }
}
