/*
 * A FileElement for a plain file; it adds no behaviour.
 */
package ch.dunes.gui.xtest;

import java.io.File;

public class FileElementFile extends FileElement {

	public FileElementFile(File f) {
		super(f);
	}
}
