/*
 * Told when an AttributesView adds, removes or modifies attributes; a modification reports the
 * original, the modified attribute and the changes.
 */
package ch.dunes.vso.attributes.editor;

import ch.dunes.model.Attribute;

import java.util.EventListener;
import java.util.Map;

public interface AttributesViewListener extends EventListener
{
	public void didAddAttribute(AttributesView view,Attribute added);
	public void didRemoveAttribute(AttributesView view,Attribute[] removed);
	public void didModifyAttribute(AttributesView view,Attribute original,Attribute modified,Map<String,String> changes);
}
