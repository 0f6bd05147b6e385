package ch.dunes.gui.policy.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.policy.triggers.TriggerChooser;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.attributes.editor.AttributesViewDelegate;
import ch.dunes.vso.attributes.editor.AttributesViewListener;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * View for thoses panel which permit to edit Policy or PolicyTemplate.
 */
public class ECPolicyGeneric extends EditorComponent implements
	AttributesViewListener, AttributesViewDelegate {

    private Vector possibleTriggers;

    /**
     * The policy template icon
     */
    private final Icon policyTemplateIcon = UIUtils.getIconImage(this,
	    "/ch/dunes/gui/graphics/icons/Policy-template16x.png");

    /** The policy icon */
    private final Icon policyIcon = UIUtils.getIconImage(this,
	    "/ch/dunes/gui/graphics/icons/Policy16x.png");

    /** An AttributesView used to display the attributes of the policy */
    private AttributesView attributesView;

    protected Action action_addItemObject = new AbstractAction(
	    this.getResourceString("ADD_POLICY_ITEM_OBJECT"), UIUtils
		    .getIconImage(
			    this,
			    "/ch/dunes/gui/graphics/buttons/Policy-create16x.png")) {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
	    addObjectItem();
	}
    };

    protected Action action_addItemSchedule = new AbstractAction(
	    this.getResourceString("ADD_POLICY_ITEM_SCHEDULE"), UIUtils
		    .getIconImage(
			    this,
			    "/ch/dunes/gui/graphics/buttons/addPeriodicTask_16x16.png")) {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
	    addScheduleItem();
	}
    };

    protected Action action_addTrigger = new AbstractAction(
	    this.getResourceString("ADD_TRIGGER_EVENT"), UIUtils
		    .getIconImage(
			    this,
			    "/ch/dunes/gui/graphics/buttons/addTriggerEvent_16x16.png")) {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
	    addTrigger();
	}
    };

    protected Action action_addAttribute = new AbstractAction(
	    this.getResourceString("ADD_ATTRIBUTE"), UIUtils
		    .getIconImage(this,
			    "/ch/dunes/gui/graphics/buttons/addAttribute_16x16.png")) {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
	    attributesView.addAttribute();
	}
    };

    protected void initizlize() {
	super.initizlize();

	// and we finish our local stuffs here...
	this.addMenuItem(this.action_addItemObject, null);
	this.addMenuItem(this.action_addItemSchedule, null);
	this.addMenuSeparation();
	this.addMenuItem(this.action_addTrigger, null);
	this.addMenuSeparation();
	this.addMenuItem(this.action_addAttribute, null);

	this.addToolButton(this.action_addItemObject, UIUtils.getIconImage(
		this, "/ch/dunes/gui/graphics/buttons/Policy-create16x.png"));
	this.addToolButton(
		this.action_addItemSchedule,
		UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/buttons/addPeriodicTask_16x16.png"));
	this.addToolBarSeparator();
	this.addToolButton(
		this.action_addTrigger,
		UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/buttons/addTriggerEvent_16x16.png"));

	this.attributesView = new AttributesView(true);
	this.attributesView.setDelegate(this);
	this.attributesView.addAttributesViewListener(this);
	this.attributesView.setPreferredSize(new Dimension(0, 100));
	this.attributesView.setBorder(null);
	this.attributesView.setUI(new VMOLightPanelUI());
	this.attributesView.setOpaque(true);

	this.addTab(this.getResourceString("GENERAL_TAB"), this.attributesView);

    }

    private PolicyGeneric getPolicyGeneric() {
	return (PolicyGeneric) this.getEditedObject();
    }

    public Icon getTreeIcon() {

	if (this.getPolicyGeneric() instanceof Policy) {
	    return this.policyIcon;
	} else {
	    return this.policyTemplateIcon;
	}
    }

    public String getTreeTitle() {
	return this.getPolicyGeneric().getName();
    }

    public void updateField() {
	this.attributesView.reloadAll();
    }

    public Object updateObject() {
	this.getPolicyGeneric().setTouched(true);

	return this.getEditedObject();
    }

    public boolean isTreeCellEditable() {
	return false;
    }

    @Override
    public void setTreeTitle(String value) {
	this.getPolicyGeneric().setName(value);
    }

    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();

	if (cmd.equals("cmd.add.item.Object")) {
	    this.addObjectItem();
	} else if (cmd.equals("cmd.add.item.Schedule")) {
	    this.addScheduleItem();
	} else if (cmd.equals("cmd.add.trigger")) {
	    this.addTrigger();
	} else if (cmd.equals("cmd.add.attribute")) {
	    this.attributesView.addAttribute();
	}
    }

    /**
     * The collection from EventsHelper is pruned in place, so this relies on getPolicyEvents
     * returning a collection that supports removal through its iterator.
     */
    protected boolean hasTriggerToAdd() {
	Collection<FinderEvent> real = EventsHelper.getPolicyEvents();

	if (real != null) {

	    Iterator<FinderEvent> it = real.iterator();

	    while (it.hasNext()) {
		FinderEvent fe = it.next();

		// Events already attached to the policy are removed, so this is true only if at least one
		// event can still be added.
		if (getPolicyGeneric().getEventForName(fe.getEventName()) != null) {
		    it.remove();
		}
	    }

	    return (real.size() > 0);
	}

	return false;
    }

    /**
     * Unlike hasTriggerToAdd, this does not check for null, so it assumes getPolicyEvents returns
     * a collection here.
     */
    private void addTrigger() {
	Frame f = UIUtils.getParentFrame(this);

	Collection<FinderEvent> real = EventsHelper.getPolicyEvents();

	Iterator<FinderEvent> it = real.iterator();

	// on retire les events qui existent deja
	while (it.hasNext()) {
	    FinderEvent fe = it.next();

	    if (getPolicyGeneric().getEventForName(fe.getEventName()) != null) {
		it.remove();
	    }
	}

	// With nothing left to add, no chooser is shown and nothing happens.
	if (real.size() > 0) {
	    FinderEvent ret = TriggerChooser.chooseTrigger(f, real);

	    if (ret != null) {
		PolicyTriggerEventDescriptor te = new PolicyTriggerEventDescriptor(
			ret.getEventName());
		getPolicyGeneric().addEvent(te);

		EditorTreeNode node = new EditorTreeNode(te);
		// New nodes are inserted at index 0, so the newest entry appears first under the policy
		// node.
		this.getEditedTreeNode().insert(node, 0);
		this.getEditionPanel().selectElement(node);

		// Checked again after adding so the action is disabled once every available event is
		// attached.
		this.action_addTrigger.setEnabled(this.hasTriggerToAdd());
	    }
	}
    }

    /**
     * Add a policy-item scheduled every day, with an 'OnExecute' event. The
     * item will be added to the edited object and into the policy editpanel.
     * The tag name of the item will be set automatically.
     */
    private void addScheduleItem() {
	// we get the next free tag
	String tag = this.getNextTag();

	try {
	    PolicyItemSchedule pis = PolicyItemSchedule
		    .createPolicyItemScheduledEveryDay(tag);

	    // We add the item to our edited object.
	    this.getPolicyGeneric().addPolicyItem(pis);

	    // we also add the item into the policy tree under the root node
	    EditorTreeNode treeNode = new EditorTreeNode(pis);
	    // The item is added to the policy before its node goes into the tree, so the model already
	    // holds it when the tree shows it.
	    this.getEditedTreeNode().insert(treeNode, 0);

	    // we create an 'exec' event in the new item and add it to the tree
	    PolicyTriggerEventDescriptor exec = new PolicyTriggerEventDescriptor(
		    "OnExecute");
	    pis.addEvent(exec);

	    EditorTreeNode eventNode = new EditorTreeNode(exec);
	    treeNode.insert(eventNode, 0);

	    // The new 'OnExecute' event is selected rather than the item, so the editor opens on that
	    // event.
	    this.getEditionPanel().selectElement(eventNode);
	} catch (java.text.ParseException e) {
	    e.printStackTrace();
	}
    }

    private void addObjectItem() {
	// we get the next free tag
	String tag = this.getNextTag();

	// we ask the edition panel to resolve the problem... this is needed
	// depending on if it's a policy or policy-template type
	PolicyItem pis = this.askDelegateToAddItem(tag);

	// A null result means the delegate declined or there is no edition panel; then nothing is
	// added.
	if (pis != null) {
	    // We add the item to our edited object.
	    this.getPolicyGeneric().addPolicyItem(pis);

	    // we also add the item into the policy tree under the root node
	    EditorTreeNode treeNode = new EditorTreeNode(pis);
	    this.getEditedTreeNode().insert(treeNode, 0);

	    this.getEditionPanel().selectElement(treeNode);
	}
    }

    /**
     * Return the next available tag for this policy. The tag is a name given to
     * a PolicyItem. It must be unique.
     * 
     * 
     * @return A tag name free to use.
     */
    private String getNextTag() {
	int t = 0;

	String result = "tag-0";
	boolean ok = false;

	while (ok == false) {
	    result = "tag-" + t;

	    boolean found = false;
	    Collection items = this.getPolicyGeneric().getPolicyItems();
	    Iterator iter = items.iterator();
	    PolicyItem pi;

	    while (iter.hasNext()) {
		pi = (PolicyItem) iter.next();

		if (pi.getTag().equals(result)) {
		    found = true;

		    break;
		}
	    }

	    ok = !found;
	    t++;
	}

	return result;
    }

    public void setEditedTreeNode(EditorTreeNode o) {
	super.setEditedTreeNode(o);

	// For a Policy, the type is first set to not editable and then to editable, so it ends up
	// editable, the same as for a PolicyTemplate.
	if (o.getUserObject() instanceof Policy) {
	    this.attributesView.setTypeEditable(false);
	    this.attributesView.setTypeEditable(true);
	} else if (o.getUserObject() instanceof PolicyTemplate) {
	    this.attributesView.setTypeEditable(true);
	}
    }

    public void setEditable(boolean b) {
	super.setEditable(b);
	this.attributesView.setEditable(b);

	// The policy root itself cannot be deleted from this editor, whatever the editable flag.
	this.action_DeleteElement.setEnabled(false);

	this.action_addItemObject.setEnabled(b);
	this.action_addItemSchedule.setEnabled(b);
	// The trigger action is enabled only when editing is allowed and at least one event is not yet
	// attached.
	this.action_addTrigger.setEnabled((b && this.hasTriggerToAdd()));
	this.action_addAttribute.setEnabled(b);
    }

    public void didAddAttribute(AttributesView view, Attribute attrib) {
	this.getPolicyGeneric().setTouched(true);
    }

    public void didRemoveAttribute(AttributesView view, Attribute attrib[]) {
	this.getPolicyGeneric().setTouched(true);
    }

    public void didModifyAttribute(AttributesView view, Attribute attrib,
	    Attribute oldValue, Map<String, String> compositeTypeChanges) {
	this.getPolicyGeneric().setTouched(true);
    }

    public List<Attribute> getAttributes(AttributesView view) {

	if (this.getPolicyGeneric() != null) {
	    return (List) this.getPolicyGeneric().getAttributes();
	}

	return null;
    }

    /**
     * Ask the delegate to add a policy item with the specified tag.
     * 
     * @param sudjestedTag
     *            The suggested tag. Only the delegate knows if this tag is OK.
     * @return the created policy item, or null
     */
    protected PolicyItem askDelegateToAddItem(String sudjestedTag) {
	PolicyItem result = null;

	if (this.getEditionPanel() != null) {
	    return this.getEditionPanel().askDelegateToCreatePolicyItem(
		    sudjestedTag);

	}

	return null;
    }

    public void saveObject() {
	// Pending attribute edits are committed to the view before the parent saves the object.
	attributesView.endEdition();
	super.saveObject();
    }

    @Override
    public IVSOFactoryClient getFactory(AttributesView view) {

	if (this.getPolicyGeneric() != null) {

	    return (IVSOFactoryClient) this.getPolicyGeneric().getFactory();
	}

	return null;
    }

    @Override
    public boolean isAttributeNameValid(IParameter original, String newName) {

	if (this.getPolicyGeneric() != null) {

	    return this.getPolicyGeneric().checkDuplicateParameterName(original,
		    newName);
	}

	return true;
    }

    @Override
    public boolean navigateConfigurationElement(AttributesView view,
	    ConfigurationElement element, String key) {

	// Navigation is refused while the focused frame is editing; every path returns false.
	if (Application.getDefaultApplication().getFocusFrame().isEditing()) {
	    return false;
	}

	if (element != null) {
	    ViewerSelection selection = new ViewerSelection(
		    null,
		    "configuration",
		    element, new ViewerControllerContext(
			    "key", key));
	    this.getEditionPanel().askDelegateToNavigate(selection);

	    return false;
	}

	return false;
    }

}
