/*
 * Shows the results of an SDK module search in a table whose columns come from the given finder
 * attributes. The constructor first splits the attributes into table columns and description
 * entries, and only then calls reloadStructure so the column titles exist. Typed text is wrapped
 * unchanged in an SDKQueryExpression, and findElements sends that string with the panel's type to
 * the factory. Rows are FinderResult objects, and display, sorting, filtering and the description
 * pane all read their attributes by name. setSdkFactory must be called before any search; without
 * a factory the lookup fails and is reported as a FinderGenericException.
 */
package ch.dunes.vso.list;

import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ISDKModuleFactory;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;

import java.util.Vector;

import javax.swing.Icon;

public class SDKFinderGenericListPanel extends FinderGenericListPanel 
{

	protected ISDKModuleFactory sdkFactory;
	private FinderAttribute[] m_finderAttributesForTable;
	private FinderAttribute[] m_finderAttributesForDescription;
	private String m_type;
	private Icon m_icon;
	
	public SDKFinderGenericListPanel(String type, FinderAttribute[] finderAttributes, Icon icon) 
	{
		super();
		this.m_type = type;
		// Must run before reloadStructure, because getColumnsTitle reads the table attribute array
		// that this call fills.
		computeFinderAttributes(finderAttributes);
		this.m_icon = icon;
		reloadStructure();
	}
	
	protected DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException
	{
		// The cast only holds for queries built by computeQuery; it sits outside the try, so a
		// wrong query type is not wrapped in FinderGenericException.
		SDKQueryExpression eq = (SDKQueryExpression) query.getQueryElement();
		try {
			return getSdkFactory().find(m_type, eq.getQueryString(), ConvertorContext.REMOTE_CONTEXT);
		} catch (Exception e) {
			// Every failure, including a missing factory, becomes a FinderGenericException that
			// keeps only the message text.
			throw new FinderGenericException("Unable to fetch, reason : " + e.getMessage());
		}
	}

	protected DunesQuery computeQuery(String inputText)
	{
		return new DunesQuery(new SDKQueryExpression(inputText));
	}
	
	/**
	 * Keeps the input order, and one attribute can land in both arrays. For example, A (table,
	 * PROPERTY, description) and B (description only, not PROPERTY) give table [A] and description
	 * [A]. A null input array throws.
	 */
	private void computeFinderAttributes(FinderAttribute[] finderAttributes)
	{
		Vector<FinderAttribute> attributeTable = new Vector<FinderAttribute>();
		Vector<FinderAttribute> attributeDesc = new Vector<FinderAttribute>();
		for(int i = 0; i<finderAttributes.length; i++)
		{
			FinderAttribute fa = finderAttributes[i];
			if(fa.isShowInTable()) attributeTable.add(fa);
			if(fa.isShowInDescription()) 
			{
				// Only attributes of type PROPERTY are shown in the description.
				if(fa.getType() == FinderAttribute.PROPERTY) attributeDesc.add(fa);
			}
		}

		this.m_finderAttributesForTable = new FinderAttribute[attributeTable.size()];
		attributeTable.toArray(m_finderAttributesForTable);

		this.m_finderAttributesForDescription = new FinderAttribute[attributeDesc.size()];
		attributeDesc.toArray(m_finderAttributesForDescription);
	}
	
	@Override
	protected String[] getInformationKeys(Object value) 
	{
		// Slot 0 holds the ID label, so the array is one longer than the description attributes;
		// keys line up index by index with getInformationValues.
		String[] ret = new String[this.m_finderAttributesForDescription.length+1];
		ret[0] = _localizator.getResourceString("ID");
		for(int i = 0; i<m_finderAttributesForDescription.length; i++) 
		{
			FinderAttribute fa = m_finderAttributesForDescription[i];
			ret[i+1] = fa.getDisplayName();
		}
		return ret;
	}
	
	@Override
	protected String[] getInformationValues(Object value) 
	{
		String[] ret = new String[this.m_finderAttributesForDescription.length+1];
		ret[0] = ((FinderResult) value).getId();
		for(int i = 0; i<m_finderAttributesForDescription.length; i++) 
		{
			FinderAttribute fa = m_finderAttributesForDescription[i];
			ret[i+1] = ((FinderResult) value).get(fa.getName());
		}
		return ret;
	}

	@Override
	protected Comparable getComparisonValue(int column, Object object) 
	{
		// The column number indexes the table attributes directly, and the value returned may be
		// null when the result lacks that attribute.
		String attName = this.m_finderAttributesForTable[column].getName();
		return ((FinderResult) object).get(attName);
	}
	
	@Override
	protected String[] getColumnsTitle() 
	{
		// Until computeFinderAttributes has run this field is null, and the panel then reports no
		// columns.
		if(this.m_finderAttributesForTable != null) {
			String[] titleResult = new String[this.m_finderAttributesForTable.length];
			for(int i = 0; i<m_finderAttributesForTable.length; i++)
			{
				FinderAttribute fa = this.m_finderAttributesForTable[i];
				titleResult[i] = fa.getDisplayName();
			}
			return titleResult;
		} else 
			return new String[0];
	}

	@Override
	protected Object getObjectValue(Object value, int column) 
	{
		String attName = this.m_finderAttributesForTable[column].getName();
		// Only the first column carries the icon, paired with the text, and only when an icon was
		// given; sorting still uses the plain text from getComparisonValue.
		if(m_icon != null && column == 0)
			return new Object[]{m_icon, ((FinderResult) value).get(attName)};
		else
			return ((FinderResult) value).get(attName);
	}
	
	@Override
	protected boolean matchSearch(Object value, String string) 
	{
		for(int t = 0; t<m_finderAttributesForTable.length; t++)
		{
			String attName = this.m_finderAttributesForTable[t].getName();
			String objVal = ((FinderResult) value).get(attName);
			if(objVal != null)
			{
				// Case-insensitive substring match over table attributes only: "abc" matches
				// "xABCy". Null values are skipped, and description-only attributes are never
				// searched.
				int index = objVal.toUpperCase().indexOf(string.toUpperCase());
				if(index != -1) return true; 
			}
		}
		return false;
	}
	
	/**
	 * Two FinderResults count as the same row when their IDs are equal; any other pair is left to
	 * the superclass.
	 */
	protected boolean isSameObject(Object one, Object two)
	{
		if(one instanceof FinderResult && two instanceof FinderResult)
		{
			FinderResult fr1 = (FinderResult) one;
			FinderResult fr2 = (FinderResult) two;
			return fr1.getId().equals(fr2.getId());
		}
		else
			return super.isSameObject(one,two);		
	}
	
	/**
	 * Query expression carrying the raw search string.
	 */
	private class SDKQueryExpression extends QueryExpression
	{
		private String queryString;

		public SDKQueryExpression(String val)
		{
			// The superclass gets "name" and the value, but findElements reads only
			// getQueryString.
			super("name", val);
			this.queryString = val;
		}
		
		/**
		 * The operand is fixed as equality whatever the input.
		 */
		public String getOperand()
		{
			return "==";
		}
		
		public String getQueryString() {
			return queryString;
		}
	}
	
	public ISDKModuleFactory getSdkFactory()
	{
		return sdkFactory;
	}
	
	public void setSdkFactory(ISDKModuleFactory sdkFactory)
	{
		this.sdkFactory = sdkFactory;
	}
}
