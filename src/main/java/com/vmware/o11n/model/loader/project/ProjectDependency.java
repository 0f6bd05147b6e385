package com.vmware.o11n.model.loader.project;

/**
 * A dependency of a project, as its project file records it: a package file or folder (by URL),
 * or another project (by location relative to the workspace).
 */
public class ProjectDependency {

	public enum Type {
		/**
		 * The constant names are the "type" attribute values exactly, because valueOf matches them
		 * case-sensitively. Renaming a constant changes the file format.
		 */
		file,
		project
	}

	private final Type type;
	private final String location;

	public ProjectDependency(Type type, String location) {
		this.type = type;
		this.location = location;
	}

	public Type getType() {
		return type;
	}

	public String getLocation() {
		return location;
	}
}
