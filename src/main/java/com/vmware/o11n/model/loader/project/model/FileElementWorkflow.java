/*
 * A FileElementFile typed for Workflow, created by FileElementFactory for the "workflow" key.
 */
package com.vmware.o11n.model.loader.project.model;

import ch.dunes.model.IPackageable;
import ch.dunes.model.workflow.Workflow;

import java.io.File;

public class FileElementWorkflow extends FileElementFile<Workflow> {

    public FileElementWorkflow(final FileElementDir<IPackageable> p, final File f) {
        super(p, f);
    }
}
