/*
 * Carries the File chosen in a selection to FileSelectionListener callbacks.
 */
package ch.dunes.gui.event;

import java.io.File;

public class FileSelectionEvent {
    protected File m_selectedFile;

    public FileSelectionEvent (File selectedFile) {
        m_selectedFile = selectedFile;
    }

    public File getSelectedFile () {
        return m_selectedFile;
    }
}
