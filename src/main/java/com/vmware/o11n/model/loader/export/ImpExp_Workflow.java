/*
 * Turns a workflow into the UTF-8 bytes of its content XML and back, in the same way as the action
 * importer. The content is loaded before writing. Loading parses the file text, fails on a reader
 * error or a null result, and then records the file as the origin.
 */
package com.vmware.o11n.model.loader.export;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.XmlWorkflowContentReader;
import ch.dunes.model.workflow.XmlWorkflowContentWriter;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * A workflow stored as its content XML (UTF-8).
 */
public class ImpExp_Workflow extends BaseElementImpExp<Workflow> {

	@Override
	protected String getFileSuffix() {
		return ".workflow";
	}

	@Override
	protected byte[] doWriteObjectContent(Workflow element) throws IOException {
		element.loadContent();
		return toBytes(new XmlWorkflowContentWriter().getXmlContentFromWorkflow(element));
	}

	@Override
	public Workflow loadObjectAtLocation(File location, Properties props) throws IOException {
		XmlWorkflowContentReader reader = new XmlWorkflowContentReader();
		// The reader returns a general object, hence the cast.
		Workflow workflow = (Workflow) reader.readFromXml(readText(location));
		if (reader.hasError() || workflow == null) {
			throw new IOException("Not a valid workflow file: " + location.getAbsolutePath());
		}
		recordOrigin(props, location);
		return workflow;
	}
}
