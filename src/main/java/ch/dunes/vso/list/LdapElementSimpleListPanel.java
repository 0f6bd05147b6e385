/*
 * Displays a ready-made list of LDAP elements and NotFoundObject placeholders without running any
 * query of its own. Each override first checks for a NotFoundObject and hands it to the base
 * class's not-found helpers; otherwise it casts the value to LdapElement. Rows show an icon with
 * the common name, then display info and type, while the details and the client-side search use
 * the distinguished name.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.login.ldap.LdapDomain;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapOrganizationalUnit;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.type.NotFoundObject;

import javax.swing.Icon;

/**
 * <b>Use for : </b>
 * Panel for displaying lists of mixed LDAP elements : I.e. Users, Groups, Domains and OUs
 */
public class LdapElementSimpleListPanel extends GenericListPanel {
	
	/**
	 * Only users and groups get icons; every other element kind shows no icon in the name cell.
	 */
	private Icon userIcon;
	private Icon groupIcon;
	
	public LdapElementSimpleListPanel() {
		super();
	}
	
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#initialize()
	 */
	protected void initialize(){
		super.initialize();
		userIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/user16x16.png");
		groupIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/group16x16.png");
		
	}
    
    /**
     * @see ch.dunes.vso.list.GenericListPanel#getComparisonValue(int, Object)
     */
    protected Comparable getComparisonValue(int column, Object object){
        // The placeholder sorts by the base class's not-found comparison value in every column.
        if(object instanceof NotFoundObject) {
            return getNotFoundComparison();
        }else{
    		LdapElement elm =((LdapElement)object);
    		switch(column){
    		case 0:
    			return elm.getCommonName();
    		case 1:
    			return elm.getDisplayInfo();
    		case 2:
    			return getElementType(elm);
    		}
        }
		// Columns outside 0 to 2 sort as the empty string.
		return "";
    }
    
	/**
	 * Returns the localized type name of the given element.
	 */
	private String getElementType(LdapElement elm){
		if(elm instanceof LdapUser){
			return _localizator.getResourceString("USER");
		}else if(elm instanceof LdapGroup){
			return _localizator.getResourceString("GROUP");
		}else if(elm instanceof LdapDomain){
			return _localizator.getResourceString("DOMAIN");
		}else if(elm instanceof LdapOrganizationalUnit){
			return _localizator.getResourceString("ORGANIZATIONAL_UNIT");
		}
		return "";
	}
	
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getColumnsTitle()
	 */
	protected String[] getColumnsTitle(){
		String[] values = {		_localizator.getResourceString("NAME_COLUMN"), 
								_localizator.getResourceString("DESCRIPTION")
							};
		return values;
	}
    
	/**
	 * Returns the icon and the common name of the given element.
	 */
	private Object[] getElementNameCell(LdapElement elm){
		// Unlike LdapElementListPanel, domains and OUs keep their plain common name, with a null
		// icon and no kind suffix.
		Icon icon = null;
		String text = elm.getCommonName();
		if(elm instanceof LdapUser){
			icon = userIcon;
		}else if(elm instanceof LdapGroup){
			icon = groupIcon;
		}
		return new Object[]{icon, text};
	}
	
    
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getObjectValue(Object, int)
	 */
	protected Object getObjectValue(Object value, int column){
        if(value instanceof NotFoundObject) {
            // A placeholder row shows its not-found cell only in column 0 and blank text in the
            // other columns.
            if(column == 0){
                return getNotFoundObjectValue();
            }else{
                return "";
            }
        }else{
    		LdapElement elm =((LdapElement)value);
    		switch(column){
    		case 0:
    			return getElementNameCell(elm);
    		case 1:
    			return elm.getDisplayInfo();
    		case 2:
    			return getElementType(elm);
    		}
        }
        return "";
    }
	

    
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getInformationKeys(Object)
	 */
	protected String[] getInformationKeys(Object value){
        if(value instanceof NotFoundObject) {
            return getNotFoundInformationKeys();
        }else{
    		// The key is the literal "DN", not a localized resource.
    		String[] keys = { "DN" };
    		return keys;
        }
	}



    /**
     * @see ch.dunes.vso.list.GenericListPanel#getInformationValues(Object)
     */
    protected String[] getInformationValues(Object value){
        if(value instanceof NotFoundObject) {
            return getNotFoundInformationValues((NotFoundObject)value);
        }else{
    		LdapElement elm =((LdapElement)value);
    		String[] values = {elm.getDistinguishedName()};
    		return values;
        }
    }


	/**
	 * @see ch.dunes.vso.list.GenericListPanel#matchSearch(Object, String)
	 */
	protected boolean matchSearch(Object value, String searchText){
    
        // A placeholder always matches, so it stays visible whatever the search text is.
        if(value instanceof NotFoundObject) {
            return true;
        }else{
    		LdapElement elm =((LdapElement)value);
    		// Only the distinguished name is searched, and unlike in LdapElementListPanel the text
    		// is not cut at "@".
    		if(matchInputString(elm.getDistinguishedName(), searchText)){
    			return true;
    		}
        }
		return false;
	}

}
