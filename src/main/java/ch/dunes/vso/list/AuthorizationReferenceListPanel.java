/*
 * Shows authorization references in a three-column table (referenced object, return type,
 * relation) whose first column is filled in lazily. Each reference gets a DisplayToken kept in a
 * weak map, and creating a token queues it at once on a Timer that all panels share. The token's
 * run fetches the reference object off the event thread, then asks Swing to repaint column 0 of
 * that row. Until the reference reports its object as loaded, display calls return a loading text,
 * and sorting and search on the first column see that text too.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.state.StateIcon;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class AuthorizationReferenceListPanel extends GenericListPanel {

	/**
	 * Weak keys let a token be dropped once its reference is no longer held elsewhere; access goes
	 * through getDisplayToken, which synchronizes on the map itself.
	 */
	private transient WeakHashMap<AuthorizationReference,DisplayToken> displayTokens = new WeakHashMap<AuthorizationReference,DisplayToken>();
	/**
	 * Static, so the timer thread is created by the first panel constructed and reused by later
	 * panels.
	 */
	protected static Timer referenceObjectLoader = null;

	public AuthorizationReferenceListPanel(){
		if(referenceObjectLoader==null){
			referenceObjectLoader = new Timer("AuthorizationReference Thumbnail");
		}
	}

	protected void initialize(){
		super.initialize();
	}

	protected String[] getInformationKeys(Object value){
		String[] keys = new String[]{_localizator.getResourceString("DESCRIPTION")};
		return keys;
	}

	protected String[] getInformationValues(Object value){
		AuthorizationReference reference = (AuthorizationReference)value;
		String[] values = new String[]{""};
		return values;
	}

	protected String[] getColumnsTitle(){
		String[] values = new String[]{_localizator.getResourceString("OBJECT_COLUMN"), _localizator.getResourceString("TYPE_COLUMN"), _localizator.getResourceString("RELATION_COLUMN")};		
		return values;
	}

	protected Object getObjectValue(Object value,int column){
		if(value==null){
			return "?";
		}
		AuthorizationReference reference = (AuthorizationReference)value;
		switch(column){
		case 0:
			return getDisplayInfos(reference);
		case 1:
			return reference.getReturnType();
		case 2:
			return reference.getRelationName();
		}
		return "";
	}

	protected Comparable getComparisonValue(int column, Object value){
		AuthorizationReference reference = (AuthorizationReference)value;
		switch(column){
		case 0:
			return getDisplayName(reference);
		case 1:
			return reference.getReturnType();
		case 2:
			return reference.getRelationName();
		}
		return "";
	}

	protected boolean matchSearch(Object value,String string){
		AuthorizationReference reference = (AuthorizationReference)value;
		if(matchInputString(getDisplayName(reference), string)){
			return true;
		}
		return false;
	}

	/**
	 * Gives three outcomes: the loading text while the object is not loaded, the NOT_SET text when
	 * it is loaded but cannot be resolved, and otherwise the token's display name.
	 */
	public String getDisplayName(AuthorizationReference ref) {
		DisplayToken token = getDisplayToken(ref);
		if (token.isObjectLoaded())
		{
			if (token.canLoadReference()) {
				return token.getDisplayName();
			}
			else
			{
				return _localizator.getResourceString("NOT_SET");
			}
		}
		else
		{
			return _localizator.getResourceString("LOADING");
		}
	}

	/**
	 * Makes the same decision as getDisplayName but returns icon-and-text pairs for the cell. An
	 * unresolved reference shows the error icon with the NOT_EXIST text, and the loading state has
	 * a null icon.
	 */
	public Object[] getDisplayInfos(AuthorizationReference ref) {
		DisplayToken token = getDisplayToken(ref);
		if (token.isObjectLoaded())
		{
			if (token.canLoadReference())
			{
				return new Object[] {token.getIcon(),token.getDisplayName()};
			}
			else
			{
				return  new Object[] {_errorIcon, _localizator.getResourceString("NOT_EXIST")};
			}
		}
		else
		{
			return new Object[] {null, _localizator.getResourceString("LOADING")+"..."};
		}

	}

	/**
	 * Looking up a token creates it on first use, which also schedules its background load, so the
	 * first render of a row starts the fetch.
	 */
	private DisplayToken getDisplayToken(AuthorizationReference item) {
		synchronized(displayTokens) {
			DisplayToken dt = displayTokens.get(item);
			if (dt==null) {
				dt = new DisplayToken(item);
				displayTokens.put(item,dt);
			}

			return dt;
		}
	}

	/**
	 * Holds its reference weakly so a queued task does not keep the reference alive; run does the
	 * fetch and the other methods read its result.
	 */
	private class DisplayToken extends TimerTask {

		private transient WeakReference<AuthorizationReference> workingItemRef;

		public DisplayToken(AuthorizationReference item) {
			if (item==null) throw new NullPointerException("Item cannot be null");
			workingItemRef = new WeakReference<AuthorizationReference>(item);
			// A delay of zero queues the load immediately on the shared timer thread.
			referenceObjectLoader.schedule(this,0);
		}

		public boolean canLoadReference() {
			AuthorizationReference workingItem = workingItemRef.get();
			// A reference with an empty object string stands for a whole type or module rather
			// than one object, so there is nothing to resolve and it counts as loadable; a
			// reference already collected also counts as loadable.
			if (workingItem == null || "".equals(workingItem.getObjStringRep())) return true;
			else
				return workingItem.getReferenceObject() != null;
		}

		public boolean isObjectLoaded() {
			AuthorizationReference workingItem = workingItemRef.get();
			return workingItem != null && workingItem.isObjectLoaded();
		}

		public Icon getIcon() {
			AuthorizationReference workingItem = workingItemRef.get();
			if (workingItem != null && workingItem.isObjectLoaded()) 
			{
				if (workingItem == null || "".equals(workingItem.getObjStringRep()))
				{
					Icon baseIcon = getIconForType(workingItem.getObjType());
					return baseIcon;
				}
				else {
					// A finder result gets its type icon, wrapped in a StateIcon when the result
					// carries a "state" value.
					if (workingItem.getReferenceObject() instanceof FinderResult)
					{
						Object source = workingItem.getReferenceObject();
						FinderResult fr = (FinderResult)source;
						Icon baseIcon = getIconForType(((FinderResult) source).getType());

						String state = fr.get("state");
						if (state!=null)
						{
							return new StateIcon(baseIcon, state);
						}
						else
						{
							return baseIcon;
						}
					}
					else if (workingItem.getReferenceObject() instanceof NotFoundObject)
					{
						// A NotFoundObject shows the error icon; any other kind of reference
						// object falls through to a null icon.
						return UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/error.png");
					}
				}
			}

			return null;
		}

		/**
		 * Splits the type at its first colon. For "mod:Thing" the module "mod" is looked up and
		 * the key "type:mod:Thing" selects a per-type icon from that module's info. Returns null
		 * without a factory or for an unknown module; exceptions are printed and also yield null.
		 */
		private Icon getIconForType(String type)
		{
			try {

				if (getFactory()==null) return null;
				int index = type.indexOf(':');
				if (index!=-1 && index!=type.length()-1)
				{
					String moduleName = type.substring(0,index);
					String key = "type:"+type;
					ModuleInfo mi = getFactory().getModuleInfoForName(moduleName);
					if (mi!=null)
					{
						Icon icon = ModuleInfoHelper.getModulIconForName(mi, key);
						return icon;
					}
					else
					{
						return null;
					}
				}
				else
				{
					// When the colon is the last character, as in "mod:", the module's own icon is
					// used.
					String moduleName = type.substring(0,index);
					ModuleInfo mi =getFactory().getModuleInfoForName(moduleName);
					if (mi==null) return null;
					Icon icon = ModuleInfoHelper.getModuleIcon(mi);
					return icon;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public String getDisplayName() {
			AuthorizationReference workingItem = workingItemRef.get();
			if (workingItem != null && workingItem.isObjectLoaded()) 
			{
				if (workingItem == null || "".equals(workingItem.getObjStringRep()))
				{
					// A type ending in ":" names a whole plugin, so the text names the module with
					// the colon cut off; for example, "mod:" gives "mod".
					if (workingItem.getObjType().endsWith(":"))
					{
						String moduleName = workingItem.getObjType().substring(0,workingItem.getObjType().length()-1);
						return _localizator.getResourceString("ALL_PLUGIN_ELEMENTS")+" '"+moduleName+"' ";
					}
					else
					{
						return _localizator.getResourceString("ALL_TYPE_ELEMENTS")+" "+workingItem.getObjType();
					}
				}
				else {
					if (workingItem.getReferenceObject()!=null)
					{
						return ModelObjectInfo.getSharedInfo().getDisplayableName(workingItem.getReferenceObject());
					}
					else
					{
						return _localizator.getResourceString("NOT_SET");
					}
				}
			}
			else
			{
				return _localizator.getResourceString("LOADING");
			}
		}

		/**
		 * Calling getReferenceObject here, on the timer thread, performs the load so later UI
		 * calls find the object loaded; the returned value is not needed.
		 */
		public void run() {
			final AuthorizationReference workingItem = workingItemRef.get();
			if (workingItem!=null)
			{
				workingItem.getReferenceObject();

				// A row of -1 means the element is not in the table, so no repaint is requested;
				// otherwise only cell (row, 0) is refreshed, on the event thread.
				final int row = getRowForElement(workingItem);
				if (row!=-1)
				{
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							tableModel.fireTableCellUpdated(row,0);
						}
					});
				}
			}
		}

	}

	public IVSOFactoryClient getFactory() {
		return factory;
	}

	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}

	private IVSOFactoryClient factory;
}
