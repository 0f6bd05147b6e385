/*
 * Each callback names the VisualView that gained an in or out attribute, script-module parameter
 * or binding element. A last call reports that the view's bindings were updated.
 */
package ch.dunes.gui.visualbinding.editor;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;

import java.util.EventListener;

public interface VisualViewListener extends EventListener {
    public void addInAttribute(VisualView view, Attribute att);
    public void addOutAttribute(VisualView view, Attribute att);
    public void addInParameter(VisualView view, ScriptModuleParameter att);
    public void addOutParameter(VisualView view, ScriptModuleParameter att);
    public void addInBinding(VisualView view, BindingElement att);
    public void addOutBinding(VisualView view, BindingElement att);
    public void updateInOutBinding(VisualView view);
}
