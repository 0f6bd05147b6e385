/*
 * Converts an element's category path to and from the XML text stored in a package. toXml builds a
 * DOM with one category element per path entry, in array order, and serialises it indented with a
 * UTF-16 declaration. fromXml parses such text back into an array, rejects any root element other
 * than categories, and restores absent descriptions as null. The two methods round-trip a path,
 * order included.
 */
package ch.dunes.model.pkg.impexp;

import ch.dunes.model.pkg.CategoryElement;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The "categories" entry of a packaged element: its category path, root first.
 * <pre>
 * &lt;categories&gt;
 *   &lt;category name="Library" description="..."/&gt;
 *   &lt;category name="Tools"/&gt;
 * &lt;/categories&gt;
 * </pre>
 * The XML is declared UTF-16, the encoding the package stores it in.
 */
public class XmlCategoryStackManager {

    private static final String ROOT = "categories";
    private static final String CATEGORY = "category";

    private XmlCategoryStackManager() {
    }

    public static String toXml(CategoryElement[] categories) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(ROOT);
            doc.appendChild(root);
            for (CategoryElement category : categories) {
                Element elm = doc.createElement(CATEGORY);
                // A missing name makes setAttribute write an empty name. A null description is
                // left out, so fromXml can tell it apart from an empty one.
                elm.setAttribute("name", category.getName());
                if (category.getDescription() != null) {
                    elm.setAttribute("description", category.getDescription());
                }
                root.appendChild(elm);
            }
            Transformer trans = TransformerFactory.newInstance().newTransformer();
            // Output goes to a StringWriter, which holds characters, so the UTF-16 setting only
            // shapes the XML declaration in the returned text.
            trans.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter out = new StringWriter();
            trans.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (ParserConfigurationException e) {
            // Parser and transformer setup faults are rethrown unchecked, since toXml declares no
            // checked exceptions.
            throw new IllegalStateException("XML parser not installed: " + e.getMessage(), e);
        } catch (TransformerException e) {
            throw new IllegalStateException("Unable to write categories: " + e.getMessage(), e);
        }
    }

    /**
     * @throws IOException when the text is not a categories document
     */
    public static CategoryElement[] fromXml(String xml) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE in the text makes parsing fail with a SAXException, which is reported as
            // an IOException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            if (!ROOT.equals(doc.getDocumentElement().getNodeName())) {
                throw new IOException("Not a categories document: " + doc.getDocumentElement().getNodeName());
            }
            // getElementsByTagName returns every category descendant in document order, so the
            // array keeps the root-first order written by toXml.
            NodeList list = doc.getDocumentElement().getElementsByTagName(CATEGORY);
            CategoryElement[] result = new CategoryElement[list.getLength()];
            for (int i = 0; i < result.length; i++) {
                Element elm = (Element) list.item(i);
                // getAttribute returns an empty string for a missing attribute, hence
                // hasAttribute, which keeps a missing description null. A missing name comes back
                // as an empty string.
                String description = elm.hasAttribute("description") ? elm.getAttribute("description") : null;
                result[i] = new CategoryElement(elm.getAttribute("name"), description);
            }
            return result;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("XML parser not installed: " + e.getMessage(), e);
        } catch (SAXException e) {
            throw new IOException("Unable to read categories: " + e.getMessage(), e);
        }
    }
}
