/*
 * Runs a background thread that calls the adapter's keepAlive every five minutes until it is
 * stopped or a call fails. start creates the low-priority thread at most once per instance; stop
 * clears the running flag and interrupts the thread, waking it from its sleep. A RemoteException
 * or DunesServerException from keepAlive also ends the loop. The time of the last successful call
 * is kept, with -1 meaning none or stopped.
 */
package ch.dunes.model.client;

import ch.dunes.model.IKeepAliveAdapter;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeepAliveProcess implements Runnable {

	private static final int THREAD_PRIORITY = 3;
    private static final int CHECK_INTERVAL = 5 * 60 * 1000; // every 5 minutes;

	private IKeepAliveAdapter m_adapter = null;
	private long m_lastCall;
	private boolean running;
	private Thread m_poolThread;
	private String m_name;

    protected static final Logger log = LoggerFactory.getLogger(KeepAliveProcess.class);

	/**
	 * A null adapter is rejected; a null name is replaced by the adapter's hash code in
	 * parentheses, such as "(12345)".
	 */
	public KeepAliveProcess(IKeepAliveAdapter adapter,  String name) {
		if (adapter == null) {
			throw new NullPointerException("adatper == null");
		}
		m_adapter  = adapter;
		m_lastCall = -1;
		m_name = name;
		if (m_name == null) {
			m_name = "(" + adapter.hashCode() +")";
		}
	}

	protected synchronized void start() {
		if (m_poolThread == null) {
			running = true;
			m_poolThread = new Thread(this, "Keep alive process : " + m_name);
			m_poolThread.setPriority(THREAD_PRIORITY);
			m_poolThread.start();
		}
	}

	protected synchronized void stop() {
		if (m_poolThread != null) {
			running = false;
			m_lastCall = -1;
			m_poolThread.interrupt();
		}
	}

	private synchronized void doKeepAlive() throws RemoteException, DunesServerException {
        log.trace("Execute keep alive on : " + m_name);
		m_adapter.keepAlive();
		m_lastCall = System.currentTimeMillis();
	}

	public void run() {
		running = true;
        while (running) {
		    try {
                // The sleep comes before the first call, so the first keep-alive happens five
                // minutes after start, and the running check after waking skips the call once stop
                // has run.
                Thread.sleep(CHECK_INTERVAL);
			    if (m_adapter != null && running) {
                    doKeepAlive();
			    }
		    } catch (InterruptedException ex) {
		    	// Used to request stop
		    	running = false;
		    } catch (RemoteException ex) {
		    	running = false;
		    } catch (DunesServerException ex) {
		    	running = false;
		    }
        }
	}

}
