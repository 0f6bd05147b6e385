/*
 * Builds the "Scripting API" help book and registers it with the common help model. It makes one
 * page per enumeration, object and SDK module from the default API datasource, and gives each
 * module page child pages for that module's own objects and enumerations. The static flag `loaded`
 * makes the build run at most once. If the system property is not set, the build is skipped. The
 * URL builders give each page its address and supply link targets for `ScriptApiHelpPage`.
 * `reloadModules` refreshes the book's object pages in place, matching them by URL.
 */
package ch.dunes.vso.api.html;

import ch.dunes.gui.help.HelpBook;
import ch.dunes.gui.help.PagesModel;
import ch.dunes.scripting.api.EnumerationDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.SDKModule;
import ch.dunes.vso.api.view.ApiDatasource;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.slf4j.LoggerFactory;

/**
 * Helper to build a scripting API helpbook
 */
public class ScriptApiHelpHelper
{
	/**
	 * Set once the book is registered or the property check skips it; every later call to
	 * defineScriptingApiBook then returns at once.
	 */
	private static boolean loaded = false;
	
	public static void defineScriptingApiBook()
	{
		if(!loaded)
		{
			// Boolean.getBoolean is true only when the system property exists and equals "true",
			// ignoring case. Otherwise the flag is set so the check is not repeated and no book is
			// built.
			if(!Boolean.getBoolean("ch.dunes.vso.useApiBook"))
			{
				loaded = true;
				LoggerFactory.getLogger(ScriptApiHelpHelper.class).info("Use HTTP help mode with Url");
				return;
			}
			HelpBook book = new HelpBook("Scripting API", null);
			book.setContent(getBookHtml());
			ApiDatasource datasource = ApiDatasource.getDefaultApiDatasource();
			Collection enums = datasource.getAllEnumerations();
			Iterator enumIter = enums.iterator();
			while(enumIter.hasNext())
			{
				EnumerationDescription en = (EnumerationDescription) enumIter.next();
				ScriptApiHelpPage page = new ScriptApiHelpPage(en);
				book.subPages().add(page);
			}
			Collection objects = datasource.getAllObjects();
			Iterator objectIter = objects.iterator();
			while(objectIter.hasNext())
			{
				ObjectDescription obj = (ObjectDescription) objectIter.next();
				ScriptApiHelpPage page = new ScriptApiHelpPage(obj);
				book.subPages().add(page);
			}
			// A module's objects and enumerations are attached under the module page, not directly
			// under the book.
			Collection modules = datasource.getAllSKDModules();
			Iterator moduleIter = modules.iterator();
			while(moduleIter.hasNext())
			{
				SDKModule mod = (SDKModule) moduleIter.next();
				ScriptApiHelpPage page = new ScriptApiHelpPage(mod);
				book.subPages().add(page);
				
				Collection ods = mod.getObjectDescriptions();
				Iterator moduleObjectIter = ods.iterator();
				while(moduleObjectIter.hasNext())
				{
					ObjectDescription obj = (ObjectDescription) moduleObjectIter.next();
					ScriptApiHelpPage odPage = new ScriptApiHelpPage(obj);
					page.subPages().add(odPage);
				}
				ods = mod.getEnumerationDescriptions();
				Iterator moduleEnumIter = ods.iterator();
				while(moduleEnumIter.hasNext())
				{
					EnumerationDescription obj = (EnumerationDescription) moduleEnumIter.next();
					ScriptApiHelpPage odPage = new ScriptApiHelpPage(obj);
					page.subPages().add(odPage);
				}
			}
			
			// The flag is set only after the book is added, so an exception thrown earlier leaves
			// it false and a later call tries again.
			PagesModel.getCommonHelpModel().addBook(book);
			loaded = true;
		}
	}
	public static String getBookHtml()
	{
		return "<HEAD><TITLE>Scrinting API</TITLE></HEAD><BODY></BODY>";
	}
	public static String getEnumerationUrl(String name)
	{
		return "file://scripting/enum/"+ name;
	}
	public static String getStringSetUrl(String name)
	{
		return "file://scripting/stringSet/"+ name;
	}
	public static String getSDKModuleForUri(String name)
	{
		return "file://scripting/skdmodule/"+ name;
	}

	public static String getObjectUrl(String name)
	{
		return "file://scripting/object/"+ name;
	}
	/**
	 * Updates the content of each object page in an already registered book, or appends a page for
	 * objects not yet present. With no such book, it falls back to a full build.
	 */
	public static void reloadModules()
	{
		HelpBook book = PagesModel.getCommonHelpModel().getBookWithName("Scripting API");
		if(book != null)
		{
			ApiDatasource datasource = ApiDatasource.getDefaultApiDatasource();
			// Iterates a separate Vector copy rather than the datasource's own collection.
			Collection objects = new Vector<Object>(datasource.getAllObjects());
			Iterator iter = objects.iterator();
			while (iter.hasNext())
			{
				boolean added = false;
				ObjectDescription obj = (ObjectDescription) iter.next();
				// A fresh page is built first because its URL is the key for the search below; it
				// is added only if nothing matches.
				ScriptApiHelpPage page = new ScriptApiHelpPage(obj);
				for (Object object : book.subPages())
				{
					if (object instanceof ScriptApiHelpPage == false)
					{
						continue;
					}
					ScriptApiHelpPage sap = (ScriptApiHelpPage) object;
					if(sap.getUrl().sameFile(page.getUrl()))
					{
						sap.setContentWithObjectDescription(obj);
						added = true;
						break;
					}
				}
				if(added == false)
				{
					book.subPages().add(page);
				}
			}
		}
		else
		{
			// If defineScriptingApiBook already ran, this call does nothing.
			defineScriptingApiBook();
		}
	}
}
