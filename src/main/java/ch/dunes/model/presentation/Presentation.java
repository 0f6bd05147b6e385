package ch.dunes.model.presentation;

import ch.dunes.model.IParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An input form: the root of its steps, groups and fields.
 */
public class Presentation extends PresentationGroup {

    private static final long serialVersionUID = 1L;

    public void setElements(List<PresentationElement> elements) {
        // The given elements are added, not the list itself, so later changes to the argument do
        // not reach the form.
        getElements().clear();
        getElements().addAll(elements);
    }

    /** The field of the named parameter, null when the form has none. */
    public PresentationParameter getPresentationParameterNamed(String name) {
        for (PresentationParameter field : getAllParameters()) {
            // Fields without a parameter name are skipped, so a null name finds nothing.
            if (field.getParameterName() != null && field.getParameterName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /** The names of the parameters of the fields, in display order. */
    public Collection<String> getAllParameterNames() {
        // The result may hold null for a field without a name, and a name twice for two fields
        // with it.
        Collection<String> names = new ArrayList<String>();
        for (PresentationParameter field : getAllParameters()) {
            names.add(field.getParameterName());
        }
        return names;
    }

    /**
     * Fits the form to a parameter list: each field is bound to the parameter of its name, a
     * parameter without field gets one (described as the parameter) at the end of the form, and
     * the fields of parameters not in the list are removed.
     */
    public void synchronizeWithParameterList(Collection<? extends IParameter> parameters) {
        // When two parameters share a name, the map keeps the later one.
        Map<String, IParameter> byName = new HashMap<String, IParameter>();
        if (parameters != null) {
            for (IParameter parameter : parameters) {
                byName.put(parameter.getName(), parameter);
            }
        }
        // getAllParameters returns a fresh list, so removing fields from their groups during this
        // loop is allowed.
        for (PresentationParameter field : getAllParameters()) {
            // Removing the entry marks the parameter as having a field. A second field for the
            // same name finds it gone and is removed. What stays in byName afterwards are the
            // parameters without a field.
            IParameter parameter = byName.remove(field.getParameterName());
            if (parameter != null) {
                field.setParameter(parameter);
            } else {
                findParent(field).removeElement(field);
            }
        }
        // The loop follows the list, not the map, so new fields keep the parameter order. A null
        // list removes every field.
        if (parameters != null) {
            for (IParameter parameter : parameters) {
                if (byName.containsKey(parameter.getName())) {
                    addElement(createField(parameter));
                }
            }
        }
    }

    static PresentationParameter createField(IParameter parameter) {
        PresentationParameter field = new PresentationParameter();
        field.setParameterName(parameter.getName());
        field.setParameter(parameter);
        field.setDescription(parameter.getDescription());
        return field;
    }
}
