/*
 * A FileElement for a directory; it adds no behaviour.
 */
package ch.dunes.gui.xtest;

import java.io.File;

public class FileElementDir extends FileElement {

	public FileElementDir(File f) {
		super(f);
	}
}
