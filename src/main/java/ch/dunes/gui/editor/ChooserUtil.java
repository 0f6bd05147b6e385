/*
 * Picks a list panel for a type name: composite types first, then finder types containing a ':'
 * separator, and all others through the shared list panel factory. A failure in either of the
 * first two branches returns null, so callers must handle a null panel.
 */
package ch.dunes.gui.editor;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.Type;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;
import ch.dunes.vso.list.CompositeTypeListPanel;
import ch.dunes.vso.list.FinderResultListPanel;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelFactory;

import javax.swing.Icon;

public class ChooserUtil {
	/**
	 * Create a list panel appropriate for editing a field of the given type.
	 */
	public static GenericListPanel createListPanelForType(IVSOFactoryClient factory, String type) {
		if (Type.isCompositeType(type)) {
			try {
				return new CompositeTypeListPanel(CompositeTypeDefinition.newInstance(type), factory);
			} catch (IllegalArgumentException e) {
				// Can't do anything here...
				return null;
			}
		} else if (type.indexOf(':') != -1) {
			// finder types contain a ':' separator
			try {
				// Both the attributes and the icon come from the factory; any exception here is
				// printed and yields null.
				FinderAttribute[] finderAttributes = factory.getAttributesForType(type);
				Icon icon = ModuleInfoHelper.getIconForType(factory, type);
				FinderResultListPanel result = new FinderResultListPanel(type, finderAttributes, icon);

				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return ListPanelFactory.getSharedFactory().createListPanelForType(type, false);
		}
	}


}
