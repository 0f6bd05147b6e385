package com.vmware.o11n.workflow.schemadesigner.palette;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The palette groups of the designer, with their elements indexed by id, and the statuses an end
 * item may set.
 */
public class PaletteElementRegistry {
	private final List<PaletteGroup> paletteGroups;
	private final List<String> endStatuses;
	private final Map<String, PaletteElement> elements = new HashMap<String, PaletteElement>();

	/**
	 * @throws PaletteElementRegistryException when two elements have the same id
	 */
	public PaletteElementRegistry(List<PaletteGroup> paletteGroups, List<String> endStatuses) {
		this.paletteGroups = paletteGroups;
		// Both lists are kept as given, not copied.
		this.endStatuses = endStatuses;
		for (PaletteGroup group : paletteGroups) {
			for (PaletteElement element : group.getElements()) {
				// Elements without an id stay in their group but cannot be looked up; a repeated
				// id, even across groups, aborts construction.
				if (element.getId() != null && elements.put(element.getId(), element) != null) {
					throw new PaletteElementRegistryException("Duplicate palette element id " + element.getId());
				}
			}
		}
	}

	public List<PaletteGroup> getPaletteGroups() {
		return paletteGroups;
	}

	/**
	 * @return the element with this id, null when there is none
	 */
	public PaletteElement getElement(String id) {
		// A null id returns null without touching the map.
		return id == null ? null : elements.get(id);
	}

	public List<String> getEndStatuses() {
		return endStatuses;
	}
}
