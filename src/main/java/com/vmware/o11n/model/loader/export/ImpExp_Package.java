/*
 * Stores a package as an XML properties file ending in .o11nPackage. Export takes the package
 * properties from PackageFileManager and adds one numbered entry for each element URI. Import
 * builds the package from the same properties, adds the elements back in index order, and records
 * the file as the origin.
 */
package com.vmware.o11n.model.loader.export;

import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.impexp.PackageFileManager;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.URI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * A package described in a file of a project (NAME.o11nPackage): XML properties with the package
 * properties of a package file meta-inf (see PackageFileManager) and its elements, "element.N" =
 * the URI of the N-th element.
 */
public class ImpExp_Package extends BaseElementImpExp<Package> {

	private static final String ELEMENT_PREFIX = "element.";

	@Override
	protected String getFileSuffix() {
		return ".o11nPackage";
	}

	@Override
	protected byte[] doWriteObjectContent(Package element) throws IOException {
		Properties props = PackageFileManager.toProperties(element);
		// Numbering starts at 0 and has no gaps, which the reading loop needs: two elements give
		// element.0 and element.1.
		int i = 0;
		for (PackageElement packageElement : element.getPackageElements()) {
			props.setProperty(ELEMENT_PREFIX + i++, packageElement.getUri().toString());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		props.storeToXML(out, null, "UTF-8");
		return out.toByteArray();
	}

	@Override
	public Package loadObjectAtLocation(File location, Properties props) throws IOException {
		Properties content = new Properties();
		content.loadFromXML(new ByteArrayInputStream(FileNameHelper.readFile(location)));
		Package pkg = PackageFileManager.createPackage(content);
		try {
			// Reading stops at the first missing index, so a file with element.0 and element.2 but
			// no element.1 yields only the first element.
			for (int i = 0; content.getProperty(ELEMENT_PREFIX + i) != null; i++) {
				pkg.addPackageElement(new PackageElement(new URI(content.getProperty(ELEMENT_PREFIX + i))));
			}
		} catch (MalformedURIException e) {
			// One malformed URI fails the whole file, and the message keeps the path and the
			// cause.
			throw new IOException("Invalid element in package file " + location.getAbsolutePath() + ": " + e.getMessage(), e);
		}
		recordOrigin(props, location);
		return pkg;
	}
}
