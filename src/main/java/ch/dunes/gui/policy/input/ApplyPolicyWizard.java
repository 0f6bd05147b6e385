package ch.dunes.gui.policy.input;

import ch.dunes.gui.presentation.input.PresentationWizard;
import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.IDunesObjectFactory;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistoryHelper;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.UserToken;

import java.awt.Frame;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;

/**
 * Wizard to fill a policy template. When we apply a policy template a
 * corresponding policy will be created on the server side.
 * 
 */
public class ApplyPolicyWizard extends PresentationWizard {
    private static Localizator _localizator = new Localizator(ApplyPolicyWizard.class.getClassLoader(),
            "ch.dunes.gui.policy.input.PolicyDialogs");

    private static final String POLICY_NAME = ":PolicyName";

    private static final String POLICY_DESCRIPTION = ":PolicyDescription";

    /**
     * The policy template description that we apply to the policy.
     */
    private String policyTemplateDesctiption;

    /**
     * Constructs a new ApplyPolicyWizard.
     * 
     * @param parent
     *            the parent Frame
     */
    public ApplyPolicyWizard(Frame parent) {
        super(parent);
    }

    /**
     * Constructs a new ApplyPolicyWizard
     * 
     * @param parent
     *            the parent Frame
     * @param showOwner
     * @param allowScheduler
     * @param skipDelay
     */
    public ApplyPolicyWizard(JFrame parent, boolean showOwner, boolean allowScheduler, boolean skipDelay) {
        super(parent, showOwner, allowScheduler, skipDelay);
    }

    /**
     * {@inheritDoc} Overrides base class's method.
     */
    @Override
    protected String getRunningCredentialsDescription() {
        return _localizator.getResourceString("MAIN_GROUP_DESC");
    }

    /**
     * {@inheritDoc} Overrides base class's method.
     */
    @Override
    protected String getRunningCredentialTitle() {
        return _localizator.getResourceString("MAIN_GROUP_TITLE");
    }

    /**
     * Create the policy presentation.
     * 
     * @param policy
     *            policy
     * @param parameters
     *            parameters list from server
     * @return presentation
     */
    public static ParameterPresentation createApplyPolicyPresentation(PolicyTemplate policy, List<IParameter> parameters) {

        Collection<PolicyItem> policyItems = policy.getPolicyItems();

        //
        // prepare the list of parameters for the local presentation model
        //
        ParameterPresentation localView = new ParameterPresentation();

        //
        // the group holding the policy parameters
        //
        PresentationGroup policyGroup = new PresentationGroup();
        policyGroup.setTitle(_localizator.getResourceString("POLICY_GROUP_TITLE"));
        //
        // If there is no policy description, then the description of the group
        // in the Dunes GUI will be replaced by the default description
        // "POLICY_GROUP_DESC".
        //
        // Else then the description for the group will be the one of the policy
        // template.
        //
        String desc = policy.description;
        if (desc == null || desc.length() == 0) {
            desc = _localizator.getResourceString("POLICY_GROUP_DESC");
        }
        policyGroup.setDescription(desc);

        // The policy group is placed at index 0, so it is the first group of the presentation.
        localView.addElement(policyGroup, 0);

        //
        // add a parameter and the presentation for the policy name
        //
        ScriptModuleParameter nameParameter = new ScriptModuleParameter(0, POLICY_NAME, "string");
        PresentationParameter namePresentation = new PresentationParameter();
        namePresentation.setDescription(_localizator.getResourceString("POLICY_NAME"));
        namePresentation.setParameterName(POLICY_NAME);
        policyGroup.addElement(namePresentation);
        // The passed-in list is changed in place. The name and description parameters are added
        // ahead of the item parameters, and each parameter pairs with a presentation through the
        // same name.
        parameters.add(nameParameter);

        //
        // add a parameter and the presentation for the policy description
        //
        ScriptModuleParameter descParameter = new ScriptModuleParameter(0, POLICY_DESCRIPTION, "string");
        PresentationParameter ppDesc = new PresentationParameter();
        ppDesc.setDescription(_localizator.getResourceString("POLICY_DESCRIPTION"));
        ppDesc.setParameterName(POLICY_DESCRIPTION);
        policyGroup.addElement(ppDesc);
        parameters.add(descParameter);

        //
        // convert policy items to presentation parameters
        //
        for (PolicyItem item : policyItems) {
            String type = "Any";
            // Items that are neither object nor schedule items keep the type "Any".
            if ((item instanceof PolicyItemObject)) {
                type = ((PolicyItemObject) item).getSdkType();
            } else if ((item instanceof PolicyItemSchedule)) {
                // Schedule items leave the loop here, so the type assigned on this line is never
                // used and they add no parameter.
                type = "RecurencePattern";
                // schedule items get no presentation parameter
                continue;
            }

            ScriptModuleParameter itemParameter = new ScriptModuleParameter(0, item.getTag(), type);

            PresentationParameter itemPresentation = new PresentationParameter();

            if (item.getDescription() != null && item.getDescription().length() > 0) {
                itemPresentation.setDescription(item.getDescription());
            } else {
                // With no description, the label is built from type and display name, for example
                // "string - [Host]".
                itemPresentation.setDescription(type + " - [" + item.getDisplayName() + "]");
            }
            itemPresentation.setParameterName(item.getTag());

            policyGroup.addElement(itemPresentation);

            parameters.add(itemParameter);
        }
        return localView;
    }

    /**
     * Get the name of the policy that will be created based on this template.
     * 
     * @return policy name
     */
    public String getPolicyName() {
        return (String) formModel.getValue(POLICY_NAME);
    }

    /**
     * Set the policy template description.
     * 
     * @param description
     *            policy template description
     */
    public void setPolicyTemplateDescription(String description) {
        this.policyTemplateDesctiption = description;
    }

    /**
     * Get the policy description for the policy that will be applied to the
     * current holder.
     * 
     * @return policy description
     */
    public String getPolicyDescription() {
        return (String) formModel.getValue(POLICY_DESCRIPTION);
    }

    /**
     * Initialize the form with the policy name.
     */
    @Override
    protected void setUp() {
        // The superclass setup runs first. The name and description values are written after it so
        // the base setup does not replace them.
        super.setUp();

        //
        // init the policy name
        //
        formModel.setValue(POLICY_NAME, name);
        // The description must be set through setPolicyTemplateDescription before setUp runs, or
        // the field starts as null.
        formModel.setValue(POLICY_DESCRIPTION, this.policyTemplateDesctiption);

        updateButtons();
    }

    /**
     * {@inheritDoc} Overrides base class's method.
     */
    @Override
    protected String getDialogTitle() {
        return _localizator.getResourceString("APPLY_POLICY_WINDOW_TITLE");
    }

    /**
     * Create the policy on the holder.
     * 
     * @param template
     *            policy template
     * @throws RemoteException
     *             RemoteException
     * @throws DunesServerException
     *             DunesServerException
     * @return new policy
     */
    public Policy createPolicyOnHolder(PolicyTemplate template) throws RemoteException, DunesServerException {
        Policy policy = new Policy(null, null);

        policy.setName(getPolicyName());
        policy.setAllowedOperations(template.getAllowedOperations());

        policy.setDescription(getPolicyDescription());
        policy.holderId = "server";
        String pt = "pt=" + template.getName();
        // Each pass drops two characters until the result is at most 50. A 53-character name
        // becomes 51 and then 49, so the final length can land one below the limit.
        while (pt.length() > 50) {
            pt = pt.substring(0, pt.length() - 2);
        }
        policy.setObjectName(pt);

        UserToken token = factory.getUserToken();
        // When run-as is shown, the credentials entered in the wizard replace the factory's user
        // token.
        if (showRunAs) {
            token = getUserToken();
        }

        policy.setRunningUserName(token.getUserName());
        String encoded = new String(token.getPassword());
        policy.setRunningPassword(encoded);

        // The returned instance replaces the local one, and all later changes apply to it.
        policy = factory.insertPolicy(policy);
        //
        // update the policy content - overwrites the output policy with the
        // template correct values
        // this will obfuscate the policy using the template policy key
        //
        XmlPolicyContentWriter writer = new XmlPolicyContentWriter();
        String xml = writer.getXmlContentFromPolicyGeneric(template, true);
        policy.setXmlContent(xml);
        policy.getPolicyContent().setObfuscationOwner(template.getPolicyContent().getObfuscationOwner());
        policy.loadContent();

        //
        // update the policy item with the parameters
        // we'll set the parameters on the output policy
        //
        for (PolicyItem item : policy.getPolicyItems()) {
            // Only object items get values, taken from the form by their tag. Schedule items keep
            // the template values.
            if (item instanceof PolicyItemObject) {
                // initialize the policy item with a value
                try {
                    // we need to take it's value from the presentation data
                    Object val = getValue(item.getTag());
                    ((PolicyItemObject) item).setObject(val);
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure is only printed; the item keeps its template value and
                    // the save continues.
                    e.printStackTrace();
                }
            } else if ((item instanceof PolicyItemSchedule)) {
                // this is not supported for the moment...
            }
        }
        //
        // save the policy with the replaced values
        //
        policy.savePolicyContent();

        // get the last policy version
        VersionHistoryItem ptvh = VersionHistoryHelper.getLastVersion((IDunesObjectFactory) policy.getFactory(),
                template);

        // The new policy inherits the template's last version, or starts at "0.0.0" if the
        // template has none.
        if (ptvh != null) {
            VersionHistoryHelper.setLastVersion((IDunesObjectFactory) policy.getFactory(), policy, ptvh.getVersion(),
                    "Policy applied", token.getUserName());
        } else {
            VersionHistoryHelper.setLastVersion((IDunesObjectFactory) policy.getFactory(), policy, "0.0.0",
                    "Policy applied", token.getUserName());
        }

        return policy;
    }

}
