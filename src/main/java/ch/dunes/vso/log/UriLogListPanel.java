/*
 * Narrows the log list to one target URI by adding originUri to the LogQuery built by
 * LogListPanel. loadForOwner stores the URI and owner id, clears the current elements and the
 * search field, and only then searches, so old rows and filter text don't carry into the new
 * query.
 */
package ch.dunes.vso.log;

import ch.dunes.model.client.LogFactory;
import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.util.URI;

public class UriLogListPanel extends LogListPanel
{

	private static final long serialVersionUID = 1L;

	protected URI originUri;

	public UriLogListPanel()
	{
		super();
	}

	public UriLogListPanel(LogFactory factory)
	{
		super(factory);
	}

	public UriLogListPanel(VSOFactoryClient factory)
	{
		super(factory);
	}

	protected LogQuery computeLogQuery()
	{
		LogQuery query = super.computeLogQuery();
		query.setTargetUri(this.originUri);
		return query;
	}

	/**
	 * Both branches simply store uri; a null uri leaves originUri null.
	 */
	public void loadForOwner(String objectId, URI uri)
	{
		if (uri != null)
		{
			this.originUri = uri;
		}
		else
		{
			this.originUri = null;
		}

		this.ownerId = objectId;

		this.setElements(null);

		this.clearField();

		this.doSearch();
	}
}
