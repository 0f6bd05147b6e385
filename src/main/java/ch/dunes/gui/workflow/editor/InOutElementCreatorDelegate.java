/*
 * One callback through which a creator asks whether a proposed element name is acceptable.
 */
package ch.dunes.gui.workflow.editor;

public interface InOutElementCreatorDelegate {

   boolean isElementNameValid(InOutElementCreator creator, String elementName);

}
