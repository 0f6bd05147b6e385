/*
 * Declares a messaging client bound to a factory client: initialize it with connection properties,
 * connect to topics, then disconnect synchronously or asynchronously; it can also create plain JMS
 * connections.
 */
package ch.dunes.model.client;

import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.jms.Connection;

public interface IMessagingClient {
	
	void init (VSOFactoryClient client, Properties props) throws RemoteException;

	 void connectTopics() throws DunesServerException;
	
	 void disconnect();

	 void disconnectAsync();

	 Connection createConnection() throws DunesServerException ;
	
}
