/*
 * Wraps a File and, whenever getDirectories or getFiles is called, lists its entries and sorts
 * them into directory and file elements.
 */
package ch.dunes.gui.xtest;

import java.io.File;
import java.util.Vector;

public class FileElement {

	private File file;
	private Vector files = null;
	private Vector directories = null;

	private boolean loaded = false;

	public FileElement(File f) {
		file = f;
	}

	public String getName() {
		return file.getName();
	}

	private void load() {

		if (!loaded) {
			try {
				directories = new Vector();
				files = new Vector();
				File[] fs = file.listFiles();

				// listFiles returns null for a non-directory or on an I/O error, which leaves both
				// vectors empty.
				if (fs != null)
					for (int i = 0; i < fs.length; i++) {
						File file = fs[i];

						if (file.isDirectory()) {
							FileElement fe = new FileElementDir(file);
							directories.add(fe);
						} else {
							FileElement fe = new FileElementFile(file);
							files.add(fe);
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Vector getDirectories() {
		load();
		return directories;
	}

	public Vector getFiles() {
		load();
		return files;
	}
}
