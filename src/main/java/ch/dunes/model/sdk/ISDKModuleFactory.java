package ch.dunes.model.sdk;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * The plug-in part of the server API: the installed plug-in types, their events, and the search
 * of plug-in objects.
 */
public interface ISDKModuleFactory {

	/**
	 * The qualified ("module:type") names of all plug-in types.
	 */
	String[] getAvailableTypes() throws RemoteException, DunesServerException;

	/**
	 * The triggers and gauges the type declares (empty when none).
	 */
	FinderEvent[] getEventsForType(String type) throws RemoteException, SDKNoSuchTypeException, DunesServerException;

	/**
	 * The objects of the type matching the query text; in the remote context they come back as
	 * {@link FinderResult}s.
	 */
	DunesQueryResult find(String type, String query, ConvertorContext context) throws RemoteException, SDKNoSuchTypeException, SDKFinderException,
			DunesServerException;
}
