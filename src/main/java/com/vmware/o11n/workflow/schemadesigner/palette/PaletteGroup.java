/*
 * Holds a palette group's title, optional description and icon, plus the element list that callers
 * fill in place.
 */
package com.vmware.o11n.workflow.schemadesigner.palette;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A titled group of palette elements.
 */
public class PaletteGroup implements Cloneable {
	private String title;
	private String description;
	private Icon icon;
	/**
	 * Starts empty and is returned live by getElements, so builders add elements straight into it;
	 * setElements keeps the given list itself.
	 */
	private List<PaletteElement> elements = new ArrayList<PaletteElement>();

	public PaletteGroup(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public List<PaletteElement> getElements() {
		return elements;
	}

	public void setElements(List<PaletteElement> elements) {
		this.elements = elements;
	}

	/**
	 * The copy has its own element list holding the same elements.
	 */
	@Override
	public PaletteGroup clone() {
		try {
			PaletteGroup copy = (PaletteGroup) super.clone();
			// A fresh list stops additions to the copy from showing up in the original; the
			// elements themselves stay shared.
			copy.elements = new ArrayList<PaletteElement>(elements);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
