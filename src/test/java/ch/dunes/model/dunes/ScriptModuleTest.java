/*
 * Tests the script module model through three paths: the parameter list is saved as XML text in
 * xmlParameterString and rebuilt from it, modules are copied with ScriptModuleHelper, and local
 * edits are detected by comparing a content signature with the one stored in the version history.
 * Every test builds its own module from the shared fixture, so no state passes between tests.
 */
package ch.dunes.model.dunes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ScriptModuleTest {

    /**
     * Builds a module named "greet" with result type "string", the script "return who;" and the
     * parameters "who" and "times". initScriptModuleContent runs before setScript because the
     * script goes into the content object that getScriptModuleContent returns.
     */
    private static ScriptModule module() {
        ScriptModule module = new ScriptModule(null, "a1");
        module.setName("greet");
        module.setResultType("string");
        module.initScriptModuleContent();
        module.getScriptModuleContent().setScript("return who;");
        Vector<ScriptModuleParameter> parameters = new Vector<ScriptModuleParameter>();
        parameters.add(new ScriptModuleParameter("who", "string"));
        parameters.add(new ScriptModuleParameter("times", "number"));
        module.setParameters(parameters);
        return module;
    }

    @Test
    void parametersAreKeptAsXmlAndReadBack() {
        ScriptModule module = module();
        ((List<ScriptModuleParameter>) module.getParameters()).get(1).setDescription("How many <times>");
        // saveParameters writes the parameter list as XML into xmlParameterString, which is kept
        // so it can be put back after invalidate.
        module.saveParameters();
        String xml = module.xmlParameterString;

        // After invalidate the saved string is assigned back, so loadContent can rebuild the
        // parameters only from that XML text.
        module.invalidate();
        module.xmlParameterString = xml;
        module.loadContent();

        List<?> parameters = (List<?>) module.getParameters();
        assertEquals(2, parameters.size());
        assertEquals("How many <times>", ((ScriptModuleParameter) parameters.get(1)).getDescription());
        // Signature layout, traced: the name "greet", then each parameter as "type name" joined by
        // ", " in brackets, then " : " and the result type.
        assertEquals("greet(string who, number times) : string", module.getSignature());
        // With null as the first argument the name "who" reports no duplicate; passing the
        // existing "who" parameter itself reports true.
        assertFalse(module.checkDuplicateParameterName(null, "who"));
        assertTrue(module.checkDuplicateParameterName((ScriptModuleParameter) parameters.get(0), "who"));
    }

    @Test
    void cloneCopiesParametersAndContent() {
        ScriptModule source = module();
        // The copy takes the new name "greet2" and a null id. Its content object and parameter
        // objects are new instances, not shared with the source.
        ScriptModule copy = ScriptModuleHelper.cloneScriptModule(source, "greet2");
        assertEquals("greet2", copy.getName());
        assertEquals(null, copy.getId());
        assertEquals("return who;", copy.getScriptModuleContent().getScript());
        assertNotSame(source.getScriptModuleContent(), copy.getScriptModuleContent());
        assertNotSame(((List<?>) source.getParameters()).get(0), ((List<?>) copy.getParameters()).get(0));
        assertEquals(2, copy.getParameters().size());
    }

    @Test
    void locallyModifiedWhenContentDiffersFromTheLastVersion() {
        ScriptModule module = module();
        // Version "0.0.0" with an empty history counts as locally modified, because no recorded
        // signature exists to match.
        module.setVersion("0.0.0");
        module.setVersionHistory(new VersionHistory((String) null));
        assertTrue(VersionableHelper.isLocallyModified(module));

        module.setVersion("1.0.0");
        // Records version 1.0.0 and stores the current content signature on it, so the module now
        // matches its last version.
        VersionHistory history = VersionHistoryHelper.incrementVersion(module, "1.0.0", "first", "anna");
        history.setLastContentSignature(VersionableHelper.computeContentSignature(module));
        assertFalse(VersionableHelper.isLocallyModified(module));

        // Changing the script changes the computed signature, and the module reads as modified
        // again.
        module.getScriptModuleContent().setScript("return 'changed';");
        assertTrue(VersionableHelper.isLocallyModified(module));
    }
}
