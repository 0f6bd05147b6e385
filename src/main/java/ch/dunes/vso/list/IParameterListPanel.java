/*
 * Shows IParameter objects as a two-column list of name and type, with the description as the only
 * detail entry; sorting and the search filter both work on name and type.
 */
package ch.dunes.vso.list;

import ch.dunes.model.IParameter;

/**
 * <b>Use for : </b>
 * Class to browse IParameter list
 */

public class IParameterListPanel extends GenericListPanel{

	@Override
	protected String[] getInformationKeys(Object value){
		IParameter param =((IParameter)value);
		return new String[]{_localizator.getResourceString("DESCRIPTION")};
	}
	
	@Override
	protected String[] getInformationValues(Object value){
		IParameter param =((IParameter)value);
		
		// A null description becomes an empty string, so the value array always has one entry to
		// match the single key.
		if(param.getDescription() != null ){
			return new String[]{param.getDescription()};
		}else{
			return new String[]{""};            
		}
	}
	@Override
	protected Comparable getComparisonValue(int column, Object object){
		IParameter param =((IParameter)object);
		switch(column){
			case 0:
				return param.getName();
			case 1:
				return param.getType();
		}
		// Columns outside 0 and 1 sort as the empty string, so they all compare equal.
		return "";
	}
	@Override
	protected String[] getColumnsTitle(){
		return new String[]{_localizator.getResourceString("NAME_COLUMN"),
							_localizator.getResourceString("TYPE_COLUMN")};
	}
	
	@Override
	protected Object getObjectValue(Object value, int column){
		IParameter param =((IParameter)value);
		switch(column){
			case 0:
				return param.getName();
			case 1:
				return param.getType();
		}
		return "";
	}
	
	@Override
	protected boolean matchSearch(Object value, String searchText){
		IParameter param =((IParameter)value);
		// A parameter matches when either its name or its type matches the search text through
		// matchInputString.
		if(matchInputString(param.getName(), searchText)){
			return true;
		}
		if(matchInputString(param.getType(), searchText)){
			return true;
		}        
		return false;
	}
}
