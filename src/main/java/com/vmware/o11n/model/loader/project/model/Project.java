/*
 * Models one project directory whose name, dependencies and plugin usages come from the project's
 * ".o11nproject" XML file, held in a ProjectInformation. loadProjectInformation reads that file,
 * rebuilds the dependency and plugin lists from it, then builds two chained ModuleLoaders: one
 * over the dependency URLs and one over the project directory. The second loader feeds the
 * VSOFactoryClientFileSystem returned by getFactory. The type converter is built lazily from the
 * SDK types of the used plugins. addPackageDependency updates both the in-memory list and the
 * stored XML, then writes the file.
 */
package com.vmware.o11n.model.loader.project.model;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKTypeConvertor_remote;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.type.TypeConverter;

import com.vmware.o11n.model.loader.ModuleLoader;
import com.vmware.o11n.model.loader.VSOFactoryClientFileSystem;
import com.vmware.o11n.model.loader.project.ProjectDependency;
import com.vmware.o11n.model.loader.project.ProjectInformation;
import com.vmware.o11n.model.loader.project.ProjectPluginUsage;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Project extends FileElementDir<IPackageable> {
	protected static final Logger log = LoggerFactory.getLogger(Project.class);
	private Workspace workspace;
	/**
	 * Both collections are final and only cleared and refilled by loadProjectInformation, so
	 * references returned by getDependencies and getUsedPlugins stay valid across reloads.
	 */
	private final ProjectDependencies dependencies = new ProjectDependencies(this);
	private final UsedPlugins pluginUsages = new UsedPlugins(this);

	private final ProjectInformation projectInfo = new ProjectInformation();
	/**
	 * Built on the first getTypeConverter call and kept afterwards, even if the plugin usages are
	 * reloaded.
	 */
	private TypeConverter typeConverter;
	/**
	 * Null until loadProjectInformation has run.
	 */
	private VSOFactoryClientFileSystem factory;


	public Project(Workspace workspace, File directory) {
		// The project is the top of its element tree: no parent, an empty path to root, and
		// getProject returns itself.
		super(null, directory);
		if (!directory.exists()) {
			throw new IllegalArgumentException("Project does not exist");
		}
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException("Project root is not a directory");
		}
		this.workspace = workspace;
	}

	@Override
	public String getName() {
		// The name lives in the project information, so it matches the file only after
		// loadProjectInformation or setName.
		return this.projectInfo.getName();
	}

	public void setName(String name) {
		this.projectInfo.setName(name);
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	@Override
	public String getPathToRoot() {
		return "";
	}

	@Override
	public Project getProject() {
		return this;
	}

	@Override
	protected void loadImpl() throws Exception {
		// Project information must come before dependencies.load, because it rebuilds the
		// dependency list that load then walks.
		super.loadImpl();
		// 1. load project information
		this.loadProjectInformation();
		// 2. load the dependencies
		this.dependencies.load();
	}

	// -------------------------------------------------------------------------
	// Project relations
	// -------------------------------------------------------------------------
	public ProjectDependencies getDependencies() {
		return this.dependencies;
	}

	public void addPackageDependency(File location) throws IOException {
		DependencyPackage dependency = new DependencyPackage(this, location);
		this.dependencies.add(dependency);

		// The dependency is recorded as a file URL; loadProjectInformation turns it back into a
		// File through URL.getFile.
		ProjectDependency projDep = new ProjectDependency(ProjectDependency.Type.file, location.toURL().toString());
		this.projectInfo.addDependency(projDep);

		// The file is written at once, but the module loaders and factory are not rebuilt here, so
		// the new package reaches them only on the next loadProjectInformation.
		this.storeProjectInformation();
	}

	public void removeDependency(IProjectDependency dep) {
		// Only the in-memory list changes; the project information and its file keep the entry.
		this.dependencies.remove(dep);
	}

	public void addProjectDependency(Project p) {
		throw new UnsupportedOperationException("NYI");
	}

	// -------------------------------------------------------------------------
	// Project information methods
	// -------------------------------------------------------------------------
	public void loadProjectInformation() throws MalformedURLException, IOException {
		// first load the project information file
		File file = new File(this.getFile(), ".o11nproject");
		projectInfo.loadXml(file.toURL());

		// Clearing first lets repeated calls rebuild the lists without duplicate entries.
		this.dependencies.clear();
		this.pluginUsages.clear();

		// load the dependencies, first the packages...
		ProjectDependency[] deps = this.projectInfo.getDependencies();
		for (ProjectDependency projectDependency : deps) {
			// Dependencies of any type other than file or project are skipped.
			if (projectDependency.getType() == ProjectDependency.Type.file) {
				URL url = new URL(projectDependency.getLocation());
				DependencyPackage pkg = new DependencyPackage(this, new File(url.getFile()));
				this.dependencies.add(pkg);
			} else if (projectDependency.getType() == ProjectDependency.Type.project) {
				DependencyProject pkg = new DependencyProject(this, projectDependency.getLocation());
				this.dependencies.add(pkg);
			}
		}
		// ... then the plugins
		ProjectPluginUsage[] usage = this.projectInfo.getPluginUsages();
		for (ProjectPluginUsage projectPluginUsage : usage) {
			UsedPlugin up = new UsedPlugin(projectPluginUsage.getName(), projectPluginUsage.getVersion(),
					projectPluginUsage.getPluginLocation());
			this.pluginUsages.add(up);
		}

		// now we have the dependencies, create the module loader
		URL[] dependenciesUrls = this.dependencies.getDependenciesURL();
		// The first loader covers only the dependency URLs, in list order, and loads their
		// packages before the project itself.
		ModuleLoader loader = new ModuleLoader(dependenciesUrls, this.getWorkspace().getKeystoreManager());
		loader.loadPackages();

		// The project loader is built on the dependency loader and covers only the project
		// directory.
		ModuleLoader projectLoader = new ModuleLoader(loader, new URL[] { this.getFile().toURL() }, this.workspace
				.getKeystoreManager());
		// The factory is assigned before the project packages are loaded.
		factory = new VSOFactoryClientFileSystem(null,
				projectLoader);

		projectLoader.loadPackages();
	}

	public UsedPlugins getUsedPlugins() {
		return this.pluginUsages;
	}

	public void storeProjectInformation() throws IOException {
		File file = new File(this.getFile(), ".o11nproject");
		projectInfo.storeXml(file);
	}

	public IVSOFactory getFactory() {
		return this.factory;
	}

	public synchronized TypeConverter getTypeConverter() {
		// Synchronized so that concurrent callers build and fill the converter only once.
		if (typeConverter == null) {
			typeConverter = TypeConverter.newConverter();
			for (UsedPlugin used : pluginUsages.getElements()) {
				defineSDKTypes(typeConverter, used.getTypes());
			}
		}
		return typeConverter;
	}

	public void defineSDKTypes(TypeConverter converter, List<SDKTypeDescription> types) {
		if (types != null) {
			for (SDKTypeDescription type : types) {
				// Hidden types are not registered; an IllegalArgumentException from registration
				// is swallowed so that the remaining types are still registered.
				if (!type.isHidden()) {
					try {
						converter.registerConvertor(type.getType(), SDKTypeConvertor_remote.class);
						converter.registerSDKQualifiers(type, FinderResult.class);
					} catch (IllegalArgumentException e) {
						IgnoredException.ignore(e);
					}
				}
			}
		}
	}
}
