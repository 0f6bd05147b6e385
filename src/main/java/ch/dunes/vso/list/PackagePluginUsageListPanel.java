/*
 * Shows the plugins a package uses as a table of plugin name, minimum plugin version and server
 * version, with a status icon beside each name. setPackage gets the usage list through
 * fetchUsedPlugins, which reads it directly when the package content is already loaded and
 * otherwise loads it inside a waiting dialog. Each entry is then matched by name against the
 * factory's module infos so its current plugin can be set before the list goes to setElements. The
 * inherited list callbacks then read each PackagePluginUsage for display, sorting and search.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.WaitingDialog;
import ch.dunes.gui.application.WaitingProcess;
import ch.dunes.gui.application.WaitingToken;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackagePluginUsage;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.PolicyStateHelper;

import java.util.Collection;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class PackagePluginUsageListPanel extends GenericListPanel {

	/**
	 * The three icons are static, so every panel instance shares them; they are loaded relative to
	 * PolicyStateHelper's class.
	 */
	static Icon warningIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/stateWarning_10x10.png");
	static Icon errorIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/error.png");
	static Icon emptyIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/blank_16x16.png");
	
	//////////////////////////////////////////////////////////
	/// Initializer
	//////////////////////////////////////////////////////////
	protected void initialize () {
		super.initialize();
		
		VMATableCell resultTableCell = createTableCell();
	    resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
	    // Column 1 (minimum version) gets a left-aligned renderer built by createTableCell.
	    getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
	}
	
	
	@Override
	protected String[] getInformationKeys(Object value) {
		String[] keys = {
			_localizator.getResourceString ("DESCRIPTION")
		};
		return keys;
	}

	@Override
	protected String[] getInformationValues(Object value) {
		PackagePluginUsage pInfo = (PackagePluginUsage)value;
		// Every entry shows an empty description value.
		String[] values = {
			""
		};
		return values;
	}

	/**
	 * Sort keys follow the displayed columns, except that column 0 sorts by the bare plugin name
	 * rather than the icon/name pair; any other column sorts as an empty string.
	 */
	protected Comparable getComparisonValue (int column, Object object) {
		PackagePluginUsage pInfo = (PackagePluginUsage)object;
		switch (column) {
		case 0:
			return pInfo.getPluginName();
		case 1:
			return pInfo.getPluginMinVersion();
		case 2:
			return pInfo.getServerVersion();
		default:
			return "";
    		}
	}
	
	protected String[] getColumnsTitle() {
		String[] values = {
			_localizator.getResourceString ("NAME_COLUMN"),
			_localizator.getResourceString ("VERSION_COLUMN"),
			_localizator.getResourceString ("SERVER_VERSION_COLUMN")
		};
		return values;
	}
	
	protected Object getObjectValue(Object value, int column) {
		PackagePluginUsage pInfo = (PackagePluginUsage)value;
		switch (column) {
		case 0:
			// Column 0 shows an icon/name pair chosen by getTitleInfo from the version comparison.
			return getTitleInfo(pInfo);
		case 1:
			return pInfo.getPluginMinVersion ();
		case 2:
			return pInfo.getServerVersion();
		default:
			return "";
    		}
	}
	
	protected boolean matchSearch(Object value, String searchText) {
	    PackagePluginUsage pInfo = (PackagePluginUsage)value;
	    
		// Case-insensitive substring match on the plugin name only; an empty search text matches
		// every entry because indexOf("") returns 0.
		if (pInfo.getPluginName ().toUpperCase ().indexOf (searchText.toUpperCase()) != -1) {
			return true;
		}
		return false;
	}
	//////////////////////////////////////////////////////////
	//// Public methods
	//////////////////////////////////////////////////////////
	public void setPackage (Package pkg) {
		if (pkg != null) {
			// The cast assumes the package's factory is an IVSOFactoryClient; any other factory
			// type throws ClassCastException here.
			IVSOFactoryClient factory = (IVSOFactoryClient)pkg.getFactory ();
			Collection<PackagePluginUsage> all = this.fetchUsedPlugins(pkg);
			if (all != null) {
				for (PackagePluginUsage elm : all) {
					ModuleInfo mi = getModuleInfoNamed (factory, elm.getPluginName ());
					// Entries with no module of the same name keep their current plugin unset.
					if (mi != null) {
						elm.setCurrentPlugin (mi);
					}
				}
			}
		   // all is null when the background load failed, which clears the list just like a null
		   // package.
		   setElements (all);
		} else {
			setElements (null);
		}
	}
	
	protected Collection fetchUsedPlugins (final Package pkg) {
		// Already-loaded content is read on the calling thread; otherwise the read runs through
		// WaitingDialog so the load happens behind a waiting dialog.
		if (pkg.isContentLoaded()) {
			return pkg.getUsedPlugin ();
		} else {
			WaitingProcess process = new WaitingProcess () {
				public Object execute (WaitingToken token) throws Exception {
					token.setProgress(-1, _localizator.getResourceString ("LOADING_TEXT"));
					return pkg.getUsedPlugin ();
				}			
			};
			try {
				return (Collection)WaitingDialog.executeProcess (null, process, 
						_localizator.getResourceString ("LOADING"), _localizator.getResourceString ("LOADING"));
			} catch (Throwable e) {
				e.printStackTrace ();
				return null;
			}
		}
	}
	
	/**
	 * Linear scan; the first module whose name equals the given name ignoring case wins. Returns
	 * null when none matches or when fetching the module list throws.
	 */
	public static ModuleInfo getModuleInfoNamed (IVSOFactoryClient factory, String name) {
		try {
			ModuleInfo[] all = factory.getAllModuleInfo();
			for (ModuleInfo info : all) {
				if (info.getModuleName ().equalsIgnoreCase (name)) {
					return info;
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace ();
			return null;
		}
	}
	
	protected Object[] getTitleInfo (PackagePluginUsage ppu) {
		// A comparison below -2 gives the error icon, exactly 0 the blank icon, and anything else
		// the warning icon; for example -3 → error, -2 → warning, 1 → warning.
		int cmp = ppu.getVersionComparison ();
		if (cmp < -2) {
			return new Object[] {errorIcon,ppu.getPluginName()};
		} else if (cmp == 0) {
			return new Object[] {emptyIcon,ppu.getPluginName()};
		} else {
			return new Object[] {warningIcon,ppu.getPluginName()};
		}
	}
}
