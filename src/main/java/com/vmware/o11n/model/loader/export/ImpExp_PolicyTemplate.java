/*
 * Stores a policy template as one UTF-8 XML file ending in .rules. Export writes it through the
 * policy XML writer. Import parses the text back, rejects what the reader flags or cannot build,
 * and records the file as the origin.
 */
package com.vmware.o11n.model.loader.export;

import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.xml.XmlPolicyContentReader;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * A policy template stored as its content XML (UTF-8).
 */
public class ImpExp_PolicyTemplate extends BaseElementImpExp<PolicyTemplate> {

	@Override
	protected String getFileSuffix() {
		return ".rules";
	}

	@Override
	protected byte[] doWriteObjectContent(PolicyTemplate element) throws IOException {
		return toBytes(new XmlPolicyContentWriter().getXmlContentFromPolicyGeneric(element, false));
	}

	@Override
	public PolicyTemplate loadObjectAtLocation(File location, Properties props) throws IOException {
		XmlPolicyContentReader reader = new XmlPolicyContentReader();
		PolicyTemplate template = reader.readFromXml(readText(location));
		// Both checks are needed: a reader error rejects the file even when a template came back.
		if (reader.hasError() || template == null) {
			throw new IOException("Not a valid policy template file: " + location.getAbsolutePath());
		}
		recordOrigin(props, location);
		return template;
	}
}
