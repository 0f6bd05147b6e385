/*
 * Picks a resource element's icon from the prefix of its MIME type, with a generic resource icon
 * as the fallback.
 */
package ch.dunes.vso.state;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.resource.ResourceElement;

import javax.swing.Icon;

public class ResourceElementStateHelper {
	private static Icon resourceElementIcon = UIUtils.getIconImage(
			ScriptModuleStateHelper.class,
			"/ch/dunes/gui/graphics/icons/resourceElement_16x16.png");
	private static Icon icon_text = UIUtils
			.getIconImage(ResourceElementStateHelper.class,
					"/ch/dunes/gui/graphics/icons/textElement_16x16.png");
	private static Icon icon_css = UIUtils.getIconImage(
			ResourceElementStateHelper.class,
			"/ch/dunes/gui/graphics/icons/cssElement_16x16.png");
	private static Icon icon_image = UIUtils.getIconImage(
			ResourceElementStateHelper.class,
			"/ch/dunes/gui/graphics/icons/imageElement_16x16.png");
	private static Icon icon_xml = UIUtils.getIconImage(
			ResourceElementStateHelper.class,
			"/ch/dunes/gui/graphics/icons/xmlElement_16x16.png");
	private static Icon icon_html = UIUtils.getIconImage(
			ResourceElementStateHelper.class,
			"/ch/dunes/gui/graphics/icons/htmlElement_16x16.png");
	private static Icon icon_binary = UIUtils.getIconImage(
			ResourceElementStateHelper.class,
			"/ch/dunes/gui/graphics/icons/binaryElement_16x16.png");

	/**
	 * getMimeType must not return null, and the second argument is not consulted. Prefixes are
	 * checked in order and case-sensitively, so "text/css; charset=UTF-8" gets the CSS icon,
	 * "application/xml" the binary icon, and "TEXT/plain" the generic one.
	 */
	public static Icon getIcon(ResourceElement elm, boolean displayObfuscation) {
		if (elm.getMimeType().startsWith("image/"))
			return icon_image;
		else if (elm.getMimeType().startsWith("application/"))
			return icon_binary;
		else if (elm.getMimeType().startsWith("text/")) {
			// Under text/, only css, xml and html have their own icons; "text/plain" and every
			// other subtype get the text icon.
			if (elm.getMimeType().startsWith("text/css"))
				return icon_css;
			else if (elm.getMimeType().startsWith("text/xml"))
				return icon_xml;
			else if (elm.getMimeType().startsWith("text/html"))
				return icon_html;
			else
				return icon_text;
		} else
			return resourceElementIcon;
	}
}
