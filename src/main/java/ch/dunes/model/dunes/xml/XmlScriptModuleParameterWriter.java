/*
 * Serialises one ScriptModuleParameter to the param and description markup that the parameter
 * readers parse, with the name and type in the n and t attributes.
 */
package ch.dunes.model.dunes.xml;

import ch.dunes.model.XmlModelWriter;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.util.xml.XmlEncodingHelper;

public class XmlScriptModuleParameterWriter 
	implements XmlModelWriter {

	/**
	 * Writes Parameter to xml
	 * @see ch.dunes.model.XmlModelWriter#writeAsXml(Object)
	 */
	public String writeAsXml(Object obj) {
	    ScriptModuleParameter p = (ScriptModuleParameter) obj;
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<param n=\"" + p.getName() + "\" t=\"" + p.getType() + "\">");
		buffer.append("<description>");
		// A null description still yields an empty description element, which the readers treat as
		// no description.
		if (p.getDescription() != null) {
			buffer.append("<![CDATA[");
			XmlEncodingHelper.appendValideCDATA(buffer, p.getDescription());
			buffer.append("]]>");
		}
		buffer.append("</description>");
		buffer.append("</param>");
		
		return buffer.toString();
	}

}
