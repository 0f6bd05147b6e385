/*
 * Keeps the ordered dependency list of one Project, which fills it from the project file, asks
 * each entry to load, and turns the entries into the URLs given to the dependency module loader.
 */
package com.vmware.o11n.model.loader.project.model;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Vector;

public class ProjectDependencies implements IProjectOwner {
	private Project project;
	private final Vector<IProjectDependency> elements = new Vector<IProjectDependency>();


	public ProjectDependencies(Project project) {
		this.project = project;
	}

	@Override
	public Project getProject() {
		return project;
	}

	public List<IProjectDependency> getElements() {
		return elements;
	}

	public void load() throws IOException {
		// Stops at the first dependency whose load throws; later entries are not loaded.
		for (IProjectDependency dep : elements) {
			dep.load();
		}
	}

	public void add(IProjectDependency dependency) {
		this.elements.add(dependency);
	}

	public void remove(IProjectDependency dep) {
		this.elements.remove(dep);
	}

	public void clear() {
		this.elements.clear();
	}

	/**
	 * One URL per dependency, in list order; an empty list yields an empty array.
	 */
	public URL[] getDependenciesURL() throws MalformedURLException {
		URL[] result = new URL[this.elements.size()];
		int i = 0;
		for (IProjectDependency dep : elements) {
			result[i] = dep.toURL();
			i++;
		}
		return result;
	}
}
