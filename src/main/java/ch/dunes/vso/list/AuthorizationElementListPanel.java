/*
 * Adapts authorization elements to the generic list table. The two columns show the element's
 * state icon with its name, and a fixed group icon with the common name of its linked LDAP
 * element. The detail area shows only the description, and sorting and search work on the name and
 * the group name.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.vso.state.AuthorizationElementStateHelper;

import javax.swing.Icon;


public class AuthorizationElementListPanel extends GenericListPanel {

	
	/**
	 * Loaded once for the class and shared by every row of the group column.
	 */
	private static Icon groupIcon = UIUtils.getIconImage(AuthorizationElementListPanel.class,"/ch/dunes/gui/graphics/icons/authorizationGroup_16x16.png");

	protected void initialize(){
		super.initialize();
	}

	protected String[] getInformationKeys(Object value){
		String[] keys = new String[]{_localizator.getResourceString("DESCRIPTION")};
		return keys;
	}

	protected String[] getInformationValues(Object value){
		AuthorizationElement element = (AuthorizationElement)value;
		String[] values = new String[]{element.getDescription()};
		return values;
	}

	protected String[] getColumnsTitle(){
		String[] values = new String[]{_localizator.getResourceString("NAME_COLUMN"), _localizator.getResourceString("GROUP_COLUMN")};		
		return values;
	}

	protected Object getObjectValue(Object value,int column){
		// A null row renders as "?" in every column rather than failing the cast below.
		if(value==null){
			return "?";
		}
		AuthorizationElement element = (AuthorizationElement)value;

		switch(column){
		case 0:
			return new Object[]{AuthorizationElementStateHelper.getIcon(element, true), element.getName()} ;
		case 1:
			// Without a linked LDAP element the cell shows "UNKNOWN", while sorting on this column
			// uses "" for the same case.
			String name = element.getLdapElement()!=null?element.getLdapElement().getCommonName():"UNKNOWN" ;
			return new Object[]{groupIcon, name};
		}
		return "";
	}

	protected Comparable getComparisonValue(int column, Object value){
		AuthorizationElement element = (AuthorizationElement)value;
		switch(column){
		case 0:
			return element.getName();
		case 1:
			return element.getLdapElement()!=null?element.getLdapElement().getCommonName():"" ;
		}
		return "";
	}

	protected boolean matchSearch(Object value,String string){
		AuthorizationElement element = (AuthorizationElement)value;
		// Search looks only at the name, never at the group.
		if(matchInputString(element.getName(), string)){
			return true;
		}
		return false;
	}
}
