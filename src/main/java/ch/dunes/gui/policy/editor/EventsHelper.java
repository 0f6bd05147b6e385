/*
 * Builds the lists of event descriptors offered when editing triggers, gauges and scheduled items,
 * partly from an SDK module factory and partly from fixed entries. getPossibleEventsForType asks
 * the factory for a type's events and appends OnInit and OnExit. The trigger and gauge methods
 * filter that list by getType value 0 or 1. Policy and scheduled event lists are built once and
 * kept in static fields.
 */
package ch.dunes.gui.policy.editor;

import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.ISDKModuleFactory;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

/**
 * Holds all the SDK - Data needed for showing possible Events in a Trigger or IDS-Gauge
 */
public class EventsHelper {

	/**
	 * Filled on the first call to the matching getter below and reused by every later call.
	 */
	private static Collection<FinderEvent> policyEvents;
	private static Collection<FinderEvent> scheduledEvents;

	/**
	 * Keeps only the types for which the factory reports at least one event, and returns null
	 * instead of throwing if any factory call fails.
	 */
	public static String[] getTypesGeneratingEvents(ISDKModuleFactory factory) {
		try {
			Vector<String> possibles = new Vector<String>();
			String types[] = factory.getAvailableTypes();
			for (String type : types) {
				FinderEvent[] events = factory.getEventsForType(type);
				if (events != null && events.length > 0) {
					possibles.add(type);
				}
			}
			String[] result = new String[possibles.size()];
			return possibles.toArray(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Collection<FinderEvent> getPossibleEventsForType(
			ISDKModuleFactory factory, String type) throws RemoteException,
			SDKNoSuchTypeException, DunesServerException {
		FinderEvent[] events = factory.getEventsForType(type);
		Vector<FinderEvent> v = null;
		// A null or empty factory result gives null, not an empty collection, so callers must
		// check for null. The two extra events are added only when the type has its own events, so
		// a type with 3 events yields 5.
		if (events != null && events.length > 0) {
			v = new Vector<FinderEvent>(events.length);
			Collections.addAll(v, events);
			FinderEvent eventOnInit = new FinderEvent(0, "OnInit");
			eventOnInit.setDescription("Called when a object is initialized in a policy");
			v.add(eventOnInit);
			FinderEvent eventOnExit = new FinderEvent(0, "OnExit");
			eventOnExit.setDescription("Called when a object is about to exit in a policy");
			v.add(eventOnExit);
		}
		return v;
	}

	public static Collection<FinderEvent> getPossibleTriggersForType(
			ISDKModuleFactory factory, String type) {
		try {
			Collection<FinderEvent> events = EventsHelper
			.getPossibleEventsForType(factory, type);
			Vector<FinderEvent> v = new Vector<FinderEvent>();
			if (events != null) {
				for (FinderEvent event : events) {
					// type 0: trigger events
					if (event.getType() == 0) {
						v.add(event);
					}
				}
			}
			return v;
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are reported as null here, while the gauge variant throws them.
			return null;
		}
	}

	public static Collection<FinderEvent> getPossibleGaugesForType(
			ISDKModuleFactory factory, String type)
	throws RemoteException, SDKNoSuchTypeException, DunesServerException {
		Collection<FinderEvent> events = EventsHelper
		.getPossibleEventsForType(factory, type);
		Vector<FinderEvent> v = new Vector<FinderEvent>();
		if (events != null) {
			for (FinderEvent event : events) {
				// type 1: gauge events
				if (event.getType() == 1) {
					v.add(event);
				}
			}
		}
		return v;
	}

	public static Collection<FinderEvent> getPolicyEvents() {

		if (policyEvents == null) {
			policyEvents = new Vector<FinderEvent>();
			FinderEvent eventOnInit = new FinderEvent(0, "OnInit");
			eventOnInit.setDescription("Called when a policy is started");
			policyEvents.add(eventOnInit);
			FinderEvent eventOnExit = new FinderEvent(0, "OnExit");
			eventOnExit.setDescription("Called when a policy is about to exit");
			policyEvents.add(eventOnExit);
		}
		// Hands out a copy, so callers can change the result without altering the cached list.
		return new Vector<FinderEvent>(policyEvents);
	}

	public static Collection<FinderEvent> getScheduledEvents() {
		if (scheduledEvents == null) {
			scheduledEvents = new Vector<FinderEvent>();
			FinderEvent eventOnExecute = new FinderEvent(0, "OnExecute");
			eventOnExecute.setDescription("Called when a timer is raised");
			scheduledEvents.add(eventOnExecute);
		}
		// Returns the cached vector itself, so any change a caller makes shows up in later calls.
		return scheduledEvents;
	}
}
