/*
 * Ties a URIHistory to a preferences file: the constructor sets a limit of 15 entries and loads
 * the file at once, and each add or remove made through these methods writes the whole list back.
 * Subclasses supply the file name.
 */
package ch.dunes.vso.app.today;

import ch.dunes.io.Preferences;
import ch.dunes.model.IModelObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.DunesServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class URIHistoryExt extends URIHistory {
	private static final Logger log = LoggerFactory.getLogger(URIHistoryExt.class);

    protected final IVSOFactoryClient factory;

	/**
	 * Constructor.
	 */
    public URIHistoryExt(IVSOFactoryClient factory) {
        // Assigned before loadHistory because the subclass's getHistoryFileName runs from this
        // constructor and may read it.
        this.factory = factory;
		setHistorySize(15);
		loadHistory();
	}

	protected abstract String getHistoryFileName();

	public void loadHistory() {
		try {
			File file = getStoreFile(false);
			// A missing file is not an error; the history just stays empty.
			if (! file.exists() || ! file.isFile()) return;

			FileInputStream in = new FileInputStream(file);
			try {
				load(in, this.factory);
			} finally {
				in.close();
			}
		} catch (DunesServerException e) {
			log.error("Unable to load history!", e);
		} catch (IOException e) {
			log.error("Unable to load history!", e);
		}
	}

	public void saveHistory() {
		try {
			// Passing true here lets the preferences directories be created for writing, while
			// loading passes false.
			OutputStream out = new FileOutputStream(getStoreFile(true));
			try {
				store(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			log.error("Unable to save history!", e);
		}
	}

	private File getStoreFile(boolean createDirs) throws FileNotFoundException {
		return Preferences.getPreferencesFile(createDirs, getHistoryFileName());
	}

	/**
	 * Adds an element to history.
	 */
	public void addToHistory(IModelObject object) {
		addObject(object);
		saveHistory();
	}

	/**
	 * Removes an element from history.
	 */
	public void removeFromHistory(IModelObject object) {
		removeObject(object);
		saveHistory();
	}

	/**
	 * Removes an element from history.
	 */
	public void removeFromHistory(String objectId) {
		removeObject(objectId);
		saveHistory();
	}
}
