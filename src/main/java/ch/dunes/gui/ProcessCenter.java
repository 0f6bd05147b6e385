package ch.dunes.gui;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The ProcessCenter is an asynchronous task launcher and manager.
 */

public class ProcessCenter
{

  /**
   * Created eagerly when the class loads, so every caller of getProcessCenter shares one instance
   * and one listener list.
   */
  private static ProcessCenter _singleton = new ProcessCenter();

  private Vector<ProcessCenterListener> listeners = new Vector<ProcessCenterListener>();
  private Hashtable<String, ProcessTask> tasks = new Hashtable<String, ProcessTask>();

  /**
   * Get the process center singleton
   */
  public static ProcessCenter getProcessCenter()
  {
    return _singleton;
  }

  /**
   * Execute a processable.
   * @param p the processable to run
   * @param originator the object that initiated the process
   * @param name the processable name.
   * @param block whether to wait until the processable has finished
   */
  public void executeProcessable(Processable p, Object originator, String name, boolean block) throws Exception
  {
    final ProcessTask task = new ProcessTask(p, originator, name);
    // The task thread is started before the blocking wait, so listeners get startProcessable from
    // the task thread, not from the caller.
    task.getThread().start();
    if (block)
    {
      // Polls every millisecond instead of joining; an interrupt of the waiting thread stops the
      // wait but leaves the task running.
      while (task.getThread().isAlive())
      {
        try
        {
          Thread.sleep(1);
        }
        catch (InterruptedException ex)
        {
          break;
        }
      }
      // Only the blocking path rethrows the task's error; a non-blocking task reports failure only
      // through errorProcessable.
      if (task.hasError())
        throw task.getError();
    }
    else
      tasks.put(name, task);
  }

  /**
   * Interrupt a processable with the given name.
   * @param name the processable name.
   */
  public void interruptProcessable(String name)
  {
    // An unknown name does nothing.
    final ProcessTask task = tasks.get(name);
    if (task != null)
      task.getThread().interrupt();
  }

  /**
   * Interrupt all processables with the given originator.
   * @param originator the object that started the processable
   */
  public void interruptAllProcessables(Object originator)
  {
    final Iterator iterator = tasks.values().iterator();
    while (iterator.hasNext())
    {
      final ProcessTask task = (ProcessTask) iterator.next();
      // Compared by identity, not equals, so only the exact originator object matches.
      if (task.getOriginator() == originator)
        task.getThread().interrupt();
    }
  }

  /**
   * Notify the listeners from the process start.
   * @param originator the object that started the processable
   * @param name the processable name.
   */

  public void directNotificationStart(Object originator, String name)
  {
    fireStart(originator, name);
  }

  /**
   * Notify the listeners from the process end.
   * @param originator the object that started the processable
   * @param name the processable name.
   */
  public void directNotificationEnd(Object originator, String name)
  {
    fireEnd(originator, name);
  }

  /**
   * Notify the listeners from the process start.
   * @param originator the object that started the processable
   * @param name the processable name.
   */
  private void fireStart(Object originator, String name)
  {
    // Listeners are copied to an array first so a listener may add or remove listeners during the
    // callback. They are called from the last one added to the first.
    final ProcessCenterListener[] l = new ProcessCenterListener[listeners.size()];
    listeners.toArray(l);
    for (int t = l.length - 1; t >= 0; t--)
      l[t].startProcessable(originator, name);
  }

  /**
   * Notify the listeners from the process end.
   * @param originator the object that started the processable
   * @param name the processable name.
   */
  private void fireEnd(Object originator, String name)
  {
    final ProcessCenterListener[] l = new ProcessCenterListener[listeners.size()];
    listeners.toArray(l);
    for (int t = l.length - 1; t >= 0; t--)
      l[t].endProcessable(originator, name);
  }

  /**
   * Notify the listeners from the process error.
   * @param originator the object that started the processable
   * @param name the processable name.
   * @param error the error raised by the processable
   */
  private void fireError(Object originator, String name, Exception error)
  {
    final ProcessCenterListener[] l = new ProcessCenterListener[listeners.size()];
    listeners.toArray(l);
    for (int t = l.length - 1; t >= 0; t--)
      l[t].errorProcessable(originator, name, error);
  }

  /**
   * Add a ProcessCenter listener.
   * @param l the listener to add
   * @see ch.dunes.gui.ProcessCenterListener
   */
  public void addProcessCenterListener(ProcessCenterListener l)
  {
    listeners.add(l);
  }

  /**
   * Remove a process center listener.
   * @param l the listener to remove.
   * @see ch.dunes.gui.ProcessCenterListener
   */
  public void removeProcessCenterListener(ProcessCenterListener l)
  {
    listeners.remove(l);
  }

  /**
   * This class describes a real asynchronous process.
   * @see ProcessCenter
   */
  private class ProcessTask implements Runnable
  {
    private Processable m_main;
    private Thread m_thread;
    private Object m_result;
    private Exception m_throwable;
    private Object m_originator;
    private String m_name;

    /**
     * Create a new task.
     * @param processable the processable to execute
     * @param originator the object that launched the task
     * @param name the task name.
     * @see ch.dunes.gui.Processable
     */
    public ProcessTask(Processable processable, Object originator, String name)
    {
      m_main = processable;
      m_name = name;
      m_originator = originator;
      createThread();
    }

    /**
     * Creates the thread.
     */
    private void createThread()
    {
      m_thread = new Thread(this, "Processable : " + m_name);
      // Priority 3 is below Thread.NORM_PRIORITY, so the task yields to the event dispatch thread.
      m_thread.setPriority(3);
    }

    /**
     * Execute the processable's execute method.
     * @see ch.dunes.gui.ProcessCenter#listeners
     */
    public void run()
    {
      // Runs on the task thread, so listeners that touch Swing components must switch to the event
      // dispatch thread themselves.
      fireStart(m_originator, m_name);
      try
      {
        m_result = m_main.execute();
        fireEnd(m_originator, m_name);
      }
      catch (final InterruptedException t)
      {
        // An interrupt is recorded as an error like any other, but without a stack trace on the
        // console.
        m_throwable = t;
        m_result = null;
        fireError(m_originator, m_name, m_throwable);
      }
      catch (final Exception t)
      {
        t.printStackTrace();
        m_throwable = t;
        m_result = null;
        fireError(m_originator, m_name, m_throwable);
      }
    }

    /**
     * @return the task thread.
     */
    public Thread getThread()
    {
      return m_thread;
    }

    /**
     * @return the originator object.
     */
    public Object getOriginator()
    {
      return m_originator;
    }

    /**
     * @return the process result if any.
     */
    public Object getResult()
    {
      return m_result;
    }

    /**
     * @return the process error if any.
     */

    public Exception getError()
    {
      return m_throwable;
    }

    /**
     * @return whether the process has errors.
     */
    public boolean hasError()
    {
      return m_throwable != null;
    }
  }
}
