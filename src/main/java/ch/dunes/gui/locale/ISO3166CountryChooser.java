/*
 * Builds a list of countries from the locales the Java runtime reports, and offers it as a chooser
 * dialog or a combo box. The list is built on the first call to getElements, which drops locales
 * that have no country and keeps one entry per display name. It is then sorted by name. Each
 * public lookup goes through getElements, so the cached list is shared by all of them.
 */
package ch.dunes.gui.locale;

import ch.dunes.gui.StringListChooser;
import ch.dunes.gui.UIUtils;

import java.awt.Component;
import java.awt.Window;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;

public class ISO3166CountryChooser {
    
	/**
	 * Null until the first call to getElements. After that it holds the sorted, de-duplicated list
	 * for this chooser's lifetime.
	 */
	private Vector<ISO3166Element> elements;
	
    public synchronized Vector<ISO3166Element> getElements() {
    	if (elements == null) {
            readElements();
        }
        return elements;
    }

    public synchronized ISO3166Element[] getElementArray() {
    	ISO3166Element[] ret = new ISO3166Element[getElements().size()];
    	getElements().toArray(ret);
        return ret;
    }
    
    /**
     * Names come out in the same sorted order as the elements, so an index into this array matches
     * getElementArray.
     */
    public String[] getCountries() {
    	getElements();
    	String ret[] = new String[getElements().size()];
    	int i=0;
    	for (ISO3166Element elm : getElements()) {
    		ret[i] = elm.name;
    		i++;
    	}
    	return ret;
    }
    
    /**
     * Linear search on the exact display name; it returns null when nothing matches.
     */
    public ISO3166Element findForCountryName(String country) {
    	for (ISO3166Element elm : getElements()) {
    		if (elm.name.equals(country)) {
    			return elm;
    		}
    	}
    	return null;
    }
    
    /**
     * Several locales share one country, for example French and German in Switzerland. The table
     * records names already seen, so the first locale with a given display name wins.
     */
    private void readElements() {

        Hashtable<String, String> table = new Hashtable<String, String>();
       	elements = new Vector<ISO3166Element>();

        Locale[] all = Locale.getAvailableLocales();
        
        for (Locale locale : all) {
        	if (locale.getDisplayCountry().length()>0) {
            	ISO3166Element element = new ISO3166Element();
            	element.name = locale.getDisplayCountry();
            	element.code2 = locale.getCountry();
            	element.code3 = locale.getISO3Country();
            	if (table.get(element.name)==null) {
            		elements.add(element);
            		table.put(element.name, "OK");
            	}
        	}
        }
        
        
        // The order follows ISO3166Element.compareTo, which compares names with plain String
        // comparison rather than locale-aware collation.
        Collections.sort(elements);
    }
    
    public static class ISO3166Element implements Comparable {
        public String name;
        public String code2;
        public String code3;
        
        public int compareTo(Object o) {
            // Compares only the display names, so two elements with the same name compare as
            // equal.
            return name.compareTo(((ISO3166Element) o).name);
        }
        
        public String toString() {
        	return name + " (" + code2 + ")";
        }
    }
    
    public static void main(String args[]) {
    	ISO3166CountryChooser reader = new ISO3166CountryChooser();
    	Vector<ISO3166Element> elms = reader.getElements();
    	for (ISO3166Element element : elms) {
    		System.out.println(element.code2 + " - " + element.name + "");
 		}
    }

    /**
     * The chosen name is mapped back to its two-letter code. A null result from the chooser gives
     * null.
     */
    public static String chooseCountryCode(Component owner) {
    	ISO3166CountryChooser base = new ISO3166CountryChooser();
    	String [] list = base.getCountries();
    	Window w = UIUtils.getParentWindow(owner);
    	String country = StringListChooser.chooseString(w, "", "", list);
    	if (country != null) {
    		ISO3166Element elm = base.findForCountryName(country);
    		return elm.code2;
    	}
    	return null;
    }
    
	public static JComboBox createComboBox() {
    	ISO3166CountryChooser base = new ISO3166CountryChooser();
    	JComboBox combo = new JComboBox(base.getElementArray());
		return combo;
		
	}
}
