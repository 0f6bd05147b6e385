/*
 * Drives StringEditor through its enumeration, default-value and text-input qualifiers. The checks
 * cover which value and which editable state survive repeated setupEditor calls. Each test builds
 * its own editor through the editor helper, so no editor state is shared between tests.
 */
package ch.dunes.gui.editor;

import static ch.dunes.vso.app.WindowDriver.find;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQSudgeredEnumeration;
import ch.dunes.model.type.qualifier.TQTextInput;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * The editor as an input form drives it: setupEditor with the parameter's qualifiers (again when a
 * parameter it depends on changes), then values, initializeData and setEditable or getComponent.
 */
class EnumerableEditorTest {

    /**
     * Static choices a, b and c, reused together with the default "b" in several tests.
     */
    private static final TypeQualifierValue CHOICES = TypeQualifierValue.createStaticTypeQualifierValue(new TQGenericEnumeration(), new String[] { "a", "b", "c" });
    private static final TypeQualifierValue DEFAULT_B = TypeQualifierValue.createStaticTypeQualifierValue(new TQDefaultValue(), "string", "b");

    private static StringEditor editor(TypeQualifierValue... qualifiers) {
        StringEditor editor = new StringEditor(null);
        editor.setName("p");
        // The empty map stands for the values of other parameters. The tests only change the
        // qualifiers.
        editor.setupEditor(Arrays.asList(qualifiers), Collections.<String, Object> emptyMap());
        return editor;
    }

    @Test
    void readOnlyTextAreaCannotBeChanged() {
        // A true text-input qualifier makes the editor use a text area, found by its name "p Text
        // Area".
        StringEditor editor = editor(TypeQualifierValue.createStaticTypeQualifierValue(new TQTextInput(), "boolean", "true"));
        JTextArea area = find(editor, JTextArea.class, "p Text Area");
        editor.setEditable(false);
        assertFalse(area.isEditable());
        // The first argument of getComponent decides editability and overrides the earlier
        // setEditable(false) in both directions.
        editor.getComponent(true, false, true);
        assertTrue(area.isEditable());
        editor.getComponent(false, false, true);
        assertFalse(area.isEditable());
    }

    @Test
    void choicesThatAreNoListLeaveAnEmptyComboInError() {
        // The OGNL expression "'a'" gives a single string where a string array is expected.
        StringEditor editor = editor(TypeQualifierValue.createOgnlTypeQualifierValue(new TQGenericEnumeration(), "Array/string", "'a'"));
        // Such choices must neither throw while loading nor fill the combo. validateInput then
        // returns a message, so any value is refused.
        assertDoesNotThrow(editor::initializeData);
        assertEquals(0, editor.comboTextField.getItemCount());
        assertNotNull(editor.validateInput("a"));
    }

    @Test
    void defaultAndChoiceHoldOnlyForTheirOwnQualifiers() {
        StringEditor editor = editor(CHOICES, DEFAULT_B);
        // The default applies on the first setup.
        assertEquals("b", editor.getEditorValue());
        editor.setEditorValue("c");
        // A later setup with the same qualifiers keeps a value the user set or picked in the
        // combo, instead of resetting it to the default "b".
        editor.setupEditor(Arrays.asList(CHOICES, DEFAULT_B), null);
        assertEquals("c", editor.getEditorValue());
        editor.comboTextField.setSelectedItem("a");
        editor.setupEditor(Arrays.asList(CHOICES, DEFAULT_B), null);
        assertEquals("a", editor.getEditorValue());

        // With no qualifiers left, a null value reads back as an empty string.
        editor.setupEditor(Collections.<TypeQualifierValue> emptyList(), null);
        editor.setEditorValue(null);
        assertEquals("", editor.getEditorValue());
    }

    @Test
    void suggestedChoicesTakeOtherAnswers() {
        // The suggested-enumeration qualifier makes the combo editable, so values outside a, b and
        // c are accepted and kept across a new setup.
        TypeQualifierValue suggested = TypeQualifierValue.createStaticTypeQualifierValue(new TQSudgeredEnumeration(), new String[] { "a", "b", "c" });
        StringEditor editor = editor(suggested, DEFAULT_B);
        editor.initializeData();
        editor.setEditable(true);
        assertTrue(editor.comboTextField.isEditable());
        assertEquals("b", editor.getEditorValue());
        editor.setEditorValue("other");
        editor.setupEditor(Arrays.asList(suggested, DEFAULT_B), null);
        editor.getComponent(true, false, true);
        assertTrue(editor.comboTextField.isEditable());
        assertEquals("other", editor.getEditorValue());

        // Switching to plain static choices makes the same combo read-only again.
        editor.setupEditor(Collections.singletonList(CHOICES), null);
        editor.getComponent(true, false, true);
        assertFalse(editor.comboTextField.isEditable());
    }
}
