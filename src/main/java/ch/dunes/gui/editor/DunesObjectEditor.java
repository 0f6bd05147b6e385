/*
 * A selection editor for model object types that have no dedicated editor. Its displayed text
 * comes from ModelObjectInfo's displayable name, and clicking always offers a choice from a list.
 * The info panel takes its title from the converter's best matching type for the value. Its
 * content is a Properties table from getInfoProperties, which tests the object's class in a fixed
 * order and maps localized field labels to the object's values.
 */
package ch.dunes.gui.editor;

import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowCategoryHelper;
import ch.dunes.util.Localizator;

import java.util.Properties;

/**
 * Subclass of Editor that represents an editor for any type that is not
 * subclassed by a child of Editor.
 */
public class DunesObjectEditor extends SelectionEditor implements
		FactoryEditor, ChooserEditor {
	private static final long serialVersionUID = 1L;
	/**
	 * Localized field labels, loaded from the Editors resource bundle path.
	 */
	private static Localizator _local = new Localizator(FileAttachmentEditor.class.getClassLoader(), "ch/dunes/gui/editor/Editors");
	
	/**
	 * The default constructor
	 */
	protected DunesObjectEditor() {
		super();
		this.type = "any";
		// Unlike the public constructor, this one sets the type to "any" and starts from the null
		// object, but sets no tooltip.
		this.setEditorValue(TypeConverter.NULL_OBJECT);
	}
	
	/**
	 * The constructor that set the editor's type This constructor must be used
	 * instead of the previous one
	 * 
	 * @param type
	 *            The editor's type
	 */
	public DunesObjectEditor(String type) {
		super();
		this.type = type;
		// The tooltip shows the type name given.
		mainComponent.setElementToolTip(type);
	}

	/**
	 * Names the type that the shared converter matches best for the current value, used as the
	 * info panel title.
	 */
	protected String getInfoTitle(){
		return TypeConverter.getSharedConverter().getBestMatchingTypeForObject(internalValue);
	}
	
	protected Object getInfoObject(){
		return getInfoProperties(internalValue);
	}

	protected String getObjectText(){
		return ModelObjectInfo.getSharedInfo().getDisplayableName(this.internalValue);
	}

	/**
	 * The user clicked on the editor so we let him choose from a list.
	 */
	public void selectElement() {
		selectElementByList();
	}

	protected String getType() {
		return this.type;
	}

	/**
	 * The first matching instanceof branch wins, so an object matching several types is described
	 * by the earlier branch. A null or unmatched object yields an empty Properties. For example,
	 * an LdapUser without an email maps the EMAIL_FIELD label to "".
	 */
	public Object getInfoProperties(Object obj) {
		Properties prop = new Properties();
		if (obj instanceof ch.dunes.model.workflow.Workflow) {
			setProperty(prop, 
					_local.getResourceString("NAME_FIELD"),
					((Workflow) obj).getName());
	
			setProperty(prop, 
					_local.getResourceString("VERSION_FIELD"),
					((Workflow) obj).getVersion());
	
			setProperty(prop, 
					_local.getResourceString("CATEGORY_FIELD"),
					((Workflow) obj).getCategoryPath());
	
			setProperty(prop, 
					_local.getResourceString("DESCRIPTION_FIELD"),
					((Workflow) obj).getDescription());
		} else if (obj instanceof LdapGroup) {
			setProperty(prop, 
					_local.getResourceString("NAME_FIELD"),
					((LdapGroup) obj).getCommonName());
			setProperty(prop, 
					_local.getResourceString("EMAIL_FIELD"),
					((LdapGroup) obj).getEmailAddress());
			setProperty(prop, 
					_local.getResourceString("DN_FIELD"),
					((LdapGroup) obj).getDistinguishedName());
			setProperty(prop, 
					_local.getResourceString("DESCRIPTION_FIELD"),
					((LdapGroup) obj).getDisplayInfo());
		} else if (obj instanceof LdapUser) {
			setProperty(prop, 
					_local.getResourceString("NAME_FIELD"),
					((LdapUser) obj).getGivenName());
			setProperty(prop, 
					_local.getResourceString("EMAIL_FIELD"),
					((LdapUser) obj).getEmailAddress());
			setProperty(prop, 
					_local.getResourceString("DN_FIELD"),
					((LdapUser) obj).getDistinguishedName());
			setProperty(prop, 
					_local.getResourceString("DESCRIPTION_FIELD"),
					((LdapUser) obj).getDisplayInfo());
			// Only the LdapUser branch adds a login name entry.
			setProperty(prop, 
					_local.getResourceString("LOGIN_NAME"),
					((LdapUser) obj).getLdapLoginName());
		} else if (obj instanceof ScriptModuleCategory) {
			setProperty(prop, 
					_local.getResourceString("NAME_FIELD"),
					((ScriptModuleCategory) obj).getName());
			setProperty(prop, 
					_local.getResourceString("DESCRIPTION_FIELD"),
					((ScriptModuleCategory) obj).getDescription());
		} else if (obj instanceof WorkflowCategory) {
			setProperty(prop, 
					_local.getResourceString("NAME_FIELD"),
					((WorkflowCategory) obj).getName());
			// The category text comes from WorkflowCategoryHelper rather than from the category
			// itself.
			setProperty(prop, 
					_local.getResourceString("CATEGORY_FIELD"),
					WorkflowCategoryHelper.getCategoryDisplay((WorkflowCategory) obj));
			setProperty(prop, 
					_local.getResourceString("DESCRIPTION_FIELD"),
					((WorkflowCategory) obj).getDescription());
		} else if (obj instanceof ScriptModule) {
			setProperty(prop, 
					_local.getResourceString("NAME_FIELD"),
					((ScriptModule) obj).getName());
			setProperty(prop, 
					_local.getResourceString("CATEGORY_FIELD"),
					((ScriptModule) obj).getScriptModuleCategory().getName());
			setProperty(prop, 
					_local.getResourceString("SIGNATURE_FIELD"),
					((ScriptModule) obj).getSignature());
			setProperty(prop, 
					_local.getResourceString("DESCRIPTION_FIELD"),
					((ScriptModule) obj).getDescription());
		} else if (obj instanceof ch.dunes.model.pkg.Package) {
			setProperty(prop, 
					_local.getResourceString("NAME_FIELD"),
					((ch.dunes.model.pkg.Package) obj).getName());
			setProperty(prop, 
					_local.getResourceString("VERSION_FIELD"),
					((ch.dunes.model.pkg.Package) obj).getVersion());
			setProperty(prop, 
					_local.getResourceString("OWNER_FIELD"),
					((ch.dunes.model.pkg.Package) obj).getOwner());
			setProperty(prop, 
					_local.getResourceString("DESCRIPTION_FIELD"),
					((ch.dunes.model.pkg.Package) obj).getDescription());
		} else if (obj instanceof AuthorizationElement) {
			setProperty(prop, 
					_local.getResourceString("NAME_FIELD"),
					((AuthorizationElement) obj).getName());
			setProperty(prop, 
					_local.getResourceString("OWNER_FIELD"),
					((AuthorizationElement) obj).getLdapDn());
			setProperty(prop, 
					_local.getResourceString("DESCRIPTION_FIELD"),
					((AuthorizationElement) obj).getDescription());
		} else if (obj instanceof ResourceElement) {
			setProperty(prop, 
					_local.getResourceString("NAME_FIELD"),
					((ResourceElement) obj).getName());
			setProperty(prop, 
					_local.getResourceString("VERSION_FIELD"),
					((ResourceElement) obj).getVersion());
			setProperty(prop, 
					_local.getResourceString("DESCRIPTION_FIELD"),
					((ResourceElement) obj).getDescription());
		} else if (obj instanceof ConfigurationElement) {
			setProperty(prop, 
					_local.getResourceString("NAME_FIELD"),
					((ConfigurationElement) obj).getName());
			setProperty(prop, 
					_local.getResourceString("VERSION_FIELD"),
					((ConfigurationElement) obj).getVersion());
			setProperty(prop, 
					_local.getResourceString("DESCRIPTION_FIELD"),
					((ConfigurationElement) obj).getDescription());
		} else if (obj instanceof PolicyGeneric) {
			setProperty(prop, 
					_local.getResourceString("NAME_FIELD"),
					((PolicyGeneric) obj).getName());
			setProperty(prop, 
					_local.getResourceString("DESCRIPTION_FIELD"),
					((PolicyGeneric) obj).getDescription());
		} else if (obj instanceof NotFoundObject) {
			// For a NotFoundObject only the type it was originally recorded with is shown.
			setProperty(prop,
					_local.getResourceString("TYPE_FIELD"),
					((NotFoundObject) obj).getOriginalType());
		}

		return prop;
	}
	
	private static void setProperty(Properties prop, String key, String value){
		// Properties, being a Hashtable, rejects null values with a NullPointerException, so a
		// missing value is stored as an empty string.
		prop.setProperty(key, value!=null?value:"");
	}
}
