/*
 * Builds the whole module element in one buffer: the start tag with its attributes, then the
 * description, one param element per parameter in list order, then the script when there is one.
 * Null values are dropped by the helper calls, so a field that is not set leaves no trace.
 */
package ch.dunes.model.dunes.xml;

import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;

/**
 * Writes an action (script module) as the XML that XmlScriptModuleReader reads: its attributes on
 * the "dunes-script-module" element, its description, its parameters and its script (Unicode
 * escaped, marked encoded).
 */
public class XmlScriptModuleWriter {

    public static String getXmlString(ScriptModule module) {
        StringBuffer buffer = new StringBuffer("<dunes-script-module");
        XmlWriterHelper.appendAttribute(buffer, "name", module.getName());
        XmlWriterHelper.appendAttribute(buffer, "result-type", module.getResultType());
        XmlWriterHelper.appendAttribute(buffer, "id", module.getId());
        XmlWriterHelper.appendAttribute(buffer, "version", module.getVersion());
        XmlWriterHelper.appendAttribute(buffer, "allowed-operations", module.getAllowedOperations());
        XmlWriterHelper.appendAttribute(buffer, "category-name", module.getScriptModuleCategoryName());
        // Each appendAttribute writes into the still-open start tag, so all attributes must come
        // before this bracket.
        buffer.append('>');
        XmlWriterHelper.appendCDATAElement(buffer, "description", module.getDescription());
        for (Object o : module.getParameters()) {
            // Every parameter entry must be a ScriptModuleParameter, or the cast throws
            // ClassCastException.
            ScriptModuleParameter parameter = (ScriptModuleParameter) o;
            buffer.append("<param");
            XmlWriterHelper.appendAttribute(buffer, "n", parameter.getName());
            XmlWriterHelper.appendAttribute(buffer, "t", parameter.getType());
            buffer.append('>');
            XmlWriterHelper.appendCDATAElement(buffer, "description", parameter.getDescription());
            buffer.append("</param>");
        }
        // With no content object or a null script, no script element is written; an empty script
        // still writes one with empty CDATA.
        String script = module.getScriptModuleContent() == null ? null : module.getScriptModuleContent().getScript();
        if (script != null) {
            buffer.append("<script encoded=\"true\">");
            XmlWriterHelper.appendEncodedCDATA(buffer, script);
            buffer.append("</script>");
        }
        return buffer.append("</dunes-script-module>").toString();
    }
}
