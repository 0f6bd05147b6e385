/*
 * Keeps a load status per attribute and loads waiting attributes one at a time on one background
 * thread. setup and loadAttribute add attributes as waiting and wake the thread; run marks one as
 * loading, calls getValue outside the lock, then marks it loaded and tells the listeners. Nothing
 * loads until start is called.
 */
package ch.dunes.vso.attributes.editor;

import ch.dunes.model.Attribute;
import ch.dunes.model.IVSOFactory;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Thread to load attributes values.
 */
public class AttributeValueLoader implements Runnable 
{
	/* Loading status of an attribute */
	public static final int STATUS_UNKNOWN = -1;
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_LOADING = 1;
	public static final int STATUS_LOADED = 2;
	
	/**
	 * Guards every status change and is the monitor the loader thread waits on.
	 */
	private Hashtable<Attribute,Integer> loadingStatusMap = new Hashtable<Attribute, Integer>();
	private boolean alive = true;
	private IVSOFactory factory;
	
	private Vector<AttributeValueLoaderListener> listeners = new Vector<AttributeValueLoaderListener>();
	
	
	/**
	 * Non-Attribute objects are skipped and tracked attributes keep their status; a null
	 * collection only sets the factory.
	 */
	public void setup(IVSOFactory factory,Collection elements) 
	{
		if(factory == null) throw new NullPointerException("Factory is null");
	
		synchronized (loadingStatusMap) 
		{
			this.factory = factory;
			
			boolean notify = false;
		
			if(elements!=null) 
			{
				for(Object object:elements) 
				{
					if(object instanceof Attribute) 
					{
						Attribute att = (Attribute) object;
						
						if(!loadingStatusMap.containsKey(att)) 
						{
							loadingStatusMap.put((Attribute) object, STATUS_WAITING);
							notify = true;
						}
					}
				}
			}
			
			if(notify) {
				loadingStatusMap.notifyAll();
			}
		}
	}
	
	/**
	 * An untracked attribute is added as STATUS_WAITING (0) and the thread woken; later calls
	 * report 1 or 2 as loading proceeds.
	 */
	public int loadAttribute(Attribute att) 
	{
		synchronized (loadingStatusMap) 
		{
			if(loadingStatusMap.containsKey(att)) {
				return loadingStatusMap.get(att).intValue();
			} else {
				loadingStatusMap.put(att, STATUS_WAITING);
				loadingStatusMap.notifyAll();
				return STATUS_WAITING;
			}
		}	
	}
	
	public synchronized int getAttributeStatus(Attribute att) 
	{
		synchronized (loadingStatusMap) {
			Integer ret = loadingStatusMap.get(att);
			return ret == null ? STATUS_UNKNOWN : ret.intValue(); 
		}
	}

	/**
	 * Start the thread
	 */
	public void start() 
	{
		Thread t = new Thread(this,"Attribute View loader");
		t.setPriority(Thread.NORM_PRIORITY -1);
		t.start();
	}
	
	/**
	 * Stop the thread
	 */
	public void stop() 
	{
		// notifyAll wakes a thread blocked in wait so it re-checks alive and exits.
		alive = false;
		
		synchronized (loadingStatusMap) {
			loadingStatusMap.notifyAll();
		}
	}
	
	public void run() 
	{
		while(alive) 
		{
			Attribute toLoad = null;
			
			try 
			{
				synchronized (loadingStatusMap) 
				{
					// Picks the first waiting attribute in the table's enumeration order, not in
					// the order attributes were added.
					Enumeration<Attribute> en = loadingStatusMap.keys();
					
					while(en.hasMoreElements()) 
					{
						Attribute att = en.nextElement();
						int val = loadingStatusMap.get(att); 
						if(val == STATUS_WAITING) {
							toLoad = att;
							break;
						}
					}
					
					if(toLoad!=null) {
						loadingStatusMap.put(toLoad, AttributeValueLoader.STATUS_LOADING);
					} else {
						// Blocks until setup, loadAttribute or stop calls notifyAll.
						loadingStatusMap.wait();
					}
				}
				
				if(toLoad!=null) 
				{
					// Try to load the attribute
					try {
						// Loads outside the lock so status queries are not blocked meanwhile; a
						// failed load still ends as loaded.
						toLoad.getValue(factory);
					} catch (Exception ex) {
					}
					
					synchronized (loadingStatusMap) 
					{
						// If clear ran during the load, no status is set and no listener is told.
						if(loadingStatusMap.containsKey(toLoad)) 
						{
							loadingStatusMap.put(toLoad, STATUS_LOADED);
							
							fireAttributeLoaded(toLoad);
						}
					}
				}
				
			} catch (InterruptedException ex) {
				alive = false;
			}
		}
	}
	
	/* ------------------ -------------------- --------------------- -----------
	 *                         AttributeValueLoaderListener
	 * -------------------- -------------------- ------------------ -----------  
	 */

	public void addAttributeValueLoaderListener(AttributeValueLoaderListener l) {
		listeners.add(l);
	}
	
	public void removeAttributeValueLoaderListener(AttributeValueLoaderListener l) {
		listeners.remove(l);
	}
	
	// Notify the listeners
	protected void fireAttributeLoaded(Attribute toLoad) 
	{
		synchronized (listeners) 
		{
			// Calls listeners from the newest back to the first, on the loader thread while it
			// holds the status lock.
			for(int i=listeners.size()-1;i>-1;i--) {
				listeners.get(i).attributeLoaded(toLoad);
			}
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
		 // Forgets all statuses, so later loadAttribute calls queue those attributes again.
		 loadingStatusMap.clear();
	}
}
