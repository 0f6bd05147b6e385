/*
 * Sets up the filesystem-layout import/export registry, where web views are stored as one archived
 * file and version histories can be exported. Importers are registered with a null file key, so
 * they are told apart only by type name, and every metadata handler is a DefaultMetadata.
 */
package com.vmware.o11n.model.loader.export.filesystem;

import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;

import com.vmware.o11n.model.loader.export.ElementImpExpFactory;
import com.vmware.o11n.model.loader.export.ImpExp_ConfigurationElement;
import com.vmware.o11n.model.loader.export.ImpExp_PolicyTemplate;
import com.vmware.o11n.model.loader.export.ImpExp_ResourceElement;
import com.vmware.o11n.model.loader.export.ImpExp_ScriptModule;
import com.vmware.o11n.model.loader.export.ImpExp_Workflow;

public class FilesystemImpExpFactory extends ElementImpExpFactory {

	@Override
	protected void init() {
		registerExporter(Workflow.class, new ImpExp_Workflow());
		registerExporter(ScriptModule.class, new ImpExp_ScriptModule());
		registerExporter(ResourceElement.class, new ImpExp_ResourceElement());
		registerExporter(ConfigurationElement.class, new ImpExp_ConfigurationElement());
		registerExporter(PolicyTemplate.class, new ImpExp_PolicyTemplate());
		// Web views use the archived handler for both export and import here, instead of
		// ImpExp_WebView.
		registerExporter(WebView.class, new WebViewArchivedImpExp());
		// VersionHistory gets an exporter but no importer and no metadata handler in this
		// registry.
		registerExporter(VersionHistory.class, new VersionHistoryImpExp());

		registerImporter(null, "Workflow", new ImpExp_Workflow());
		registerImporter(null, "ScriptModule", new ImpExp_ScriptModule());
		registerImporter(null, "ConfigurationElement", new ImpExp_ConfigurationElement());
		registerImporter(null, "PolicyTemplate", new ImpExp_PolicyTemplate());
		registerImporter(null, "WebView", new WebViewArchivedImpExp());
		registerImporter(null, "ResourceElement", new ImpExp_ResourceElement());

		registerMetadataHandler(Workflow.class, null, new DefaultMetadata());
		registerMetadataHandler(ScriptModule.class, null, new DefaultMetadata());
		registerMetadataHandler(ConfigurationElement.class, null, new DefaultMetadata());
		registerMetadataHandler(PolicyTemplate.class, null, new DefaultMetadata());
		registerMetadataHandler(WebView.class, null, new DefaultMetadata());
		registerMetadataHandler(ResourceElement.class, null, new DefaultMetadata());
		// Registers DefaultMetadata under the "*" key with no class, next to the per-class entries
		// above.
		registerMetadataHandler(null, "*", new DefaultMetadata());
	}

}
