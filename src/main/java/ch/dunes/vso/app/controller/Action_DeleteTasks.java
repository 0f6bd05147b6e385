/*
 * Deletes every task of a server object whose state is 3, -2 or -1, removing each from the server,
 * from the cached task lists and from the viewer, then refreshes the task view.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.task.Task;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class Action_DeleteTasks {

	public static void deleteAllNonRunningTask(ViewerPane viewerPane, ServerDunesObject root) {
		VSOFactoryClient factory = (VSOFactoryClient) root.getFactory();
		// Iterates over a copy so that removals from the task lists inside the loop cannot disturb
		// the iteration.
		Collection allTasks = new Vector(root.getAllTasks());

		for (Iterator iter = allTasks.iterator(); iter.hasNext();) {
			Task task = (Task) iter.next();
			if (task.getState() == 3 || task.getState() == -2 || task.getState() == -1) {
				// A task whose deletion fails is left as is and the loop moves on.
				try {
					factory.deleteTask(task);
					factory.getServerObject()
							.getAllTasks()
							.remove(task);
					factory	.getAllTasks()
							.remove(task);
					viewerPane.didDeleteObject(task);
				} catch (Exception e) {
				}
			}
		}
		viewerPane.scheduleSelectionRefresh();
		viewerPane	.getViewNamed("task")
					.invalidateAll();

	}
}
