package ch.dunes.gui.workflow.editor;

import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;

import java.util.Collection;

/**
 * Interface definining the methods a BindingEditor must have to handle
 * particular bindings; for instance the type and origin of input/output binds
 * are different among the various types of workflow items
 */
public interface BindingMapEditorDelegate {
  /**
   * Returns the candidate variables an input or output bind can point to, filtered by the given
   * type.
   */
  public Collection<BindingVariable> getBindingVariables(boolean input, String type);
  /**
   * Proposes a variable name derived from the given one for a new variable created from the
   * editor.
   */
  public String getNextVariableName(BindingMapEditor editor, String name);
  public IVSOFactoryClient getFactory(BindingMapEditor editor);

  // Actions from the editor
  public void doAddAttribute(BindingMapEditor editor, Attribute att);
  public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param);
  public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param);
  public void doUpdateParameter(BindingMapEditor editor, IParameter parent);
  /**
   * Called after the editor changed its bindings, so the owner can react to the new map.
   */
  public void didModifyBindings(BindingMapEditor editor);
  public boolean isElementNameValid(BindingMapEditor editor, String name);
}
