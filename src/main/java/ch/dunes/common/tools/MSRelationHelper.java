/*
 * Holds string constants naming container kinds, root navigation items and a plugin key, grouped
 * into nested classes. The kinds "User", "UserGroup", "OrganizationalUnit" and "Group" match the
 * kind keys used by ADFilter.
 */
package ch.dunes.common.tools;

public class MSRelationHelper {

    public static class Container {
        public static final String SubDomain = "SubDomain";
        /**
         * The Containers kind is the string "Group", which ADFilter maps to objectClass=container.
         */
        public static final String Containers = "Group";
        public static final String OrganizationalUnit = "OrganizationalUnit";
        public static final String Users = "User";
        public static final String UserGroups = "UserGroup";
        /**
         * "Computer" differs from the "ComputerAD" key that ADFilter uses for computers.
         */
        public static final String Computers = "Computer";
        public static final String Unknown = "Unknown";
        public static final String Attribute = "Attribute";
    }

    public static class RootItem {
        public static final String Favorites = "Favorites";
        public static final String AdServerConfiguration = "AdServerConfiguration";
    }

    public static class AdPlugin {
        public static final String Hosts = "hosts";
    }

}
