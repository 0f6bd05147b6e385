package ch.dunes.model.presentation;

import ch.dunes.model.dunes.xml.XmlWriterHelper;
import ch.dunes.model.type.TypeQualifierValue;

/**
 * Writes an input form as the XML that XmlPresentationReader reads:
 * <pre>
 * &lt;presentation title&gt;&lt;desc/&gt;&lt;p-qual name type kind&gt;content&lt;/p-qual&gt;...
 *   &lt;p-step title&gt;&lt;desc/&gt;qualifiers, children&lt;/p-step&gt;
 *   &lt;p-group title&gt;&lt;desc/&gt;qualifiers, children&lt;/p-group&gt;
 *   &lt;p-param name&gt;&lt;desc/&gt;qualifiers&lt;/p-param&gt;
 * &lt;/presentation&gt;
 * </pre>
 * Descriptions and qualifier contents are Unicode escaped, so every character comes back
 * unchanged; an empty qualifier content is read back as none. The element names differ from those
 * of the documents a form is written in (parameters, attributes), whose readers see them too.
 */
public class XmlPresentationWriter {

    private XmlPresentationWriter() {
    }

    /**
     * Appends the whole form as one "presentation" element, with nothing before or after it.
     */
    public static void appendPresentation(StringBuffer buffer, Presentation presentation) {
        appendElement(buffer, presentation);
    }

    private static void appendElement(StringBuffer buffer, PresentationElement element) {
        String name;
        // Fields are tested first; they carry their parameter name instead of a title.
        if (element instanceof PresentationParameter) {
            name = "p-param";
            buffer.append('<').append(name);
            XmlWriterHelper.appendAttribute(buffer, "name", ((PresentationParameter) element).getParameterName());
        } else {
            // Presentation is tested before PresentationStep, and any other element is written as
            // a plain group.
            name = element instanceof Presentation ? "presentation" : element instanceof PresentationStep ? "p-step"
                    : "p-group";
            buffer.append('<').append(name);
            XmlWriterHelper.appendAttribute(buffer, "title", element.getTitle());
        }
        buffer.append('>');
        // desc is written only when there is a description, so the reader leaves a missing one
        // null.
        if (element.getDescription() != null) {
            buffer.append("<desc>");
            XmlWriterHelper.appendEncodedCDATA(buffer, element.getDescription());
            buffer.append("</desc>");
        }
        // Each qualifier value becomes a p-qual holding its name, type and kind as attributes,
        // with its content as text. These come before any children.
        for (TypeQualifierValue value : element.getTypeQualifierValues()) {
            buffer.append("<p-qual");
            XmlWriterHelper.appendAttribute(buffer, "name", value.getName());
            XmlWriterHelper.appendAttribute(buffer, "type", value.getType());
            XmlWriterHelper.appendAttribute(buffer, "kind", value.getKind());
            buffer.append('>');
            XmlWriterHelper.appendEncodedCDATA(buffer, value.getContentValue());
            buffer.append("</p-qual>");
        }
        // Only groups, steps and the form have children; a field closes right after its
        // qualifiers.
        if (element instanceof PresentationGroup) {
            for (PresentationElement child : ((PresentationGroup) element).getElements()) {
                appendElement(buffer, child);
            }
        }
        // name is kept from the opening tag so that the closing tag matches it.
        buffer.append("</").append(name).append('>');
    }
}
