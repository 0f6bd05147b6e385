/*
 * Callback receiving a FileSelectionEvent that carries the chosen file.
 */
package ch.dunes.gui.event;

public interface FileSelectionListener {
    void fileSelected (FileSelectionEvent event);
}
