/*
 * Routes exceptions to a handler through one lazily created shared instance. Callers pass a parent
 * window, the throwable and an autoQuit flag to raisesException. It forwards them to the consumer
 * set by setExceptionConsumer or, when none is set, to the default consumer, and returns that
 * consumer's result code.
 */
package ch.dunes.gui.exception;

import java.awt.Window;

public class ExceptionCenter {
    protected static ExceptionCenter s_exceptionCenter;

    protected IExceptionConsumer m_exceptionConsumer;
    protected IExceptionConsumer m_defaultExceptionConsumer = null;

    public void setDefaultExceptionConsumer(IExceptionConsumer ec){
        m_defaultExceptionConsumer=ec;
    }


    /**
     * Creates the instance on the first call, and later calls return that same object.
     */
    public static ExceptionCenter getDefaultCenter() {
        if (s_exceptionCenter==null){
            s_exceptionCenter=new ExceptionCenter();
        }
        return s_exceptionCenter;
    }

    protected ExceptionCenter() {
    }

    public void setExceptionConsumer(IExceptionConsumer consumer) {
        m_exceptionConsumer = consumer;
    }

    /**
     * Clears the consumer only when the given one is the current one, so a stale owner cannot
     * remove a newer consumer.
     */
    public void removeExceptionConsumer(IExceptionConsumer consumer) {
        if (m_exceptionConsumer==consumer) {
            m_exceptionConsumer=null;
        }
    }

    public int raisesException(Window parentFrame,Throwable rootException, boolean autoQuit) {

        return fireExceptionConsumers(parentFrame,rootException,autoQuit);
    }

    protected int fireExceptionConsumers(Window parentFrame,Throwable rootException, boolean autoQuit) {
        if (m_exceptionConsumer != null) {
            return m_exceptionConsumer.treatException(parentFrame,rootException,autoQuit);
        }
        else {
            return m_defaultExceptionConsumer.treatException(parentFrame, rootException, autoQuit)
                    ;
        }
    }

}
