/*
 * Contract for a palette group: it supplies a clickable selector component and searches its
 * elements by text.
 */
package ch.dunes.gui.workflow.editor.palette;

import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElement;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;

public interface IPaletteGroupController {
	JComponent getSelectorComponent(ActionListener selector);
	List<PaletteElement> findAll(String text);
}
