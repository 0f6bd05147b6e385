/*
 * Holds one viewer selection: a view name, the object shown in it, and an optional perspective and
 * controller context, as handed to history renderers and selection listeners. Every field except
 * the perspective has a setter, so a selection can be changed after it is built.
 */
package ch.dunes.gui.viewer;

import ch.dunes.gui.application.Perspective;
import ch.dunes.util.ObjectCompare;

public class ViewerSelection implements Cloneable {
	private String viewName;
	private Object object;
	private Perspective perspective;
	private ViewerControllerContext context;
	
	public ViewerSelection(String viewName) {
		this(null, viewName, null, null);
	}
	
	public ViewerSelection(String viewName, Object object) {
		this(null, viewName, object, null);
	}
	
	public ViewerSelection(Perspective perspective, String viewName, Object object) {
		this(perspective, viewName, object, null);
	}
	
	public ViewerSelection(Perspective perspective, String viewName, Object object, ViewerControllerContext context) {
		this.perspective = perspective;
		this.viewName = viewName;
		this.object = object;
		this.context = context;
	}
	
	/**
	 * Reads the view name and selected object from the perspective's selected view, so the
	 * perspective and its selected view must be non-null.
	 */
	public ViewerSelection(Perspective newPerspective) {
		this(newPerspective, newPerspective.getSelectedView().getName(), newPerspective.getSelectedView().getSelectedObject(), null);
	}
	
	public ViewerControllerContext getContext() {
		return context;
	}
	
	public void setContext(ViewerControllerContext context) {
		this.context = context;
	}
	
	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
	
	public String getViewName() {
		return viewName;
	}
	
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
	
	/**
	 * Compares the view name, then the object, then the contexts through ObjectCompare; the
	 * perspective is not compared. Two null contexts match and exactly one null context does not.
	 * Differing sizes fail before isSame is asked. sel must be non-null.
	 */
	public boolean isSameSelection(ViewerSelection sel) {
		boolean same = ObjectCompare.equals(viewName, sel.viewName);
		if(same) {
			same = ObjectCompare.equals(object, sel.object);
			if(same) {
				ViewerControllerContext otherContext = sel.context;
				if(otherContext == null && context == null) {
				   return true;
				} else if(otherContext == null || context == null) {
					return false;
				} else if(otherContext.size() != context.size()) {
					return false;
				} else {
					// Should check the equality of context
					if(context.isSame(otherContext)) {
						return true;
					}
				}
				
			}
		}
		return false;
	}
	
	/**
	 * Builds a new instance over the same object and context references rather than copying them.
	 */
	protected Object clone() {
		return new ViewerSelection(perspective, viewName, object, context);
	}
	
	public Perspective getPerspective() {
		return perspective;
	}
}
