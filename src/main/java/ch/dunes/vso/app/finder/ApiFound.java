/*
 * Wraps one API description found by a search and derives its display values from it. Name,
 * description text, icon and type come from the wrapped description. setStack turns the path of
 * enclosing descriptions into a category, and getName puts that category before the element's own
 * name.
 */
package ch.dunes.vso.app.finder;

import ch.dunes.scripting.api.BrowsableDescription;
import ch.dunes.scripting.api.MemberDescription;
import ch.dunes.scripting.api.SDKModule;
import ch.dunes.vso.api.view.ApiIcons;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;

public class ApiFound
{
	private BrowsableDescription	source;
	private String					categoryName;
	
	public ApiFound(BrowsableDescription description)
	{
		this.source = description;
	}
	
	/**
	 * With no category the bare info name is returned. Otherwise a member is joined with "." and
	 * anything else with " / ". For example, category "M / Obj" and a member "run" give "M /
	 * Obj.run".
	 */
	public String getName()
	{
		if (this.categoryName == null || this.categoryName.length() == 0)
		{
			return this.source.getInfoName();
		}
		if (this.source instanceof MemberDescription)
		{
			return this.categoryName + "." + this.source.getInfoName();
		}
		else
		{
			return this.categoryName + " / " + this.source.getInfoName();
		}
	}
	
	public String getInfo()
	{
		return this.source.getDescrption();
	}
	
	public Icon getIcon()
	{
		return ApiIcons.getDescriptionIcon(this.source);
	}
	
	public String getType()
	{
		return this.source.getTypeInfo();
	}
	
	/**
	 * The separator after each element depends on that element: " / " after a module, "." after
	 * anything else, and none after the last. An empty stack gives an empty category.
	 */
	public void setStack(Vector<BrowsableDescription> stack)
	{
		StringBuffer buffer = new StringBuffer();
		for (Iterator<BrowsableDescription> it = stack.iterator(); it.hasNext();)
		{
			BrowsableDescription desc = it.next();
			buffer.append(desc.getInfoName());
			if (it.hasNext())
			{
				if (desc instanceof SDKModule)
				{
					buffer.append(" / ");
				}
				else
				{
					buffer.append(".");
				}
			}
		}
		this.categoryName = buffer.toString();
	}
	
	public String getCategoryName()
	{
		return this.categoryName;
	}
	
	public void setCategoryName(String categoryName)
	{
		this.categoryName = categoryName;
	}
	
	public Object getSource()
	{
		return this.source;
	}
}
