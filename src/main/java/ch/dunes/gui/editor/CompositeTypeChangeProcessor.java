package ch.dunes.gui.editor;

import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.CompositeTypeDefinition.FieldDefinition;
import ch.dunes.model.type.Type;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each field name as it was at init to its current name; added fields map to themselves and
 * removed ones drop out.
 */
public class CompositeTypeChangeProcessor {
	private Map<String, String> changes = new HashMap<String, String>();

	public void removeField(FieldDefinition oldValue) {
		// Entries are keyed by the original name, so a renamed field is removed under its
		// original key.
		changes.remove(originalName(oldValue.name));
	}

	private String originalName(String currentName) {
		for (Map.Entry<String, String> entry : changes.entrySet())
			if (currentName.equals(entry.getValue()))
				return entry.getKey();
		return currentName;
	}

	public void updateField(FieldDefinition oldValue, FieldDefinition newValue) {
		// Keyed by the original name: renaming a to b then b to c leaves a->c.
		changes.put(originalName(oldValue.name), newValue.name);
	}

	public void addField(FieldDefinition newValue) {
		changes.put(newValue.name, newValue.name);
	}

	public Map<String, String> getChanges() {
		// A copy, so callers can't change the tracked state.
		return new HashMap<String, String>(changes);
	}

	/**
	 * Resets all changes; for a non-composite type the map stays empty, and every field otherwise
	 * maps to itself.
	 */
	public void init(String type) {
		// Fill the map
		changes = new HashMap<String, String>();

		String compositeType = Type.extractCompositeType(type);
		if (compositeType != null) {
			CompositeTypeDefinition definition = CompositeTypeDefinition
					.newInstance(compositeType);

			for (FieldDefinition fieldDef : definition.fields)
				changes.put(fieldDef.name, fieldDef.name);
		}
	}
}
