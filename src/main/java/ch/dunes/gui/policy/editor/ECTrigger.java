/*
 * Edits a trigger event descriptor, adding a Scripting tab with a fresh script editor after the
 * ECEvent setup and using the descriptor's name as the tree title; renaming from the tree has no
 * effect.
 */
package ch.dunes.gui.policy.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;
import ch.dunes.vso.script.editor.ScriptEditorView;

import javax.swing.Icon;

public class ECTrigger extends ECEvent
{
    // icon to identify trigger event
    public Icon icon = UIUtils.getIconImage(this,
            "/ch/dunes/gui/graphics/icons/triggerEvent_16x16.png");

    // this operation is automatically casted locally
    public PolicyTriggerEventDescriptor getPolicyTriggerEventDescriptor()
        {
            return (PolicyTriggerEventDescriptor) getEditedObject();
        }

    // perform initialization
    protected void initizlize()
        {
            // The inherited scriptEditor is replaced only after the superclass setup, so the
            // Scripting tab holds this new editable view.
            super.initizlize();

            // replace text scriptEditor
            scriptEditor = new ScriptEditorView();
            scriptEditor.setOpaque(true);
            scriptEditor.setUI(new VMOLightPanelUI());
            scriptEditor.setEditable(true);

            addTab(getResourceString("SCRIPTING_TAB"), scriptEditor);
        }

    public Icon getTreeIcon()
        {
            return icon;
        }

    /**
     * The title is not editable from the tree
     */
    public void setTreeTitle(String string)
        {
        }

    public String getTreeTitle()
        {
            // The title is read from the descriptor each time, so it follows changes to the
            // descriptor's name.
            return getPolicyTriggerEventDescriptor().getName();
        }
}
