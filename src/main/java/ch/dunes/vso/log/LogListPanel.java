/*
 * Shows server log events in a searchable, sortable table by filling in the hooks of
 * FinderGenericListPanel: column titles, cell values, sort keys, tooltip details and text
 * matching. findElements ignores the DunesQuery it is handed (computeQuery returns null) and
 * instead builds a LogQuery from ownerId, the search field text and a fetch-limit preference, then
 * asks logFactory for the events. The logFactory and ownerId fields are shared state that
 * loadForOwner, loadAll and setLogFactory change before a search is started. Subclasses add to the
 * query by overriding computeLogQuery.
 */
package ch.dunes.vso.log;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.model.IModelObject;
import ch.dunes.model.client.LogFactory;
import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.TimeHelper;
import ch.dunes.util.URI;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.list.FinderGenericException;
import ch.dunes.vso.list.FinderGenericListPanel;
import ch.dunes.vso.list.GenericListPanel;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

public class LogListPanel extends FinderGenericListPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Labels come from the shared ListPanel resource bundle, loaded through GenericListPanel's
	 * class loader rather than this class's.
	 */
	protected static Localizator _localizator = new Localizator(GenericListPanel.class.getClassLoader(), "ch/dunes/vso/list/ListPanel");

	/**
	 * The icons are static, so they are loaded once and shared by every panel instance.
	 */
	private static Icon infoIcon = UIUtils.getIconImage(LogListPanel.class, "/ch/dunes/gui/graphics/icons/info16x.png");
	private static Icon warningIcon = UIUtils.getIconImage(LogListPanel.class, "/ch/dunes/gui/graphics/icons/warning_xtra_small.png");
	private static Icon errorIcon = UIUtils.getIconImage(LogListPanel.class, "/ch/dunes/gui/graphics/icons/error.png");
	private static Icon eventIcon = UIUtils.getIconImage(LogListPanel.class, "/ch/dunes/gui/graphics/icons/events.png");

	/**
	 * Stays null after the no-argument constructor, or when getLogFactory fails, until
	 * setLogFactory or loadForOwner assigns it.
	 */
	private LogFactory logFactory;

	/**
	 * Passed as the originator filter of every query; loadAll sets it to null before searching.
	 */
	protected String ownerId;

	/**
	 * Only this constructor sets the sort fields; the factory constructors keep the base-class
	 * defaults. columnSort 2 is the time column.
	 */
	public LogListPanel()
	{
		sortMode = 1;
		columnSort = 2;
	}

	public LogListPanel(LogFactory factory)
	{
		this.logFactory = factory;
	}

	/**
	 * If getLogFactory throws, the stack trace is printed and logFactory stays null.
	 */
	public LogListPanel(VSOFactoryClient factory)
	{
		try
		{
			this.logFactory = factory.getLogFactory();
		}
		catch (DunesServerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Column 1 (severity) gets its own left-aligned renderer. The table is registered with the
	 * shared ToolTipManager so its tooltip text is actually shown.
	 */
	protected void initialize()
	{
		super.initialize();

		VMATableCell resultTableCell = this.createTableCell();
		resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
		getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);

		ToolTipManager.sharedInstance().registerComponent(this.getTable());
		this.getTable().setToolTipText("Double click to select owner");
	}

	/**
	 * The object's factory must be a VSOFactoryClient, or the cast throws ClassCastException. If
	 * getLogFactory fails, neither field changes and no search runs.
	 */
	public void loadForOwner(IModelObject object)
	{
		try
		{
			this.logFactory = ((VSOFactoryClient) object.getFactory()).getLogFactory();
			this.ownerId = object.getId();
			this.doSearch();
		}
		catch (DunesServerException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Passing the current factory does nothing. Passing a different one while isLoading() is true
	 * throws IllegalStateException.
	 */
	public void setLogFactory(LogFactory factory)
	{
		if (this.logFactory != factory)
		{
			if (isLoading())
			{
				throw new IllegalStateException("Cannot change factory while loading...");
			}
			else
			{
				this.logFactory = factory;
			}
		}
	}

	public void loadAll()
	{
		this.ownerId = null;
		this.doSearch();
	}

	/**
	 * Pairs by index with getInformationValues: the single DESCRIPTION key matches the long
	 * description.
	 */
	protected String[] getInformationKeys(Object value)
	{
		return new String[] { _localizator.getResourceString("DESCRIPTION") };
	}

	protected String[] getInformationValues(Object value)
	{
		LogEvent logEvent = (LogEvent) value;
		return new String[] { logEvent.getLongDescription() };
	}

	/**
	 * Severity is boxed as an Integer so it sorts numerically, and the raw timestamp is compared
	 * rather than the formatted text shown in column 2. Any column outside 0 to 4 sorts as "".
	 */
	protected Comparable getComparisonValue(int column, Object object)
	{
		LogEvent logEvent = (LogEvent) object;
		switch (column)
		{
		case 0:
			return logEvent.getShortDescription();
		case 1:
			return new Integer(logEvent.getSeverity());
		case 2:
			return logEvent.getLogTimeStamp();
		case 3:
			return logEvent.getOriginatorUserName();
		case 4:
			return logEvent.getOriginatorUri();
		}
		return "";
	}

	protected String[] getColumnsTitle()
	{
		return new String[] { _localizator.getResourceString("DESCRIPTION"), _localizator.getResourceString("TYPE_COLUMN"), _localizator.getResourceString("TIME"), _localizator.getResourceString("USER_COLUMN"),
				_localizator.getResourceString("ORIGIN_COLUMN") };
	}

	/**
	 * Columns 0 and 1 return an {icon, text} pair instead of plain text; column 0 always uses the
	 * generic event icon.
	 */
	protected Object getObjectValue(Object value, int column)
	{
		LogEvent logEvent = (LogEvent) value;
		switch (column)
		{
		case 0:
			return new Object[] { eventIcon, logEvent.getShortDescription() };
		case 1:
			return this.getLogItemType(logEvent.getSeverity());
		case 2:
			return TimeHelper.formatDate(logEvent.getLogTimeStamp());
		case 3:
			return logEvent.getOriginatorUserName();
		case 4:
			// take origin URI
			return this.getUriDisplay(logEvent.getOriginatorUri());
		}
		return "";
	}

	/**
	 * Shows the absolute hash of the URI's id instead of the URI itself; for example, an id whose
	 * hashCode is -42 displays as "42". A null or malformed URI shows "".
	 */
	private String getUriDisplay(String uri)
	{
		if (uri != null)
		{
			try
			{
				URI theUri = new URI(uri);
				return "" + Math.abs(theUri.getId().hashCode());
			}
			catch (MalformedURIException e)
			{
				return "";
			}
		}
		return "";
	}

	/**
	 * Severity 1 maps to warning and 2 to error; any other value, including 0, falls through to
	 * info.
	 */
	private Object[] getLogItemType(int severity)
	{
		Icon icon = null;
		String text = "";
		switch (severity)
		{
		case 1:
			icon = warningIcon;
			text = _localizator.getResourceString("WARNING");
			break;
		case 2:
			icon = errorIcon;
			text = _localizator.getResourceString("ERROR");
			break;

		default:
			icon = infoIcon;
			text = _localizator.getResourceString("INFO");
			break;
		}
		Object[] ret =
			{ icon, text };
		return ret;
	}

	/**
	 * Case-sensitive substring search on the short description, which must not be null, then on
	 * the long description only if that one is non-null.
	 */
	protected boolean matchSearch(Object value, String string)
	{
		LogEvent logEvent = (LogEvent) value;
		boolean ok = logEvent.getShortDescription().indexOf(string) != -1;
		if (!ok)
		{
			if (logEvent.getLongDescription() != null)
			{
				ok = logEvent.getLongDescription().indexOf(string) != -1;
			}
		}
		return ok;
	}

	/**
	 * While a loading thread exists, "Loading..." is drawn over the list in 34-point bold. For a
	 * 400-pixel-wide panel and a 160-pixel string, x is 120. y is used as the baseline, so the
	 * text sits slightly above the centre.
	 */
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// text info loading
		if (this.getLoadingThread() != null)
		{
			Font font = new Font(UIUtils.getFontFamilyName(), Font.BOLD, 34);
			g.setFont(font);
			g.setColor(UIUtils.dunesGrayText.brighter());
			String txt = "Loading...";
			FontMetrics fm = g.getFontMetrics();
			Rectangle2D rec2d = fm.getStringBounds(txt, g);
			int x = (int) Math.round((this.getWidth() - rec2d.getWidth()) / 2);
			int y = (int) Math.round((this.getHeight() - rec2d.getHeight()) / 2);
			g.drawString(txt, x, y);
		}
	}

	/**
	 * If there is no default application or no preference, the fetch limit is -1. A non-numeric
	 * preference makes parseInt throw, and findElements wraps that exception.
	 */
	protected LogQuery computeLogQuery()
	{
		LogQuery query = new LogQuery();
		query.setSeverityThreshold(-1);
		query.setOriginatorId(this.ownerId);
		query.setUserInputString(this.searchField.getText());

		// fetch limit
		String fetchLimitString = null;
		if (Application.getDefaultApplication() != null)
		{
			fetchLimitString = Application.getDefaultApplication().getPreference("SERVER_LOG_FETCH_LIMIT");
		}

		// if no value take -1
		int fetchLimitValue = fetchLimitString != null ? Integer.parseInt(fetchLimitString) : -1;
		query.setFetchLimit(fetchLimitValue);

		return query;
	}

	/**
	 * Any exception, including one from computeLogQuery or a null logFactory, is rethrown as a
	 * FinderGenericException that keeps only the message.
	 */
	protected DunesQueryResult findElements(DunesQuery q) throws InterruptedException, FinderGenericException
	{
		try
		{
			LogQuery query = this.computeLogQuery();
			return logFactory.fetchLogEvents(query);
		}
		catch (Exception e)
		{
			throw new FinderGenericException("Error while fetching : " + e.getMessage());
		}
	}

	/**
	 * Unused here, because findElements builds its own LogQuery.
	 */
	@Override
	protected DunesQuery computeQuery(String inputText)
	{
		return null;
	}
}
