package ch.dunes.model.presentation;

import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.OgnlParameterChangeHelper;
import ch.dunes.model.type.TypeQualifierValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The input form of the parameters of a workflow (or of a user interaction): its fields follow the
 * parameters as they are added, removed and renamed.
 */
public class ParameterPresentation extends Presentation {

    private static final long serialVersionUID = 1L;

    /**
     * This is the cache of getDependencies. It is transient, so it is null after deserialization
     * and rebuilt on first use.
     */
    private transient PresentationDependencies dependencies;

    public Iterator<PresentationParameter> getAllPresentationParameter() {
        return getAllParameters().iterator();
    }

    /** Adds a field for a new parameter at the end of the form (none if it already has one). */
    public void addScriptModuleParameter(ScriptModuleParameter parameter) {
        // Fields are matched by name, so a parameter whose name already has a field gets no second
        // field.
        if (getPresentationParameterNamed(parameter.getName()) == null) {
            addElement(createField(parameter));
        }
    }

    public void removeScriptModuleParameter(ScriptModuleParameter parameter) {
        PresentationParameter field = getPresentationParameterNamed(parameter.getName());
        if (field != null) {
            // The field was found in this form, so findParent returns its group and never null
            // here.
            findParent(field).removeElement(field);
        }
    }

    /**
     * Follows the renaming (or retyping) of a parameter: its field takes the new parameter, and the
     * expressions of the form refer to the new name.
     */
    public void computeParameterChanged(IParameter newValue, IParameter oldValue) {
        // The field is looked up by the old name. When no field has it, only the expressions are
        // rewritten.
        PresentationParameter field = getPresentationParameterNamed(oldValue.getName());
        if (field != null) {
            field.setParameterName(newValue.getName());
            field.setParameter(newValue);
        }
        ScriptModuleParameter from = new ScriptModuleParameter(oldValue.getName(), oldValue.getType());
        ScriptModuleParameter to = new ScriptModuleParameter(newValue.getName(), newValue.getType());
        List<PresentationElement> all = new ArrayList<PresentationElement>();
        collect(this, all);
        for (PresentationElement element : all) {
            for (TypeQualifierValue value : element.getTypeQualifierValues()) {
                // Only OGNL qualifier values are rewritten; static values that contain the old
                // name stay as they are.
                if (TypeQualifierValue.OGNL.equals(value.getKind())) {
                    value.setContentValue(OgnlParameterChangeHelper.computeStringForParameterChange(
                            value.getContentValue(), from, to, true));
                }
            }
        }
        // Dependencies are keyed by parameter name, so the cache is dropped and the next
        // getDependencies call rebuilds it.
        dependencies = null;
    }

    /**
     * Which elements depend on which parameters, computed again when reload is true (or when not
     * computed yet).
     */
    public PresentationDependencies getDependencies(boolean reload) {
        if (dependencies == null || reload) {
            dependencies = PresentationDependencies.createValueDependencies(this);
        }
        return dependencies;
    }

    @Override
    public Object clone() {
        ParameterPresentation copy = (ParameterPresentation) super.clone();
        // super.clone copies the field reference, so the copy drops it and builds its own
        // dependencies from its copied elements.
        copy.dependencies = null;
        return copy;
    }

    /** The element and all elements below it. */
    static void collect(PresentationElement element, List<PresentationElement> all) {
        all.add(element);
        if (element instanceof PresentationGroup) {
            for (PresentationElement child : ((PresentationGroup) element).getElements()) {
                collect(child, all);
            }
        }
    }
}
