/*
 * Builds a sample form with a step that holds a group, and one field per sample parameter; the
 * "name" field is made mandatory by a static qualifier value.
 */
package ch.dunes.model.presentation;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.TypeQualifierValue;

import java.util.Vector;

/**
 * A small form and its parameters, to try the form editor (PresentationTest).
 */
public class PresentationSample {

    private PresentationSample() {
    }

    /** One step with a group holding a mandatory text field and a number field. */
    public static ParameterPresentation getPresentationTest() {
        ParameterPresentation presentation = new ParameterPresentation();
        PresentationStep step = new PresentationStep();
        step.setTitle("Step");
        step.setDescription("A sample step");
        presentation.addElement(step);
        PresentationGroup group = new PresentationGroup();
        group.setTitle("Group");
        step.addElement(group);
        // Fields go into the inner group rather than the form, so the lookup below finds them only
        // because it searches nested groups too.
        for (ScriptModuleParameter parameter : getScriptModuleParametersTest()) {
            group.addElement(Presentation.createField(parameter));
        }
        // This relies on the "name" parameter made below; with another name the lookup would
        // return null.
        presentation.getPresentationParameterNamed("name").addTypeQualifierValue(
                TypeQualifierValue.createStaticTypeQualifierValue("mandatory", "boolean", "true"));
        return presentation;
    }

    public static Vector<ScriptModuleParameter> getScriptModuleParametersTest() {
        Vector<ScriptModuleParameter> parameters = new Vector<ScriptModuleParameter>();
        // Each parameter gets an index, name and type; its description becomes the field's
        // description through createField.
        ScriptModuleParameter name = new ScriptModuleParameter(0, "name", "string");
        name.setDescription("Name");
        parameters.add(name);
        ScriptModuleParameter count = new ScriptModuleParameter(1, "count", "number");
        count.setDescription("Count");
        parameters.add(count);
        return parameters;
    }
}
