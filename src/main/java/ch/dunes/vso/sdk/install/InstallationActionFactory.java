/*
 * Turns the attributes of an installation action element into an action object that can later be
 * run against a factory client. createAction checks the "type" and "resource" attributes and
 * returns an InstallPackageAction. That action's performInstallation reads the resource fully into
 * memory through the plug-in class loader, extracts a package import from the bytes through the
 * client, and imports it. A resource that cannot be found is logged and reported as false, while
 * read and import failures become an InstallationException.
 */
package ch.dunes.vso.sdk.install;

import ch.dunes.io.ByteArrayHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.pkg.impexp.PackageImport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;

/**
 * Builds the installation actions of the plug-in descriptor. The only action type is
 * "install-package": it imports the package file named by the "resource" attribute, read from the
 * plug-in class loader.
 */
public class InstallationActionFactory {

	private static final Logger log = LoggerFactory.getLogger(InstallationActionFactory.class);

	public static final String INSTALL_PACKAGE = "install-package";

	/**
	 * A single instance serves every caller; the factory has no instance fields, so sharing it
	 * carries no state between calls.
	 */
	private static final InstallationActionFactory sharedFactory = new InstallationActionFactory();

	public static InstallationActionFactory getSharedFactory() {
		return sharedFactory;
	}

	/**
	 * Any type other than "install-package", including a missing (null) type, ends in the
	 * unknown-type exception; a null resource is rejected before an action is built.
	 */
	public AbstractInstallationAction createAction(Attributes attributes) throws InstallationException {
		String type = attributes.getValue("type");
		if (INSTALL_PACKAGE.equals(type)) {
			String resource = attributes.getValue("resource");
			if (resource == null) {
				throw new InstallationException("Action '" + type + "' without 'resource' attribute");
			}
			return new InstallPackageAction(resource);
		}
		throw new InstallationException("Unknown installation action type '" + type + "'");
	}

	private static class InstallPackageAction extends AbstractInstallationAction {

		private final String resource;

		InstallPackageAction(String resource) {
			this.resource = resource;
		}

		@Override
		public String getDisplayName() {
			return "Install package '" + resource + "'";
		}

		@Override
		public boolean performInstallation(String moduleName, IVSOFactoryClient factory) throws InstallationException {
			// Without a plug-in class loader the stream stays null, so the method takes the
			// not-found path instead of throwing.
			InputStream in = getPluginClassLoader() == null ? null : getPluginClassLoader().getResourceAsStream(resource);
			if (in == null) {
				log.error("Plug-in '" + moduleName + "' : package resource '" + resource + "' not found");
				return false;
			}
			try {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				try {
					// Copies the whole stream into memory with a buffer size argument of 10 * 1024
					// = 10240 bytes; the inner finally closes the stream even when the copy fails.
					ByteArrayHelper.fillOutputStream(in, data, 10 * 1024);
				} finally {
					in.close();
				}
				PackageImport packageImport = factory.extractPackageImportFromFileData(data.toByteArray());
				factory.importPackage(packageImport);
				return true;
			} catch (IOException e) {
				// IOException is caught first, so read and close failures get the "read" message;
				// any other exception from extraction or import gets the "import" message with the
				// plug-in name.
				throw new InstallationException("Unable to read package '" + resource + "' : " + e.getMessage(), e);
			} catch (Exception e) {
				throw new InstallationException("Unable to import package '" + resource + "' of plug-in '" + moduleName + "' : " + e.getMessage(), e);
			}
		}
	}
}
