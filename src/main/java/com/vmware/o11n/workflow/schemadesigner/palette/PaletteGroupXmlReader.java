package com.vmware.o11n.workflow.schemadesigner.palette;

import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemTask;

import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowLinkFigure;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a palette group that a plug-in module declares (its workflow-palette.xml):
 *
 * <pre>
 * &lt;palette-group title="SSH" description="..."&gt;
 *   &lt;element id="ssh.run" title="Run command" description="..." icon-id="..." icon-path="/x.png"&gt;
 *     &lt;action module="com.example.ssh" name="runCommand"/&gt;   (or &lt;workflow id="..."/&gt;)
 *   &lt;/element&gt;
 * &lt;/palette-group&gt;
 * </pre>
 *
 * An action element gives a task calling "module/name", a workflow element a call of that
 * workflow; their bindings are loaded from the server when the registry is built.
 */
public class PaletteGroupXmlReader {

	/**
	 * @throws PaletteElementRegistryException when the content is not such a palette group
	 */
	public static PaletteGroup readPaletteGroupFromContent(String content) {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A DOCTYPE makes parsing fail, so no DTD or external entity is read; the failure
			// surfaces as PaletteElementRegistryException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(content))).getDocumentElement();
		} catch (Exception e) {
			// Parser and configuration failures are reported only by their message.
			throw new PaletteElementRegistryException("Invalid palette content: " + e.getMessage());
		}
		// Any root tag other than palette-group rejects the whole content.
		if (!"palette-group".equals(root.getTagName())) {
			throw new PaletteElementRegistryException("Palette content must start with <palette-group>, not <" + root.getTagName() + ">");
		}
		// A missing title gives an empty string, since getAttribute never returns null.
		PaletteGroup group = new PaletteGroup(root.getAttribute("title"));
		group.setDescription(attribute(root, "description"));
		// Only direct children named element count; text, comments and other tags are skipped.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "element".equals(node.getNodeName())) {
				group.getElements().add(readElement((Element) node));
			}
		}
		return group;
	}

	private static PaletteElement readElement(Element element) {
		String title = element.getAttribute("title");
		PaletteElement paletteElement = null;
		// Stops at the first action or workflow child; later ones are ignored.
		for (Node node = element.getFirstChild(); node != null && paletteElement == null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element target = (Element) node;
			if ("action".equals(target.getTagName())) {
				WorkflowItemTask task = new WorkflowItemTask();
				task.setDisplayName(title);
				// E.g. module="com.example.ssh" name="runCommand" gives
				// "com.example.ssh/runCommand"; a missing attribute leaves its side empty.
				task.setScriptModuleName(target.getAttribute("module") + "/" + target.getAttribute("name"));
				task.setDescription(attribute(element, "description"));
				paletteElement = new PaletteElement(title, new TaskFigure(task));
			} else if ("workflow".equals(target.getTagName())) {
				WorkflowItemLink link = new WorkflowItemLink();
				link.setDisplayName(title);
				// Only the workflow id is stored on the item.
				link.setLinkedWorkflowId(target.getAttribute("id"));
				link.setDescription(attribute(element, "description"));
				paletteElement = new PaletteElement(title, new WorkflowLinkFigure(link));
			}
		}
		// An element with neither child fails the whole group.
		if (paletteElement == null) {
			throw new PaletteElementRegistryException("Palette element '" + title + "' names no action nor workflow");
		}
		paletteElement.setDescription(attribute(element, "description"));
		// An absent id stays null, so the registry lists the element without indexing it.
		paletteElement.setId(attribute(element, "id"));
		paletteElement.setIconId(attribute(element, "icon-id"));
		paletteElement.setIconPath(attribute(element, "icon-path"));
		return paletteElement;
	}

	private static String attribute(Element element, String name) {
		// Null for an absent attribute, unlike getAttribute, so optional fields stay unset.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
