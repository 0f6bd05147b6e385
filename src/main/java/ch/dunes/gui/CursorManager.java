/*
 * Keeps a per-window count of open wait requests and shows the wait cursor while any are open.
 * setWindowWaiting and resetWindowCursor raise and lower that count in a table guarded by its own
 * lock. When a count drops to zero, one background thread is scheduled that, after the timeout,
 * puts the default cursor back on windows idle past it and removes them from the table. The thread
 * reschedules itself while entries remain, so a new wait request within the delay reuses the entry
 * and the cursor is never switched back in between.
 */
package ch.dunes.gui;

import java.awt.Cursor;
import java.awt.Window;
import java.util.Hashtable;
import java.util.Iterator;

/**
* Manager of the cursor. It takes care of resetting the cursor to normal
* after a short period of time.
*/
public class CursorManager
{
  private static final long DISMISS_TIMEOUT = 100L;

	/**
	 * Created lazily on the first call of getDefaultManager.
	 */
	private static CursorManager s_shared;

	private Hashtable m_table = new Hashtable();
	private Cursor defaultCursor = Cursor.getDefaultCursor();
	private Thread refreshThread;

	public static CursorManager getDefaultManager()
	{
		if (s_shared == null)
		{
			s_shared = new CursorManager();
		}

		return s_shared;
	}

	private CursorManager(){}


	public void setWindowWaiting(Window w)
	{
		// No window has the focus (another application has it): no cursor to change.
		if (w == null)
		{
			return;
		}
		Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		synchronized (m_table)
		{
		    // A window already in the table keeps its wait cursor, so only its count and timestamp
		    // change.
		    WindowCursorState state = (WindowCursorState)m_table.get(w);
		    if (state == null)
		    {
		    	state = WindowCursorState.createWaitingState();
		    	w.setCursor(waitCursor);
			    m_table.put(w, state);
		    }
		    else
		    {
		    	state.retainWaiting();
		    }
		}
	}

	public void resetWindowCursor(Window w)
	{
		if (w == null)
		{
			return;
		}
		synchronized(m_table)
		{
		    synchronized(m_table)
		    {
		       WindowCursorState state = (WindowCursorState)m_table.get(w);
		       boolean resetIt = false;

		       if (state != null)
		       {
		     	    // Calls for windows never set waiting, or whose count is already zero, are
		     	    // ignored.
		     	    if (state.isWaiting())
		     	    {
		     	    	 state.releaseWaiting();
          			     scheduleRefresh();
		      	    }
          	}
		    }
		}
	}

	/**
	 * refreshThread is non-null while a refresh is pending, so at most one sleeping thread exists
	 * at a time.
	 */
	private synchronized void scheduleRefresh()
	{
		if (refreshThread == null)
		{
			refreshThread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						Thread.sleep(DISMISS_TIMEOUT);
						processTable();
					}
					catch(InterruptedException e){}
				}
			}, "");

			refreshThread.start();
		}
	}

	private synchronized void unscheduleRefresh()
	{
		if (refreshThread != null)
		{
			refreshThread = null;
		}
	}

	private void processTable()
	{
		// process the windows that want to have a normal cursor.

		synchronized(m_table)
		{
			Iterator iter = m_table.keySet().iterator();
		    while (iter.hasNext())
		    {
			    Window w = (Window)iter.next();
			    WindowCursorState state = (WindowCursorState)m_table.get(w);
			    if (state.needsResetCursor())
			    {
				    w.setCursor(Cursor.getDefaultCursor());
				    iter.remove();
			    }
	 	    }

	 	    // Clears the pending marker first so that scheduleRefresh can start a new thread;
	 	    // windows still in the table keep the polling going every timeout.
	 	    unscheduleRefresh();
	 	    if (m_table.size() > 0)
	 	    {
	 	    	scheduleRefresh();
	   	    }
	 	}
	}

	private static class WindowCursorState
	{
	    public static final int TYPE_NORMAL  = 0;
	    public static final int TYPE_WAITING = 1;

	    public long when;
	    public int  mode;
	    public int  retainCount;

	    public boolean isNormal(){return mode == TYPE_NORMAL;}
	    public void releaseWaiting()
	    {
	    	retainCount--;
	    	if (retainCount == 0)
	    	{
	    		mode = TYPE_NORMAL;
	    	}
	    }

	    public boolean isWaiting()
	    {
	    	return mode == TYPE_WAITING;
      }

      public void retainWaiting()
      {
      	mode = TYPE_WAITING;
      	// when marks the last retain, not the release.
      	when = System.currentTimeMillis();
      	retainCount++;
      }

        public static WindowCursorState createWaitingState()
        {
        	WindowCursorState ret = new WindowCursorState();
        	ret.mode = TYPE_WAITING;
        	ret.when = System.currentTimeMillis();
        	ret.retainCount = 1;

        	return ret;
        }

	    public boolean needsResetCursor()
	    {
		    // Measured from the last retain: retained at 0 ms and released at 30, the thread wakes
		    // near 130 and resets; released at 0 and woken at exactly 100, 100 is not over 100, so
		    // the reset waits for the next round near 200.
		    if (mode == TYPE_NORMAL && (System.currentTimeMillis() - when) > DISMISS_TIMEOUT)
		    {
			    return true;
		    }

  		return false;
	    }
	}
}
