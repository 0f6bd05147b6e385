package ch.dunes.vso.list;

import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.util.Localizator;

import java.util.Vector;

import javax.swing.Icon;

/**
 * <p>JPanel for displaying data in a FinderResult list.</p>
 */
public class FinderResultListPanel extends GenericListPanel{

	/**
	 * One localizator shared by every list panel in this package, read from the ListPanel resource
	 * bundle; subclasses use it for their column titles and type names.
	 */
	protected static Localizator _localizator = 
		new Localizator(FinderResultListPanel.class.getClassLoader(), "ch/dunes/vso/list/ListPanel");

	/**
	 * Contains all attributes to show on the table
	 */
	private FinderAttribute[] m_finderAttributesForTable;
	/**
	 * Contains all attributes to show on the description
	 */
	private FinderAttribute[] m_finderAttributesForDescription;
	/**
	 * The type name, needed to query
	 */
	private String m_type;
	private Icon m_icon;
	/** Creates a new instance of FinderResultListPanel.
	 *
	 */
	public FinderResultListPanel(String type, FinderAttribute[] finderAttributes, Icon icon) {
		super();
		
		this.m_type = type; 
		// Must run before reloadStructure, which asks getColumnsTitle for the table attributes;
		// the super constructor runs before these fields are set, and getColumnsTitle tolerates
		// that with an empty title array.
		computeFinderAttributes(finderAttributes);
		this.m_icon = icon;     

		// Rebuilds the table now that type, attributes and icon are all set.
		reloadStructure();
	}
	public String getType(){
		return m_type;
	}
	/**
	 * Compute which attribute to use on table (and which ones on description)
	 * 
	 * @param finderAttributes
	 */
	private void computeFinderAttributes(FinderAttribute[] finderAttributes){
		// Splits the attributes into two arrays; an attribute may land in both, in one or in
		// neither.
		Vector	attributeTable = new Vector(), 
				attributeDesc = new Vector();
		for (int i = 0; i < finderAttributes.length; i++) {
			FinderAttribute fa = finderAttributes[i];
			if (fa.isShowInTable()){
				attributeTable.add(fa);
			}
			// Only attributes whose type is PROPERTY go into the description; attributes of any other
			// type are dropped from it even when flagged for description.
			if (fa.isShowInDescription() && fa.getType() == FinderAttribute.PROPERTY){
				attributeDesc.add(fa);
			}
		}
		// compute attriubtes to use on table columns
		m_finderAttributesForTable = new FinderAttribute[attributeTable.size()];
		attributeTable.copyInto(m_finderAttributesForTable);
		// compute attriubtes to use on description
		m_finderAttributesForDescription = new FinderAttribute[attributeDesc.size()];
		attributeDesc.copyInto(m_finderAttributesForDescription);
	}
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getInformationKeys(Object)
	 */
	protected String[] getInformationKeys(Object value){
		if(value instanceof NotFoundObject) {
			return getNotFoundInformationKeys();
		}else{
			// Slot 0 holds the ID label, so the array is one longer than the description
			// attributes; with no such attributes it holds just the ID.
			String[] ret = new String[m_finderAttributesForDescription.length + 1];
			ret[0] = _localizator.getResourceString("ID");
			for(int i = 0;i < m_finderAttributesForDescription.length;i++){
				FinderAttribute fa = m_finderAttributesForDescription[i];
				ret[i + 1] = fa.getDisplayName();
			}
			return ret;
		}
	}
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getInformationValues(Object)
	 */
	protected String[] getInformationValues(Object value){
		if(value instanceof NotFoundObject) {
			return getNotFoundInformationValues((NotFoundObject)value);
		}else{
			// Same layout as getInformationKeys: slot 0 is the result id, slot i + 1 is the value
			// of description attribute i, so keys and values stay aligned.
			String[] ret = new String[m_finderAttributesForDescription.length + 1];
			ret[0] =((FinderResult)value).getId();
			for(int i = 0;i < m_finderAttributesForDescription.length;i++){
				FinderAttribute fa = m_finderAttributesForDescription[i];
				ret[i + 1] = ((FinderResult)value).get(fa.getName());
			}
			return ret;
		}
	}
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getComparisonValue(int, Object)
	 */
	protected Comparable getComparisonValue(int column, Object object){
		if(object instanceof NotFoundObject) {
			return getNotFoundComparison();
		}else{
			// Column index maps straight to the table attribute array, so the column count must
			// match getColumnsTitle.
			String attName = m_finderAttributesForTable[column].getName();
			return ((FinderResult)object).get(attName);
		}
	}
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getColumnsTitle()
	 */
	protected String[] getColumnsTitle(){
		// Guards the call made from the super constructor, before computeFinderAttributes has
		// filled the array.
		if(m_finderAttributesForTable != null){
			String[] titleResult = new String[m_finderAttributesForTable.length];
			for (int i = 0; i < m_finderAttributesForTable.length; i++) {
				FinderAttribute fa = m_finderAttributesForTable[i];
				titleResult[i] = fa.getDisplayName();
			}
			return titleResult;
		}
		return new String[0];
	}
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getObjectValue(Object, int)
	 */
	protected Object getObjectValue(Object value, int column){
		// A not found row shows its marker only in the first column and blanks elsewhere.
		if(value instanceof NotFoundObject) {
			if(column == 0){
				return getNotFoundObjectValue();
			}else{
				return "";
			}
		}
		String attName = m_finderAttributesForTable[column].getName();
		// With an icon, the first column cell becomes an {icon, text} pair instead of plain text.
		if (m_icon != null && column == 0){
			return new Object[] {m_icon, ((FinderResult)value).get(attName)};		
		}else{
			return ((FinderResult)value).get(attName);
		}
	}
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#matchSearch(Object, String)
	 */
	protected boolean matchSearch(Object value, String searchText){
		if(value instanceof NotFoundObject) {
			return false;
		}else{
			// Case-insensitive substring match over the table columns only; null values are
			// skipped. Not found rows never match.
			for (int t = 0 ; t < m_finderAttributesForTable.length; t++){
				String attName = m_finderAttributesForTable[t].getName();
				String objVal = ((FinderResult)value).get(attName);
				if (objVal != null){
					if (objVal.toUpperCase().indexOf(searchText.toUpperCase()) != -1){
						return true;
					}
				}
			}
			return false;
		}
	}
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#isSameObject(Object, Object)
	 */
	protected boolean isSameObject(Object one, Object two) {
		if(one instanceof FinderResult && two instanceof FinderResult){
			FinderResult fr1 = (FinderResult)one;
			FinderResult fr2 = (FinderResult)two;
			// Two results count as the same row when their ids are equal, whatever their other
			// attribute values.
			return fr1.getId().equals(fr2.getId());
		}else{
			return super.isSameObject(one, two);
		}
	}
}
