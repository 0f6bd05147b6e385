/*
 * Finds custom properties by key. The form has an editable key combo and a button that lists every
 * known key. executeSearch sends the typed text as a like expression on propKey in a
 * CustomProperty query through the factory, and reports each returned property that has an owner.
 * Choosing a key from the list fills the combo and starts the search at once. Remote and server
 * errors go to notifyError, and the combo keeps the last ten distinct queries.
 */
package ch.dunes.vso.app.finder;

import ch.dunes.gui.StringListChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.model.CustomProperty;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.DunesServerException;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class FCCustomPropertySearch extends FinderContext
{
	private JComboBox	textCombo;
	private JButton		getKeysButton;
	
	public FCCustomPropertySearch(FinderDialog finder)
	{
		super(finder);
	}
	
	public String getName()
	{
		return "CustomPropertySearch"; //$NON-NLS-1$
	}
	
	public Icon getIcon()
	{
		return null;
	}
	
	public void createComponent(JPanel panel)
	{
		JLabel info = new JLabel(this._localizator.getResourceString("SEARCH_CUSTOM_KEY_TITLE"));
		info.setBorder(new EmptyBorder(0, 8, 8, 0));
		info.setHorizontalAlignment(SwingConstants.LEFT);
		info.setHorizontalTextPosition(SwingConstants.LEFT);
		info.setForeground(UIUtils.dunesGrayText);
		info.setFont(VCOFonts.DESCRIPTION);
		panel.add(info, BorderLayout.NORTH);
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setOpaque(false);
		this.textCombo = new JComboBox();
		this.textCombo.setEditable(true);
		// Pressing Enter in the key field asks the finder to search.
		this.textCombo.getEditor().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				askFinderToSearch();
			}
		});
		centerPanel.add(this.textCombo);
		
		// The button opens a chooser over all keys known to the factory rather than searching
		// directly.
		Action selectKey = new AbstractAction(this._localizator.getResourceString("SELECT_KEY"))
		{
			public void actionPerformed(ActionEvent e)
			{
				selectKey();
			}
		};
		
		this.getKeysButton = UIUtils.createButton(selectKey);
		centerPanel.add(this.getKeysButton, BorderLayout.EAST);
		
		JLabel label = new JLabel(this._localizator.getResourceString("KEY")); //$NON-NLS-1$
		label.setFont(VCOFonts.FIELDLABEL);
		label.setForeground(VCOColors.FIELDLABEL);
		label.setBorder(new EmptyBorder(1, 4, 1, 10));
		centerPanel.add(label, BorderLayout.WEST);
		
		panel.add(centerPanel, BorderLayout.SOUTH);
	}
	
	public void setup(Object reference)
	{
		if (reference != null)
		{
			this.textCombo.getEditor().setItem(reference);
			this.textCombo.getEditor().selectAll();
		}
	}
	
	protected void selectKey()
	{
		// Keys are fetched each time the button is pressed, so the list reflects what the factory
		// returns at that moment.
		String all[] = this.getAllPossibleKeys();
		Window w = UIUtils.getParentWindow(this.getKeysButton);
		String result = StringListChooser.chooseString(w, this._localizator.getResourceString("KEYS"), this._localizator.getResourceString("KEY"), all);
		
		// A null result from the chooser leaves the field unchanged and starts no search.
		if (result != null)
		{
			this.textCombo.getEditor().setItem(result);
			this.askFinderToSearch();
		}
	}
	
	/**
	 * Any failure while fetching keys is printed and yields an empty array, so the chooser still
	 * opens with nothing to pick.
	 */
	protected String[] getAllPossibleKeys()
	{
		String result[] = new String[0];
		
		Collection<String> keys = null;
		
		try
		{
			keys = this.getFactory().getAllCustomPropertyPossibleKeys();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (keys == null)
		{
			keys = new Vector<String>();
		}
		
		result = new String[keys.size()];
		keys.toArray(result);
		
		return result;
	}
	
	public void executeSearch() throws InterruptedException
	{
		// The raw text goes into the query unchanged, with no case option.
		String textToFind = this.textCombo.getEditor().getItem().toString();
		
		String queryExp = textToFind;
		
		// The shown combo is changed on the event thread, as the results are.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { appendOldSearch(textToFind); }
		});
		
		try
		{
			QueryElement exp = new QueryExpressionLike("propKey", queryExp);
			Collection elements = this.getFactory().findForQuery("CustomProperty", new DunesQuery(exp)).getElements();
			
			// A null element collection reports nothing.
			if (elements != null)
			{
				for (Object object : elements)
				{
					((CustomProperty)object).invalidate();
					// Properties without an owner are left out of the results.
					if (((CustomProperty)object).getOwner() != null)
					{
						this.elementFound(object);
					}
				}
			}
		}
		catch (RemoteException e)
		{
			this.notifyError(e);
		}
		catch (DunesServerException e)
		{
			this.notifyError(e);
		}
	}
	
	private void searchInCollection(Collection all, String allSelector, String textToFind, boolean caseSensitive) throws InterruptedException
	{
		if (all == null)
		{
			return;
		}
		
		try
		{
			for (Object element : all)
			{
				StringTokenizer tokenizer = new StringTokenizer(allSelector, ",");
				while (tokenizer.hasMoreTokens())
				{
					String selector = tokenizer.nextToken();
					try
					{
						Method method = element.getClass().getMethod(selector, (Class[])null);
						Object elementName = method.invoke(element, (Object[])null);
						
						if (elementName != null)
						{
							String compareText = elementName.toString();
							if (!caseSensitive)
							{
								textToFind = textToFind.toLowerCase();
								compareText = compareText.toLowerCase();
							}
							
							if (compareText.indexOf(textToFind) != -1)
							{
								this.elementFound(element);
								break;
							}
						}
					}
					catch (NoSuchMethodException e)
					{
						// ignore
					}
				}
				Thread.sleep(1);
			}
		}
		catch (InterruptedException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			this.notifyError(e);
		}
	}
	
	/**
	 * Always true: any text, including an empty one, is sent to the query.
	 */
	public boolean isFindValid()
	{
		return true;
	}
	
	private void appendOldSearch(String txt)
	{
		// This follows the same history rule as the API search. The query moves to the top once,
		// the list is cut to ten entries, and the editor is reset to the query.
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
			this.textCombo.getEditor().setItem(txt);
		}
	}
}
