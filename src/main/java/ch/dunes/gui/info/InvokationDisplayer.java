/*
 * Builds an object's display text by evaluating the stored expression on it through Reflector,
 * with an optional "base:" prefix. It returns the same fixed icon for every object.
 */
package ch.dunes.gui.info;

import ch.dunes.reflection.Reflector;

import javax.swing.Icon;

public class InvokationDisplayer implements ObjectDisplayer
{
	public String methodName;
	public String base;
	public Icon icon;

	public InvokationDisplayer(String m)
	{
		methodName = m;
	}

	public InvokationDisplayer(String m, Icon icon)
	{
		methodName = m;
		this.icon = icon;
	}

	public InvokationDisplayer(String m, String base)
	{
		methodName = m;
		this.base = base;
	}

	public InvokationDisplayer(String m, String base, Icon icon)
	{
		methodName = m;
		this.base = base;
		this.icon = icon;

	}

	/**
	 * Null objects give the shared null marker. If evaluation fails or returns null, the text is
	 * empty, so a base of "Id" yields "Id:"; failures also print a stack trace.
	 */
	public String getDisplayableName(Object obj)
	{
		if (obj == null)
			return ObjectDisplayCenter.NULL_VALUE_INFO;

		String text = "";
		try
		{
			Object ret = Reflector.invokeExpressionOnTarget(methodName, obj);
			if (ret != null)
				text = ret.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			text = "";
		}

		if (base != null)
			return this.base + ":" + text;

		return text;
	}

	public Icon getDisplayableIcon(Object object)
	{
		return this.icon;
	}
}
