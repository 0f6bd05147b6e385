/*
 * Lists everything that references one model object. setup stores the object and shows its type,
 * display name and icon in a label. executeSearch has PackageHelper.fillAllReferences fill a
 * ReferenceCollection while this class listens, so each added element is passed to elementFound as
 * it arrives. With no object set, the search is invalid and running it reports an error.
 */
package ch.dunes.vso.app.finder;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.model.IModelObject;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.DunesServerException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class FCReferenceSearch extends FinderContext implements ReferenceCollectionListener
{
	private JLabel			label;
	private IModelObject	baseReference;
	
	public FCReferenceSearch(FinderDialog finder)
	{
		super(finder);
		this.setup(null);
	}
	
	public String getName()
	{
		return "ReferenceSearch"; //$NON-NLS-1$
	}
	
	public Icon getIcon()
	{
		return null;
	}
	
	public void setup(Object reference)
	{
		String text = this._localizator.getResourceString("FINDER_NOT_AVAILABLE"); //$NON-NLS-1$
		Icon icon = null;
		// Only a model object becomes the base. The label then reads "type : name" with the
		// object's icon; otherwise it shows the not-available text with no icon.
		if (reference instanceof IModelObject)
		{
			this.baseReference = (IModelObject)reference;
			String header = FinderListPanel.getObjectType(this.baseReference);
			String name = TypeConverter.getSharedConverter().toDisplayValue(this.baseReference);
			text = header + " : " + name;
			icon = FinderListPanel.getStaticObjectIcon(this.baseReference);
		}
		this.label.setText(text);
		this.label.setIcon(icon);
	}
	
	public void createComponent(JPanel panel)
	{
		JLabel info = new JLabel(this._localizator.getResourceString("SEARCH_REFERENCE"));
		info.setBorder(new EmptyBorder(0, 8, 8, 0));
		info.setHorizontalAlignment(SwingConstants.LEFT);
		info.setHorizontalTextPosition(SwingConstants.LEFT);
		info.setForeground(UIUtils.dunesGrayText);
		info.setFont(VCOFonts.DESCRIPTION);
		panel.add(info, BorderLayout.NORTH);
		
		this.label = new JLabel("Reference : " +  this.baseReference);
		Border border = new CompoundBorder(new LineBorder(UIUtils.dunesGrayBorder), new EmptyBorder(1, 3, 1, 3));
		this.label.setBorder(border);
		this.label.setFont(VCOFonts.FIELD);
		this.label.setForeground(VCOColors.FIELDTEXT_EDITABLE);
		
		JPanel centerPanel = new JPanel();
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		centerPanel.setLayout(layout);
		centerPanel.setOpaque(false);
		panel.add(centerPanel);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		int pos = 0;
		
		constraints.insets = new Insets(4, 2, 4, 2);
		constraints.weighty = 0;
		// The label, not an input field, fills this row, so the reference can only be set through
		// setup.
		ControllerHelper.placeSpecialComponent(centerPanel, pos++, this._localizator.getResourceString("SEARCH_FOR_REFERENCE"), layout, constraints, this.label);
	}
	
	public void executeSearch() throws InterruptedException
	{
		try
		{
			if (this.baseReference != null)
			{
				// Each run uses a new collection. The listener is attached before filling, so
				// every added element reaches elementFound, and it is detached once the fill
				// returns.
				ReferenceCollection<DunesObject> fillAll = new ReferenceCollection<DunesObject>();
				fillAll.addReferenceCollectionListener(this);
				PackageHelper.fillAllReferences(fillAll, this.baseReference);
				fillAll.removeReferenceCollectionListener(this);
			}
			else
			{
				this.notifyError(new IllegalArgumentException("Reference is null"));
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
	
	/**
	 * Reports each reference as soon as the collection receives it, rather than after the fill
	 * ends.
	 */
	public void didAddElement(ReferenceCollection collection, Object element)
	{
		this.elementFound(element);
	}
	
	/**
	 * Removals are not reported, so elements already found stay in the results.
	 */
	public void didRemoveElement(ReferenceCollection collection, Object element)
	{}
	
	/**
	 * The search is offered only after setup has received a model object.
	 */
	public boolean isFindValid()
	{
		return this.baseReference != null;
	}
}
