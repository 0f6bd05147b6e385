/*
 * Writes a presentation tree as XML with XmlPresentationWriter and parses it back with
 * XmlPresentationReader into an empty presentation. It checks that nesting, titles, descriptions
 * with special characters, and qualifiers of both kinds (including a null value) survive the round
 * trip.
 */
package ch.dunes.model.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.type.TypeQualifierValue;

import org.junit.jupiter.api.Test;

class XmlPresentationTest {

    @Test
    void formComesBackThroughTheReader() {
        // The tree is form, then step, then group, then the "name" field. The "count" field sits
        // directly under the form.
        ParameterPresentation form = new ParameterPresentation();
        form.setTitle("Root");
        // The title, description and expression contain quotes, ampersands, angle brackets, "]]>"
        // and CRLF, so the writer's escaping is tested.
        form.setDescription("Give ${#name} & <more>");
        PresentationStep step = new PresentationStep();
        step.setTitle("Step \"1\"");
        form.addElement(step);
        PresentationGroup group = new PresentationGroup();
        group.setTitle("Group");
        group.addTypeQualifierValue(ognl("visible", "#name != \"\""));
        step.addElement(group);
        PresentationParameter name = new PresentationParameter();
        name.setParameterName("name");
        name.setDescription("Name\r\n]]>");
        name.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue("mandatory", "boolean", "true"));
        // A static qualifier with null content must read back as null, not as empty text.
        name.addTypeQualifierValue(TypeQualifierValue.createStaticTypeQualifierValue("defaultValue", "string", null));
        group.addElement(name);
        PresentationParameter count = new PresentationParameter();
        count.setParameterName("count");
        form.addElement(count);

        StringBuffer xml = new StringBuffer();
        // The writer appends to the buffer it is given. The reader fills the presentation passed
        // to its constructor.
        XmlPresentationWriter.appendPresentation(xml, form);
        ParameterPresentation read = new ParameterPresentation();
        XmlPresentationReader reader = new XmlPresentationReader(read);
        reader.parseWithContent(xml.toString());

        assertFalse(reader.hasError());
        assertEquals("Root", read.getTitle());
        assertEquals("Give ${#name} & <more>", read.getDescription());
        // Only direct children are counted: the step and the "count" field make 2.
        assertEquals(2, read.getElementCount());
        PresentationStep readStep = (PresentationStep) read.getElements().get(0);
        assertEquals("Step \"1\"", readStep.getTitle());
        PresentationGroup readGroup = (PresentationGroup) readStep.getElements().get(0);
        TypeQualifierValue visible = readGroup.getTypeQualifierValues().get(0);
        assertEquals("visible", visible.getName());
        assertEquals(TypeQualifierValue.OGNL, visible.getKind());
        assertEquals("#name != \"\"", visible.getContentValue());
        // The lookup by name finds "name" even though it sits two levels down, inside the step and
        // then the group.
        PresentationParameter readName = read.getPresentationParameterNamed("name");
        assertTrue(readGroup.getElements().contains(readName));
        assertEquals("Name\r\n]]>", readName.getDescription());
        assertEquals("true", readName.getTypeQualifierValues().get(0).getContentValue());
        assertEquals(TypeQualifierValue.STATIC, readName.getTypeQualifierValues().get(0).getKind());
        assertNull(readName.getTypeQualifierValues().get(1).getContentValue());
        assertNull(read.getPresentationParameterNamed("count").getDescription());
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
