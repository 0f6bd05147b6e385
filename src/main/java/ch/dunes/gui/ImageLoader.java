/*
 * Loads an ImageIcon from a class loader, a class-relative resource or a file path, returning null
 * for a null path. The two resource loaders print a warning and return null when the resource is
 * not found.
 */
package ch.dunes.gui;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * A loader for images.
 */
public class ImageLoader {

	private ImageLoader() {
	}

	public static ImageIcon getImageForClassLoader(ClassLoader classLoader, String path) {
		ImageIcon ret = null;

		if (path == null) {
			return null;
		}

		// ClassLoader paths are resolved from the root and take no leading slash.
		URL url = classLoader.getResource(path);
		if (url != null) {
			ret = new ImageIcon(url);
		} else {
			System.out.println("WARNING : Unable to load image : " + path);
		}

		return ret;

	}

	public static ImageIcon getImageForClass(Class clazz, String path) {
		ImageIcon ret = null;

		if (path == null) {
			return null;
		}

		// Class.getResource resolves a path relative to the class's package unless it starts with
		// '/'.
		URL url = clazz.getResource(path);
		if (url != null) {
			ret = new ImageIcon(url);
		} else {
			System.out.println("WARNING : Unable to load image '" + path + "' on '" + clazz.getName() + "'");
		}

		return ret;
	}

	public static ImageIcon getImageForPath(String path) {
		ImageIcon ret = null;
		if (path != null) {
			// No existence check or warning here; a missing file still yields an icon object.
			ret = new ImageIcon(path);
		}
		return ret;
	}

}
