/*
 * Adds an action's module, taken from its folder path, to the metadata read from its location.
 * Once the action is loaded, it gets a category of that name if it has none.
 */
package com.vmware.o11n.model.loader.export.directory;

import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;

import com.vmware.o11n.model.loader.export.AbstractMetadataHandler;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Metadata of an action file: its module is named after the path of its folder, "/com/acme/util"
 * giving "com.acme.util".
 */
public class ScriptModuleMetadata extends AbstractMetadataHandler<ScriptModule> {

	@Override
	public Properties loadMetadataFromLocation(File location, String path) throws IOException {
		Properties props = super.loadMetadataFromLocation(location, path);
		// Only one leading slash is dropped, so "com/acme" and "/com/acme" both give "com.acme",
		// and an empty path or "/" gives an empty module.
		String module = path.startsWith("/") ? path.substring(1) : path;
		props.setProperty("module", module.replace('/', '.'));
		return props;
	}

	@Override
	public void postProcessMetadataForModel(ScriptModule element, Properties props) {
		super.postProcessMetadataForModel(element, props);
		String module = props.getProperty("module");
		// An existing category id is kept, and an empty module sets no category.
		if (element.getScriptModuleCategoryId() == null && module != null && module.length() > 0) {
			ScriptModuleCategory category = new ScriptModuleCategory(null, module);
			category.setName(module);
			element.setScriptModuleCategory(category);
		}
	}
}
