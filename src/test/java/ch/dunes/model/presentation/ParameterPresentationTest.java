/*
 * Tests a parameter presentation (a tree of steps, groups and fields) against a script module's
 * parameters. It covers binding fields to parameters, following a rename into fields and OGNL
 * expressions, moving and deep-cloning elements, validating qualifiers and filling description
 * placeholders. Every test starts from the shared sample form.
 */
package ch.dunes.model.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.TypeQualifierValue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ParameterPresentationTest {

    /**
     * The tests rely on this form having the fields "name" and "count", with "name" inside a group
     * and carrying at least one type qualifier.
     */
    private static ParameterPresentation form() {
        ParameterPresentation form = PresentationSample.getPresentationTest();
        form.synchronizeWithParameterList(PresentationSample.getScriptModuleParametersTest());
        return form;
    }

    @Test
    void synchronizingBindsAddsAndRemovesFields() {
        ParameterPresentation form = form();
        ScriptModuleParameter name = new ScriptModuleParameter("name", "string");
        ScriptModuleParameter added = new ScriptModuleParameter("added", "boolean");
        added.setDescription("Added");
        // Synchronizing with [name, added] binds "name" to the new parameter object and creates a
        // field for "added". Its description and presentation type come from that parameter, and
        // the "count" field is removed.
        form.synchronizeWithParameterList(Arrays.asList(name, added));

        assertEquals(Arrays.asList("name", "added"), form.getAllParameterNames());
        assertSame(name, form.getPresentationParameterNamed("name").getParameter());
        PresentationParameter field = form.getPresentationParameterNamed("added");
        // The newly created field is placed directly under the form, which is therefore its
        // parent.
        assertSame(form, form.findParent(field));
        assertEquals("Added", field.getDescription());
        assertEquals("boolean", field.getPresentationType());
        assertNull(form.getPresentationParameterNamed("count"));
    }

    @Test
    void renamingAParameterFollowsInFieldsAndExpressions() {
        ParameterPresentation form = form();
        PresentationParameter count = form.getPresentationParameterNamed("count");
        // The OGNL qualifier "#name != null" and the placeholder "${name}" in the description both
        // make count depend on "name". Both dependency lookups and the helper find count.
        count.addTypeQualifierValue(ognl("visible", "#name != null"));
        count.setDescription("Count for ${name}");

        assertEquals(Collections.singletonList(count), form.getDependencies(true).getDependenciesForParameterName("name"));
        assertEquals(Collections.singletonList(count), form.getDependencies(false).getDescriptionDependenciesForParameterName("name"));
        assertEquals(Collections.singletonList(count), PresentationHelper.findAllPresentationElementsUsingParameter(form, "name", false));

        ScriptModuleParameter renamed = new ScriptModuleParameter("fullName", "string");
        // Arguments are (new, old). The field is rebound to the renamed parameter, "#name" in the
        // expression is rewritten to "#fullName", and the dependency moves to the new name.
        form.computeParameterChanged(renamed, new ScriptModuleParameter("name", "string"));

        assertSame(renamed, form.getPresentationParameterNamed("fullName").getParameter());
        assertEquals("#fullName != null", count.getTypeQualifierValues().get(0).getContentValue());
        assertEquals(Collections.singletonList(count), form.getDependencies(false).getDependenciesForParameterName("fullName"));
    }

    @Test
    void elementsMoveWithinTheirGroupAndClonesAreDeep() {
        ParameterPresentation form = form();
        PresentationParameter name = form.getPresentationParameterNamed("name");
        PresentationGroup group = form.findParent(name);
        // Two calls with the same arguments both leave the field at index 1 of the group it
        // started in.
        name.move(form, 1);
        assertEquals(1, group.getElements().indexOf(name));
        name.move(form, 1);
        assertEquals(1, group.getElements().indexOf(name));

        // The clone is deep. Its fields and qualifier values are new objects, so removing "name"
        // from the copy leaves the original form unchanged.
        ParameterPresentation copy = (ParameterPresentation) form.clone();
        PresentationParameter copiedName = copy.getPresentationParameterNamed("name");
        assertNotSame(name, copiedName);
        assertNotSame(name.getTypeQualifierValues().get(0), copiedName.getTypeQualifierValues().get(0));
        copy.removeScriptModuleParameter(new ScriptModuleParameter("name", "string"));
        assertSame(name, form.getPresentationParameterNamed("name"));
    }

    @Test
    void validationReportsTheBrokenQualifiers() {
        PresentationParameter name = form().getPresentationParameterNamed("name");
        // An empty value for "name" gives exactly one problem, naming that parameter. The trailing
        // arguments name the qualifiers to check: "mandatory" with a value passes, and "other"
        // with an empty value reports nothing.
        Collection<ParameterValidationProblem> problems = name.validate("", null, new HashMap<String, Attribute>());
        assertEquals(1, problems.size());
        assertEquals("name", problems.iterator().next().getParameterName());
        assertTrue(name.validate("Anna", null, new HashMap<String, Attribute>(), "mandatory").isEmpty());
        assertTrue(name.validate("", null, new HashMap<String, Attribute>(), "other").isEmpty());
    }

    @Test
    void descriptionPlaceholdersAreFilledByTheDelegate() {
        // Each "${...}" is replaced by the delegate's result for the text inside the braces, while
        // a "$" not followed by "{" stays. Traced: "${#name}" becomes "[#name]" and "${x}" becomes
        // "[x]". A null input gives null.
        PresentationDescriptionFormat format = new PresentationDescriptionFormat(value -> "[" + value + "]");
        assertEquals("Hello [#name], $ 1 [x]!", format.format("Hello ${#name}, $ 1 ${x}!"));
        assertNull(format.format(null));
    }

    /**
     * Creates a static qualifier, then switches its kind to OGNL so that its content is treated as
     * an expression.
     */
    private static TypeQualifierValue ognl(String name, String expression) {
        TypeQualifierValue value = TypeQualifierValue.createStaticTypeQualifierValue(name, "boolean", expression);
        value.setKind(TypeQualifierValue.OGNL);
        return value;
    }
}
