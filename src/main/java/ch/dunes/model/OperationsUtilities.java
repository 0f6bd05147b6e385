package ch.dunes.model;

/**
 * Reads the operations an element allows (IOperationsVerifier): letters v (view its content),
 * e (edit) and f (forward: export), in any case. An element without operations string allows all.
 */
public class OperationsUtilities {

    public static final char VIEW = 'v';
    public static final char EDIT = 'e';
    public static final char EXPORT = 'f';

    private OperationsUtilities() {
    }

    public static boolean isOperationAllowed(String allowedOperations, char operation) {
        // Null means no restriction, while an empty string allows nothing. Case is ignored on both
        // sides, so "VE" allows 'e'.
        return allowedOperations == null
                || allowedOperations.toLowerCase().indexOf(Character.toLowerCase(operation)) >= 0;
    }

    private static boolean isAllowed(Object object, char operation) {
        // An object that does not verify operations allows every operation.
        return !(object instanceof IOperationsVerifier)
                || isOperationAllowed(((IOperationsVerifier) object).getAllowedOperations(), operation);
    }

    public static boolean isEditable(Object object) {
        return isAllowed(object, EDIT);
    }

    public static boolean isExportable(Object object) {
        return isAllowed(object, EXPORT);
    }

    /** An element whose content may not be viewed is kept obfuscated. */
    public static boolean isObfuscated(Object object) {
        return !isAllowed(object, VIEW);
    }

    /**
     * The allowed operations as "vef", a '-' for each one not allowed ("v--": view only).
     */
    public static String getDisplayableRgihts(Object object) {
        StringBuilder rights = new StringBuilder();
        // The order is fixed as view, edit, export, so an element allowing only "f" gives "--f".
        for (char operation : new char[] { VIEW, EDIT, EXPORT }) {
            rights.append(isAllowed(object, operation) ? operation : '-');
        }
        return rights.toString();
    }
}
