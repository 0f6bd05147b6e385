/*
 * Lists LDAP users, groups, organizational units and domains fetched through an
 * IUserManagementFactory, limiting the search to the element kinds set in a bit mask. computeQuery
 * turns the typed text into a prefix DunesQuery carrying that mask, and findElements runs it
 * against the factory, wrapping failures in FinderGenericException. Each row shows an icon and
 * label chosen by the element's class, and the distinguished name is both the only detail entry
 * and the target of client-side search. The factory must be set, through the constructor,
 * setFactory or setVSOFactory, before a query runs. main and TestFactory open a standalone window
 * against a directory configured in code.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.login.ldap.ILdapFactory;
import ch.dunes.login.ldap.LdapAuthenticationException;
import ch.dunes.login.ldap.LdapDomain;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapFactory;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapOrganizationalUnit;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.users.IUserManagementFactory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLdap;
import ch.dunes.util.DunesServerException;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.swing.Icon;
import javax.swing.JFrame;

/**
 * <b>Use for : </b>
 * Panel for displaying lists of mixed LDAP elements : I.e. Users, Groups, Domains and OUs
 */
public class LdapElementListPanel extends FinderGenericListPanel implements ListPanelWithFactory {

	/**
	 * Bit flags for queryType, combined with |: USER | GROUP gives 3, and USER | GROUP | OU gives
	 * 7.
	 */
	public static final int GROUP = 1;
	public static final int USER = 2;
	public static final int OU = 4;
	public static final int DOMAIN = 8;
	public static final int USER_AND_GROUP = USER | GROUP;
	public static final int DOMAIN_AND_OU = OU | DOMAIN;
	
	private Icon userIcon;
	private Icon groupIcon;
	private Icon ouIcon;
	private Icon domainIcon;
	
	/**
	 * Stays null after the no-argument constructor until setFactory or setVSOFactory is called.
	 */
	private IUserManagementFactory factory;
	
	/**
	 * Bit mask of element kinds, passed unchanged into each QueryExpressionLdap built by
	 * computeQuery.
	 */
	private int queryType = USER_AND_GROUP;
	
	/**
	 * Initialize panel to list of users and groups.
	 */
	public LdapElementListPanel() {
		super();
		queryType = USER_AND_GROUP;
	}

	/**
	 * @param factory
	 * @param queryType
	 * 			Any combination of the queryType. Valid values are given by the static fields GROUP, USER, OU, DOMAIN.
	 * 			i.e. Search for users and organization for organization units : USER | OU
	 */
	public LdapElementListPanel(IUserManagementFactory factory, int queryType) {
		super();
		this.setFactory(factory);
		this.queryType = queryType;
	}
	
	protected void setFactory(IUserManagementFactory f){
		this.factory = f;
	}
	
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#initialize()
	 */
	protected void initialize(){
		super.initialize();
		userIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/user16x16.png");
		groupIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/group16x16.png");
		// OUs and domains share one icon image; the name cell tells them apart by its "-[ou]" or
		// "-[domain]" suffix.
		ouIcon = UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/LdapContainer-16x16.png");
		domainIcon = UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/LdapContainer-16x16.png");
		
	}
	
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getInformationKeys(Object)
	 */
	protected String[] getInformationKeys(Object value){
		// The key is the literal "DN", not a localized resource, and is the same for every
		// element.
		String[] keys = { "DN" };
		return keys;
	}


	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getInformationValues(Object)
	 */
	protected String[] getInformationValues(Object value){
		LdapElement elm =((LdapElement)value);
		String[] values = {elm.getDistinguishedName()};
		return values;
	}
	
	/**
	 * @see ch.dunes.vso.list.ListPanelWithFactory#setVSOFactory(ch.dunes.model.client.IVSOFactoryClient)
	 */
	public void setVSOFactory(IVSOFactoryClient factory) {
		// The client factory must also implement IUserManagementFactory, otherwise the cast throws
		// ClassCastException.
		setFactory((IUserManagementFactory)factory);
	}


	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getComparisonValue(int, Object)
	 */
	protected Comparable getComparisonValue(int column, Object object){
		LdapElement elm =((LdapElement)object);
		// Column 2 sorts by the localized element type from getElementType; any column outside 0
		// to 2 sorts as the empty string.
		switch(column){
		case 0:
			return elm.getCommonName();
		case 1:
			return elm.getDisplayInfo();
		case 2:
			return getElementType(elm);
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
	 * Builds the icon-and-text pair for column 0. Users and groups show their common name. Domains
	 * and OUs show their domain name or name with a kind suffix, falling back to the distinguished
	 * name when that is null, so a domain named "corp" reads "corp-[domain]". Other element
	 * classes get a null icon and the common name.
	 */
	private Object[] getElementNameCell(LdapElement elm){
		Icon icon = null;
		String text = elm.getCommonName();
		if(elm instanceof LdapUser){
			icon = userIcon;
		}else if(elm instanceof LdapGroup){
			icon = groupIcon;
		}else if(elm instanceof LdapDomain){
			if(((LdapDomain)elm).getDomainName() == null){
				text = ((LdapDomain)elm).getDistinguishedName() + "-[domain]";
			}else{
				text = ((LdapDomain)elm).getDomainName() + "-[domain]";
			}
			icon = domainIcon;
		}else if(elm instanceof LdapOrganizationalUnit){
			if(((LdapOrganizationalUnit)elm).getName() == null){
				text = ((LdapOrganizationalUnit)elm).getDistinguishedName() + "-[ou]";
			}else{
				text = ((LdapOrganizationalUnit)elm).getName() + "-[ou]";
			}
			icon = ouIcon;
		}
		return new Object[]{icon, text};
	}
	
	/**
	 * @see ch.dunes.vso.list.GenericListPanel#getObjectValue(Object, int)
	 */
	protected Object getObjectValue(Object value, int column){
		LdapElement elm =((LdapElement)value);
		switch(column){
		case 0:
			return getElementNameCell(elm);
		case 1:
			return elm.getDisplayInfo();
		case 2:
			return getElementType(elm);
		}
		return "";
	}

	/**
	 * @see ch.dunes.vso.list.GenericListPanel#matchSearch(Object, String)
	 */
	protected boolean matchSearch(Object value, String searchedText){
		LdapElement elm =((LdapElement)value);
		// Only the distinguished name is tested, after any "@domain" tail is dropped from the
		// search text, so typing "jdoe@corp" filters on "jdoe".
		searchedText = stripDomainPart(searchedText);
		if(matchInputString(elm.getDistinguishedName(), searchedText)){
			return true;
		}
		return false;
	}
	
	private String stripDomainPart(String searchedText){
		int i = searchedText.indexOf("@");
		if(i > 0){
			searchedText = searchedText.substring(0, i);
		}
		return searchedText;
	}
	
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
		// Any other subclass of LdapElement gets an empty type label.
		return "";
	}

 

	/**
	 * Standalone demo that connects TestFactory, prints any connection error and carries on, then
	 * shows users, groups and OUs in a 640 by 480 frame.
	 */
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();
										 
		
		JFrame f = new JFrame("LdapElements");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE) ;
	   	f.getContentPane().setLayout(new BorderLayout());
		
		TestFactory factory = new TestFactory();
		try {
			factory.connect();
		}catch(NamingException e) {
			e.printStackTrace();
		} catch (LdapAuthenticationException e) {
			e.printStackTrace();
		}
		LdapElementListPanel view = new LdapElementListPanel(factory, USER_AND_GROUP | OU );
		f.getContentPane().add(view, BorderLayout.CENTER);
		f.setBounds(100, 100, 640, 480);
		f.setVisible(true);
				
	}

	/**
	 * Minimal IUserManagementFactory that forwards searches and lookups to an ILdapFactory built
	 * from the connection properties set in connect.
	 */
	public static class TestFactory implements IUserManagementFactory {
		ILdapFactory _factory;

		public void connect() throws NamingException, LdapAuthenticationException{

			
			Properties prop = new Properties();
			prop.setProperty("ch.dunes.ldap.group-search","ou=Employees,%base");
			prop.setProperty("ch.dunes.ldap.user-search", "ou=Employees,%base");
			prop.setProperty("ch.dunes.ldap.principal","ldapuser@corp.example");
			prop.setProperty("ch.dunes.ldap.password","<password>");
			prop.setProperty("ch.dunes.ldap.url","ldap://directory.example/dc=corp,dc=example");
	
			// The first call builds the LdapFactory from the properties; later calls disconnect
			// the existing one and reconnect it with the same properties.
			if(_factory == null){
				_factory=  new LdapFactory(prop);
			}else{
				_factory.disconnect();
				_factory.connect(prop);
			}
		}


 
		
		/**
		 * @see ch.dunes.model.users.IUserManagementFactory#searchLdapElements(DunesQuery)
		 */
		public DunesQueryResult searchLdapElements(DunesQuery query)
				throws RemoteException, DunesServerException {
			try{
				return _factory.searchElements(query);
			}catch(NamingException e ){
				throw new DunesServerException("LDAP ERROR : " + e.getMessage());
			}
		}

		public LdapElement getLdapElement(String dn) throws RemoteException, DunesServerException {
			try{
				return _factory.findElement(dn);
			}catch(NamingException e ){
				throw new DunesServerException("LDAP ERROR : " + e.getMessage());
			}
		}

		public LdapUser getLdapUser(String dn) throws RemoteException, DunesServerException {
			// Throws ClassCastException if the distinguished name resolves to an element that is
			// not an LdapUser.
			return (LdapUser)getLdapElement(dn);
		}


		
	}

	/**
	 * @see ch.dunes.vso.list.FinderGenericListPanel#findElements(DunesQuery)
	 */
	protected DunesQueryResult findElements(DunesQuery query) 
		throws InterruptedException, FinderGenericException {
		try{
			return factory.searchLdapElements(query);
		}catch(Exception e){
			// Any exception from the factory call, checked or runtime, is rewrapped with its cause
			// attached, so the finder sees one failure type.
			throw new FinderGenericException("Cannot fetch Ldap element, reason : " + e.getMessage(), e);
		}
	}

	/**
	 * @see ch.dunes.vso.list.FinderGenericListPanel#computeQuery(String)
	 */
	protected DunesQuery computeQuery(String inputText) {
		DunesQuery result = null;

		// The trailing wildcard makes the search a prefix match: "smi" becomes "smi*", while null
		// or empty text becomes "*" and asks for every element of the selected kinds.
		if (inputText != null && inputText.length() > 0){
			inputText = inputText + "*";
		}else{
			inputText = "*";
		}
	
		// The query carries the kind mask and the application's default fetch size.
		result = new DunesQuery(new QueryExpressionLdap(queryType, inputText), getApplcationDefaultFetchSize());
		return result;
	}
	/**
	 * @see ch.dunes.vso.list.ListPanelWithFactory#getVSOFactory()
	 */
	public IVSOFactoryClient getVSOFactory() {
		return (IVSOFactoryClient)factory;
	}
	private class LdapQueryExpression extends QueryExpression{

		public LdapQueryExpression(String val) {
			super("name", val);
			q = val;
		}

		public String getOperand() {
			return "==";
		}

		public String getQueryString() {
			return q;
		}
		
		private String q;
		

	}
}
