package ch.dunes.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.xml.XmlScriptModuleParameterReader;
import ch.dunes.model.dunes.xml.XmlScriptModuleParameterWriter;

import org.junit.jupiter.api.Test;

class BasicXmlReaderTest {

    @Test
    void readerGetsElementsAndTextOfAWrittenParameter() {
        ScriptModuleParameter p = new ScriptModuleParameter("vm", "VC:VirtualMachine");
        p.setDescription("a < b && c]]> d\u0001");
        String xml = new XmlScriptModuleParameterWriter().writeAsXml(p);

        XmlScriptModuleParameterReader reader = new XmlScriptModuleParameterReader();
        ScriptModuleParameter read = reader.readFromXml(xml);
        assertFalse(reader.hasError());
        assertEquals("vm", read.getName());
        assertEquals("VC:VirtualMachine", read.getType());
        // the control character is not valid XML and is dropped
        assertEquals("a < b && c]]> d", read.getDescription());

        reader.parseWithContent("<parameters><param n='a' t='string'></param><param n='b' t='number'/></parameters>");
        assertFalse(reader.hasError());
        assertEquals(2, reader.getParameters().size());
    }

    @Test
    void malformedDocumentSetsTheErrorFlag() {
        XmlScriptModuleParameterReader reader = new XmlScriptModuleParameterReader();
        reader.parseWithContent("<param n='a' t='string'><description>");
        assertTrue(reader.hasError());
        reader.parseWithContent("<param n='a' t='string'/>");
        assertFalse(reader.hasError());
    }
}
