/*
 * Callback contract through which an AccessRightsEditor reports inserted, deleted and modified
 * access rights for an owner, asks for new entries, gets the valid right characters and passes on
 * errors.
 */
package ch.dunes.gui.accessrights.editor;

import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.IAccessRightsOwner;

import java.util.ArrayList;

public interface AccessRightsEditorDelegate {

    public void accessRightInserted(AccessRightsEditor editor,
            AccessRights insertedAR, IAccessRightsOwner owner);

    public void accessRightDeleted(AccessRightsEditor editor,
            AccessRights deletedAR, IAccessRightsOwner owner);

    public void accessRightModified(AccessRightsEditor editor,
            AccessRights modifiedAR, IAccessRightsOwner owner);

    /**
     * Returns a list, so one request can yield several new entries for the owner.
     */
    public ArrayList<AccessRights> createNewAccessRights(
            AccessRightsEditor editor, IAccessRightsOwner owner);

    public char[] getValidAccessRights();

    public void handleAccessRightsEditorError(AccessRightsEditor editor,
            Exception e);
}
