/*
 * Lists Policy objects with a name column carrying a state icon, a state column and a running-user
 * column, plus a description information row. setPolicies hands the collection to the inherited
 * setElements, and the selection accessors cast what the base class returns. main builds a small
 * frame with three named policies for trying the panel by hand.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.dunes.Policy;
import ch.dunes.vso.state.PolicyStateHelper;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JFrame;

public class PolicyListPanel extends GenericListPanel {
	
/**
 * Flag indicating whether the list should report errors or not.
 */
    private boolean reportErrors = false;


	/**
	 * Called by the parent to initialize the GUI.
	 */
    protected void initialize () {
        super.initialize ();
    }

	/**
	 * Returns the same two-slot shape as the name cell (icon, text), with no icon and the running
	 * user's name as text.
	 */
	protected Object[] getOwnerCellInfo (Policy pol) {
		return new Object[] {
			null,
			pol.getRunningUserName()
		};
	}
    
	public void setPolicies (Collection policies) {
	    setElements(policies);
	}
	
	public Policy getSelectedPolicy () {
		// Throws ClassCastException if the selected element is not a Policy; a null selection
		// passes through as null.
		return (Policy)getSelectedElement();
	}
	
	public Collection getSelectedPolicies () {
		return getSelectedElements();
	}

	@Override
	protected String[] getInformationKeys(Object value) {
		String[] keys = {
			_localizator.getResourceString ("DESCRIPTION")
		};
		return keys;
	}

	@Override
	protected String[] getInformationValues(Object value) {
		Policy pol = (Policy)value;
		String[] values = {pol.getDescription ()};
		return values;
	}

	@Override
	protected String[] getColumnsTitle() {
		String[] values = {
			_localizator.getResourceString ("NAME_COLUMN"),
			_localizator.getResourceString ("STATE_COLUMN"),
			_localizator.getResourceString ("RUNNING_USER_COLUMN")
		};
		return values;
	}

	@Override
	protected Object getObjectValue(Object value, int column) {
		Policy pol = (Policy)value;	
		switch (column) {
		case 0:
			return new Object[] {PolicyStateHelper.getPolicyIcon(pol, reportErrors), pol.getName()};
		case 1:
			return PolicyStateHelper.getPolicyCellState(pol);
		case 2:
			return getOwnerCellInfo (pol);
		default:
			return "";
		}
	}

	@Override
	protected Comparable getComparisonValue(int column, Object value) {
		Policy pol = (Policy)value;	
		switch (column) {
		case 0:
			return pol.getName();
		case 1:
			return pol.getState();
		case 2:
			// Sorts by the same user name the owner cell displays, taken from slot 1 of
			// getOwnerCellInfo.
			return (String)getOwnerCellInfo (pol)[1];
		default:
			return "";
		}
	}

	@Override
	protected boolean matchSearch(Object value, String searchText) {
		Policy p = (Policy)value;
		// Search looks at the policy name only.
		return matchInputString(p.getName(), searchText);
	}
	

	//////////////////////////////////////////////////////////
	/// Debugging test
	//////////////////////////////////////////////////////////
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();
		JFrame f = new JFrame("Policies");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.getContentPane().setLayout(new BorderLayout());
		PolicyListPanel view = new PolicyListPanel();
		Vector vms = new Vector();
		// The demo policies are built with null constructor arguments and only a name set.
		Policy pol = new Policy(null, null);
		pol.setName("First");
		vms.add(pol);
		pol = new Policy(null, null);
		pol.setName("host-2.example");
		vms.add(pol);
		pol = new Policy(null, null);
		pol.setName("rack-host.example");
		vms.add(pol);
		view.setPolicies(vms);
		f.getContentPane().add(view, BorderLayout.CENTER);
		f.setBounds(100, 100, 640, 480);
		f.setVisible(true);
	}
}
