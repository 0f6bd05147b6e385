/*
 * Builds the completion list for the script editor from the text before the caret (context) and
 * the partly typed word (root). A context that does not end with "." gets global objects, extended
 * keywords and the error classes. A context ending with "." gets the methods and attributes of the
 * type found for the name before the dot. matchType and getTypeForVariable find that type from the
 * name's case or from the parameters given through setParameters. Unless completing after a dot,
 * statement snippets are put at the front. Items that fail matchString(root) are then removed.
 */
package ch.dunes.vso.script.editor;

import ch.dunes.gui.jedit.AutocompletionDelegate;
import ch.dunes.gui.jedit.AutocompletionItem;
import ch.dunes.model.IParameter;
import ch.dunes.scripting.api.AttributeDescription;
import ch.dunes.scripting.api.MethodDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.SDKModule;
import ch.dunes.scripting.api.TypeDescription;
import ch.dunes.vso.api.view.ApiDatasource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class ScriptEditorAutocompletion implements AutocompletionDelegate
{
	private ApiDatasource datasource;
	private ScriptingAPITokenMarker tokenMarker;
	/**
	 * Read by getTypeForVariable to find a variable's type; setParameters stores the caller's
	 * collection as given, so later changes to it affect lookups.
	 */
	private Collection < IParameter > parameters = new ArrayList < IParameter > ();
	
	public ScriptEditorAutocompletion(ApiDatasource datasource, ScriptingAPITokenMarker tm)
	{
		this.datasource = datasource;
		this.tokenMarker = tm;
	}
	
	public Collection<AutocompletionItem> getPossibleCompletion(String context, String root)
	{
		boolean inCall = false;
		Vector < AutocompletionItem > ret = new Vector < AutocompletionItem > ();
		// A null context enters neither branch: ret stays empty, but inCall stays false, so the
		// statement snippets are still added below.
		if (context != null && context.endsWith(".") == false)
		{
			// add all objects
			ret = datasource.getAllPossibleCompletion(context);
			
			// Sorted before the keywords are added, so the keywords stay unsorted at the front;
			// each goes to index 0, so they end up in reverse order.
			Collections.sort(ret);
			
			if (tokenMarker != null)
			{
				for (String variable : tokenMarker.getExtendedKeywords())
				{
					AutocompletionItem item = AutocompletionItem.createVariableItem(variable);
					ret.insertElementAt(item, 0);
				}
			}
			
			// Add core objects
			ret.add(AutocompletionItem.createClassItem("TypeError", "TypeError", "ECMA TypeError"));
			ret.add(AutocompletionItem.createClassItem("RangeError", "RangeError", "ECMA RangeError"));
			ret.add(AutocompletionItem.createClassItem("EvalError", "EvalError", "ECMA EvalError"));
			ret.add(AutocompletionItem.createClassItem("ReferenceError", "ReferenceError", "ECMA ReferenceError"));
			ret.add(AutocompletionItem.createClassItem("URIError", "URIError", "ECMA URIError"));
			ret.add(AutocompletionItem.createClassItem("SyntaxError", "SyntaxError", "ECMA SyntaxError"));
			ret.add(AutocompletionItem.createClassItem("Error", "Error", "Custom error ( non ECMA )"));
		}
		else if (context != null && context.endsWith("."))
		{
			// add all methods of the class with the same name
			inCall = true;
			// Strips the trailing dot, so "server." looks up members for "server".
			String objectName = context.substring(0, context.length() - 1);
			
			Iterator sdkModuleIter = datasource.getAllSKDModules().iterator();
			while (sdkModuleIter.hasNext())
			{
				SDKModule sdkModule = (SDKModule) sdkModuleIter.next();
				
				String scriptObjectName = null;
				// Only the first matching type in each module is used; its script object name then
				// selects the object descriptions of that same module.
				Iterator typeIter = sdkModule.getTypeDescriptions().iterator();
				while (typeIter.hasNext())
				{
					TypeDescription typeDesc = (TypeDescription) typeIter.next();
					if (matchType(typeDesc.getName(), objectName) == true)
					{
						scriptObjectName = typeDesc.getScriptObjectName();
						break;
					}
				}
				
				if (scriptObjectName != null)
				{
					Iterator objectIter = sdkModule.getObjectDescriptions().iterator();
					while (objectIter.hasNext())
					{
						ObjectDescription objectDesc = (ObjectDescription) objectIter.next();
						if (objectDesc.getName().equals(scriptObjectName) == true)
						{
							Iterator methodIter = objectDesc.getMethods().iterator();
							while (methodIter.hasNext())
							{
								MethodDescription md = (MethodDescription) methodIter.next();
								addToCompletion(ret, md);
							}
							Iterator attributeIter = objectDesc.getAttributes().iterator();
							while (attributeIter.hasNext())
							{
								AttributeDescription ad = (AttributeDescription) attributeIter.next();
								addToCompletion(ret, ad);
							}
						}
					}
				}
			}
			
			// A second pass matches object descriptions by their own name, so matches from the SDK
			// modules and from all objects are both added.
			Iterator allObjectsIter = datasource.getAllObjects().iterator();
			while (allObjectsIter.hasNext())
			{
				ObjectDescription objectDesc = (ObjectDescription) allObjectsIter.next();
				if (matchType(objectDesc.getName(), objectName) == true)
				{
					Iterator methodIter = objectDesc.getMethods().iterator();
					while (methodIter.hasNext())
					{
						MethodDescription md = (MethodDescription) methodIter.next();
						addToCompletion(ret, md);
					}
					Iterator attributeIter = objectDesc.getAttributes().iterator();
					while (attributeIter.hasNext())
					{
						AttributeDescription ad = (AttributeDescription) attributeIter.next();
						addToCompletion(ret, ad);
					}
				}
			}
		}
		
		// Each snippet goes to index 0, so the last inserted comes first: ERR, switch, while, for,
		// try, LOG, ifelse, if, then the rest. "<|>" is the same marker used in method items.
		if (inCall == false)
		{
			// Now add shortcut code structures
			String code = "if(<|>) {}";
			AutocompletionItem item = AutocompletionItem.createStatment("if", code, "if statment");
			ret.insertElementAt(item, 0);
			
			code = "if(<|>) {\n\n} else {\n\n}";
			item = AutocompletionItem.createStatment("ifelse", code, "if else statment");
			ret.insertElementAt(item, 0);
			
			code = "System.log(\"<|>\") ;";
			item = AutocompletionItem.createStatment("LOG", code, "system log statment");
			ret.insertElementAt(item, 0);
			
			code = "try{\n\t<|>\n} catch (ex) {\n\n} ";
			item = AutocompletionItem.createStatment("try", code, "try catch statment");
			ret.insertElementAt(item, 0);
			
			code = "for(var i = 0 ; i < MAX ; i++ ) {\n\n}";
			item = AutocompletionItem.createStatment("for", code, "for statment");
			ret.insertElementAt(item, 0);
			
			code = "while(<|>) {\n\n}";
			item = AutocompletionItem.createStatment("while", code, "while statment");
			ret.insertElementAt(item, 0);
			
			code = "switch(<|>) {\n\tcase 0 : break ;\n\tdefault : break ;\n}";
			item = AutocompletionItem.createStatment("switch", code, "while statment");
			ret.insertElementAt(item, 0);
			
			code = "Server.error(\"<|>\") ;";
			item = AutocompletionItem.createStatment("ERR", code, "Error log statment");
			ret.insertElementAt(item, 0);
		}
		
		if (root != null)
		{
			// The view does not handle the root autocompletion
			// We have to do it here...
			Iterator rootIter = ret.iterator();
			while (rootIter.hasNext())
			{
				AutocompletionItem completion = (AutocompletionItem) rootIter.next();
				if (completion.matchString(root) == false)
				{
					rootIter.remove();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Looks up the type of the name before the dot and compares it with the class name, ignoring
	 * case. A type of "any" or an unknown type never matches. For example, "items[0]" is cut to
	 * "items". A parameter "items" of type "Array/VC:Host" then yields "VC:Host", so the members
	 * of the element type are offered. Plain "items" yields "Array" instead.
	 */
	private boolean matchType(String objectClassName, String variable)
	{
		String className = objectClassName;
		String variableType = null;
		
		// match to known variables. The ApiViewer do not know about the variables
		
		if (variable.indexOf('[') != -1)
		{
			// Array ( with strong variable type )
			// First check the variable type
			// This will check inside the parameters
			variable = variable.substring(0, variable.indexOf('['));
			variableType = getTypeForVariable(variable, true);
		}
		else
		{
			variableType = getTypeForVariable(variable, false);
		}
		
		if (variableType == null)
		{
			return false;
		}
		
		if (variableType.equalsIgnoreCase("any") == true)
		{
			return false;
		}
		else if (className.equalsIgnoreCase(variableType) == true)
		{
			return (true);
		}
		
		return false;
	}
	
	/**
	 * Returns the type for a name, or null when no parameter has it. A name whose first character
	 * equals its upper-case form is returned as is, so "System" is treated as a class. A character
	 * with no case, such as "_", also passes this test. Otherwise the first parameter with the
	 * same name wins. An "Array/" type gives its element type when insideType is true and "Array"
	 * otherwise.
	 */
	private String getTypeForVariable(String variableName, boolean insideType)
	{
		String type = null;
		if (Character.toUpperCase(variableName.charAt(0)) == variableName.charAt(0))
		{
			// Upper case start, we cannot wait for an instance of this class
			return (variableName);
		}
		
		if (parameters != null)
		{
			for (IParameter param : parameters)
			{
				if (param.getName().equals(variableName) == true)
				{
					if (param.getType().startsWith("Array/"))
					{
						if (insideType == true)
						{
							type = param.getType().substring("Array/".length());
						}
						else
						{
							type = "Array";
						}
					}
					else
					{
						type = param.getType();
					}
					return type;
				}
			}
		}
		
		return type;
	}
	
	@SuppressWarnings("unused")
	private boolean hasAutocompletionItem(Vector < AutocompletionItem > result, String name,
			int type)
	{
		Iterator < AutocompletionItem > iter = result.iterator();
		while (iter.hasNext())
		{
			AutocompletionItem item = iter.next();
			if (item.getType() == type && item.getDisplayName().equalsIgnoreCase(name))
			{
				return (true);
			}
		}
		return (false);
	}
	
	/**
	 * Adds all methods and attributes of the object. When itself is true, it first adds the class
	 * as an item whose inserted text is the name plus ".".
	 */
	private void addToCompletion(Vector < AutocompletionItem > result, ObjectDescription od,
			boolean itself)
	{
		if (itself == true)
		{
			result.add(AutocompletionItem.createClassItem(od.getName(), od.getName() + ".", od
					.getDescrption()));
		}
		Iterator methodIter = od.getMethods().iterator();
		while (methodIter.hasNext())
		{
			MethodDescription md = (MethodDescription) methodIter.next();
			addToCompletion(result, md);
		}
		Iterator attributeIter = od.getAttributes().iterator();
		while (attributeIter.hasNext())
		{
			AttributeDescription ad = (AttributeDescription) attributeIter.next();
			addToCompletion(result, ad);
		}
	}
	
	private void addToCompletion(Vector < AutocompletionItem > result, MethodDescription md)
	{
		// The display name is the bare method name; the inserted text puts the "<|>" marker
		// between the parentheses.
		result.add(AutocompletionItem.createMethodItem(md.getName(), md.getName() + "(<|>)", md
				.getDescrption()));
	}
	
	private void addToCompletion(Vector < AutocompletionItem > result, AttributeDescription ad)
	{
		result.add(AutocompletionItem.createAttributeItem(ad.getName()));
	}
	
	public Collection < IParameter > getParameters()
	{
		return parameters;
	}
	
	public void setParameters(Collection < IParameter > parameters)
	{
		this.parameters = parameters;
	}
	
}
