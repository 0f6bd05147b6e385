/*
 * Searches the scripting API by name. createComponent builds an editable text combo with a
 * case-sensitivity box and three scope boxes. executeSearch reads them once, walks the global
 * objects, types and enumerations of the default ApiDatasource and then those of each SDK module,
 * and passes every match to elementFound wrapped in an ApiFound. Each match carries a stack of its
 * enclosing module and object, which becomes its category. The combo also keeps the last ten
 * distinct queries, most recent first.
 */
package ch.dunes.vso.app.finder;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.scripting.api.AttributeDescription;
import ch.dunes.scripting.api.BrowsableDescription;
import ch.dunes.scripting.api.EnumerationDescription;
import ch.dunes.scripting.api.MethodDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.SDKModule;
import ch.dunes.scripting.api.TypeDescription;
import ch.dunes.vso.api.view.ApiDatasource;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class FCApiSearch extends FinderContext
{
	private JComboBox	textCombo;
	private JCheckBox	caseSensitive;
	private JCheckBox	classSearch;
	private JCheckBox	methodSearch;
	private JCheckBox	typeSearch;
	
	public FCApiSearch(FinderDialog finder)
	{
		super(finder);
	}
	
	public String getName()
	{
		return "ApiSearch"; //$NON-NLS-1$
	}
	
	public Icon getIcon()
	{
		return null;
	}
	
	public void createComponent(JPanel panel)
	{
		JLabel info = new JLabel(this._localizator.getResourceString("SEARCH_FOR_API_ELEMENT"));
		info.setBorder(new EmptyBorder(0, 8, 8, 0));
		info.setHorizontalAlignment(SwingConstants.LEFT);
		info.setHorizontalTextPosition(SwingConstants.LEFT);
		info.setForeground(UIUtils.dunesGrayText);
		info.setFont(VCOFonts.DESCRIPTION);
		panel.add(info, BorderLayout.NORTH);
		
		JPanel centerPanel = new JPanel();
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		centerPanel.setLayout(layout);
		centerPanel.setOpaque(false);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		int pos = 0;
		
		constraints.insets = new Insets(4, 2, 4, 2);
		constraints.weighty = 0;
		
		this.caseSensitive = new JCheckBox(this._localizator.getResourceString("CASE_SENSITIVE"));
		this.caseSensitive.setFont(VCOFonts.FIELD);
		this.caseSensitive.setForeground(UIUtils.dunesGrayText);
		this.caseSensitive.setOpaque(false);
		
		this.textCombo = ControllerHelper.createPopup(centerPanel, pos++, this._localizator.getResourceString("TEXT_TO_SEARCH"), layout, constraints, this.caseSensitive, new String[] {});
		this.textCombo.setEditable(true);
		// Pressing Enter in the editor asks the finder to search.
		this.textCombo.getEditor().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				askFinderToSearch();
			}
		});
		
		// All three scope boxes start selected, so a fresh search covers objects, members, types
		// and enumerations.
		this.classSearch = ControllerHelper.createCheckBoxField(centerPanel, pos++, this._localizator.getResourceString("CLASS_SEARCH"), layout, constraints, null);
		this.classSearch.setSelected(true);
		
		this.methodSearch = ControllerHelper.createCheckBoxField(centerPanel, pos++, this._localizator.getResourceString("METHOD_SEARCH"), layout, constraints, null);
		this.methodSearch.setSelected(true);
		
		this.typeSearch = ControllerHelper.createCheckBoxField(centerPanel, pos++, this._localizator.getResourceString("TYPE_SEARCH"), layout, constraints, null);
		this.typeSearch.setSelected(true);
		
		panel.add(centerPanel);
	}
	
	public void setup(Object reference)
	{
		if (reference != null)
		{
			this.textCombo.getEditor().setItem(reference);
			this.textCombo.getEditor().selectAll();
		}
	}
	
	public boolean isFindValid()
	{
		return true;
	}
	
	public void executeSearch() throws InterruptedException
	{
		// The widget state is read once up front, and the search then works only with these local
		// copies.
		String textToFind = this.textCombo.getEditor().getItem().toString();
		boolean sensitive = this.caseSensitive.isSelected();
		boolean doMethodSearch = this.methodSearch.isSelected();
		boolean doTypeSearch = this.typeSearch.isSelected();
		boolean doClassSearch = this.classSearch.isSelected();
		// Done before searching so the query joins the history right away, on the event thread as the results are.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { appendOldSearch(textToFind); }
		});
		
		// get a list of all objects and interfaces for the search
		Vector<ObjectDescription> objects = ApiDatasource.getDefaultApiDatasource().getAllObjects();
		// Global elements get an empty stack, so their results have no category and show their
		// bare name.
		Vector<BrowsableDescription> stack = new Vector<BrowsableDescription>();
		
		searchForObjects(objects, textToFind, sensitive, doClassSearch, doMethodSearch, stack);
		
		// get a list of all types for the search
		if (doTypeSearch)
		{
			// The type box controls both types and enumerations.
			searchForTypes(ApiDatasource.getDefaultApiDatasource().getAllTypes(), textToFind, sensitive, stack);
			searchForEnumerations(ApiDatasource.getDefaultApiDatasource().getAllEnumerations(), textToFind, sensitive, stack);
		}
		
		
		// go through all SDKModules
		Vector<SDKModule> modules = ApiDatasource.getDefaultApiDatasource().getAllSKDModules();
		for (SDKModule module : modules)
		{
			// Each module gets its own stack holding only that module, so an object found in
			// module "M" gets the category "M".
			Vector<BrowsableDescription> moduleStack = new Vector<BrowsableDescription>();
			moduleStack.add(module);
			
			objects = module.getObjectDescriptions();
			searchForObjects(objects, textToFind, sensitive, doClassSearch, doMethodSearch, moduleStack);
			
			if (doTypeSearch)
			{
				searchForTypes(module.getTypeDescriptions(), textToFind, sensitive, moduleStack);
				searchForEnumerations(module.getEnumerationDescriptions(), textToFind, sensitive, moduleStack);
			}
		}
	}
	
	private void searchForObjects(List<ObjectDescription> objects, String textToFind, boolean sensitive, boolean classSearch, boolean methodSearch, Vector<BrowsableDescription> stack)
	{
		if (objects != null)
		{
			for (ObjectDescription od : objects)
			{
				// The class box controls object names, and the method box controls both methods
				// and attributes.
				if (classSearch)
				{
					if (matchString(od.getName(), textToFind, sensitive))
					{
						this.apiElementFound(stack, od);
					}
				}
				
				if (methodSearch)
				{
					// The members are reported with a copy of the caller's stack plus this object.
					// The caller's stack therefore stays unchanged for the next object, and a
					// method of object "Obj" in module "M" gets the category "M / Obj".
					Vector<BrowsableDescription> objStack = new Vector<BrowsableDescription>(stack);
					objStack.add(od);
					Vector<MethodDescription> methodes = od.getMethods();
					for (MethodDescription md : methodes)
					{
						if (matchString(md.getName(), textToFind, sensitive))
						{
							this.apiElementFound(objStack, md);
						}
					}
					
					Vector<AttributeDescription> attributes = od.getAttributes();
					for (AttributeDescription ad : attributes)
					{
						if (matchString(ad.getName(), textToFind, sensitive))
						{
							this.apiElementFound(objStack, ad);
						}
					}
				}
			}
		}
	}
	
	private void searchForTypes(List<TypeDescription> types, String textToFind, boolean sensitive, Vector<BrowsableDescription> stack)
	{
		// The list is iterated directly, so it must be non-null; only object lists accept null.
		for (TypeDescription td : types)
		{
			if (matchString(td.getName(), textToFind, sensitive))
			{
				this.apiElementFound(stack, td);
			}
		}
	}
	
	private void searchForEnumerations(List<EnumerationDescription> enums, String textToFind, boolean sensitive, Vector<BrowsableDescription> stack)
	{
		for (EnumerationDescription e : enums)
		{
			if (matchString(e.getName(), textToFind, sensitive))
			{
				this.apiElementFound(stack, e);
			}
		}
	}
	
	/**
	 * Each match gets its own ApiFound, whose category is computed from the stack as it stands at
	 * this call.
	 */
	public void apiElementFound(Vector<BrowsableDescription> stack, BrowsableDescription bd)
	{
		ApiFound found = new ApiFound(bd);
		found.setStack(stack);
		this.elementFound(found);
	}
	
	/**
	 * This is a substring test that lowercases both sides when case doesn't matter.
	 * "getVirtualMachine" and "VIRTUAL" match only when the search is case-insensitive. An empty
	 * query matches every name.
	 */
	private boolean matchString(String value, String inputedText, boolean sensitive)
	{
		String candidate = sensitive ? value : value.toLowerCase();
		String input = sensitive ? inputedText : inputedText.toLowerCase();
		return candidate.contains(input);
	}
	
	private void appendOldSearch(String txt)
	{
		// Moves the query to the top of the history. An equal entry is removed first so the query
		// appears once, then the list is cut to ten. For example, [a, b, c] with query b becomes
		// [b, a, c].
		synchronized (this.textCombo)
		{
			for (int i = 0; i < this.textCombo.getItemCount(); i++)
			{
				String item = this.textCombo.getItemAt(i).toString();
				if (item.equals(txt))
				{
					this.textCombo.removeItemAt(i);
					break;
				}
			}
			
			this.textCombo.insertItemAt(txt, 0);
			while (this.textCombo.getItemCount() > 10)
			{
				this.textCombo.removeItemAt(this.textCombo.getItemCount() - 1);
			}
			// The query is put back into the editor, because inserting and removing items can
			// change the text it shows.
			this.textCombo.getEditor().setItem(txt);
		}
	}
}
