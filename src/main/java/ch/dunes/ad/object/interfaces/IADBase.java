/*
 * Common contract for directory objects: attribute reads, naming and category data, modification,
 * rename, delete and timestamps, with failures reported as ADException.
 */
package ch.dunes.ad.object.interfaces;

import ch.dunes.ad.ADException;
import ch.dunes.common.object.interfaces.IBase;

import java.util.Calendar;
import java.util.List;

import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

public interface IADBase extends IBase {

    public String getSuffix();

    public DirContext getContext();

    public String getAttribute(String attributeName) throws ADException;

    public List<IADAttribute> getAllAttributes();

    public String getDistinguishedName() throws ADException;

    public String getObjectCategory() throws ADException;

    public String getObjectCategoryName() throws ADException;

    public String getSubSchemaSubEntry() throws ADException;

    public String getCanonicalName() throws ADException;

    /**
     * Called on the parent item with the child passed as myself; UserGroup calls it this way to
     * apply member changes to its own entry.
     */
    public void applyModification(IADBase myself,
            ModificationItem[] mi) throws ADException;

    public void rename(String newName) throws ADException;

    public void renameChild(IADBase child, String newName) throws ADException;

    public void destroy(boolean recursive) throws ADException;

    public void destroyChild(IADBase child, boolean recursive) throws ADException;

    public IADBase getParentItem();
    
    public Calendar getWhenChanged() throws ADException;
    
    public Calendar getWhenCreated() throws ADException;
    
    /**
     * UserGroup implements this by checking that the second objectClass value is group.
     */
    public boolean isDnCorrect();

}
