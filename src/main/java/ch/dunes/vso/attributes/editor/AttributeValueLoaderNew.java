/*
 * Loads attribute values on a fixed pool of five threads shared by every instance of the class.
 * loadAttribute records a new attribute as Waiting and submits one task for it; the task marks it
 * Loading, calls getValue outside the lock, then marks it Loaded and tells listeners on the Swing
 * event thread. Statuses live in one map guarded by its own lock.
 */
package ch.dunes.vso.attributes.editor;

import ch.dunes.model.Attribute;
import ch.dunes.model.IVSOFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Loads attributes values in a thread pool.
 */
public class AttributeValueLoaderNew
{
	/* Loading status of an attribute */
	public enum Status {Unknown, Waiting, Loading, Loaded}

	/**
	 * Static, so all instances queue their tasks onto the same five threads.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(5);

	private IVSOFactory factory;

	private EventListenerList listenerList = new EventListenerList();
	
	private Map<Attribute,Status> statuses = new HashMap<Attribute, Status>();


	/**
	 * Define the factory and the attributes to load
	 * @param factory
	 * @param elements
	 */
	public void setup(IVSOFactory factory,Collection elements)
	{
		if(factory == null) throw new NullPointerException("Factory is null");
	
		synchronized (statuses) 
		{
			this.factory = factory;
			
			// elements must not be null and must hold only Attributes; each goes through
			// loadAttribute, so tracked ones are not submitted again.
			for(Object object:elements)
			{
				Attribute att = (Attribute) object;
				loadAttribute(att);
			}
		}
	}
	
	/**
	 * Query the load of an attribute
	 * @param att Attribute
	 * @return Loading status
	 */
	public Status loadAttribute(Attribute att) 
	{
		synchronized (statuses)
		{
			// A tracked attribute returns its status without a new task, so each attribute is
			// submitted at most once until clear.
			if(statuses.containsKey(att))
			{
				return statuses.get(att);
			}
			else
			{
				statuses.put(att, Status.Waiting);
				
				// Add task
				executor.submit(new AttributeValueLoadTask(att));
				
				return Status.Waiting;
			}
		}
	}
	
	/**
	 * Get the status of an attribute
	 * @param att Attribute
	 * @return Loading status
	 */
	public synchronized Status getAttributeStatus(Attribute att) 
	{
		synchronized (statuses)
		{
			Status ret = statuses.get(att);
			return ret == null ? Status.Unknown : ret;
		}
	}

	private class AttributeValueLoadTask implements Runnable
	{
		private final Attribute attribute;

		private AttributeValueLoadTask(Attribute toLoad) {
			this.attribute = toLoad;
		}

		public void run()
		{
			synchronized (statuses)
			{
				// Only tracked attributes are updated, so a task running after clear does not add
				// its attribute back.
				if (statuses.containsKey(attribute))
				{
					statuses.put(attribute, Status.Loading);
				}
			}

			// Try to load the attribute
			try
			{
				// Reads factory when the task runs, so a later setFactory changes which factory is
				// used.
				attribute.getValue(factory);
			}
			catch (Exception ex)
			{
				// A failed load is printed and the attribute still ends as Loaded.
				ex.printStackTrace();
			}

			synchronized (statuses)
			{
				if(statuses.containsKey(attribute))
				{
					statuses.put(attribute, Status.Loaded);

					// Listeners are called later on the Swing event thread, after the status lock
					// is released.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							fireAttributeLoaded(attribute);
						}
					});
				}
			}
		}
	}
	
	/* ------------------ -------------------- --------------------- -----------
	 *                         AttributeValueLoaderListener
	 * -------------------- -------------------- ------------------ -----------  
	 */

	public void addAttributeValueLoaderListener(AttributeValueLoaderListener l) {
		listenerList.add(AttributeValueLoaderListener.class, l);
	}
	
	public void removeAttributeValueLoaderListener(AttributeValueLoaderListener l) {
		listenerList.remove(AttributeValueLoaderListener.class, l);
	}
	
	// Notify the listeners
	protected void fireAttributeLoaded(Attribute toLoad)
	{

		AttributeValueLoaderListener[] listeners = listenerList.getListeners(AttributeValueLoaderListener.class);
		// Calls listeners in the order they were added.
		for(int i = 0; i<listeners.length;i++){
			AttributeValueLoaderListener listener = listeners[i];
			listener.attributeLoaded(toLoad);
		}
	}
	
	/*--------------- Getters & Setters -------------------*/
	
	public IVSOFactory getFactory() {
		return factory;
	}

	public void setFactory(IVSOFactory factory) {
		this.factory = factory;
	}

	/**
	 * Clear value loaded
	 */
	public void clear() 
	{
		synchronized (statuses)
		{
			statuses.clear();
		}
	}
}
