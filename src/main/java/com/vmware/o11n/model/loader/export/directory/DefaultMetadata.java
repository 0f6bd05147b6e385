package com.vmware.o11n.model.loader.export.directory;

import ch.dunes.model.IPackageable;

import com.vmware.o11n.model.loader.export.AbstractMetadataHandler;

/**
 * Metadata of an element whose content holds its properties (configuration elements, policy
 * templates): only what the location gives.
 */
public class DefaultMetadata extends AbstractMetadataHandler<IPackageable> {
}
