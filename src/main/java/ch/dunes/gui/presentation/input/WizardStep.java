/*
 * Holds one wizard page: its name, description, form, substeps, parent and visibility, plus the
 * StepInfo row the navigator attaches to it. Only visibility changes are broadcast. A real change
 * resets the row's state to NONE and then notifies listeners, which makes the navigator rebuild
 * its rows. setSubSteps links each substep back to this step, which the navigator uses to prefix
 * descriptions.
 */
package ch.dunes.gui.presentation.input;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class WizardStep {

	private List<PropertyChangeListener> listeners = new ArrayList<>();
	private boolean isVisible = true;
	private String name;
	private StepDescription description = new StepDescription();
	private List<WizardStep> subSteps = new ArrayList<>();
	private FormView displayPanel = new FormView();
	private PresentationNavigator.StepInfo stepInfo;
	private WizardStep parent;
	
	public PresentationNavigator.StepInfo getStepInfo() {
		return stepInfo;
	}

	public void setStepInfo(PresentationNavigator.StepInfo stepInfo) {
		this.stepInfo = stepInfo;
	}

	public StepDescription getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setParent(WizardStep parent){
		this.parent = parent;
	}
	public WizardStep getParent (){
		return parent;
	}

	public List<WizardStep> getSubSteps() {
		return subSteps;
	}

	/**
	 * Only substeps passed here get this step as their parent; ones added later to the list from
	 * getSubSteps do not.
	 */
	public void setSubSteps(List<WizardStep> subSteps) {
		this.subSteps = subSteps;
		if (subSteps != null) {
			for (WizardStep subStep : subSteps) {
				subStep.setParent(this);
			}
		}
	}

	public FormView getDisplayComponent() {
		return displayPanel;
	}
	
	/**
	 * panel must not be null, since it is linked back to this step.
	 */
	public void setDisplayComponent(FormView panel) {
		displayPanel = panel;
		panel.setWizardStep(this);
	}

	public void setVisible(boolean isVisible) {
		boolean oldValue = this.isVisible;
		this.isVisible = isVisible;
		// Setting the same value again neither resets the state nor notifies anyone.
		if (oldValue!=isVisible){
			if (stepInfo != null) {
				stepInfo.setState(PresentationNavigator.StepState.NONE);
			}
			firePropertyChange("isVisible", oldValue, isVisible);
		}
	}

	private void firePropertyChange(String propertyName, boolean oldValue,
			boolean newValue) {
		PropertyChangeEvent e = new PropertyChangeEvent(this, propertyName,
				oldValue, newValue);
		for (PropertyChangeListener l : listeners) {
			l.propertyChange(e);
		}
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.add(listener);

	}

	/**
	 * True only when this step and every ancestor are visible; a step without a parent depends on
	 * its own flag alone.
	 */
	public boolean hasVisiblePathToRoot() {
		boolean hasParentVisiblePathToRoot=true;
		if (parent != null) {
			hasParentVisiblePathToRoot = parent.hasVisiblePathToRoot();
		}
		
		return isVisible && hasParentVisiblePathToRoot;
	}

}
