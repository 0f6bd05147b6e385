/*
 * Base perspective holding an ordered list of views and the index of the selected view. Subclasses
 * supply the display name through toString, which getName returns. Views are matched by exact
 * name.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.application.Perspective;
import ch.dunes.gui.viewer.ViewerView;

import java.util.ArrayList;
import java.util.List;

public abstract class VSOPerspective implements Perspective {

    private ArrayList<ViewerView> views = new ArrayList<ViewerView>();
    /**
     * The default is 0, so getSelectedView throws IndexOutOfBoundsException while no view has been
     * added.
     */
    private int selectedViewIndex = 0;

    public VSOPerspective() {
    }

    @Override
    public List<ViewerView> views() {
        // Returns the live list, so callers' changes alter this perspective.
        return views;
    }
    
    public ViewerView getSelectedView() {
        return views.get(selectedViewIndex);
    }

    public void addView(ViewerView view) {
        views.add(view);
    }

    public void addViews(ViewerView ... views) {
        for (ViewerView view: views) {
            this.views.add(view);
        }
    }

    @Override
    public String getName() {
        return toString();
    }
    
    
    /**
     * Selects which view among the defined views. Select the default view if the
     * selectedElementName is not found
     * @param selectedElementName view name
     */
    public void selectView(String selectedElementName) {
    	// Example: with views named X and Y, selecting Y sets index 1, and an unknown name resets
    	// the index to 0.
    	int index=0;
    	for (ViewerView view: views) {
    		if (view.getName().equals(selectedElementName)) {
    			selectedViewIndex = index;
    			return;
    		}
    		index++;
    	}
    	selectedViewIndex=0;
    }
        
    
    
    public boolean hasView(String viewName) {
        for (ViewerView view: views) {
            if (view.getName().equals(viewName)) {
                return true;
            }
        }
        return false;
    }
}
