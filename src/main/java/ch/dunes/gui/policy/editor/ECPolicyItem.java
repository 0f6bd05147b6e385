package ch.dunes.gui.policy.editor;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.policy.triggers.TriggerChooser;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;
import ch.dunes.model.sdk.FinderEvent;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This class represents an abstract EditorComponent which can edit a
 * PolicyItem. It handles a JTextField for the Tag, and a JTextArea for its
 * description, and lets the user add trigger events to the item.
 */
public abstract class ECPolicyItem extends EditorComponent {

    /**
     * the TextField where this policy item tag is displayed and is editable
     */
    protected JTextField tfTag;

    /** the area where the description of this item is displayed */
    protected JTextArea taDescription;

    // -- BUTTONS OF ACTION -------------------------------------------------
    /** Action to add a Trigger */
    protected Action action_addTrigger = new AbstractAction(this
	    .getResourceString("ADD_TRIGGER_EVENT"), UIUtils.getIconImage(this,
	    "/ch/dunes/gui/graphics/buttons/addTriggerEvent_16x16.png")) {

	public void actionPerformed(ActionEvent e) {
	    addTrigger();
	}
    };

    // ----------------------------------------------------------------------

    /**
     * Adds the delete and add-trigger actions to the menu and the toolbar.
     */
    protected void initizlize() {
	super.initizlize();

	// we finish our local stuffs here...
	this.addMenuItem(this.action_DeleteElement,
		UIUtils.getIconImage(
			this,
			"/ch/dunes/gui/graphics/buttons/delete.png"));
	this.addMenuSeparation();
	this.addMenuItem(
		this.action_addTrigger,
		UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/buttons/addTriggerEvent_16x16.png"));
	this.addToolButton(
		this.action_DeleteElement,
		UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/buttons/delete.png"));
	this.addToolBarSeparator();
	this.addToolButton(
		this.action_addTrigger,
		UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/buttons/addTriggerEvent_16x16.png"));
    }

    /**
     * Return the PolicyItem edited
     * 
     * 
     * @return the PolicyItem edited
     */
    private PolicyItem getPolicyItem() {
	return (PolicyItem) this.getEditedObject();
    }

    public String getTreeTitle() {
	return this.getPolicyItem().getDisplayName();
    }

    public void updateField() {
	this.tfTag.setText(this.getPolicyItem().getTag());
	this.taDescription.setText(this.getPolicyItem().getDescription());
    }

    public Object updateObject() {
	this.getPolicyItem().setDescription(this.taDescription.getText());
	this.getPolicyItem().setTag(this.tfTag.getText());

	this.getPolicyItem().setPolicyTouched(true);

	return this.getEditedObject();
    }

    public void setEditable(boolean b) {
	super.setEditable(b);

	UIUtils.setComponentState(this.tfTag, b);
	UIUtils.setComponentState(this.taDescription, b);
	this.action_addTrigger.setEnabled((b && this.hasTriggerToAdd()));
    }

    protected void removeSelf() {

	// Confirmation is asked only when the item has trigger events; an item with none is removed
	// without a prompt.
	if (this.getPolicyItem().getEvents().size() > 0) {
	    // we ask for the dialog
	    Frame f = UIUtils.getParentFrame(this);
	    String title = this.getResourceString("REMOVE_ITEM_TITLE");
	    String header = this.getResourceString("REMOVE_ITEM_HEADER");
	    String text = this.getResourceString("REMOVE_ITEM_TEXT");
	    String actions[] = new String[] {
		    this.getResourceString("CANCEL"),
		    this.getResourceString("DELETE_THIS") };
	    // Cancel maps to -1 and Delete to 1; only -1 stops the removal.
	    int options[] = new int[] { -1, 1 };

	    int ret = DunesDialog2.runQuestionDialog(f, title, header, text,
		    actions, options);

	    if (ret == -1) {
		return;
	    }
	}

	// The node is removed through the parent first, then the item is removed from its owning
	// policy.
	super.removeSelf();
	this.getPolicyItem().getPolicyGeneric()
		.removePolicyItem(this.getPolicyItem());
    }

    public void actionPerformed(ActionEvent e) {
	super.actionPerformed(e);
    }

    /**
     * Subclasses must return a collection that supports removal through its iterator, because
     * hasTriggerToAdd and addTrigger remove entries in place. Null means no triggers can be added.
     */
    protected abstract Collection<FinderEvent> getPossibleTriggers();

    /**
     * True only when at least one possible trigger is not already attached to this item.
     */
    protected boolean hasTriggerToAdd() {
	Collection<FinderEvent> real = this.getPossibleTriggers();

	if (real != null) {
	    Iterator<FinderEvent> it = real.iterator();

	    while (it.hasNext()) {
		FinderEvent fe = it.next();

		if (this.getPolicyItem().getEventForName(fe.getEventName()) != null) {
		    it.remove();
		}
	    }

	    return (real.size() > 0);
	}

	return false;
    }

    private void addTrigger() {

	Frame f = UIUtils.getParentFrame(this);

	Collection<FinderEvent> real = this.getPossibleTriggers();

	if (real != null) {
	    Iterator<FinderEvent> it = real.iterator();

	    // on retire les events qui existent deja
	    while (it.hasNext()) {
		FinderEvent fe = it.next();

		if (this.getPolicyItem().getEventForName(fe.getEventName()) != null) {
		    it.remove();
		}
	    }

	    if ((real != null) && (real.size() > 0)) {
		FinderEvent ret = TriggerChooser.chooseTrigger(f, real);

		if (ret != null) {
		    PolicyTriggerEventDescriptor te = new PolicyTriggerEventDescriptor(
			    ret.getEventName());
		    this.getPolicyItem().addEvent(te);

		    EditorTreeNode node = new EditorTreeNode(te);
		    // The new trigger node goes first under the item node and is selected; the action is
		    // then checked again so it turns off once every trigger is used.
		    this.getEditedTreeNode().insert(node, 0);
		    this.getEditionPanel().selectElement(node);

		    this.action_addTrigger.setEnabled(this.hasTriggerToAdd());
		}
	    }
	}
    }

    public boolean isTreeCellEditable() {
	return false;
    }

    @Override
    public void setTreeTitle(String value) {
	// Renaming in the tree changes the item tag, although isTreeCellEditable returns false.
	this.getPolicyItem().setTag(value);
    }

}
