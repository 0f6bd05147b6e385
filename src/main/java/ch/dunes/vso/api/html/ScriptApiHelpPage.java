/*
 * Renders one scripting API element as an HTML help page: an object, an enumeration or string set,
 * or an SDK module. Each constructor takes its address from ScriptApiHelpHelper and generates the
 * full HTML once, through the matching getHtmlContent overload. Types in method signatures become
 * links to the object or enumeration URLs, so readers can move between pages of the same book.
 * setContentWithObjectDescription rebuilds an object page's HTML in place, which lets
 * ScriptApiHelpHelper.reloadModules refresh existing pages without replacing them.
 */
package ch.dunes.vso.api.html;

import ch.dunes.gui.help.HtmlHelpPage;
import ch.dunes.scripting.api.AttributeDescription;
import ch.dunes.scripting.api.BrowsableDescription;
import ch.dunes.scripting.api.CodeExample;
import ch.dunes.scripting.api.EnumerationDescription;
import ch.dunes.scripting.api.MethodDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.ParameterDescription;
import ch.dunes.scripting.api.PossibleValue;
import ch.dunes.scripting.api.SDKModule;
import ch.dunes.scripting.api.StringSetDescription;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

public class ScriptApiHelpPage extends HtmlHelpPage
{
	public ScriptApiHelpPage(ObjectDescription object)
	{
		String path = ScriptApiHelpHelper.getObjectUrl(object.getName());
		try
		{
			// If the URL cannot be built, the stack trace is printed and construction goes on, so
			// the page still gets its content.
			setUrl(new URL(path));
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		setContent(getHtmlContent(object));
	}
	/**
	 * Only the HTML is regenerated; the URL set by the constructor is kept, so the page stays
	 * matchable by address.
	 */
	public void setContentWithObjectDescription(ObjectDescription object)
	{
		setContent(getHtmlContent(object));
	}
	public ScriptApiHelpPage(EnumerationDescription myEnum)
	{
		String path ="";
		// String sets get their own URL prefix; all other enumerations use the enumeration prefix.
		if(myEnum instanceof StringSetDescription)
		{
			path = ScriptApiHelpHelper.getStringSetUrl(myEnum.getName());
		}
		else
		{
			path = ScriptApiHelpHelper.getEnumerationUrl(myEnum.getName());
		}
		try
		{
			setUrl(new URL(path));
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		setContent(getHtmlContent(myEnum));
	}
	public ScriptApiHelpPage(SDKModule sdkm)
	{
		String path = ScriptApiHelpHelper.getSDKModuleForUri(sdkm.getName());
		try
		{
			setUrl(new URL(path));
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		setContent(getHtmlContent(sdkm));
	}
	/**
	 * Only the states "alpha" (red) and "beta" (blue), compared ignoring case, produce output, in
	 * their original casing. A null, empty or any other state adds nothing.
	 */
	private void appendApiState(StringBuffer buffer, BrowsableDescription browsable)
	{
		if(browsable.getState()!=null && browsable.getState().length()>0)
		{
			if(browsable.getState().equalsIgnoreCase("alpha"))
			{
				buffer.append("<FONT color='red'>"+browsable.getState()+"</FONT>");
			}
			else if(browsable.getState().equalsIgnoreCase("beta"))
			{
				buffer.append("<FONT color='blue'>"+browsable.getState()+"</FONT>");
			}
		}
	}
	/**
	 * Object page layout: title and heading from the display name, description, API state, then an
	 * Attributes section and a Methods section. Each section shows a placeholder paragraph when
	 * its collection is empty.
	 */
	private String getHtmlContent(ObjectDescription obj)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<HEAD><TITLE>Object : "+obj.getDisplayName()+"</TITLE></HEAD>");
		buffer.append("<BODY>");
		buffer.append("<H1>" + obj.getDisplayName() + "</H1>");
		buffer.append("<p>" + obj.getDescrption() + "</p>");
		buffer.append("<BR>");
		appendApiState(buffer, obj);
		buffer.append("<TABLE width='100%'><TR><TH aligh='center' bgcolor='#EEEEEE'><H2><u>Attributes</u></H2></TH></TR></TABLE>");
		buffer.append("<HR>");
		Collection atts = obj.getAttributes();
		if (atts.size() > 0)
		{
			Iterator iter = atts.iterator();
			while (iter.hasNext())
			{
				AttributeDescription att = (AttributeDescription) iter.next();
				appendAttributeDescription(buffer, att);
			}
		} else
		{
			buffer.append("<p>No attribute defined</p>");
		}
		buffer.append("<BR>");
		buffer.append("<TABLE width='100%'><TR><TH aligh='center' bgcolor='#EEEEEE'><H2><u>Methods</u></H2></TH></TR></TABLE>");
		buffer.append("<HR>");
		
		Collection meths = obj.getMethods();
		if(meths.size()>0)
		{
			Iterator iter = meths.iterator();
			while(iter.hasNext())
			{
				MethodDescription meth = (MethodDescription)iter.next();
				appendMethodDescription(buffer, meth);
			}
		}
		else
		{
			buffer.append("<p>No method defined</p>");
		}
		buffer.append("</BODY>");
	
		return buffer.toString();
	}
	
	
	/**
	 * Module page: name, description and state, then tables listing its object and enumeration
	 * names as plain text rows, not links.
	 */
	private String getHtmlContent(SDKModule sdkm)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<HEAD><TITLE>SDK Module : "+sdkm.getName()+"</TITLE></HEAD>");
		buffer.append("<BODY>");
		buffer.append("<H1>" + sdkm.getName() + "</H1>");
		buffer.append("<p>" + sdkm.getDescrption() + "</p>");
		buffer.append("<p>Version : " + sdkm.getDescrption() + "</p>");
		buffer.append("<BR>");
		appendApiState(buffer, sdkm);
		buffer.append("<TABLE width='100%'><TR><TH aligh='center' bgcolor='#EEEEEE'><H2><u>Scripting classes</u></H2></TH></TR>");
		buffer.append("<HR>");
		
		Collection ods = sdkm.getObjectDescriptions();
		if(ods.size()>0)
		{
			Iterator iter = ods.iterator();
			while(iter.hasNext())
			{
				ObjectDescription od = (ObjectDescription)iter.next();
				buffer.append("<TR><TD>" + od.getName() + "</TD></TR>");
			}
		}
		else
		{
			buffer.append("<p>No Objects defined</p>");
		}
		buffer.append("</TABLE>");
		buffer.append("<TABLE width='100%'><TR><TH aligh='center' bgcolor='#EEEEEE'><H2><u>Enumerations</u></H2></TH></TR>");
		buffer.append("<HR>");
		
		Collection ens = sdkm.getEnumerationDescriptions();
		if(ens.size()>0)
		{
			Iterator iter = ens.iterator();
			while(iter.hasNext())
			{
				EnumerationDescription en = (EnumerationDescription)iter.next();
				buffer.append("<TR><TD>" + en.getName() + "</TD></TR>");
			}
		}
		else
		{
			buffer.append("<p>No Objects defined</p>");
		}
		buffer.append("</TABLE>");
		buffer.append("</BODY>");
	
		return buffer.toString();
	}
	/**
	 * Emits a table whose first row is the signature and whose next row is the API state. One row
	 * follows per parameter, with display name, linked type and description (an empty cell when
	 * the description is null). The method description and any code examples come after the table,
	 * and a rule separates it from the next method.
	 */
	private void appendMethodDescription(StringBuffer buffer,MethodDescription meth)
	{
		
		buffer.append("<TABLE width='100%' border=\"0\" cellpadding=\"1\" cellspacing=\"0\" >");
		buffer.append("<TR><TD bgcolor=\"#EEEEFF\" colspan=3>");
		// A null return type prints plain "void". A non-null one goes through getHtmlForType,
		// which also returns plain "void" for the type name "void".
		if(meth.getReturnType()!= null)
		{
			buffer.append(getHtmlForType(meth.getReturnType().getType(), meth.getReturnType().getEnumerationName()) + " ");
		}
		else
		{
			buffer.append("void");
		}
		buffer.append(" <b>"+meth.getName()+"</b>(");
		
		Collection params = meth.getParameters();
		if(params.size()>0)
		{
			Iterator iter = params.iterator();
			while(iter.hasNext())
			{
				ParameterDescription pd = (ParameterDescription)iter.next();
				buffer.append(getHtmlForType(pd.getType(), pd.getEnumerationName()) +" "+pd.getName());
				// The separator is written only when another parameter follows, e.g. "(A a, B b )"
				// with no trailing comma.
				if(iter.hasNext())
					buffer.append(", ");
			}
		}
		buffer.append(" )");
		buffer.append("</TD></TR>");
		buffer.append("<TR><TD colspan=3>");
		appendApiState(buffer, meth);
		buffer.append("</TD></TR>");
		// The parameters are iterated a second time for the detail rows, independent of the
		// signature loop above.
		params = meth.getParameters();
		Iterator iter = params.iterator();
		while(iter.hasNext())
		{
			ParameterDescription pd = (ParameterDescription)iter.next();
			buffer.append("<TR valign=top border='1'>");
			buffer.append("<TD><b>"+pd.getDisplayName()+"</b></TD>");
			buffer.append("<TD >"+getHtmlForType(pd.getType(),pd.getEnumerationName())+"</TD>");
			if(pd.getDescrption()!= null)
				buffer.append("<TD>"+pd.getDescrption()+"</TD>");
			else
				buffer.append("<TD></TD>");
			buffer.append("</TR>");
		}
		buffer.append("</TABLE>");
		
		buffer.append(""+meth.getDescrption()+"");  
		
		Collection samples = meth.getCodeExamples();
		Iterator iter1 = samples.iterator();
		while (iter1.hasNext())
		{
			CodeExample ce = (CodeExample) iter1.next();
			buffer.append("<p>Example.</p><code>"+ce.getCode()+"</code>");
		}
		buffer.append("<BR><HR><BR>");
	}
	private String getHtmlForType(String type, String myEnum)
	{
		if(type.equals("void"))
		{
			return "void";
		}
		StringBuffer buffer = new StringBuffer();
		if(type.startsWith("["))
		{
			type = type.substring(1); //remove the "[";
			buffer.append("Array of ");
		}
		if(myEnum == null)
			buffer.append(getHtmlForObject(type));
		else
			buffer.append("string set or enumeration : " +getHtmlForEnumeration(type));
		return buffer.toString();
	}
	/**
	 * The value is both the link text and the last path segment of the object URL.
	 */
	private String getHtmlForObject(String value)
	{
		String url = ScriptApiHelpHelper.getObjectUrl(value);
		return new String("<a href='"+url+ "'>"+value+"</a>");
	}
	private String getHtmlForEnumeration(String value)
	{
		String url = ScriptApiHelpHelper.getEnumerationUrl(value);
		return new String("<a href='"+url+ "'>"+value+"</a>");
	}
	
	/**
	 * Writes the attribute name as a heading, a read-only marker when it applies, the description,
	 * and each code example in order.
	 */
	private void appendAttributeDescription(StringBuffer buffer, AttributeDescription att)
	{
		buffer.append("<TABLE width='100%'>");
		buffer.append("<TR><TD><H3>"+att.getName()+"</H3></TD></TR>");
		if(att.isReadonly())
			buffer.append("<TR><TD><b>Read only</b></TD></TR>");
		buffer.append("</TABLE>");
		buffer.append(""+att.getDescrption()+"");  
		
		Collection samples = att.getCodeExamples();
		Iterator iter = samples.iterator();
		while (iter.hasNext())
		{
			CodeExample ce = (CodeExample) iter.next();
			buffer.append("<p>Example.</p><code>"+ce.getCode()+"</code>");
		}
	}
	private  String getHtmlContent(EnumerationDescription desc)
	{
		StringBuffer buffer = new StringBuffer();
		// The title prefix tells string sets apart from plain enumerations. The body below is the
		// same for both: a table with one row per possible value, holding its display name and
		// description.
		if(desc instanceof StringSetDescription)
		{
			buffer.append("<HEAD><TITLE>String Set : "+desc.getDisplayName()+"</TITLE></HEAD>");
		}
		else
		{
			buffer.append("<HEAD><TITLE>Enumeration : "+desc.getDisplayName()+"</TITLE></HEAD>");
		}
		buffer.append("<BODY>");
		buffer.append("<H1>" + desc.getDisplayName() + "</H1>");
		buffer.append("<p>" + desc.getDescrption() + "</p>");
		buffer.append("<H2>Possible values</H2>");
		buffer.append("<TABLE width='100%'>");
		Collection pvs = desc.getPossibleValues();
		Iterator iter = pvs.iterator();
		while (iter.hasNext())
		{
			PossibleValue pv = (PossibleValue) iter.next();
			buffer.append("<TR><TD><b><li>"+pv.getDisplayName()+"</b></TD><TD>"+pv.getDescrption()+"</TD></TR>");
		}
		buffer.append("</TABLE>");
		buffer.append("</BODY>");
		return buffer.toString();
	}
}
