package com.vmware.o11n.security.annotations;

/**
 * The rights on an element that a server method can require (see AccessRightsRestricted) or
 * filter its result by (see AccessRightsFiltered).
 */
public enum AccessRightsActions {
    /**
     * Annotations name these constants, so renaming one changes the right every use refers to.
     */
    View,
    Inspect,
    Edit,
    Execute,
    Admin
}
