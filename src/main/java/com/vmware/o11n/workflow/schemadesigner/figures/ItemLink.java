package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemSwitch;

/**
 * Link between two figures. Its type tells which output of the source it is: {@link #NORMAL},
 * {@link #TRUE} or {@link #FALSE} of a condition, or {@link #ERROR}. A link leaving a switch also
 * carries the id of the switch condition it belongs to.
 */
public class ItemLink extends Link {
	private static final long serialVersionUID = 1L;

	public static final int NORMAL = 0;
	public static final int TRUE = 1;
	public static final int FALSE = -1;
	public static final int ERROR = -2;
	/** Id of a link not yet bound to a switch condition. */
	public static final int NO_ID = Integer.MIN_VALUE;

	private Figure source;
	private Figure sink;
	private final int type;
	/**
	 * Not final: a link is bound to a switch condition after creation through setId.
	 */
	private int id;

	/**
	 * @param id the switch condition id; 0 leaves the link unbound ({@link #NO_ID})
	 */
	public ItemLink(Figure source, Figure sink, int type, int id) {
		this.source = source;
		this.sink = sink;
		this.type = type;
		// 0 is read as unbound, e.g. new ItemLink(s, t, NORMAL, 0).getId() is NO_ID.
		this.id = id == 0 ? NO_ID : id;
	}

	public Figure getSource() {
		return source;
	}

	public void setSource(Figure source) {
		this.source = source;
	}

	public Figure getSink() {
		return sink;
	}

	public void setSink(Figure sink) {
		this.sink = sink;
	}

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Writes the link into the workflow model: a start sets the root (or error handler) item, a
	 * switch connects its condition, and an item sets the output matching the link type. Links
	 * to anything but a workflow item change nothing.
	 */
	public void connectModel() {
		if (!(sink instanceof WorkflowItemFigure)) {
			return;
		}
		WorkflowItem target = ((WorkflowItemFigure) sink).getWorkflowItem();
		// A DefaultErrorHandlerFigure lands here too, and its override sets the error handler item
		// instead of the root item.
		if (source instanceof StartFigure) {
			((StartFigure) source).setItemName(target.getName());
		} else if (source instanceof SwitchFigure) {
			// An unbound switch link writes nothing to the model.
			if (id != NO_ID) {
				((WorkflowItemSwitch) ((SwitchFigure) source).getWorkflowItem()).connectOutItem(id, target.getName());
			}
		} else if (source instanceof WorkflowItemFigure) {
			WorkflowItem item = ((WorkflowItemFigure) source).getWorkflowItem();
			switch (type) {
			// A false link must leave a condition item, otherwise the cast fails.
			case FALSE:
				((WorkflowItemCondition) item).setAltOutItem(target);
				((WorkflowItemCondition) item).setAltOutName(target.getName());
				break;
			case ERROR:
				item.setCatchItem(target);
				item.setCatchName(target.getName());
				break;
			// NORMAL and TRUE both set the out item; a condition's true branch is its out item.
			default:
				item.setOutItem(target);
				item.setOutName(target.getName());
			}
		}
	}

	/**
	 * The copy points at the same source and sink figures as the original.
	 */
	@Override
	public ItemLink clone() {
		return (ItemLink) super.clone();
	}
}
