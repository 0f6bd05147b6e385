package ch.dunes.model.dunes.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleParameter;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class XmlScriptModuleWriterTest {

    @Test
    void actionComesBackThroughTheReader() {
        ScriptModuleCategory category = new ScriptModuleCategory(null, "c1");
        category.setName("com.example.util");
        ScriptModule module = new ScriptModule(null, "a1");
        module.setName("say \"hi\" & <go>");
        module.setDescription("Greets ]]> people");
        module.setResultType("string");
        module.setVersion("1.2.3");
        module.setAllowedOperations("vef");
        module.setScriptModuleCategory(category);
        Vector<ScriptModuleParameter> parameters = new Vector<ScriptModuleParameter>();
        ScriptModuleParameter who = new ScriptModuleParameter("who", "string");
        who.setDescription("Who to greet");
        parameters.add(who);
        parameters.add(new ScriptModuleParameter("count", "number"));
        module.setParameters(parameters);
        module.initScriptModuleContent();
        String script = "var re = /a\\d+/;\r\nreturn \"]]>\" + who + '\u00e9\u0001';";
        module.getScriptModuleContent().setScript(script);

        String xml = XmlScriptModuleWriter.getXmlString(module);
        XmlScriptModuleReader reader = new XmlScriptModuleReader();
        ScriptModule read = (ScriptModule) reader.readFromXml(xml);

        assertFalse(reader.hasError());
        assertEquals("a1", read.getId());
        assertEquals("say \"hi\" & <go>", read.getName());
        assertEquals("Greets ]]> people", read.getDescription());
        assertEquals("string", read.getResultType());
        assertEquals("1.2.3", read.getVersion());
        assertEquals("vef", read.getAllowedOperations());
        assertEquals("com.example.util", reader.getScriptModuleCategoryName());
        assertEquals(script, read.getScriptModuleContent().getScript());
        List<?> readParameters = (List<?>) read.getParameters();
        assertEquals(2, readParameters.size());
        assertEquals("who", ((ScriptModuleParameter) readParameters.get(0)).getName());
        assertEquals("Who to greet", ((ScriptModuleParameter) readParameters.get(0)).getDescription());
        assertEquals("number", ((ScriptModuleParameter) readParameters.get(1)).getType());
        assertNull(((ScriptModuleParameter) readParameters.get(1)).getDescription());
    }
}
