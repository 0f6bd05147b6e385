/*
 * Ordered list of the plugins one Project uses, refilled by Project.loadProjectInformation and
 * read when the project builds its type converter.
 */
package com.vmware.o11n.model.loader.project.model;

import java.util.Vector;

public class UsedPlugins {
	private Project project;
	private final Vector<UsedPlugin> elements = new Vector<UsedPlugin>();


	public UsedPlugins(Project project) {
		this.project = project;
	}

	public Vector<UsedPlugin> getElements() {
		return elements;
	}

	public Project getProject() {
		return project;
	}

	public void clear() {
		this.elements.clear();
	}

	public void add(UsedPlugin up) {
		this.elements.add(up);
	}
}
