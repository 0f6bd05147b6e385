package ch.dunes.vso.app.synch;

import ch.dunes.gui.application.WaitingToken;
import ch.dunes.model.IPackageable;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.ObjectCompare;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.security.auth.login.LoginException;

/**
 * Synchronizer implementation.
 */
public class Synchronizer
{
	/** Remote VSO server connection object. */
	private VSOClientFactoryClient remoteConnection;

	/** Connection *from* which the replication has been started. */
	private IVSOFactoryClient localConnection;

	/** Local and server objects compared items. */
	private Vector<SynchronizerItem> items = new Vector<SynchronizerItem>();

	/**
	 * Creates a synchronizer object with the given connection.
	 * @param local 'Source' connection.
	 */
	public Synchronizer(IVSOFactoryClient local)
	{
		this.localConnection = local;
	}

	/**
	 * Connects the remote side with the give URL and credentials.
	 * @param url URL to remote server.
	 * @param username Login name on remote server.
	 * @param password Login password on remote server.
	 * @throws RemoteException
	 * @throws LoginException
	 * @throws DunesServerException
	 */
	public void connect(String url, String username, String password) throws RemoteException, LoginException, DunesServerException
	{
		this.connectRemoteConnection(url, new UserToken(username, password));
	}

	/**
	 * Connects the remote side with the give URL and credentials.
	 * @param url URL to remote server.
	 * @param token Credentials on remote server.
	 * @throws RemoteException
	 * @throws LoginException
	 * @throws DunesServerException
	 */
	public void connectRemoteConnection(String url, UserToken token) throws RemoteException, LoginException, DunesServerException
	{
		this.remoteConnection = new VSOClientFactoryClient();
		// Notifications are turned off on the remote connection before connecting.
		this.remoteConnection.setNotificationEnabled(false);
		this.remoteConnection.connect(url, (IUserToken)token);
	}

	/** Checks if the remote connection is established. */
	public boolean hasRemoteConnection()
	{
		return (this.remoteConnection != null) && (this.remoteConnection.isConnected());
	}

	/**
	 * Initializes the compare tree from local objects.
	 * @param localObjects New local objects in the tree.
	 * @throws RemoteException
	 * @throws DunesServerException
	 * @throws UnsupportedEncodingException
	 */
	public void setupFromLocalObjects(Collection<IPackageable> localObjects) throws RemoteException, DunesServerException, UnsupportedEncodingException
	{
		// The item list is locked while it is rebuilt, so a running synchronization never sees a
		// half-built list.
		synchronized(this.items)
		{
			this.items.clear();

			for (IPackageable po: localObjects)
			{
				SynchronizerItem item = SynchronizerItem.fromLocal(po);
				// Each local object is paired with its remote counterpart, looked up through the
				// remote connection, so connect must come first.
				item.fetchRemote(this.remoteConnection);

				this.items.add(item);
			}

			this.sortItems();
		}
	}

	/**
	 * Initializes the compare tree from remote objects.
	 * @param remoteObjects New remote objects in the tree.
	 * @throws RemoteException
	 * @throws DunesServerException
	 * @throws UnsupportedEncodingException
	 */
	public void setupFromRemoteObjects(Collection<IPackageable> remoteObjects) throws RemoteException, DunesServerException, UnsupportedEncodingException
	{
		synchronized(this.items)
		{
			this.items.clear();

			for (IPackageable po: remoteObjects)
			{
				SynchronizerItem item = SynchronizerItem.fromRemote(po);
				item.fetchLocal(this.localConnection);

				this.items.add(item);
			}

			this.sortItems();
		}
	}

	/**
	 * Returns the list of the synchronizer items.
	 * <p>Returns a copy of the list.
	 * @return Vector with item elements.
	 */
	public Vector<SynchronizerItem> getItems()
	{
		// A copy is returned so callers can iterate without holding the lock.
		return new Vector<SynchronizerItem>(this.items);
	}

	/**
	 * Executes the synchronization on the current items.
	 * @param token Token receiving the progress.
	 */
	public void executeSynchronization(WaitingToken token) throws SynchronizerException
	{
		synchronized(this.items)
		{
			double percent;
	        String text;

	        int max = items.size();
	        int pos = 0;

			for (SynchronizerItem item: this.items)
			{
		        // Progress is reported before each item runs, so it goes 0 to below 100; with 4
		        // items: 0, 25, 50, 75.
		        percent = (double)pos * 100.0 / (double)max;
		        text = item.getOperationText();

		        token.setProgress(percent, text);

				// An exception from an item stops the loop and leaves the later items unprocessed.
				item.executeSynchronization(this);
				pos++;
			}
		}
	}

	/**
	 * Disconnects from the remote server.
	 */
	public void disconnect()
	{
		try
		{
			if (this.remoteConnection != null)
				this.remoteConnection.disconnect();
		}
		catch (Exception ex)
		{
			// A failed disconnect is only printed, so callers never get an exception from it.
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the remote (Merge) connection object.
	 */
	public IVSOFactoryClient getRemoteFactory()
	{
		return this.remoteConnection;
	}

	/**
	 * Returns the local (Merge) connection object.
	 */
	public IVSOFactoryClient getLocalFactory()
	{
		return this.localConnection;
	}

	/**
	 * Sets the synchronization items, fetching missing local or remote elements.
	 * @param newItems Synchronizer items to compare.
	 * @throws RemoteException
	 * @throws DunesServerException
	 * @throws UnsupportedEncodingException
	 */
	public void setItems(Collection<SynchronizerItem> newItems) throws RemoteException, DunesServerException, UnsupportedEncodingException
	{
		synchronized(this.items)
		{
			this.items.clear();

			for (SynchronizerItem item: newItems)
			{
				// Only the missing side of each item is fetched; a side already present is kept as
				// is.
				if (item.getLocalElement() == null)
					item.fetchLocal(this.localConnection);

				if (item.getRemoteElement() == null)
					item.fetchRemote(this.remoteConnection);

				this.items.add(item);
			}

			this.sortItems();
		}
	}

	/**
	 * Items are ordered by type, then by local object name; a missing local element sorts under
	 * the empty name.
	 */
	private void sortItems()
	{
		Comparator<SynchronizerItem> comparator = new Comparator()
		{
			@Override
			public int compare(Object arg0, Object arg1)
			{
				SynchronizerItem i1 = (SynchronizerItem)arg0;
				SynchronizerItem i2 = (SynchronizerItem)arg1;

				String type1 = i1.getItemType();
				String type2 = i2.getItemType();

				int ret = ObjectCompare.compare(type1, type2);
				if (ret == 0)
				{
					String name1 = (i1.getLocalElement() != null)?(SynchronizerPanel.getObjectName(i1.getLocalElement())):("");
					String name2 = (i2.getLocalElement() != null)?(SynchronizerPanel.getObjectName(i2.getLocalElement())):("");

					ret = ObjectCompare.compare(name1, name2);
				}

				return ret;
			}
		};

		Collections.sort(this.items, comparator);
	}
}
