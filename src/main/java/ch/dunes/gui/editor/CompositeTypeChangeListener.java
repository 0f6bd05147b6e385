/*
 * Callbacks for edits to a composite type's fields: one replaced by another, one added, one
 * removed.
 */
package ch.dunes.gui.editor;

import ch.dunes.model.type.CompositeTypeDefinition.FieldDefinition;

public interface CompositeTypeChangeListener {
	void fieldChanged(FieldDefinition oldValue, FieldDefinition newValue);

	void fieldAdded(FieldDefinition fieldDef);

	void fieldRemoved(FieldDefinition oldValue);
}
