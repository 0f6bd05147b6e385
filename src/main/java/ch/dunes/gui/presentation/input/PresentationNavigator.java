/*
 * Shows the wizard's steps as a single-selection list, with state icons, and with substeps
 * indented and lettered under their parent step. StepsListModel turns the visible WizardSteps and
 * their visible substeps into StepInfo rows, reusing each step's StepInfo. It rebuilds every row
 * whenever a step fires a property change, then reports a contents change. The selection listener
 * undoes a pick of a row that can't be selected by restoring the previous row; otherwise it hands
 * the old and new rows to each StepChangeListener. A StepInfo state change makes this panel
 * repaint. init, nextPanel and previousPanel move the selection, skipping unselectable rows in
 * their direction.
 */
package ch.dunes.gui.presentation.input;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PresentationNavigator extends JPanel implements
		PropertyChangeListener {

	/**
	 * Longer labels are cut to their first 27 characters plus "...", so a cut label is exactly 30
	 * characters long.
	 */
	private static final int LABEL_LENGTH = 30;

	public static final ImageIcon STEP_COMPLETE = UIUtils.getIconImage(
			PresentationNavigator.class,
			"/ch/dunes/gui/presentation/input/step_complete.png");
	public static final ImageIcon STEP_ERROR = UIUtils.getIconImage(
			PresentationNavigator.class, "/ch/dunes/gui/graphics/icons/error.png");
	private static final long serialVersionUID = 1L;

	/**
	 * Its model is always a StepsListModel, which steps() casts to.
	 */
	private JList steps;
	private List<StepChangeListener> stepChangeListeners = new ArrayList<>();
	/**
	 * The most recently accepted row, null until the first selection passes. It lets a repeated
	 * event be ignored and a rejected pick be undone.
	 */
	private StepInfo lastSelected;

	public PresentationNavigator(List<WizardStep> steps) {
		setBackground(VCONimbusStyle.PRESENTATION_WIZARD_NAVIGATOR);
		setLayout(new BorderLayout());
		setBorder(VCONimbusBorders.PRESENTATION_WIZARD_NAVIGATOR_BORDER);
		initPanorama(steps);

	}

	private void initPanorama(List<WizardStep> wizardSteps) {
		// The model registers itself on each step and direct substep, visible or not, and builds
		// its rows at once.
		steps = new JList(new StepsListModel(wizardSteps));
		steps.setOpaque(false);
		steps.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		steps.setCellRenderer(new NavigatorStepCellRenderer());
		steps.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Restoring the selection below fires this listener again with currentPanel equal
				// to lastSelected; returning here keeps that second event from reaching listeners.
				if (lastSelected == currentPanel()) {
					return;
				}
				// A cleared selection, or a parent row whose visible substeps made it
				// unselectable, is undone by reselecting the last accepted row. Before any row has
				// been accepted, every change passes, even to an unselectable row.
				if (lastSelected != null && (currentPanel() == null || !currentPanel().isSelectable)) {
					steps.setSelectedValue(lastSelected, false);
					return;
				}
				// lastSelected is updated only after all listeners return, so during the loop it
				// still holds the previous row.
				for (StepChangeListener l : stepChangeListeners) {
					l.stepChanged(lastSelected, currentPanel());
				}
				lastSelected = currentPanel();
			}
		});
		// The model fires only contentsChanged, and only after its rows are rebuilt. Each callback
		// therefore hands listeners the selection as it stands after the rebuild.
		steps.getModel().addListDataListener(new ListDataListener() {

			public void intervalRemoved(ListDataEvent e) {
				notifyListeners(e);
			}

			public void intervalAdded(ListDataEvent e) {
				notifyListeners(e);
			}

			public void contentsChanged(ListDataEvent e) {
				notifyListeners(e);
			}

			private void notifyListeners(ListDataEvent e) {
				for (StepChangeListener l : stepChangeListeners) {
					l.stepAddedOrRemoved(currentPanel());
				}
			}
		});

		// The list is transparent, so the viewport gets the panel's background colour.
		JScrollPane scroll = new JScrollPane(steps);
		scroll.getViewport().setBackground(
				VCONimbusStyle.PRESENTATION_WIZARD_NAVIGATOR);
		add(scroll);

	}

	/**
	 * Letters substeps a to z, then za to zz and so on, with one 'z' for each full 26. For major
	 * "2": minor 0 gives "2a ", 25 gives "2z ", 26 gives "2za " and 27 gives "2zb ". The trailing
	 * space is part of the result.
	 */
	private static String createSubstepIndexText(String majorStep, int minorStep) {
		int zLettersCount = minorStep / 26;
		StringBuilder buff = new StringBuilder(majorStep);
		for (int i = 0; i < zLettersCount; i++) {
			buff.append('z');
		}
		minorStep = 97 + minorStep - zLettersCount * 26;
		buff.append((char) minorStep);
		buff.append(" ");
		return buff.toString();
	}

	/**
	 * One panel paints every row, so each call must set every property, or values from the
	 * previous row would show. isCut is written by cutLabel and read right after it.
	 */
	private class NavigatorStepCellRenderer extends JPanel implements
			ListCellRenderer {

		private static final long serialVersionUID = 1L;
		private JLabel icon;
		private JLabel name;
		private JPanel labelsContainer = new JPanel();
		private boolean isCut;

		public NavigatorStepCellRenderer() {
			setLayout(new BorderLayout());
			setOpaque(false);
			setBorder(new EmptyBorder(2, 0, 2, 0));
			icon = new JLabel();
			icon.setPreferredSize(new Dimension(25, 10));
			icon.setHorizontalAlignment(SwingConstants.CENTER);
			icon.setVerticalAlignment(SwingConstants.CENTER);
			add(icon, BorderLayout.WEST);

			labelsContainer = new JPanel(new BorderLayout());
			labelsContainer.setOpaque(false);
			name = new JLabel();

			labelsContainer.add(name);
			add(labelsContainer);
		}

		/**
		 * A 35-character label becomes 27 characters plus "...". Records in isCut whether it cut,
		 * which the caller reads next.
		 */
		private String cutLabel(String label) {
			if (label.length() > LABEL_LENGTH) {
				label = label.substring(0, 27) + "...";
				isCut = true;
			} else {
				isCut = false;
			}
			return label;
		}

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			StepInfo stepValue = (StepInfo) value;
			// The index text appears only when there is more than one row. The index and its
			// separating spaces count toward the 30-character limit.
			if (steps.getModel().getSize() > 1) {
				name.setText(cutLabel(stepValue.stepIndexText + "  "
						+ stepValue.name));
			} else {
				name.setText(cutLabel(stepValue.name));
			}
			// The tooltip shows the full name only when it was cut; it is cleared otherwise,
			// because the renderer is shared.
			if(isCut){
				setToolTipText(stepValue.name);
			}
			else{
				setToolTipText(null);
			}
			// Only selectable rows are highlighted, so a parent row with visible substeps never
			// looks selected.
			if (isSelected && stepValue.isSelectable) {
				labelsContainer
						.setBackground(VCONimbusStyle.TREE_SELECTED_CELL_BACKGROUND);
				labelsContainer.setOpaque(true);
				name.setForeground(VCONimbusStyle.TREE_SELECTED_CELL_FOREGROUND);
			} else {
				labelsContainer.setOpaque(false);
				name.setForeground(null);
			}
			// A DISABLED row gets no icon, and its name is greyed out unless the row is selected.
			if (StepState.COMPLETE.equals(stepValue.state)) {
				icon.setIcon(STEP_COMPLETE);
			} else if (StepState.ERROR.equals(stepValue.state)) {
				icon.setIcon(STEP_ERROR);
			} else if (StepState.DISABLED.equals(stepValue.state)) {
				icon.setIcon(null);
				if (!isSelected) {
					name.setForeground(VCONimbusStyle.TREE_DISABLED_CELL_FOREGROUND);
				}
			} else {
				icon.setIcon(null);
			}
			// Substeps use the minor font and a 30-pixel left inset, against 10 pixels for
			// top-level steps.
			if (stepValue.isMinor) {
				name.setFont(VCONimbusFonts.WIZARD_NAVIGATOR_MINOR_STEP);
				name.setBorder(new EmptyBorder(0, 30, 0, 20));
			} else {
				name.setFont(VCONimbusFonts.WIZARD_NAVIGATOR);
				name.setBorder(new EmptyBorder(0, 10, 0, 20));
			}

			return this;
		}
	}

	/**
	 * Keeps its own ListDataListener list and rebuilds its rows from the wizardSteps list it was
	 * given.
	 */
	private class StepsListModel implements ListModel, PropertyChangeListener {

		private List<ListDataListener> listeners = new ArrayList<>();

		private List<StepInfo> stepInfos;
		private List<WizardStep> wizardSteps;

		public StepsListModel(List<WizardStep> wizardSteps) {
			super();
			this.wizardSteps = wizardSteps;
			addPropertyChangeListener();
			init();
		}

		/**
		 * Registration happens only here, for the steps and direct substeps present at
		 * construction; steps added later are not listened to.
		 */
		private void addPropertyChangeListener() {
			for (WizardStep step : wizardSteps) {
				step.addPropertyChangeListener(this);
				for (WizardStep substep : step.getSubSteps()) {
					substep.addPropertyChangeListener(this);
				}
			}
		}

		public void addListDataListener(ListDataListener l) {
			listeners.add(l);
		}

		/**
		 * Rebuilds the rows. Visible top-level steps are numbered from 1, each followed by its
		 * visible substeps lettered from 'a'; hidden steps take no number. Example: A with a
		 * hidden substep x and a visible substep y, then hidden B, then C gives the rows "1" A,
		 * "1a" y, "2" C. A StepInfo is created once per WizardStep and reused, so its state
		 * survives rebuilds.
		 */
		public void init() {
			stepInfos = new ArrayList<>();
			int stepIndex = 1;
			for (WizardStep step : wizardSteps) {
				if (!step.isVisible()) {
					continue;
				}
				StepInfo value = step.getStepInfo();
				if (value == null) {
					value = createStepInfo(step);
					step.setStepInfo(value);
				}

				// Only the first visible top-level step is marked leading. init also makes the row
				// selectable again.
				value.init(String.valueOf(stepIndex), stepIndex == 1,
						stepIndex, false);
				stepIndex++;
				stepInfos.add(value);
				int subStepIndex = 0;
				for (WizardStep substep : step.getSubSteps()) {
					if (!substep.isVisible()) {
						continue;
					}
					// Any visible substep makes its parent row unselectable, so navigation lands
					// on the substeps instead.
					value.isSelectable = false;
					StepInfo substepValue = substep.getStepInfo();
					if (substepValue == null) {
						substepValue = createStepInfo(substep);
						substep.setStepInfo(substepValue);
					}
					// The first visible substep is the leading one, so its description starts with
					// its parent's paragraphs.
					substepValue.init(
							createSubstepIndexText(value.stepIndexText,
									subStepIndex), subStepIndex == 0,
							subStepIndex, true);
					subStepIndex++;
					stepInfos.add(substepValue);
				}
			}
		}

		/**
		 * A null name becomes "". The form is copied into the row once, here, so a display
		 * component set on the step later does not reach the row.
		 */
		private StepInfo createStepInfo(WizardStep step) {
			StepInfo value = new StepInfo();
			value.name = step.getName() == null ? "" : step.getName();

			value.addPropertyChangeListener(PresentationNavigator.this);
			value.viewPanel = step.getDisplayComponent();

			value.step = step;
			return value;
		}

		public Object getElementAt(int index) {
			return stepInfos.get(index);
		}

		public int getSize() {
			return stepInfos.size();
		}

		public void removeListDataListener(ListDataListener l) {
			listeners.remove(l);
		}

		/**
		 * Sends one CONTENTS_CHANGED event with the range 0 to 0, whatever changed, building a new
		 * event object for each listener.
		 */
		private void fireListModelChanged() {
			ListDataEvent e;
			for (ListDataListener l : listeners) {
				e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0,
						0);
				l.contentsChanged(e);
			}
		}

		public List<StepInfo> asList() {
			return Collections.unmodifiableList(stepInfos);
		}

		/**
		 * A change from any step, of any property, rebuilds every row before listeners are told.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			init();
			fireListModelChanged();
		}

	}

	/**
	 * Row data and display state for one step, kept on the WizardStep through setStepInfo so it
	 * survives model rebuilds.
	 */
	class StepInfo {

		private boolean isLeadingStep;
		private WizardStep step;
		private List<PropertyChangeListener> listeners = new ArrayList<>();
		private String name;
		private String stepIndexText;
		private StepState state = StepState.NONE;
		private FormView viewPanel;
		private boolean isMinor;
		private boolean isSelectable = true;

		/**
		 * viewPanel must be set, because each rebuild pushes the freshly built description into
		 * the form.
		 */
		private void init(String stepIndexText, boolean isLeading,
				int localIndex, boolean isMinor) {
			isLeadingStep = isLeading;
			this.isMinor = isMinor;
			this.stepIndexText = stepIndexText;
			// The model clears it again for a step that has visible substeps.
			isSelectable = true;
			viewPanel.setDescription(createDescription());
		}

		public FormView getForm() {
			return viewPanel;
		}

		/**
		 * For a leading step that has a parent, returns the parent's paragraphs followed by its
		 * own; otherwise only its own.
		 */
		public List<String> createDescription() {
			if (isLeadingStep && step.getParent() != null) {
				ArrayList<String> result = new ArrayList<>();
				result.addAll(step.getParent().getDescription()
						.getEffectiveParagraphs());
				result.addAll(step.getDescription().getEffectiveParagraphs());
				return result;
			} else {
				return step.getDescription().getEffectiveParagraphs();
			}
		}

		public StepState getState() {
			return state;
		}

		private void firePropertyChange(String name, Object oldValue,
				Object newValue) {
			PropertyChangeEvent e = new PropertyChangeEvent(this, name,
					oldValue, newValue);
			for (PropertyChangeListener l : listeners) {
				l.propertyChange(e);
			}
		}

		/**
		 * Notifies every listener on each call, even when the state is unchanged.
		 */
		public void setState(StepState state) {
			StepState oldValue = this.state;
			this.state = state;
			firePropertyChange("state", oldValue, state);
		}

		public void addPropertyChangeListener(PropertyChangeListener l) {
			listeners.add(l);
		}

		public void removePropertyChangeListener(PropertyChangeListener l) {
			listeners.remove(l);
		}
	}

	enum StepState {
		NONE, DISABLED, COMPLETE, ERROR
	};

	/**
	 * Receives StepInfo state changes and repaints the list so the icons update.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		steps.invalidate();
		steps.repaint();
	}

	/**
	 * The view wraps the row list that exists at the time of the call; a rebuild replaces that
	 * list, so fetch it again after one.
	 */
	public List<StepInfo> steps() {
		return ((StepsListModel) steps.getModel()).asList();
	}

	public StepInfo currentPanel() {
		return (StepInfo) steps.getSelectedValue();
	}

	public void addStepChangeListener(StepChangeListener listener) {
		stepChangeListeners.add(listener);
	}

	/**
	 * With nothing selected the index is -1, so the search starts at -2 and returns false.
	 */
	boolean hasPrevious() {
		return hasNextSelectable(steps.getSelectedIndex() - 1, -1);
	}

	void nextPanel() {
		selectPanel(steps.getSelectedIndex() + 1, 1);
	}

	boolean hasNext() {
		return hasNextSelectable(steps.getSelectedIndex() + 1, 1);
	}

	void previousPanel() {
		selectPanel(steps.getSelectedIndex() - 1, -1);
	}

	/**
	 * Selects the first selectable row; if step 1 has visible substeps, this lands on "1a".
	 */
	void init() {
		selectPanel(0, 1);
	}

	/**
	 * Walks one row at a time in the given direction and returns false once it passes either end
	 * without finding a selectable row.
	 */
	private boolean hasNextSelectable(int stepIndex, int direction) {
		if (stepIndex >= steps.getModel().getSize() || stepIndex < 0) {
			return false;
		}

		StepInfo nextStep = (StepInfo) steps.getModel().getElementAt(stepIndex);
		if (nextStep.isSelectable) {
			return true;
		}
		return hasNextSelectable(stepIndex + direction, direction);
	}

	/**
	 * If no selectable row exists in that direction, the selection is left unchanged.
	 */
	private void selectPanel(int pageIndex, int direction) {
		if (pageIndex >= steps.getModel().getSize() || pageIndex < 0) {
			return;
		}
		StepInfo step = (StepInfo) steps.getModel().getElementAt(pageIndex);

		if (step.isSelectable) {
			steps.setSelectedIndex(pageIndex);
		} else {
			selectPanel(pageIndex + direction, direction);
		}
	}

	/**
	 * previousStep is null for the first accepted selection. stepAddedOrRemoved receives the
	 * selection after a rebuild, which may be null.
	 */
	interface StepChangeListener {
		void stepChanged(StepInfo previousStep, StepInfo currentStep);

		void stepAddedOrRemoved(StepInfo currentStep);
	}

}
