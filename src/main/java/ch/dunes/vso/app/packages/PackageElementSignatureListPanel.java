/*
 * Shows package elements in a sortable three-column list: the object's icon and name, the common
 * name of its signature owner, and its signature status. setElements stores the elements through
 * the superclass, then computeOwners gives each element a placeholder status and queues a
 * CheckingTask for every element whose object holds content. Each task runs on a background timer
 * thread, where it loads and verifies the content signature. It writes the status into owners and
 * the parsed owner into names, then asks the Swing event thread to redraw that element's row. The
 * two hashtables are the state shared between the timer thread and the renderer and sort code.
 */
package ch.dunes.vso.app.packages;

import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.IDunesObjectContentHolder;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.vso.app.x509.ContentApprovalHelper;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.state.ConfigurationElementStateHelper;
import ch.dunes.vso.state.PolicyStateHelper;
import ch.dunes.vso.state.PolicyTemplateStateHelper;
import ch.dunes.vso.state.ResourceElementStateHelper;
import ch.dunes.vso.state.ScriptModuleStateHelper;
import ch.dunes.vso.state.WebViewStateHelper;
import ch.dunes.vso.state.WorkflowStateHelper;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.x509.X500Name;

public class PackageElementSignatureListPanel extends GenericListPanel
{
	/**
	 * Status text per PackageElement for column 2; computeOwners fills it with a placeholder that
	 * CheckingTask later overwrites.
	 */
	private Hashtable<Object, String> owners = new Hashtable<Object, String>();
	/**
	 * Parsed signature owner per PackageElement; only CheckingTask writes it, and a missing entry
	 * makes getOwnerName return an empty string.
	 */
	private Hashtable<Object, X500Name> names = new Hashtable<Object, X500Name>();
	/**
	 * A java.util.Timer runs its tasks one after another on a single background thread;
	 * computeOwners creates a new one on each call.
	 */
	private java.util.Timer checkingQueue;

	/**
	 * Returns an empty array of Strings
	 */
	protected String[] getInformationKeys(Object value)
	{
		PackageElement pe = (PackageElement) value;
		IPackageable pack = pe.getObject();
		return new String[0];
	}


	/**
	 * Returns an empty array of Strings
	 */
	protected String[] getInformationValues(Object value)
	{
		PackageElement pe = (PackageElement) value;
		IPackageable pack = pe.getObject();
		return new String[0];
	}


	/**
	 * Returns an appropriate object for the given column
	 */
	protected Comparable getComparisonValue(int column, Object object)
	{
		PackageElement pe = (PackageElement) object;
		IPackageable pack = pe.getObject();

		// Column indexes follow the title order in getColumnsTitle.
		if (column == 0) // Package Element object name
		{
			return getObjectName(pack);
		}
		else if (column == 1) // Owner name
		{
			return getOwnerName(pe);
		}
		else if (column == 2) //Signature status
		{
			// Status sorts as plain strings, so "NO SIGN" comes before "OK"; an element whose
			// object was null has no entry and yields null.
			return owners.get(pe);
		}
		return null;
	}


	/**
	 * Returns an array containing the titles of the columns of the list
	 */
	protected String[] getColumnsTitle()
	{
		return new String[] { 
          _localizator.getResourceString("TYPE_COLUMN"),
          _localizator.getResourceString("OWNER_COLUMN"),
          _localizator.getResourceString("SIGNATURE") };
	}


	/**
	 * Returns the object that can be handled by the renderer
	 */
	protected Object getObjectValue(Object value, int column)
	{
		PackageElement pe = (PackageElement) value;
		IPackageable pack = pe.getObject();

		if (column == 0)
		{
			// The column 0 renderer gets a two-element array of icon and name; the icon is null
			// for types getObjectIcon does not list.
			return new Object[] { getObjectIcon(pack), getObjectName(pack) };
		}
		else if (column == 1)
		{
			return getOwnerName(pe);
		}
		else if (column == 2)
		{
			// Read live, so the row shows the checking placeholder until its task's update fires.
			return owners.get(pe);
		}
		return null;
	}


	/**
	 * Returns true if the name of the element's object matches the search string, false otherwise
	 */
	protected boolean matchSearch(Object value, String string)
	{
		PackageElement pe = (PackageElement) value;
		IPackageable pack = pe.getObject();

		// Only the displayable name is searched, not the owner or the status.
		if (matchInputString(getObjectName(pack), string))
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Reads only the cache filled by CheckingTask, so it returns "" for elements not yet checked,
	 * unsigned, or whose owner could not be parsed, and also when getCommonName fails.
	 */
	public String getOwnerName(Object obj)
	{
		X500Name name = names.get(obj);
		if (name != null)
		{
			try
			{
				return name.getCommonName();
			}
			catch (IOException e)
			{
				return "";
			}
		}
		return "";
	}


	/**
	 * Parses the owner from the object's current content signature without loading it first,
	 * unlike CheckingTask; it returns null for non-holders, for content that is not an
	 * IContentApproval, or on any exception.
	 */
	public X500Name getX500NameOwner(Object obj)
	{
		if (obj instanceof IDunesObjectContentHolder)
		{
			IDunesObjectContent content = ((IDunesObjectContentHolder) obj).getDunesObjectContent();
			if (content instanceof IContentApproval)
			{
				try
				{
					IContentApproval contentApproval = (IContentApproval) content;
					return new X500Name(contentApproval.getContentSignature().getSignatureOwner());
				}
				catch (Exception e)
				{
					return null;
				}
			}
		}

		return null;
	}


	public String getObjectName(Object obj)
	{
		return ModelObjectInfo.getSharedInfo().getDisplayableName(obj);
	}


	private Icon getObjectIcon(Object obj)
	{
		Icon icon = null;

		// The first matching type decides the icon; any other type leaves it null.
		if (obj instanceof PolicyTemplate)
			icon = PolicyTemplateStateHelper.getIcon((PolicyTemplate) obj, true);
		else if (obj instanceof Policy)
			icon = PolicyStateHelper.getPolicyIcon((Policy) obj, false);
		else if (obj instanceof Workflow)
			icon = WorkflowStateHelper.getIcon((Workflow) obj, true);
		else if (obj instanceof ScriptModule)
			icon = ScriptModuleStateHelper.getIcon((ScriptModule) obj, true);
		else if (obj instanceof WebView)
			icon = WebViewStateHelper.getIcon((WebView) obj, false);
		else if (obj instanceof ConfigurationElement)
			icon = ConfigurationElementStateHelper.getIcon((ConfigurationElement) obj, false);
		else if (obj instanceof ResourceElement)
			icon = ResourceElementStateHelper.getIcon((ResourceElement) obj, false);

		return icon;
	}


	/**
	 * Hash table is cleared and filled using elements column.
	 */
	public void setElements(Collection hs)
	{
		// The superclass must store the collection first, because computeOwners iterates the
		// inherited elements field.
		super.setElements(hs);
		computeOwners();
	}


	/**
	 * Synchronized on the panel so overlapping calls run one at a time; the tasks lock on owners
	 * and names instead.
	 */
	private synchronized void computeOwners()
	{
		owners.clear();
		checkingQueue = new java.util.Timer("Package Signature check");

		Object obj;
		for (Object pe : elements)
		{
			obj = ((PackageElement) pe).getObject();
			if (obj instanceof IDunesObjectContentHolder)
			{
				// The placeholder gives the row a status until the task replaces it.
				owners.put((PackageElement) pe, _localizator.getResourceString("CHECKING_STATUS"));
				// With a 1 ms delay on one timer thread, elements are checked in iteration order,
				// one at a time.
				checkingQueue.schedule(new CheckingTask((PackageElement) pe), 1);
			}
			else if (obj != null)
			{
				// Objects without content cannot carry a signature, so no task is queued.
				owners.put((PackageElement) pe, _localizator.getResourceString("NOT_APPLICABLE"));
			}
			else
			{
				// Such an element gets no owners entry, so its status cell is null.
				Logger logger = LoggerFactory.getLogger(PackageElementSignatureListPanel.class);
				logger.warn("Package element " +
				            "('" +
				            ((PackageElement) pe).getUri().toString() +
				            "') content is null");
			}
		}
	}

	/**
	 * Verifies one element's signature off the event thread and publishes the result.
	 */
	private class CheckingTask extends TimerTask
	{
		PackageElement sourcePe;

		private CheckingTask(PackageElement source)
		{
			sourcePe = source;
		}

		public void run()
		{
			String status = null;
			IContentApproval contentApproval = null;
			X500Name x500name = null;

			try
			{
				Object obj = sourcePe.getObject();
				IVSOFactory factory = null;

				if (obj instanceof DunesObject)
				{
					// Only a DunesObject supplies a factory; otherwise null is passed to the load
					// and check calls.
					factory = (IVSOFactory) ((DunesObject) obj).getFactory();
				}

				if (obj instanceof IDunesObjectContentHolder)
				{
					IDunesObjectContent content = ((IDunesObjectContentHolder) obj).getDunesObjectContent();
					if (content instanceof IContentApproval)
					{
						contentApproval = (IContentApproval) content;
						// The signature must be loaded before its owner can be read.
						contentApproval.loadContentSignature(factory);
						try
						{
							// A failure to parse the owner is ignored, so the status check still
							// runs and only the owner column stays empty.
							x500name = new X500Name(contentApproval.getContentSignature().getSignatureOwner());
						}
						catch (Exception e)
						{
						}
					}
				}

				boolean hasSignature;
				hasSignature = ContentApprovalHelper.checkSignature(factory, contentApproval);

				if (hasSignature)
				{
					status = "OK";
				}
				else
				{
					status = "NO SIGN";
				}
			}
			catch (SecurityException securityEx)
			{
				// Listed before Exception because SecurityException is a subclass of it.
				status = "ERROR CHANGED";
			}
			catch (Exception ex)
			{
				// A null exception message gives "ERROR : null".
				status = "ERROR : " + ex.getMessage();
			} finally
			{
				synchronized (owners)
				{
					if (status != null)
					{
						owners.put(sourcePe, status);
					}
					else
					{
						// Status stays null only when an Error escapes the catches, so "?" marks
						// that case.
						owners.put(sourcePe, "?");
					}
				}
				synchronized (names)
				{
					if (x500name != null)
					{
						names.put(sourcePe, x500name);
					}
					else
					{
						// Removes an owner left by an earlier check of the same element.
						names.remove(sourcePe);
					}
				}
				// Fires the table update on the Swing event thread, not the timer thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The row is looked up when the update runs, because sorting can move the
						// element.
						int row = getRowForElement(sourcePe);
						tableModel.fireTableRowsUpdated(row, row);
					}
				});
			}
		}
	}
}
