package ch.dunes.model.workflow;

import ch.dunes.model.IArgument;
import ch.dunes.model.dunes.xml.XmlWriterHelper;
import ch.dunes.util.xml.XmlEncodingHelper;

import java.util.Collection;

/**
 * Writes what {@link XmlWorkflowTokenAttributeReader} reads: the content of a run, or attribute
 * stacks alone (a run started by another one, the parameters of a scheduled task). Values and
 * exceptions are written encoded, so every character comes back unchanged.
 */
public class XmlWorkflowTokenAttributeWriter {

	/**
	 * The elements come in a fixed order: the stacks, then the exception, transition type,
	 * resume-from-failure and default-error-handler marks. Each of the last four is written only
	 * when set.
	 */
	public String getXmlContent(WorkflowTokenContent content) {
		StringBuffer buffer = new StringBuffer("<workflow-token>");
		appendStacks(buffer, content.attributeStacks);
		// An element name with no exception text still gives an exception element. It is empty,
		// since appendText writes nothing for null.
		if (content.exception != null || content.exceptionElementName != null) {
			buffer.append("<exception encoded=\"y\"");
			XmlWriterHelper.appendAttribute(buffer, "element", content.exceptionElementName);
			buffer.append('>');
			appendText(buffer, content.exception);
			buffer.append("</exception>");
		}
		if (content.transitionType != null) {
			buffer.append("<transitionType value=\"").append(content.transitionType.name()).append("\"/>");
		}
		// A true failFromException is written as resume-from-failure with value "false". A false
		// one writes nothing.
		if (content.failFromException) {
			buffer.append("<resume-from-failure value=\"false\"/>");
		}
		if (content.inDefaultErrorHandler) {
			buffer.append("<in-default-error-handler/>");
		}
		return buffer.append("</workflow-token>").toString();
	}

	public String getXmlContent(Collection<WorkflowTokenAttributeStack> stacks) {
		StringBuffer buffer = new StringBuffer("<attribute-stacks>");
		appendStacks(buffer, stacks);
		return buffer.append("</attribute-stacks>").toString();
	}

	private static void appendStacks(StringBuffer buffer, Collection<WorkflowTokenAttributeStack> stacks) {
		// With null stacks the wrapper element is still written, only without stack children.
		if (stacks == null) {
			return;
		}
		for (WorkflowTokenAttributeStack stack : stacks) {
			buffer.append("<stack>");
			for (WorkflowTokenAttribute attribute : stack.getWorkflowAttributes()) {
				buffer.append("<att");
				XmlWriterHelper.appendAttribute(buffer, "n", attribute.getName());
				XmlWriterHelper.appendAttribute(buffer, "t", attribute.getType());
				// Only token scope is marked. Any other scope writes no s attribute.
				if (attribute.getScope() == IArgument.Scope.TOKEN) {
					buffer.append(" s=\"g\"");
				}
				// isnull keeps null apart from an empty value. An empty value writes e="y" with no
				// CDATA inside.
				if (attribute.getValue() == null) {
					buffer.append(" isnull=\"true\"/>");
				} else {
					buffer.append(" e=\"y\">");
					appendText(buffer, attribute.getValue());
					buffer.append("</att>");
				}
			}
			buffer.append("</stack>");
		}
	}

	/**
	 * Appends the text encoded as UnicodeHelper decodes it, in a CDATA section; nothing for a
	 * null or empty text.
	 */
	static void appendText(StringBuffer buffer, String text) {
		if (text != null && text.length() > 0) {
			buffer.append("<![CDATA[");
			XmlEncodingHelper.appendValideCDATA(buffer, XmlWriterHelper.encodeUnicode(text));
			buffer.append("]]>");
		}
	}
}
