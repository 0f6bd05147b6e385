/*
 * Declares the lookup a search palette group calls to find elements matching typed text.
 */
package ch.dunes.gui.workflow.editor.palette;

import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;

import java.util.List;

public interface PaletteGroupSearchAdaptor {

	List<PaletteElement> findElementMatchingText(String text);
}
