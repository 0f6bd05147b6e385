package ch.dunes.model.workflow;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.xml.XmlWriterHelper;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.XmlPresentationWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * What a waiting run asks a user for: the values asked (parameters), the run's variables at that
 * point (attributes) and the form the values are asked with (presentation). It is kept as XML
 * (see {@link XmlWorkflowInputContentReader}); storeXml writes the XML again from the parts.
 */
public class WorkflowInputContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: null after deserialization.
	 */
	private transient IObjectFactory factory;
	private final String workflowInputId;
	private String xmlContent;
	/**
	 * Never null: the setters turn null into an empty list, so storeXml can iterate without
	 * checks.
	 */
	private Collection<WorkflowTokenAttribute> attributes = new ArrayList<WorkflowTokenAttribute>();
	private Collection<ScriptModuleParameter> parameters = new ArrayList<ScriptModuleParameter>();
	private ParameterPresentation presentation;

	public WorkflowInputContent(IObjectFactory factory, String workflowInputId) {
		this.factory = factory;
		this.workflowInputId = workflowInputId;
	}

	public String getXmlContent() {
		return xmlContent;
	}

	/**
	 * Replaces the XML; the parts are not read again from it.
	 */
	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}

	public Collection<WorkflowTokenAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(Collection<WorkflowTokenAttribute> attributes) {
		// A given collection is kept as is, not copied. Null gives an empty list.
		this.attributes = attributes == null ? new ArrayList<WorkflowTokenAttribute>() : attributes;
	}

	public Collection<ScriptModuleParameter> getParameters() {
		return parameters;
	}

	public void setParameters(Collection<ScriptModuleParameter> parameters) {
		this.parameters = parameters == null ? new ArrayList<ScriptModuleParameter>() : parameters;
	}

	public ParameterPresentation getPresentation() {
		return presentation;
	}

	public void setPresentation(ParameterPresentation presentation) {
		this.presentation = presentation;
	}

	/**
	 * Writes the XML from the parts, as XmlWorkflowInputContentReader reads it. A null value is
	 * read back as an empty one.
	 */
	public void storeXml() {
		// The order is attributes, then parameters, then the presentation, if any.
		StringBuffer buffer = new StringBuffer("<workflow-input>");
		buffer.append("<atts>");
		for (WorkflowTokenAttribute attribute : attributes) {
			buffer.append("<att");
			XmlWriterHelper.appendAttribute(buffer, "n", attribute.getName());
			XmlWriterHelper.appendAttribute(buffer, "t", attribute.getType());
			buffer.append(" e=\"y\">");
			XmlWorkflowTokenAttributeWriter.appendText(buffer, attribute.getValue());
			buffer.append("</att>");
		}
		buffer.append("</atts><parameters>");
		for (ScriptModuleParameter parameter : parameters) {
			buffer.append("<param");
			XmlWriterHelper.appendAttribute(buffer, "name", parameter.getName());
			XmlWriterHelper.appendAttribute(buffer, "type", parameter.getType());
			buffer.append('>');
			// The description goes in CDATA, so its text needs no escaping.
			XmlWriterHelper.appendCDATAElement(buffer, "description", parameter.getDescription());
			buffer.append("</param>");
		}
		buffer.append("</parameters>");
		// Without a presentation the element is left out.
		if (presentation != null) {
			XmlPresentationWriter.appendPresentation(buffer, presentation);
		}
		// Replaces any XML given to setXmlContent.
		xmlContent = buffer.append("</workflow-input>").toString();
	}
}
