/*
 * Plain, non-finder list of configuration elements with three columns: state icon with name,
 * version, and category path from the root down. Sorting uses the name, the version and the path
 * string, and search checks only the name. The detail area shows the description.
 */
package ch.dunes.vso.list;

import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.vso.state.ConfigurationElementStateHelper;

public class ConfigurationElementListPanel extends GenericListPanel {


    protected void initialize() {
        super.initialize();


    }

    protected String[] getInformationKeys(Object value) {
        String[] keys = new String[]{_localizator.getResourceString("DESCRIPTION")
        };
        return keys;
    }

    protected String[] getInformationValues(Object value) {
        ConfigurationElement element = (ConfigurationElement) value;
        String[] values = new String[]{
                element.getDescription()
        };
        return values;
    }


    protected String[] getColumnsTitle() {

        String[] values = new String[]{_localizator.getResourceString("NAME_COLUMN"),
                _localizator.getResourceString("VERSION_COLUMN"),
                _localizator.getResourceString("CATEGORY_COLUMN")
        };
        return values;

    }

    protected Object getObjectValue(Object value, int column) {
        // Null rows show "?" in every column instead of failing the cast.
        if (value == null) {
            return "?";
        }
        ConfigurationElement element = (ConfigurationElement) value;
        switch (column) {
            case 0:

                return new Object[]{
                        ConfigurationElementStateHelper.getIcon(element, true),
                        element.getName()
                };

            case 1:
                return element.getVersion();
            case 2:
            	return getCategoryDisplay(element);

        }
        return "";
    }

    /**
     * Walks from the element's category up through its parents, prepending each name with " / "
     * between names. Category B under A yields "A / B", and an element with no category yields "".
     */
    private String getCategoryDisplay(ConfigurationElement element) {
    	StringBuffer buffer = new StringBuffer("");
    	ConfigurationElementCategory cat = element.getConfigurationElementCategory();
    	while (cat != null) {
    		buffer.insert(0, cat.getName());
    		cat = cat.getParentConfigurationElementCategory();
    		if (cat != null) {
    			buffer.insert(0, " / ");
    		}
    	}
    	return buffer.toString();
    }

    protected Comparable getComparisonValue(int column, Object value) {
        ConfigurationElement element = (ConfigurationElement) value;
        switch (column) {
        case 0:
            return element.getName();
        case 1:
            return element.getVersion();
        case 2:
            return getCategoryDisplay(element);
        }
        return "";
    }

    protected boolean matchSearch(Object value, String string) {
        ConfigurationElement element = (ConfigurationElement) value;
        // Only the name is matched; version and category are ignored by search.
        if (matchInputString(element.getName(), string)) {
            return true;
        }
        return false;
    }
}
