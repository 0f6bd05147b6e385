/*
 * Supplies the child slot entries of a parent entry to the tree.
 */
package ch.dunes.gui.debugger;

import ch.dunes.model.debugger.ScriptSlotEntry;

import java.util.List;

public interface DebugEntryPanelAdaptor {
    List<ScriptSlotEntry> getChildrenEntries (ScriptSlotEntry entryParent);
}
