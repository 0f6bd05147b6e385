package com.vmware.o11n.model.loader.export;

import ch.dunes.io.FileHelper;
import ch.dunes.model.IPackageable;

import com.vmware.o11n.model.loader.export.directory.DirectoryImpExpFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The exporters, importers and metadata handlers of one way of laying out elements in files.
 * Exporters are found by the class of the element (or a superclass). Importers and metadata
 * handlers are found by type name, or by location key: the extension of a file ("workflow"), "/"
 * and the extension of a folder ("/webview"), or "*" for any other file. The creators are the
 * importers that can also start a new element of their kind, by location key.
 */
public abstract class ElementImpExpFactory {

	private final Map<Class<?>, IElementExporter<?>> exporters = new HashMap<Class<?>, IElementExporter<?>>();
	private final Map<String, IElementImporter<?>> importersByLocation = new HashMap<String, IElementImporter<?>>();
	private final Map<String, IElementImporter<?>> importersByType = new HashMap<String, IElementImporter<?>>();
	private final Map<String, IMetadataHandler<?>> handlersByLocation = new HashMap<String, IMetadataHandler<?>>();
	private final Map<String, Object> creators = new HashMap<String, Object>();

	protected ElementImpExpFactory() {
		// Runs inside the constructor, before subclass fields are initialized, so init must not
		// rely on them.
		init();
	}

	/**
	 * Registers the exporters, importers and handlers of the layout.
	 */
	protected abstract void init();

	/**
	 * @return the factory of the layout of project folders (see DirectoryImpExpFactory)
	 */
	public static ElementImpExpFactory newFactory() {
		return new DirectoryImpExpFactory();
	}

	protected void registerExporter(Class<?> type, IElementExporter<?> exporter) {
		// One exporter per class; registering the same class again replaces the earlier one.
		exporters.put(type, exporter);
	}

	/**
	 * @param locationKey the location key, or null for an importer found by type name only
	 * @param typeName the type name, or null for an importer found by location only
	 */
	protected void registerImporter(String locationKey, String typeName, IElementImporter<?> importer) {
		if (locationKey != null) {
			// The same key registered twice keeps the last importer.
			importersByLocation.put(locationKey, importer);
		}
		if (typeName != null) {
			importersByType.put(typeName, importer);
		}
	}

	/**
	 * @param type the class of the elements the handler is for (documents the registration:
	 *            handlers are found by location)
	 */
	protected void registerMetadataHandler(Class<?> type, String locationKey, IMetadataHandler<?> handler) {
		// The type is not used for lookup; only the location key is stored.
		if (locationKey != null) {
			handlersByLocation.put(locationKey, handler);
		}
	}

	protected void registerCreator(String locationKey, Object creator) {
		creators.put(locationKey, creator);
	}

	public Object getCreator(String locationKey) {
		return creators.get(locationKey);
	}

	@SuppressWarnings("unchecked")
	public IElementExporter<IPackageable> getExporter(Object element) {
		// Walks superclasses, not interfaces: the most specific registered class wins, null when
		// none is found.
		for (Class<?> type = element.getClass(); type != null; type = type.getSuperclass()) {
			IElementExporter<?> exporter = exporters.get(type);
			if (exporter != null) {
				return (IElementExporter<IPackageable>) exporter;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public IElementImporter<IPackageable> getImporter(File location) {
		return (IElementImporter<IPackageable>) findByLocation(importersByLocation, location);
	}

	@SuppressWarnings("unchecked")
	public IElementImporter<IPackageable> getImporterByType(String typeName) {
		return (IElementImporter<IPackageable>) importersByType.get(typeName);
	}

	@SuppressWarnings("unchecked")
	public IMetadataHandler<IPackageable> getMetadataHandler(File location) {
		return (IMetadataHandler<IPackageable>) findByLocation(handlersByLocation, location);
	}

	/**
	 * @return the metadata handler of the location when it knows the loading context, else null
	 */
	@SuppressWarnings("unchecked")
	public IContextAwareMetadataHandler<IPackageable> getContextAwareMetadataHandler(File location) {
		Object handler = findByLocation(handlersByLocation, location);
		// Null also when a handler exists but does not know the loading context.
		return handler instanceof IContextAwareMetadataHandler ? (IContextAwareMetadataHandler<IPackageable>) handler : null;
	}

	private static <V> V findByLocation(Map<String, V> byLocation, File location) {
		String extension = FileHelper.getExtension(location);
		// Folders use "/" plus their extension and never fall back to "*": "views.webview" looks
		// up "/webview".
		if (location.isDirectory()) {
			return byLocation.get("/" + extension);
		}
		V found = byLocation.get(extension);
		// A file whose extension has no entry falls back to "*", e.g. a ".txt" file when "txt" is
		// not registered.
		return found != null ? found : byLocation.get("*");
	}
}
