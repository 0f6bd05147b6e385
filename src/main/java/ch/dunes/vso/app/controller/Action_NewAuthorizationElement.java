/*
 * Lets the user create an authorization element through a one-step wizard and register it on the
 * server. addAuthorizationElement opens an AuthorizationCreationWizard with an empty default name
 * and no default group. It then reads back the name, LDAP group and description the user entered,
 * and asks the factory whether an "AuthorizationElement" with that name already exists. Only when
 * there is no match does it build the element, insert it through the factory, add it to the server
 * object's authorization list and select it in the viewer; otherwise it shows an "already exists"
 * dialog. The wizard's setters store defaults that setUp copies into the form, while its getters
 * read the live form values.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.presentation.input.PresentationWizard;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.model.IParameter;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.PresentationStep;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

public class Action_NewAuthorizationElement {
    /**
     * Shared by the wizard for its dialog title, step text and field labels; every key is looked
     * up in the CreateAuthorizationElement bundle.
     */
    private static Localizator _localizator = new Localizator(Action_DuplicateScriptModule.class.getClassLoader(),
            "ch/dunes/vso/app/controller/CreateAuthorizationElement");

    /**
     * Create an Authorization Element and add it to the given server object.
     */
    public static void addAuthorizationElement(ViewerPane viewerPane, ServerDunesObject serverObject) {
        // The parent frame owns both the wizard and the duplicate-name dialog.
        Frame f = UIUtils.getParentFrame(viewerPane);
        VSOFactoryClient factory = (VSOFactoryClient) serverObject.getFactory();
        try {
            AuthorizationCreationWizard wizard = new AuthorizationCreationWizard(f);
            wizard.setFactory(factory);
            // Defaults must be set before showDialog, because setUp copies them into the form at
            // that point.
            wizard.setDefaultAuthorizationName("");
            wizard.setDefaultLdapElement(null);
            wizard.showDialog();
            // A cancelled or closed wizard creates nothing.
            if (!wizard.isFinished()) {
                return;
            }
            LdapGroup group = wizard.getLdapGroup();
            String newName = wizard.getAuthorizationName();
            String desc = wizard.getDescription();

            // CHECK IF THE NAME ALREADY EXISTS
            DunesQuery query = new DunesQuery(new QueryExpressionLike("name", newName), 1L);
            // The query asks for at most one result, since a single match is enough to reject the
            // name; a null or empty element list means the name is free.
            DunesQueryResult result = factory.findForQuery("AuthorizationElement", query);
            if (result.getElements() == null || result.getElements().size() <= 0) {
                // Built locally from the three wizard values, with the DN taken from the chosen
                // group; the element returned by the insert call below replaces this local one.
                AuthorizationElement authElement = new AuthorizationElement(null);
                authElement.setName(newName);
                authElement.setLdapDn(group.getDistinguishedName());
                authElement.setDescription(desc);
                // insert authorization element
                authElement = factory.insertAuthorizationElement(authElement);
                // register the new authorization element and select it
                if (authElement != null) {
                    // The contains check keeps the list free of duplicates when the server object
                    // already holds the returned element.
                    if (serverObject.getAllAuthorizationElements().contains(authElement) == false) {
                        serverObject.getAllAuthorizationElements().add(authElement);
                    }
                    viewerPane.insertObjectInSelection(authElement, true);
                } else {
                    // A null insert result becomes an exception, so the catch block reports it
                    // like any other failure.
                    throw new DunesServerException("Unable to insert authorization element");
                }
            } else {
                String title = viewerPane.getResourceString("NAME_ALREADY_EXIST_TITLE");
                String text = viewerPane.getResourceString("ALREADY_EXIST_TEXT");
                String header = viewerPane.getResourceString("NAME_ALREADY_EXIST_HEADER");
                String[] returns = { viewerPane.getResourceString("OK_BUTTON") };
                int[] rets = { -1 };
                // There is a single OK button and its answer is ignored; the method then returns
                // without creating anything.
                DunesDialog2.runQuestionDialog(f, title, header, text, returns, rets);
                return;
            }

        } catch (Exception e) {
            // Query, insert and dialog failures all end here and go to the viewer's error handler
            // instead of propagating.
            viewerPane.errorHandler(e);
        }
    }

    /**
     * Form driven by a presentation with one step and three parameters; each string constant
     * serves both as a parameter name and as the key for setValue and getValue.
     */
    public static class AuthorizationCreationWizard extends PresentationWizard {
        private static final String DESCRIPTION = "description";
        private static final String LDAP_GROUP = "ldapGroup";
        private static final String AUTHORIZATION_NAME = "name";
        /**
         * These three defaults are read only by setUp, so they take effect only if set before the
         * dialog builds its form.
         */
        private String authorizationName;
        private LdapGroup defaultLdapGroup;
        private String description;

        public AuthorizationCreationWizard(Frame owner) {
            super(owner);
        }

        protected String getDialogTitle() {
            return _localizator.getResourceString("CREATE_AUTHORIZATION_ELEMENT");
        }

        /**
         * The presentation and parameter list must be installed before super.setUp builds the
         * form, and values can only be pushed after it, so this order is required; updateButtons
         * then refreshes button state for the prefilled values.
         */
        protected void setUp() {
            List<IParameter> parameters = new ArrayList<IParameter>();
            ParameterPresentation presentation = new ParameterPresentation();
            initPresenationAndParameters(presentation, parameters);
            setPresentation(presentation);
            setInitialParameters(parameters);
            super.setUp();
            setValue(AUTHORIZATION_NAME, authorizationName);
            setValue(LDAP_GROUP, defaultLdapGroup);
            setValue(DESCRIPTION, description);
            updateButtons();
        }

        public void setDefaultAuthorizationName(String val) {
            authorizationName = val;
        }

        /**
         * Reads the current form value rather than the stored default.
         */
        public String getAuthorizationName() {
            return (String) getValue(AUTHORIZATION_NAME);
        }

        public void setDefaultLdapElement(LdapGroup group) {
            defaultLdapGroup = group;
        }

        public LdapGroup getLdapGroup() {
            return (LdapGroup) getValue(LDAP_GROUP);
        }

        public void setDefaultDescription(String val) {
            description = val;
        }

        public String getDescription() {
            return (String) getValue(DESCRIPTION);
        }

        /**
         * Adds one step holding name, LDAP group and description fields, and appends each
         * parameter to the list in the same order. Only the name has a minStringLength of 1 and
         * only the group is marked mandatory; the description has no qualifier. Returns the same
         * presentation it received.
         */
        private ParameterPresentation initPresenationAndParameters(ParameterPresentation presentation,
                List<IParameter> parameters) {
            PresentationStep step = new PresentationStep();
            step.setTitle(_localizator.getResourceString("CREATE_AUTHORIZATION_ELEMENT"));
            step.setDescription(_localizator.getResourceString("INFORMATION_DESC"));
            presentation.addElement(step);
            // NAME
            IParameter pName = new ScriptModuleParameter(AUTHORIZATION_NAME, "string");
            parameters.add(pName);
            PresentationParameter paramName = new PresentationParameter();
            paramName.setParameterName(AUTHORIZATION_NAME);
            paramName.setDescription(_localizator.getResourceString("AUTHORIZATION_ELEMENTE_NAME"));
            paramName.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue("minStringLength",
                    "number", "1"));
            paramName.setParameter(pName);
            step.addElement(paramName);
            // LDAP GROUP
            IParameter pCategory = new ScriptModuleParameter(LDAP_GROUP, "LdapGroup");
            parameters.add(pCategory);
            PresentationParameter paramGroup = new PresentationParameter();
            paramGroup.setParameterName(LDAP_GROUP);
            paramGroup.setDescription(_localizator.getResourceString("AUTHORIZATION_ELEMENTE_GROUP"));
            paramGroup.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue("mandatory", "boolean",
                    "true"));
            paramGroup.setParameter(pCategory);
            step.addElement(paramGroup);
            // DESCRIPTION
            IParameter pDescription = new ScriptModuleParameter(DESCRIPTION, "string");
            parameters.add(pDescription);
            PresentationParameter paramDesc = new PresentationParameter();
            paramDesc.setParameterName(DESCRIPTION);
            paramDesc.setDescription(_localizator.getResourceString("DESCRIPTION"));
            paramDesc.setParameter(pDescription);
            step.addElement(paramDesc);
            return presentation;
        }
    }
}
