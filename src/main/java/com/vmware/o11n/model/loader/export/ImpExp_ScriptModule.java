/*
 * Turns an action into UTF-8 XML bytes and back. Writing loads the element's content before
 * serializing it. Loading parses the file's text, and only once the parse succeeds does it record
 * the file as the element's origin in the given properties.
 */
package com.vmware.o11n.model.loader.export;

import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.xml.XmlScriptModuleReader;
import ch.dunes.model.dunes.xml.XmlScriptModuleWriter;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * An action stored as its XML (UTF-8).
 */
public class ImpExp_ScriptModule extends BaseElementImpExp<ScriptModule> {

	@Override
	protected String getFileSuffix() {
		return ".action";
	}

	@Override
	protected byte[] doWriteObjectContent(ScriptModule element) throws IOException {
		element.loadContent();
		return toBytes(XmlScriptModuleWriter.getXmlString(element));
	}

	@Override
	public ScriptModule loadObjectAtLocation(File location, Properties props) throws IOException {
		XmlScriptModuleReader reader = new XmlScriptModuleReader();
		ScriptModule action = (ScriptModule) reader.readFromXml(readText(location));
		// The load fails, with the file's path in the message, if the reader reports an error or
		// if it returns no object.
		if (reader.hasError() || action == null) {
			throw new IOException("Not a valid action file: " + location.getAbsolutePath());
		}
		recordOrigin(props, location);
		return action;
	}
}
