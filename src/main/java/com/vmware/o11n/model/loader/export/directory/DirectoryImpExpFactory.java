/*
 * Sets up the directory-layout import/export registry: one exporter per model class, importers and
 * metadata handlers keyed by a file key plus type name, and signature creators for three keys.
 * Each registration gets its own new handler instance, so the exporter and the importer for the
 * same type are distinct objects. ResourceElement is registered under the "*" key for both import
 * and metadata, unlike the specific keys of the other types.
 */
package com.vmware.o11n.model.loader.export.directory;

import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;

import com.vmware.o11n.model.loader.export.ElementImpExpFactory;
import com.vmware.o11n.model.loader.export.ImpExp_ConfigurationElement;
import com.vmware.o11n.model.loader.export.ImpExp_Package;
import com.vmware.o11n.model.loader.export.ImpExp_PolicyTemplate;
import com.vmware.o11n.model.loader.export.ImpExp_ResourceElement;
import com.vmware.o11n.model.loader.export.ImpExp_ScriptModule;
import com.vmware.o11n.model.loader.export.ImpExp_WebView;
import com.vmware.o11n.model.loader.export.ImpExp_Workflow;

public class DirectoryImpExpFactory extends ElementImpExpFactory {

	@Override
	protected void init() {
		registerExporter(Workflow.class, new ImpExp_Workflow());
		registerExporter(ScriptModule.class, new ImpExp_ScriptModule());
		registerExporter(ResourceElement.class, new ImpExp_ResourceElement());
		registerExporter(ConfigurationElement.class, new ImpExp_ConfigurationElement());
		registerExporter(PolicyTemplate.class, new ImpExp_PolicyTemplate());
		registerExporter(WebView.class, new ImpExp_WebView());

		registerImporter("workflow", "Workflow", new ImpExp_Workflow());
		registerImporter("action", "ScriptModule", new ImpExp_ScriptModule());
		registerImporter("config", "ConfigurationElement", new ImpExp_ConfigurationElement());
		registerImporter("rules", "PolicyTemplate", new ImpExp_PolicyTemplate());
		// The web view key carries a leading slash, the same form FileElementFactory uses for
		// directory keys, while its signature creator below is registered as plain "webview"; keep
		// both spellings in step when changing either.
		registerImporter("/webview", "WebView", new ImpExp_WebView());
		// Packages are the only importer here registered with a null type name.
		registerImporter("o11nPackage", null, new ImpExp_Package());
		// Resources are imported with ResourceElementImpExp but exported above with
		// ImpExp_ResourceElement.
		registerImporter("*", "ResourceElement", new ResourceElementImpExp());

		registerMetadataHandler(Workflow.class, "workflow", new WorkflowMetadata());
		registerMetadataHandler(ScriptModule.class, "action", new ScriptModuleMetadata());
		registerMetadataHandler(ConfigurationElement.class, "config", new DefaultMetadata());
		registerMetadataHandler(PolicyTemplate.class, "rules", new DefaultMetadata());
		registerMetadataHandler(WebView.class, "/webview", new WebViewMetadata());
		registerMetadataHandler(ResourceElement.class, "*", new ResourceElementMetadata());
		
		//signature creator
		registerCreator("workflow", new ImpExp_Workflow());
		registerCreator("action", new ImpExp_ScriptModule());
		registerCreator("webview", new ImpExp_WebView());
		
	}

}
