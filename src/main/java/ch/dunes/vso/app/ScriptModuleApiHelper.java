/*
 * Builds scripting API descriptions in the default API datasource from two sources: the XML
 * documentation of SDK modules, and script modules grouped under root script module categories.
 * Each root category becomes a module-type ObjectDescription whose methods are its script modules,
 * each with autocompletion code, a return type and parameter descriptions. Modules come either
 * from the category itself or from a map keyed by category id, built by loadAllScriptModules.
 * Errors are printed and not rethrown.
 */
package ch.dunes.vso.app;

import ch.dunes.model.IParameter;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.scripting.api.MethodDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.ParameterDescription;
import ch.dunes.scripting.api.ReturnType;
import ch.dunes.scripting.api.SDKModule;
import ch.dunes.scripting.api.xml.ApiXmlReader;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.api.view.ApiDatasource;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Helper to filter and trigger the Scripting API using the ScriptModules
 * 
 */
public class ScriptModuleApiHelper {

	/**
	 * Parses each module info that has non-null XML documentation. A parse or registration failure
	 * for one module is printed and the loop moves on, while a failure fetching the list skips
	 * every module.
	 */
	public static void defineDefaultSDKModuleInApi(IVSOFactory factory) {
		try {
			ModuleInfo[] mis = factory.getAllModuleInfo();
			if (mis != null) {
				for (int i = 0; i < mis.length; i++) {
					ModuleInfo mi = mis[i];
					String xmlContent = mi.getXmlDocumentation();

					if (xmlContent != null) {
						try {
							SDKModule module = ApiXmlReader.readSDKModule(mi
									.getModuleName(), xmlContent);
							// Description and icon are taken from the module info after parsing,
							// not from the XML.
							module.setDescrption(mi.getModuleDescription());
							module.setIcon(ModuleInfoHelper.getModuleIcon(mi));
							ApiDatasource.getDefaultApiDatasource()
									.addSDKModule(module);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (DunesServerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Define the action api with ScriptModules
	 * 
	 * @param factory
	 */
	public static void defineDefaultScriptModuleInApi(IVSOFactory factory) {
		// A null map makes each category supply its own script modules.
		defineScriptModuleInApiReader(factory, ApiDatasource
				.getDefaultApiDatasource(), null);
	}
	
	/**
	 * Define the action api with the given ScriptModules grouped by category id.
	 * 
	 * @param factory
	 * @param categoryToScripModules
	 */
	public static void defineDefaultScriptModuleInApi(IVSOFactory factory, Map<String, Collection<ScriptModule>> categoryToScripModules) {
		defineScriptModuleInApiReader(factory, ApiDatasource
				.getDefaultApiDatasource(), categoryToScripModules);
	}

	/**
	 * Define the action api with ScriptModules
	 * 
	 * @param factory
	 * @param reader
	 */
	private static void defineScriptModuleInApiReader(IVSOFactory factory,
			ApiDatasource reader, Map<String, Collection<ScriptModule>> categoryToScripModules) {
		try {
			// The whole collection is built before anything is added, so an exception while
			// building adds no module at all.
			Collection<ObjectDescription> moduleDescriptions = getScriptModuleObjectDescription(factory, categoryToScripModules);
			reader.addObjectDescriptions(moduleDescriptions);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (DunesServerException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Define each module to an ObjectDescription and return the result
	 * 
	 * @param factory
	 * @param categoryToScripModules 
	 * @return
	 * @throws RemoteException
	 * @throws DunesServerException
	 */
	private static Collection<ObjectDescription> getScriptModuleObjectDescription(
			IVSOFactory factory, Map<String, Collection<ScriptModule>> categoryToScripModules)
			throws RemoteException, DunesServerException {
		
		Collection<ObjectDescription> actionsDescrption = new Vector<ObjectDescription>();

		Collection<ScriptModuleCategory> categories = factory
				.getRootScriptModuleCategorys();
		// Null categories yield an empty collection.
		if (categories != null) {
			for (ScriptModuleCategory category : categories) {
				String moduleName = category.getName();
				
				Collection<ScriptModule> all = getScriptModulesFromCategory(
						categoryToScripModules, category);
				
				// A category with no modules, for example one whose id is missing from the map,
				// gets no description.
				if (all != null) {
					ObjectDescription moduleDescription = new ObjectDescription(
							moduleName);
					moduleDescription.setType(ObjectDescription.MODULE);
					moduleDescription
							.setDescrption("All Actions available in module : "
									+ moduleName);

					Iterator iter = all.iterator();
					while (iter.hasNext()) {
						StringBuffer sampleCode = new StringBuffer();
						ScriptModule sm = (ScriptModule) iter.next();

						// Example: module "m", action "f" with parameters a and b gives
						// System.getModule("m").f(<|>a,b), and with no parameters
						// System.getModule("m").f(<|>).
						sampleCode.append("System.getModule(\"" + moduleName
								+ "\")." + sm.getName() + "(<|>");

						Collection list = sm.getParameters();
						Iterator iterList = list.iterator();
						while (iterList.hasNext()) {
							IParameter par = (IParameter) iterList.next();
							sampleCode.append("" + par.getName());

							if (iterList.hasNext()) {
								sampleCode.append(",");
							}
						}
						sampleCode.append(")");

						MethodDescription md = new MethodDescription(sm
								.getName());
						md.setAutocompletionCode(sampleCode.toString());

						ReturnType ret = new ReturnType();
						ret.setType(sm.getResultType());
						// The return description falls back to "No description", but the method
						// description below is set to the raw value, which may be null.
						if (sm.getDescription() != null) {
							ret.setDescrption(sm.getDescription());
						} else {
							ret.setDescrption("No description");
						}
						md.setReturnType(ret);
						md.setDescrption(sm.getDescription());

						// A second pass over the same parameter collection builds the typed
						// parameter descriptions, casting each parameter to ScriptModuleParameter.
						Collection params = sm.getParameters();
						Iterator iterator = params.iterator();
						while (iterator.hasNext()) {
							ScriptModuleParameter param = (ScriptModuleParameter) iterator
									.next();
							ParameterDescription pd = new ParameterDescription(
									param.getName());
							pd.setType(param.getType());
							md.addParameter(pd);
						}

						// add the method
						moduleDescription.addMethod(md);
					}

					// then add the module
					actionsDescrption.add(moduleDescription);
				}
			}
		}

		return actionsDescrption;
	}

	/**
	 * Returns the ScriptModules of the category, taken from the given map
	 * (and stored in the category) when one is provided.
	 * 
	 * @param categoryToScripModules
	 * @param category
	 * @return
	 */
	private static Collection<ScriptModule> getScriptModulesFromCategory(
			Map<String, Collection<ScriptModule>> categoryToScripModules,
			ScriptModuleCategory category) {
		// When a map is given, the looked-up collection is stored into the category even if it is
		// null.
		if(categoryToScripModules != null){
			Collection<ScriptModule> all = categoryToScripModules.get(category.getId());
			category.setScriptModules(all);
			return all;
		}else{
			return category.getScriptModules();
		}
	}
	
	
	/**
	 * Groups every ScriptModule found by the factory by its category id. Example: A(cat1),
	 * B(cat2), C(cat1) gives {cat1:[A,C], cat2:[B]}. If the lookup throws, the empty list stays in
	 * place and an empty map is returned.
	 */
	public static Map<String, Collection<ScriptModule>> loadAllScriptModules(IVSOFactory factory){
		Map<String, Collection<ScriptModule>> result = new HashMap<String, Collection<ScriptModule>>();
		Collection<ScriptModule> modules = new ArrayList<ScriptModule>();
		try {
			modules = (Collection<ScriptModule>) factory.findAll(ScriptModule.class.getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for(ScriptModule module : modules){
			Collection<ScriptModule> categoryModules = result.get(module.getScriptModuleCategoryId());
			if(categoryModules == null){
				categoryModules = new ArrayList<ScriptModule>();
				result.put(module.getScriptModuleCategoryId(), categoryModules);
			}
			categoryModules.add(module);
		}
		
		return result;
	}
}
