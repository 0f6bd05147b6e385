package com.vmware.o11n.model.loader.export.directory;

import ch.dunes.model.workflow.Workflow;

import com.vmware.o11n.model.loader.export.AbstractMetadataHandler;

import java.util.Properties;

/**
 * Metadata of a workflow file: the workflow belongs to the category of its folder, whose id is
 * the folder path (see CategoryFolderHelper).
 */
public class WorkflowMetadata extends AbstractMetadataHandler<Workflow> {

	@Override
	public void postProcessMetadataForModel(Workflow element, Properties props) {
		super.postProcessMetadataForModel(element, props);
		// A category read from the content is kept. Otherwise the "path" metadata becomes the
		// category id, or null if absent.
		if (element.getWorkflowCategoryId() == null) {
			element.setWorkflowCategoryId(props.getProperty("path"));
		}
	}
}
