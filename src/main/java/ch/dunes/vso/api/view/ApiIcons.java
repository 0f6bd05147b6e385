/*
 * Maps API description objects to small icons for the API browser. All icons are loaded once in
 * the static initializer, with resource paths resolved against BrowsableTreeNode's class.
 * getDescriptionIcon picks an icon by the numeric type of an ObjectDescription or by the class of
 * any other description. Any BrowsableDescription can then replace that choice with its own
 * non-null icon.
 */
package ch.dunes.vso.api.view;

import ch.dunes.gui.UIUtils;
import ch.dunes.scripting.api.AttributeDescription;
import ch.dunes.scripting.api.BrowsableDescription;
import ch.dunes.scripting.api.ConstructorDescription;
import ch.dunes.scripting.api.EnumerationDescription;
import ch.dunes.scripting.api.EventDescription;
import ch.dunes.scripting.api.MethodDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.StringSetDescription;
import ch.dunes.scripting.api.TypeDescription;

import javax.swing.Icon;

public class ApiIcons {

	private static Icon iconObject;
	private static Icon iconModule;
	private static Icon iconPrimitive;
	private static Icon iconFunctions;
	private static Icon iconEnum;
	private static Icon iconStringSet;

	private static Icon iconMethod;
	private static Icon iconConstructor;
	private static Icon iconEvent;
	private static Icon iconAttribute;
	private static Icon iconType;


	static {
		initNodeComponent();
	}
	
	
	private static void initNodeComponent() {

		// A missing resource yields whatever UIUtils.getIconImage returns for it, which then
		// becomes the icon for that kind.
		iconObject = UIUtils.getIconImage(BrowsableTreeNode.class,
				"/ch/dunes/vso/api/resources/images/object_12.gif");

		iconModule = UIUtils.getIconImage(BrowsableTreeNode.class,
				"/ch/dunes/gui/graphics/icons/action_vco5.1_small.png");

		iconPrimitive = UIUtils.getIconImage(BrowsableTreeNode.class,
				"/ch/dunes/vso/api/resources/images/primitive_12.gif");

		iconFunctions = UIUtils.getIconImage(BrowsableTreeNode.class,
				"/ch/dunes/vso/api/resources/images/functions_12.gif");

		iconAttribute = UIUtils.getIconImage(BrowsableTreeNode.class,
				"/ch/dunes/vso/api/resources/images/attribute_12.gif");

		iconMethod = UIUtils.getIconImage(BrowsableTreeNode.class,
				"/ch/dunes/vso/api/resources/images/method_12.gif");

		iconEnum = UIUtils.getIconImage(BrowsableTreeNode.class,
				"/ch/dunes/vso/api/resources/images/enum_12.gif");

		iconConstructor = UIUtils.getIconImage(BrowsableTreeNode.class,
				"/ch/dunes/vso/api/resources/images/constructor_12.gif");

		iconEvent = UIUtils.getIconImage(BrowsableTreeNode.class,
				"/ch/dunes/vso/api/resources/images/event_12.gif");

		iconStringSet = UIUtils.getIconImage(BrowsableTreeNode.class,
				"/ch/dunes/vso/api/resources/images/StringSet_12.png");

		iconType = UIUtils.getIconImage(BrowsableTreeNode.class,
				"/ch/dunes/vso/api/resources/images/Type_12.png");
	}

	public static Icon getDescriptionIcon(Object object) {
		// Null input, unknown classes and ObjectDescription types outside 0, 1, 3 and 4 (for
		// example 2) stay null unless a browsable icon replaces it below.
		Icon icon = null;
		if (object instanceof ObjectDescription) {
			// object types: 3 root, 4 module, 1 primitive, 0 functions
			switch (((ObjectDescription) object).getType()) {
			case 3:
				icon = iconObject;
				break;
			case 4:
				icon = iconModule;
				break;
			case 1:
				icon = iconPrimitive;
				break;
			case 0:
				icon = iconFunctions;
				break;
			}
		} else if (object instanceof ConstructorDescription) {
			// The constructor check comes before the method check so that a constructor gets its
			// own icon, even if it is also a MethodDescription.
			icon = iconConstructor;
		} else if (object instanceof MethodDescription) {
			icon = iconMethod;
		} else if (object instanceof AttributeDescription) {
			icon = iconAttribute;
		} else if (object instanceof StringSetDescription) {
			icon = iconStringSet;
		} else if (object instanceof EnumerationDescription) {
			icon = iconEnum;
		} else if (object instanceof EventDescription) {
			icon = iconEvent;
		} else if (object instanceof TypeDescription) {
			icon = iconType;
		}
		
		// Runs after the type-based choice so that a description's own icon takes precedence; a
		// null icon keeps the default.
		if (object instanceof BrowsableDescription) {
			Icon tmpIcon = ((BrowsableDescription) object).getIcon();
			if (tmpIcon != null) {
				icon = tmpIcon;
			}
		}

		return icon;
	}
}
