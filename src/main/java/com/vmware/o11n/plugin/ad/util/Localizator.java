/*
 * Wraps one ResourceBundle loaded once at construction for the default locale, turning lookups of
 * missing keys into the bracketed key text instead of exceptions.
 */
package com.vmware.o11n.plugin.ad.util;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Localizator {

	private ResourceBundle resourceBundle = null;

	private void loadResourceBundle(ClassLoader loader, String path) {
		if (loader == null) {
			// A null loader falls back to this class's own loader.
			loader = this.getClass().getClassLoader();
		}
		if (resourceBundle == null) {
			try {
				resourceBundle = ResourceBundle.getBundle(path, Locale.getDefault(), loader);
			} catch (MissingResourceException e) {
				// A missing bundle makes construction fail, so a built instance always holds a
				// bundle.
				throw new RuntimeException("WARNING : Localization propery file : " + path + " , unable to load", e);
			}
		}
	}

	public Localizator(ClassLoader loader, String resourcePath) {
		loadResourceBundle(loader, resourcePath);
	}

	public boolean hasKey(String key) {
		boolean ok = false;
		try {
			// A missing key makes getString throw, which is caught and reported as false.
			ok = (resourceBundle != null) && (resourceBundle.getString(key) != null);
		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}

	public String getResourceString(String key) {
		String result = null;
		if (resourceBundle != null) {
			try {
				return resourceBundle.getString(key);
			} catch (Exception e) {
				// A missing key "X" yields "[X]", so callers always get text.
				result = '[' + key + ']';
			}
		}
		if (result == null) {
			result = '[' + key + ']';
		}
		return result;
	}

	public Locale getLocale() {
		if (resourceBundle != null) {
			return resourceBundle.getLocale();
		}

		return Locale.getDefault();
	}

	public String getResourceString(String key, Object... args) {
		String result = null;
		if (resourceBundle != null) {
			try {
				String mess = resourceBundle.getString(key);
				// The bundle text is a MessageFormat pattern; "Hello {0}" with argument "Bob"
				// gives "Hello Bob", and a missing key or bad pattern gives "[key]".
				return MessageFormat.format(mess, args);
			} catch (Exception e) {
				result = '[' + key + ']';
			}
		}
		if (result == null) {
			result = '[' + key + ']';
		}
		return result;
	}

	/**
	 * Copies every key and value of the bundle into the given map, overwriting entries with equal
	 * keys.
	 */
	public void fillTable(Map<String, String> table) {

		Enumeration<String> keys = resourceBundle.getKeys();
		while (keys.hasMoreElements()) {
			String k = keys.nextElement();
			String val = resourceBundle.getString(k);
			table.put(k, val);
		}

	}
}
