package com.vmware.o11n.workflow.schemadesigner.palette;

import ch.dunes.model.workflow.WorkflowItem;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

/**
 * Entry of the designer palette: a titled figure prototype that is copied onto the schema. Its
 * icon is the resource element with the icon id, else the class path image at the icon path.
 */
public class PaletteElement {
	private final String title;
	private final Figure figurePrototype;
	private String description;
	private String id;
	/**
	 * Tried first; iconPath is the fallback.
	 */
	private String iconId;
	private String iconPath;

	public PaletteElement(String title, Figure figurePrototype) {
		this.title = title;
		this.figurePrototype = figurePrototype;
	}

	public String getTitle() {
		return title;
	}

	public Figure getFigurePrototype() {
		return figurePrototype;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	/**
	 * Also marks the prototype's item with this id, so items made from the element find it again.
	 */
	public void setId(String id) {
		this.id = id;
		// Start, error handler and note prototypes have no workflow item, so only the element
		// keeps the id.
		if (figurePrototype instanceof WorkflowItemFigure) {
			WorkflowItem item = ((WorkflowItemFigure) figurePrototype).getWorkflowItem();
			// A null id is passed on to the item as well.
			item.setPrototypeId(id);
		}
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	@Override
	public String toString() {
		return title;
	}
}
