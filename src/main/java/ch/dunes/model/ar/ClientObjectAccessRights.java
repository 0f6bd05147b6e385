package ch.dunes.model.ar;

/**
 * What the connected user may do with an element: the rights letters of AccessRights, all of
 * them when the rights string is null (no restriction).
 */
public class ClientObjectAccessRights {

    private final String rights;

    public ClientObjectAccessRights(String rights) {
        this.rights = rights;
    }

    private boolean has(char right) {
        // Null grants every right and "" grants none; "rx" allows view and execute only.
        return rights == null || rights.indexOf(right) >= 0;
    }

    public boolean canView() {
        return has(AccessRights.VIEW);
    }

    public boolean canInspect() {
        return has(AccessRights.INSPECT);
    }

    public boolean canExecute() {
        return has(AccessRights.EXECUTE);
    }

    public boolean canEdit() {
        return has(AccessRights.EDIT);
    }

    public boolean canAdmin() {
        return has(AccessRights.ADMIN);
    }
}
