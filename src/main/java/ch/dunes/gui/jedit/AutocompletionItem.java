/*
 * A completion candidate holding display text, the code to insert, a kind constant and a
 * description. Factory methods set the kind, code and description, and string items wrap the code
 * in quotes. AutocompletionFrame picks a cell style by kind, and CompletionToken inserts the code,
 * falling back to the display name when the code is null.
 */
package ch.dunes.gui.jedit;

public class AutocompletionItem implements Comparable
{
	/**
	 * Kind constants: AutocompletionFrame maps each to a syntax style, and compareTo orders items
	 * by them.
	 */
	public static final int TYPE_VARIABLE = 1;
	public static final int TYPE_STATMENT = 2;
	public static final int TYPE_CLASS = 3;
	public static final int TYPE_ACTION = 4;
	public static final int TYPE_ATTRIBUTE = 5;
	public static final int TYPE_METHOD = 6;
	public static final int TYPE_OTHER = 7;
	public static final int TYPE_STRING = 8;

	private String displayName;
	private String completionCode;
	private int type;

	private String description;

	public static AutocompletionItem createVariableItem(String name)
	{
		return new AutocompletionItem(TYPE_VARIABLE, name);
	}

	public static AutocompletionItem createAttributeItem(String name)
	{
		return new AutocompletionItem(TYPE_ATTRIBUTE, name);
	}

	/**
	 * The code is the name in double quotes, so the list shows abc but inserts "abc".
	 */
	public static AutocompletionItem createStringItem(String name)
	{
		AutocompletionItem ret = new AutocompletionItem(TYPE_STRING, name);
		ret.setCompletionCode("\"" + name+ "\"");
		return ret;
	}
	public static AutocompletionItem createMethodItem(String name, String code, String desc)
	{
		AutocompletionItem ret = new AutocompletionItem(TYPE_METHOD, name);
		ret.setCompletionCode(code);
		ret.setDescription(desc);
		return ret;
	}
	public static AutocompletionItem createActionItem(String name, String code, String desc)
	{
		AutocompletionItem ret = new AutocompletionItem(TYPE_ACTION, name);
		ret.setCompletionCode(code);
		ret.setDescription(desc);
		return ret;
	}
	public static AutocompletionItem createClassItem(String name, String code, String desc)
	{
		AutocompletionItem ret = new AutocompletionItem(TYPE_CLASS, name);
		ret.setCompletionCode(code);
		ret.setDescription(desc);
		return ret;
	}
	public static AutocompletionItem createStatment(String name, String code, String desc)
	{
		AutocompletionItem ret = new AutocompletionItem(TYPE_STATMENT, name);
		ret.setCompletionCode(code);
		ret.setDescription(desc);
		return ret;
	}



	/**
	 * The completion code equals the display name until a factory or setter replaces it.
	 */
	public AutocompletionItem(int type, String displayName)
	{
		this.displayName = displayName;
		this.completionCode = this.displayName;
		this.type = type;
	}

	public String getCompletionCode()
	{
		return completionCode;
	}

	public void setCompletionCode(String completionCode)
	{
		this.completionCode = completionCode;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Higher kind values sort first, then display names ascending. A method (6) precedes a
	 * variable (1) because 1 - 6 is negative. Non-items compare as equal.
	 */
	public int compareTo(Object o)
	{
		int val = 0;
		if (o instanceof AutocompletionItem)
		{
			AutocompletionItem other = (AutocompletionItem)o;
			val = other.getType() - this.getType();
			if (val == 0)
			{
				val = getDisplayName().compareTo(other.getDisplayName());
			}
		}

		return val;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Case-sensitive prefix test on the display name; an empty root matches every item.
	 */
	public boolean matchString(String root)
	{
		if (displayName.startsWith(root))
		{
			return true;
		}
		return false;
	}
}
