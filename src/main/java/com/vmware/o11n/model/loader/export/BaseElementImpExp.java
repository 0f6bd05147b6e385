package com.vmware.o11n.model.loader.export;

import ch.dunes.model.IPackageable;

import com.vmware.o11n.model.loader.ModuleLoaderHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * Reads and writes the elements of one type, each in a file of its own: the file holds the
 * content of the element as doWriteObjectContent gives it.
 */
public abstract class BaseElementImpExp<T extends IPackageable> implements IElementExporter<T>, IElementImporter<T> {

	protected abstract byte[] doWriteObjectContent(T element) throws IOException;

	/**
	 * @return the end of the file names of the elements, after their name (e.g. ".workflow")
	 */
	protected String getFileSuffix() {
		// Empty by default, so files are named after the element alone.
		return "";
	}

	@Override
	public void writeObject(T element, File location, boolean allowOverwrite) throws IOException {
		// Checked before writing, so an existing file is left untouched when overwrite is off.
		if (location.exists() && !allowOverwrite) {
			throw new IOException("File already exists: " + location.getAbsolutePath());
		}
		// Commons IO makes missing parent directories and replaces any existing file.
		FileUtils.writeByteArrayToFile(location, doWriteObjectContent(element));
	}

	/**
	 * Writes the element in the directory, in a file named after it.
	 *
	 * @return the file written
	 */
	public File exportObjectInDirectory(T element, File directory, boolean allowOverwrite) throws IOException {
		// Two elements whose names give the same file name collide; the second fails unless
		// overwrite is allowed.
		File file = new File(directory, FileNameHelper.toFilename(element.getName()) + getFileSuffix());
		writeObject(element, file, allowOverwrite);
		return file;
	}

	/**
	 * Records in the metadata where the element was read from.
	 */
	protected static void recordOrigin(Properties props, File location) {
		ModuleLoaderHelper.mapElementToResource(props, location.toURI());
		props.setProperty("transient.elementOrigin", location.toURI().toString());
	}

	protected static String readText(File location) throws IOException {
		// UTF-8 both ways, whatever the platform default.
		return FileUtils.readFileToString(location, StandardCharsets.UTF_8);
	}

	protected static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
