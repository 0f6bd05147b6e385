/*
 * Stores a configuration element as one UTF-8 XML file ending in .config. Export loads the
 * element's content and writes it through the XML writer. Import parses the text back and records
 * the file as the element's origin in the metadata.
 */
package com.vmware.o11n.model.loader.export;

import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.XmlConfigurationElementContentReader;
import ch.dunes.model.configuration.XmlConfigurationElementContentWriter;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * A configuration element stored as its content XML (UTF-8), with its attribute values.
 */
public class ImpExp_ConfigurationElement extends BaseElementImpExp<ConfigurationElement> {

	@Override
	protected String getFileSuffix() {
		return ".config";
	}

	@Override
	protected byte[] doWriteObjectContent(ConfigurationElement element) throws IOException {
		// The content is loaded before the writer reads the element, so the XML holds the
		// attribute values.
		element.loadContent();
		return toBytes(new XmlConfigurationElementContentWriter(true).getXmlContentFromConfigurationElement(element));
	}

	@Override
	public ConfigurationElement loadObjectAtLocation(File location, Properties props) throws IOException {
		XmlConfigurationElementContentReader reader = new XmlConfigurationElementContentReader();
		ConfigurationElement element = reader.readFromXml(readText(location));
		// A reader error and a null result each reject the file, so a partly read element is not
		// returned.
		if (reader.hasError() || element == null) {
			throw new IOException("Not a valid configuration element file: " + location.getAbsolutePath());
		}
		recordOrigin(props, location);
		return element;
	}
}
