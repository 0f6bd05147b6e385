/*
 * Maps type names to a pair of list-panel classes and an optional getter expression, then builds
 * panels or fetches object collections for a type on request. The constructor fills the table
 * through registerList. Every lookup goes through getFactoryElementForType, which matches names
 * without regard to case. createListPanelForType instantiates the plain or search class by
 * reflection and falls back to ObjectListPanel when nothing is registered or instantiation fails.
 * getAllObjectsForType evaluates the stored expression against the caller's factory client.
 */
package ch.dunes.vso.list;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.reflection.Reflector;
import ch.dunes.reflection.ReflectorException;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

public class ListPanelFactory {
	
	/**
	 * Keyed by type name exactly as registered; registering an existing name again replaces the
	 * earlier entry, since Hashtable.put overwrites.
	 */
	private Hashtable m_map = new Hashtable();
	
	private static ListPanelFactory s_shared;
	
	/**
	 * Created on first call and reused after that; the public constructor still lets callers build
	 * separate factories with their own registrations.
	 */
	public static ListPanelFactory getSharedFactory() {
		if (s_shared == null)
			s_shared = new ListPanelFactory();
		return s_shared;
	}
	
	/**
	 * Each entry pairs a plain panel class, a search panel class and an expression evaluated
	 * against an IVSOFactoryClient; entries given null store no getter expression.
	 */
	public ListPanelFactory() {
		registerList(
			"Package", 
			PackageListPanel.class,
			PackageListPanel.class,
			"getAllPackages()");
		registerList(
			"Policy", 
			PolicyListPanel.class,
			PolicyListPanel.class,
			"getAllPolicies()");
		registerList(
			"PolicyTemplate", 
			PolicyTemplateListPanel.class,
			PolicyTemplateFinderListPanel.class,
			"getAllPolicyTemplates()");
		registerList(
			"PolicyTemplateCategory", 
			PolicyTemplateFinderListPanel.class,
			PolicyTemplateCategoryFinderListPanel.class,
			"getAllPolicyTemplateCategory()");
		registerList(
			"Workflow", 
			WorkflowListPanel.class,
			WorkflowFinderListPanel.class,
			null);
		registerList(
			"WorkflowToken",			
			WorkflowTokenListPanel.class,
			WorkflowTokenFinderListPanel.class,
			null);
		registerList(
			"WorkflowCategory",
			WorkflowCategoryListPanel.class,
			WorkflowCategoryFinderListPanel.class,
			null);
		registerList(
			"ScriptModule", 
			ScriptModuleListPanel.class,
			ScriptModuleFinderListPanel.class,
			null);
		registerList(
			"Task", 
			TaskListPanel.class,
			TaskListPanel.class,
			"getAllTasks()");
		registerList(
			"WebView", 
			WebViewListPanel.class,
			WebViewListPanel.class,
			"getAllWebViews()");
			//
			// ldap
			//
		registerList(
			"LdapGroup", 
			LdapElementSimpleListPanel.class,
			LdapGroupListPanel.class,		
			"getAllLdapGroups()");
		registerList(
			"LdapUser", 
			LdapElementSimpleListPanel.class,
			LdapUserListPanel.class,
			"getAllLdapUsers()");
			//
			// module
			//
		registerList(
			"Module", 
			ScriptModuleCategoryListPanel.class,
			ScriptModuleCategoryListPanel.class,
			"getRootScriptModuleCategorys()");
		// Reuses the ScriptModule panels but, unlike the "ScriptModule" entry, carries a getter
		// expression, so getAllObjectsForType has something to evaluate.
		registerList(
			"Action", 
			ScriptModuleListPanel.class,
			ScriptModuleFinderListPanel.class,
			"getAllScriptModules()");

		registerList(
			"ConfigurationElementCategory", 
			ConfigurationElementCategoryFinderListPanel.class,
			ConfigurationElementCategoryFinderListPanel.class,
			null);
		registerList(
			"ConfigurationElement", 
			ConfigurationElementListPanel.class,
			ConfigurationElementFinderListPanel.class,
			null);

		registerList(
			"ResourceElementCategory", 
			ResourceElementCategoryFinderListPanel.class,
			ResourceElementCategoryFinderListPanel.class,
			null);
		registerList(
			"ResourceElement", 
			ResourceElementListPanel.class,
			ResourceElementFinderListPanel.class,
			null);
		// The expression passes a string literal argument, written with escaped quotes inside the
		// Java string.
		registerList(
			"AuthorizationElement", 
			AuthorizationElementListPanel.class,
			AuthorizationElementListPanel.class,
			"findAll(\"AuthorizationElement\")");
	}
	
	/**
	 * A null searchClazz is replaced by clazz inside FactoryElement, so a search request then
	 * builds the plain panel.
	 */
	public void registerList(
		String type,
		Class clazz,
		Class searchClazz,
		String getterMethod) {
			
		FactoryElement element = new FactoryElement(clazz, searchClazz, getterMethod);
		m_map.put(type, element);
	}
	
	/**
	 * Example: "workflow" with useSearch true matches the "Workflow" entry and yields a
	 * WorkflowFinderListPanel; an unregistered "SecureString" yields an ObjectListPanel marked
	 * crypted. type must not be null, because the fallback path calls type.equals.
	 */
	public GenericListPanel createListPanelForType(String type, boolean useSearch) {
		GenericListPanel result = null;
		FactoryElement fe = getFactoryElementForType(type);
		if (fe != null) {
			if (useSearch) {
				result = fe.createSearchListPanel();		
			} else {
				result = fe.createListPanel();
			}
		}
		if (result == null) {
			result = new ObjectListPanel();
			// This check is case-sensitive, unlike the lookup, and only runs on the fallback path.
			if (type.equals("SecureString")) {
				result.setCrypted(true);
			}
		}
		
		return result;
	}
	
	/**
	 * Linear scan so that "POLICY" finds the "Policy" entry; if two keys differ only in case,
	 * whichever the enumeration yields first wins. Returns null when no key matches.
	 */
	private FactoryElement getFactoryElementForType(String type) {
		Enumeration keys = m_map.keys();
		while (keys.hasMoreElements()) {
			String t = (String) keys.nextElement();
			if (t.equalsIgnoreCase(type)) {
				return (FactoryElement) m_map.get(t);
			}
		}
		return null;
	}
	
	/**
	 * Returns null for an unregistered type, and also when the reflective call fails; a
	 * non-Collection result raises ClassCastException in getAllObjects.
	 */
	public Collection getAllObjectsForType(String type, IVSOFactoryClient factory) {
		Collection result = null;
		FactoryElement fe = getFactoryElementForType(type);
		if (fe != null) {
			result = fe.getAllObjects(factory);
		}
		return result;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	//
	//  class FactoryElement
	//
	///////////////////////////////////////////////////////////////////////////////////////
	
	private static class FactoryElement {
		public Class clazz;
		public Class searchClazz;
		
		public String methodName;
		
		/**
		 * A null search class falls back to the plain class, so both create methods always have a
		 * class to instantiate.
		 */
		public FactoryElement(Class c, Class sc, String m) {
			clazz = c;
			searchClazz = sc;
			if (searchClazz == null)
				searchClazz = clazz;
			
			methodName = m;
		}
		
		public Collection getAllObjects(IVSOFactoryClient factory) {
			Object ret = null;
			try {
				// Evaluates the expression, e.g. "getAllPackages()", on the factory object; on
				// ReflectorException the trace is printed and ret stays null.
				ret = Reflector.invokeExpressionOnTarget(methodName, factory);
			} catch (ReflectorException e) {
				e.printStackTrace();
			}
			return (Collection) ret;
		}
		
		public GenericListPanel createListPanel() {
			try {
				// Needs an accessible no-argument constructor; the two caught failures print and
				// return null, which createListPanelForType replaces with an ObjectListPanel.
				return (GenericListPanel) clazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		public GenericListPanel createSearchListPanel() {
			try {
				return (GenericListPanel) searchClazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
}
