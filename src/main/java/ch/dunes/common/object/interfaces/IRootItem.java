/*
 * Root of one directory domain: its base OU, the root items of its sub-domains, and a directory
 * context that closeContext releases.
 */
package ch.dunes.common.object.interfaces;

import ch.dunes.ad.object.interfaces.IOU;

import java.util.List;

import javax.naming.directory.DirContext;

public interface IRootItem extends IBase {

    public IOU getActiveDirectory();

    public List<IRootItem> getAllSubDomains();

    public DirContext getBaseContext();

    public void closeContext();
}
