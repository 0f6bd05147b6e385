/*
 * A FileElementFile typed for ScriptModule, created by FileElementFactory for the "action" key.
 */
package com.vmware.o11n.model.loader.project.model;

import ch.dunes.model.IPackageable;
import ch.dunes.model.dunes.ScriptModule;

import java.io.File;

public class FileElementAction extends FileElementFile<ScriptModule> {

    public FileElementAction(final FileElementDir<IPackageable> p, final File f) {
        super(p, f);
    }
}
