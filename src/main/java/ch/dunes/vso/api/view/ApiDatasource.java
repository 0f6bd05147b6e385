/*
 * Serves autocompletion items for the script editor from the API descriptions that the inherited
 * XML reader loads when the object is built. getAllPossibleCompletion picks its items from the
 * text typed before the cursor: the members of a named object, the module names, or a top-level
 * list of global objects, module functions and SDK classes. The addToCompletion overloads turn
 * object, method and attribute descriptions into items. A listener list gets a datasourceChanged
 * call whenever didChange runs, and one shared instance is handed out lazily.
 */
package ch.dunes.vso.api.view;

import ch.dunes.gui.jedit.AutocompletionItem;
import ch.dunes.scripting.api.AttributeDescription;
import ch.dunes.scripting.api.MethodDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.SDKModule;
import ch.dunes.scripting.api.xml.ApiXmlReader;

import java.util.Iterator;
import java.util.Vector;

public class ApiDatasource extends ApiXmlReader implements ViewDatasource {

	/**
	 * Shared instance, created on the first getDefaultApiDatasource call and reused after that.
	 */
	private static ApiDatasource _default;
	private Vector<ViewDatasourceListener> listeners = new Vector<ViewDatasourceListener>();

	public static ApiDatasource getDefaultApiDatasource() {
		if (_default == null) {
			_default = new ApiDatasource();
		}

		return _default;
	}

	public ApiDatasource() {
		// Fills the inherited description tables, which every completion lookup below reads from.
		load();
	}

	public Vector<AutocompletionItem> getAllPossibleCompletion(String context) {
		Vector<AutocompletionItem> result = new Vector<AutocompletionItem>();

		ObjectDescription desc = null;

		// A null context, or one matching no branch (for example "" or "foo"), falls through to
		// the top-level list in the final else.
		if (context != null && context.equals("Server.")) {
			desc = getObjectWithName("Server");
			addToCompletion(result, desc, false);
		} else if (context != null && context.equals("System.")) {
			desc = getObjectWithName("System");
			addToCompletion(result, desc, false);
		} else if (context != null && context.equals("System.getModule(")) {
			// Module names are offered as plain string items, since they complete the argument of
			// getModule rather than a member.
			for (Iterator iter = getAllObjects().iterator(); iter
					.hasNext();) {
				desc = (ObjectDescription) iter.next();
				// type 4: module
				if (desc.getType() == 4) {
					String name = desc.getName();
					AutocompletionItem item = AutocompletionItem.createStringItem(name);
					result.add(item);
				}
			}
		} else if (context != null && context.endsWith(".")) {
			// The trailing dot is removed to get the object name: "Foo.Bar." is looked up as
			// "Foo.Bar". An unknown name gives an empty result.
			String objectName = context.substring(0, context.length() - 1);
			desc = getObjectWithName(objectName);
			if (desc != null)
				addToCompletion(result, desc, false);
		} else {
			// add System object
			desc = getObjectWithName("System");
			// The System and Server entries insert their name plus "." so that the next request
			// lists their members.
			result.add(AutocompletionItem.createClassItem(desc.getName(),
					desc.getName() + ".", desc.getDescrption()));

			// add Server object
			desc = getObjectWithName("Server");
			result.add(AutocompletionItem.createClassItem(desc.getName(),
					desc.getName() + ".", desc.getDescrption()));
			
			for (Iterator iter = getAllObjects().iterator(); iter
					.hasNext();) {
				desc = (ObjectDescription) iter.next();
				// type 4: module, type 3: root object
				if (desc.getType() == 4) {
					for (Iterator iterator = desc.getMethods()
							.iterator(); iterator.hasNext();) {
						MethodDescription md = (MethodDescription) iterator
								.next();
						String name = md.getName();
						String code = md.getAutocompletionCode();
						String descrption = md.getDescrption();

						AutocompletionItem item = AutocompletionItem
								.createActionItem(name, code, descrption);
						result.add(item);
					}
				} else if (desc.getType() == 3) {
					String name = desc.getName();
					// Root objects insert only their bare name, with no trailing dot.
					String code = name;
					String descrption = desc.getDescrption();
					AutocompletionItem item = AutocompletionItem
							.createClassItem(name, code, descrption);
					result.add(item);
				}
			}
			// Each class of each SDK module is offered with a trailing dot, like System and
			// Server.
			for (Iterator<SDKModule> iter = getAllSKDModules().iterator(); iter
					.hasNext();) {
				SDKModule sdkModule = iter.next();
				for (Iterator<ObjectDescription> iter2 = sdkModule
						.getObjectDescriptions().iterator(); iter2.hasNext();) {
					ObjectDescription desc2 = iter2.next();
					result.add(AutocompletionItem.createClassItem(desc2
							.getName(), desc2.getName() + ".", desc2
							.getDescrption()));
				}
			}
		}

		return result;
	}

	private void addToCompletion(Vector<AutocompletionItem> result, ObjectDescription od,
			boolean itself) {
		// Every caller here passes false, so only the object's methods and then its attributes are
		// added, not the object itself.
		if (itself) {
			result.add(AutocompletionItem.createClassItem(od.getName(),
					od.getName() + ".", od.getDescrption()));
		}

		for (Iterator iterator = od.getMethods().iterator(); iterator.hasNext();) {
			MethodDescription md = (MethodDescription) iterator.next();
			addToCompletion(result, md);
		}

		for (Iterator iterator = od.getAttributes().iterator(); iterator.hasNext();) {
			AttributeDescription ad = (AttributeDescription) iterator.next();
			addToCompletion(result, ad);
		}
	}

	private void addToCompletion(Vector<AutocompletionItem> result, MethodDescription md) {
		result.add(AutocompletionItem.createMethodItem(md.getName(), md
				.getAutocompletionCode(), md.getDescrption()));
	}

	private void addToCompletion(Vector<AutocompletionItem> result, AttributeDescription ad) {
		// Attributes carry only their name; no description is passed.
		result.add(AutocompletionItem.createAttributeItem(ad.getName()));
	}

	public void addApiDatasourceListener(ViewDatasourceListener l) {
		listeners.add(l);
	}

	public void removeApiDatasourceListener(ViewDatasourceListener l) {
		listeners.remove(l);
	}

	protected void fireApiDatasourceChanged() {
		// Walking backwards lets a listener remove itself during its callback without causing the
		// next listener to be skipped, because removing index i shifts only entries that have
		// already been notified.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			ViewDatasourceListener l = listeners.get(i);
			l.datasourceChanged(this);
		}
	}

	/**
	 * Turns a change of the description data into a notification for the registered listeners.
	 */
	protected void didChange() {
		fireApiDatasourceChanged();
	}

}
