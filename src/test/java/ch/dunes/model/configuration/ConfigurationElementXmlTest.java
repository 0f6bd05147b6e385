/*
 * Writes a ConfigurationElement to XML with XmlConfigurationElementContentWriter, reads it back
 * with XmlConfigurationElementContentReader and checks that identity, text and attributes survive,
 * including a value with a backslash and a non-ASCII character and a description with angle
 * brackets. It then lists the attributes lacking a value and loads the writer's output as the
 * content of a second element.
 */
package ch.dunes.model.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.dunes.model.Attribute;

import java.util.Arrays;
import java.util.Collection;

import org.junit.jupiter.api.Test;

class ConfigurationElementXmlTest {

    @Test
    void elementComesBackThroughTheReaderAndMissingValuesAreFound() {
        ConfigurationElement element = new ConfigurationElement("ce1");
        element.initContent();
        element.setName("Mail");
        element.setVersion("1.0.2");
        element.setDescription("Mail <settings>");
        Attribute server = new Attribute("server", "string", "smtp.example.com\\25 \u00e9");
        server.setDescription("SMTP server");
        Attribute port = new Attribute("port", "number");
        Attribute linked = new Attribute("sender", "string");
        // The third attribute has no value of its own but refers to attribute from of element ce2.
        linked.setConfigurationReferenceId("ce2", "from");
        element.getAttributes().addAll(Arrays.asList(server, port, linked));

        // The writer built with true gives output the reader turns into a whole element, id
        // included, unlike the no-argument writer used later.
        String file = new XmlConfigurationElementContentWriter(true).getXmlContentFromConfigurationElement(element);
        XmlConfigurationElementContentReader reader = new XmlConfigurationElementContentReader();
        ConfigurationElement read = reader.readFromXml(file);

        assertFalse(reader.hasError());
        assertEquals("ce1", read.getId());
        assertEquals("Mail", read.getName());
        assertEquals("1.0.2", read.getVersion());
        assertEquals("Mail <settings>", read.getDescription());
        assertEquals(3, read.getAttributes().size());
        assertEquals("smtp.example.com\\25 \u00e9", read.getAttributes().get(0).getStringValue());
        assertEquals("SMTP server", read.getAttributes().get(0).getDescription());
        // An attribute written without a value reads back with a null value, not an empty string.
        assertNull(read.getAttributes().get(1).getStringValue());
        assertEquals("from", read.getAttributes().get(2).getConfigurationElementKey());

        // Only the port counts as missing: the server has a value and the sender a reference to
        // another element.
        Collection<Attribute> missing = ConfigurationElementHelper.computeMissingAttributes(read);
        assertEquals(1, missing.size());
        assertEquals("port", missing.iterator().next().getName());

        // the content stored leaves out the identity; the element reads its attributes from it
        ConfigurationElement copy = new ConfigurationElement("ce3");
        copy.initContent();
        copy.getConfigurationElementContent().setXmlContent(
                new XmlConfigurationElementContentWriter().getXmlContentFromConfigurationElement(read));
        assertNull(copy.getName());
        // All three attributes are parsed from the content set on the copy.
        assertEquals(3, copy.getAttributes().size());
        // With a null first argument the check on PORT gives false, although the copy holds an
        // attribute named port in lower case.
        assertFalse(copy.checkDuplicateAttributeName(null, "PORT"));
    }
}
