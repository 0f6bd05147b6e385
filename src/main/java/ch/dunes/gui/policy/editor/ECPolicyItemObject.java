/*
 * Edits a policy item bound to one inventory object of a chosen SDK type, showing target, tag,
 * type and description on a General tab and offering gauge events and object reset from the popup
 * menu and toolbar. initizlize builds the controls and actions, updateField copies model values
 * into them, and setEditable enables them. The target button navigates to the bound object, and
 * the type button opens a chooser whose choice also clears the bound object. Adding a gauge
 * updates both the model item and the editor tree. Icons and tree titles use the bound object's
 * type when it is a FinderResult and otherwise the item's SDK type, while gauge and trigger
 * choices always come from the SDK type through the policy's factory.
 */
package ch.dunes.gui.policy.editor;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.StringListChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.exception.ExceptionCenter;
import ch.dunes.gui.policy.triggers.TriggerChooser;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyGaugeEventDescriptor;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class ECPolicyItemObject extends ECPolicyItem
{
    /** contains trigger possibilities */
    private Vector possibleTriggers;

    /** label to display tree's icon and title */
    private JButton ownerLabel;

    /** Type of this object */
    private JButton bType;

    /** Action changing type */
    private Action action_changeType = new AbstractAction("")
    {
        /**
         * @see AbstractAction#actionPerformed
         */
        public void actionPerformed(ActionEvent e)
            {
                // The action has empty text because it is only attached as a listener to the type
                // button, whose text updateField sets from the SDK type.
                changeType();
            }
    };

    /** add gauge management structure */
    private Action action_addGauge
        = new AbstractAction(getResourceString("ADD_GAUGE_EVENT"),
                             UIUtils.getIconImage(
                                 this, "/ch/dunes/gui/graphics/buttons/gauge_16x16.png"))
            {
                /**
                 * @see AbstractAction#actionPerformed
                 */
                public void actionPerformed(ActionEvent e)
                    {
                        // The same action backs both the popup menu item and the toolbar button,
                        // so enabling it in setEditable affects both.
                        addGauge();
                    }
            };

    /**
     * Resets the bound object through the edition panel's delegate; setEditable enables it only
     * for items whose generic is a Policy.
     */
    private Action action_resetObject
        = new AbstractAction(getResourceString("RESET_OBJECT"),
                             UIUtils.getIconImage(
                                 this, "/ch/dunes/gui/graphics/buttons/resetObject_16x16.png"))
            {
                /**
                 * @see AbstractAction#actionPerformed
                 */
                public void actionPerformed(ActionEvent e)
                    {
                        resetObject();
                    }
            };

    // accessors ...........................................................
    private PolicyItemObject getPolicyItemObject()
        {
            // Casts the tree node's user object, so this editor must only be attached to nodes
            // holding a PolicyItemObject; getEditedObject returns null while no node is set.
            return (PolicyItemObject) getEditedObject();
        }

    // initialization method ................................................
    protected void initizlize()
        {
            // EditorComponent.initizlize creates the popup menu, toolbar and tab pane filled
            // below, so the superclass call has to run first.
            super.initizlize();

            // menu of this component
            addMenuItem(action_addGauge, UIUtils.getIconImage(
                            this, "/ch/dunes/gui/graphics/buttons/gauge_16x16.png"));
            addMenuSeparation();
            // A null icon keeps the action's own text on the menu item.
            addMenuItem(action_resetObject, null);

            // tool bar of this notebook
            addToolButton(action_addGauge, UIUtils.getIconImage(
                              this, "/ch/dunes/gui/graphics/buttons/gauge_16x16.png"));
            addToolBarSeparator();
            // Without an icon, addToolButton leaves the action text on the button instead of
            // moving it into the tooltip.
            addToolButton(action_resetObject, null);

            JPanel centerPanel = new JPanel();
            GridBagConstraints c = new GridBagConstraints();
            GridBagLayout layout = new GridBagLayout();
            centerPanel.setLayout(layout);
            centerPanel.setOpaque(true);
            centerPanel.setBackground(UIUtils.dunesControlBackground);

            // Fields initialisation
            c.fill = GridBagConstraints.HORIZONTAL;
            // pos counts grid rows: owner 0, tag 1, type 2, description 3, vertical filler 4.
            int pos = 0;
            c.insets = new Insets(4,2,4,2);

            // owner
            c.weighty = 0;
            // The owner button shows the bound object's name and icon; its action command routes
            // clicks to actionPerformed, which asks the edition panel to navigate to that object.
            ownerLabel = ControllerHelper.createActionButton(centerPanel, pos++,
                                                             getResourceString("TARGET_FIELD"),
                                                             layout, c, null);
            ownerLabel.addActionListener(this);
            ownerLabel.setActionCommand("cmd.navigate");

            // tag of this object
            tfTag = ControllerHelper.createTextField(centerPanel, pos++,
                                                     getResourceString("NAME_FIELD"),
                                                     layout, c, null);
            // Registration saves the item through saveObject when the field loses focus; tfTag and
            // taDescription are inherited fields filled here.
            registerComponentEdition(tfTag);

            // type of this object
            bType = ControllerHelper.createActionButton(centerPanel, pos++,
                                                        getResourceString("TYPE"),
                                                        layout, c, null);
            // Clicks go straight to changeType rather than through the shared actionPerformed
            // dispatch.
            bType.addActionListener(action_changeType);

            // description field
            taDescription = ControllerHelper.createTextArea(centerPanel, pos++,
                                                            getResourceString("DESCRIPTION"),
                                                            layout, c, null);
            registerComponentEdition(taDescription);

            // filler for vertical gravity
            JSeparator lower = new JSeparator();
            // The filler spans four columns with weighty 1.0, so it takes all extra vertical space
            // and keeps the rows above packed at the top.
            c.weightx = 1.0; c.gridx = 0; c.gridwidth = 4;
            c.fill = GridBagConstraints.NONE;
            c.weighty = 1.0; c.gridy = pos++;
            layout.setConstraints(lower, c);
            centerPanel.add(lower);

            addTab(getResourceString("GENERAL_TAB"), centerPanel);
        }

    // overriding  fields management ......................................
    public Icon getTreeIcon()
        {
            // A bound FinderResult gives the icon of its own type; otherwise the item's SDK type
            // is used, so an unbound item still shows its type's icon.
            Object obj = getPolicyItemObject().getObject();
            if ( obj instanceof FinderResult)
            {
                String type = ((FinderResult) obj).getType();
                IVSOFactoryClient factory = (IVSOFactoryClient)getPolicyItemObject().getPolicyGeneric().getFactory();
                return ModuleInfoHelper.getIconForType(factory, type);
            }
            else
            {
                String type = getPolicyItemObject().getSdkType();
                IVSOFactoryClient factory = (IVSOFactoryClient)getPolicyItemObject().getPolicyGeneric().getFactory();
                return ModuleInfoHelper.getIconForType(factory, type);
            }
        }

    public void updateField()
        {
            // With no bound object, the target button shows the WILL_BE_SET_LATER text, disabled
            // and without icon, so there is nothing to navigate to.
            if (getPolicyItemObject().getObject() != null)
            {
                updateTargetTitle();
            }
            else
            {
                ownerLabel.setText(getResourceString("WILL_BE_SET_LATER"));
                ownerLabel.setEnabled(false);
                ownerLabel.setIcon(null);
            }

            // The type button shows the item's SDK type whether or not an object is bound.
            bType.setText(getPolicyItemObject().getSdkType());
            super.updateField();
        }

    // methods to take into account VSO object change .....................
    private void updateTargetTitle()
        {
            Object obj = getPolicyItemObject().getObject();
            // The icon is computed before the null check, so an unbound item still gets its type's
            // icon while keeping whatever text the button already had.
            Icon icon = getTreeIcon();

            if (obj != null)
            {
                String txt = ModelObjectInfo.getSharedInfo().getDisplayableName(obj);
                ownerLabel.setText(txt);
            }

            ownerLabel.setIcon(icon);
        }

    public void setEditable(boolean editable)
        {
            super.setEditable(editable);
            // The target button is enabled only in read-only mode and only when an object is
            // bound, so navigation works while viewing and not while editing.
            ownerLabel.setEnabled(! editable && getPolicyItemObject().getObject() != null);
            bType.setEnabled(editable);

            // Reset applies only to items inside a Policy; for any other generic it stays disabled
            // regardless of the editable flag.
            if (getPolicyItemObject().getPolicyGeneric() instanceof Policy)
                action_resetObject.setEnabled(editable);
            else
                action_resetObject.setEnabled(false);

            // getPossibleGauges returns null after reporting a failure, which leaves adding
            // gauges disabled.
            Collection<FinderEvent> gauges = getPossibleGauges();
            // Adding gauges needs both edit mode and at least one gauge for the SDK type; the
            // factory is queried on every setEditable call.
            if (gauges != null && gauges.size() != 0)
                action_addGauge.setEnabled(editable);
            else
                action_addGauge.setEnabled(false);
        }

    // ActionListener stuff ...................................................................
    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e)
        {
            // The base handler deals with cmd.delete; the commands below are checked afterwards,
            // and an unmatched command does nothing here.
            super.actionPerformed(e);

            String cmd = e.getActionCommand();

            if (cmd.equals("cmd.add.gauge"))
            {
                addGauge(); return;
            }

            if (cmd.equals("cmd.navigate"))
            {
                // Navigation is delegated with the bound object itself, not the policy item.
                getEditionPanel().askDelegateToNavigate(getPolicyItemObject().getObject());
            }
            else if (cmd.equals("cmd.reset-object"))
            {
                resetObject();
            }
        }

    protected void resetObject()
        {
            // The delegate replaces the bound object, then updateField refreshes the target button
            // and type from the reset item.
            getEditionPanel().askDelegateToResetPolicyItem(getPolicyItemObject());
            updateField();
        }

    protected Collection<FinderEvent> getPossibleTriggers()
        {
            String sdkType = getPolicyItemObject().getSdkType();
            IVSOFactoryClient factory = (IVSOFactoryClient) getPolicyItemObject().getPolicyGeneric().getFactory();

            // Triggers are looked up by the item's SDK type, not by the bound object's type.
            return EventsHelper.getPossibleTriggersForType(factory,sdkType);
        }

    protected Collection<FinderEvent> getPossibleGauges()
        {
            Frame frame = UIUtils.getParentFrame(this);

            String sdkType = getPolicyItemObject().getSdkType();
            IVSOFactoryClient factory = (IVSOFactoryClient)getPolicyItemObject().getPolicyGeneric().getFactory();

            try
            {
                return EventsHelper.getPossibleGaugesForType(factory, sdkType);
            }
            catch (Exception e)
            {
                // The failure is reported against the parent frame through the exception center
                // instead of being thrown to the caller.
                ExceptionCenter.getDefaultCenter().raisesException(frame, e, false);
            }
            return null;
        }

    private void addGauge()
        {
            Frame frame = UIUtils.getParentFrame(this);
            try
            {
                Collection<FinderEvent> gauges = getPossibleGauges();

                // Nothing happens when the type offers no gauges or the lookup returned null.
                if (gauges != null && gauges.size() > 0)
                {
                    FinderEvent chosen = TriggerChooser.chooseTrigger(frame, gauges);
                    if (chosen != null)
                    {
                        // Only the chosen event's name is kept in the new descriptor.
                        PolicyGaugeEventDescriptor gauge = new PolicyGaugeEventDescriptor(chosen.getEventName());
                        getPolicyItemObject().addEvent(gauge);

                        EditorTreeNode node = new EditorTreeNode(gauge);
                        // Index 0 makes the new gauge the item's first child in the tree; it is
                        // then selected in the edition panel.
                        getEditedTreeNode().insert(node, 0);

                        getEditionPanel().selectElement(node);
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception from choosing or adding the gauge is reported rather than
                // propagated.
                ExceptionCenter.getDefaultCenter().raisesException(frame, e, false);
            }
        }

    protected boolean isNodeEnable()
        {
            // Inside a Policy, an item with no bound object is shown disabled; other generics, and
            // bound items, fall back to the superclass rule.
            if (getPolicyItemObject().getPolicyGeneric() instanceof Policy)
            {
                if (getPolicyItemObject().getObject() == null)
                    return false;
            }

            return super.isNodeEnable();
        }

    public String getTreeTitle()
        {
            Object obj = getPolicyItemObject().getObject();
            String tag = getPolicyItemObject().getTag();

            // Example: tag "t1", type "VM" and display name "web01" give "t1 - (VM) : web01".
            if (obj instanceof FinderResult)
            {
                return tag + " - (" + ((FinderResult) obj).getType() + ") : "
                    + ((FinderResult) obj).getDisplayName();
            }
            else if (getPolicyItemObject().getUri() != null)
            {
                // When the object is not a FinderResult but a URI is set, tag "t1" and SDK type
                // "VM" give "t1 - (VM) : Not Set".
                String sdkType = getPolicyItemObject().getSdkType();

                return tag + " - ("
                    + sdkType + ") : "
                    + "Not Set" + "";
            }
            else
            {
                String sdkType = getPolicyItemObject().getSdkType();
                // With neither, only tag and type appear: "t1 - (VM)".
                return tag + " - (" + sdkType + ")";
            }
        }

    protected void changeType()
        {
            Frame frame = UIUtils.getParentFrame(this);

            IVSOFactoryClient factory = (IVSOFactoryClient)getPolicyItemObject().getPolicyGeneric().getFactory();
            // Only types that generate events are offered in the chooser.
            String[] choice = EventsHelper.getTypesGeneratingEvents(factory);

            String sdkType = StringListChooser.chooseString(
                frame, getResourceString("ITEM_TYPE_CHOOSER"),
                getResourceString("ITEM_TYPE"), choice);

            // A null choice leaves type and bound object unchanged.
            if (sdkType != null)
            {
                try
                {
                    // Changing the type also clears the bound object, so updateField shows the
                    // placeholder text and updateTargetTitle then sets the icon of the new type.
                    getPolicyItemObject().setSdkType(sdkType);
                    getPolicyItemObject().setObject(null);

                    updateField();
                    updateTargetTitle();
                }
                catch (UnsupportedEncodingException e)
                {
                    // setSdkType declares UnsupportedEncodingException; it is only printed, and
                    // the editor is not refreshed in that case.
                    e.printStackTrace();
                }
            }
        }
}
