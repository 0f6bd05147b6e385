/*
 * Locates an inventory object in the inventory tree by asking the server for CHILDREN relations,
 * starting at the module root, and returns the path from the ModuleInfo down to the object.
 * dataPathForObject picks the module from the type prefix, getPathForFinderResultInModule prepends
 * the module, and findSelection does a recursive search that gathers the chain of FinderResults.
 * setSelectedObject runs this lookup through a ProcessDialog and selects the result in a
 * ViewerPane.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

public class InventoryDataPathHelper {

	private InventoryDataPathHelper() {
		super();
	}

	/**
	 * Returns null when the object is neither a ModuleInfo nor a FinderResult, or when no matching
	 * module contains it.
	 */
	public static ViewerViewTreePath dataPathForObject(IVSOFactoryClient factory, Object object) throws RemoteException, DunesServerException {
		if (object instanceof ModuleInfo) {
			return new ViewerViewTreePath(new Object[] { object });
		}
		if (object instanceof FinderResult) {
			FinderResult toSearch = (FinderResult) object;
			String type = toSearch.getType();
			// The module name is the type text before the first colon, e.g. "VC:VirtualMachine"
			// gives "VC"; a type with no colon makes indexOf return -1 and substring throw.
			String moduleName = type.substring(0, type.indexOf(':'));

			ModuleInfo[] infos = factory.getAllModuleInfo();
			// Every module with that name is searched, and the first one that yields a path wins.
			for (ModuleInfo info : infos) {
				if (info.getModuleName().equals(moduleName)) {
					Object[] path = getPathForFinderResultInModule(factory, info, toSearch);
					if (path != null) {
						return new ViewerViewTreePath(path);
					}
				}
			}
		}
		return null;
	}

	private static Object[] getPathForFinderResultInModule(IVSOFactoryClient factory, ModuleInfo module, FinderResult selection) {
		String type = module.getModuleName() + ":";
		Vector stack = new Vector();
		boolean result = findSelection(factory, module, null, selection, stack);
		if (result) {
			// The search returns the chain below the module, so the module is put in front to make
			// the full tree path.
			stack.insertElementAt(module, 0);
			return stack.toArray();
		}
		return null;
	}

	private static boolean findSelection(IVSOFactoryClient factory, ModuleInfo module, FinderResult parent, FinderResult selection, Vector stack) {
		String type = null;
		String id = null;
		if (parent == null) {
			type = module.getModuleName() + ":";
			id = null;
		} else {
			type = parent.getType();
			id = parent.getId();
		}

		try {
			// Each level first checks all direct children for a match, then searches each child's
			// subtree in turn. Example: module M with child A whose child is S: S is added to make
			// [S], A is then inserted at 0 to make [A,S], and the caller adds M to make [M,A,S].
			List<FinderResult> children = factory.findRelation(type, id, "CHILDREN", ConvertorContext.REMOTE_CONTEXT);
			if (children != null) {
				for (FinderResult child : children) {
					// Types match ignoring case, but ids must match exactly.
					if (child.getType().equalsIgnoreCase(selection.getType()) && child.getId().equals(selection.getId())) {
						stack.add(child);
						return true;
					}
				}
				for (FinderResult child : children) {
					boolean result = findSelection(factory, module, child, selection, stack);
					if (result == true) {
						stack.insertElementAt(child, 0);
						return true;
					}
				}
				return false;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A selection is set only when a path is found; exceptions from executeProcess are passed to
	 * the pane's error handler.
	 */
	public static void setSelectedObject(final IVSOFactoryClient factory, final ViewerPane viewerPane, final Object element) {
		try {
			ProcessDialog.executeProcess(viewerPane, new Processable() {
				@Override
				public Object execute() throws Exception {
					ViewerViewTreePath path = InventoryDataPathHelper.dataPathForObject(factory, element);
					if (path != null) {
						ViewerSelection sel = new ViewerSelection(null, "inventory", path, null);
						viewerPane.setSelection(sel);
					}
					return null;
				}
			}, viewerPane.getResourceString("SEARCHING_ELEMENT_TITLE"), viewerPane.getResourceString("SEARCHING_ELEMENT_TEXT"));
		} catch (Exception e) {
			viewerPane.errorHandler(e);
		}
	}
}
