/*
 * Implemented by anything that can report the Project it belongs to.
 */
package com.vmware.o11n.model.loader.project.model;

public interface IProjectOwner {
    Project getProject();
}
