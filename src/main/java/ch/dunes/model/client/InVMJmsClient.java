/*
 * Connects a factory client to server-side JMS topics found through JNDI and forwards every
 * received message to the client. init must run first to build the naming context; connectTopics
 * then opens one topic connection, registers consumers on the changes, log and SDK notification
 * topics, and starts delivery. The connection's exception listener sorts failures into lost
 * connections, which tear everything down before the client is told, and other errors, which are
 * only reported. createConnection works only after connectTopics has succeeded, because the
 * connection factory is stored only at that point.
 */
package ch.dunes.model.client;

import ch.dunes.util.DunesServerException;

import java.io.IOException;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InVMJmsClient implements IMessagingClient {

	protected static final Logger log = LoggerFactory.getLogger(InVMJmsClient.class);

    private static final int NUM_RETRIES = Integer.getInteger("com.vmware.vco.jms-reconnection-retries", 3);
    private static final int RETRY_WAIT_TIME = Integer.getInteger("com.vmware.vco.jms-reconnection-retry-wait-time-in-seconds", 1);

    /**
     * Built by init from the supplied properties; connectTopics needs it for its factory lookup.
     */
    protected InitialContext jndiContext;
	protected VSOFactoryClient client;
	/**
	 * Set only at the end of a successful connectTopics, and used by createConnection.
	 */
	private ConnectionFactory connectionFactory;

	/**
	 * Null means no open connection: the factory-based createConnection reuses a non-null one, and
	 * disconnect resets it so the next connectTopics builds a fresh one.
	 */
	protected Connection m_jmsConnection;
    protected MessageConsumer m_jmsChangesConsumer;
    protected MessageConsumer m_jmsLogConsumer;
    protected MessageConsumer m_jmsSdkNotifConsumer;

    protected boolean remote;

    /**
     * A NamingException is logged and rethrown as RemoteException; any other exception is only
     * logged, so init then returns normally.
     */
    public void init(VSOFactoryClient client, Properties props) throws RemoteException {
    	try {
    		jndiContext = new InitialContext(props);
    		this.client = client;
    		this.remote = client.isRemote();
    	} catch (NamingException e) {
    		log.error("Model connection error,Server not started (NamingException : "
    				+ e.getMessage() + ")", e);
    		throw new RemoteException(
    				"Model connection error,Server not started (NamingException : "
    				+ e.getMessage() + ")" , e);
    	} catch (Exception e) {
    		log.error(e.getMessage(), e);
    	}
    }

    public void connectTopics() throws DunesServerException {
        String connectionFactoryName = "java:/ConnectionFactory";

        try {
            TopicConnectionFactory topicConnectionFactory = (TopicConnectionFactory)jndiContext.lookup(connectionFactoryName);

            // Opens the connection only if none is held, authenticating with the client's session
            // id.
            createConnection(topicConnectionFactory, client.getSessionID());

            // For client id "abc" the selector is "(ClientID <> 'abc')", so change messages whose
            // ClientID property equals this client's id are never delivered to it.
            String notEqualOriginatorSessionId = "ClientID <> '" + client.getClientId() + "'";
            String messageSelector = "(" + notEqualOriginatorSessionId + ")";
            m_jmsChangesConsumer = enableTopicConsumer(client,
                    "PolicyChangesTopic", messageSelector);

            m_jmsLogConsumer = enableTopicConsumer(client,
                    "PolicyLogTopic", null);

            m_jmsSdkNotifConsumer = enableTopicConsumer(client,
                    "SDKNotificationTopic", null);

            // Delivery starts only after all three listeners are registered, so no early message
            // arrives without a listener.
            m_jmsConnection.start();
            connectionFactory = topicConnectionFactory;
        } catch (RemoteException e) {
            throw new DunesServerException(e);
        } catch (NamingException e) {
            throw new DunesServerException(e);
        } catch (JMSException e) {
            throw new DunesServerException(e);
        }
    }

   protected void createConnection(TopicConnectionFactory topicConnectionFactory, String sessionID) throws DunesServerException, RemoteException {
        if (null == m_jmsConnection) {
            try {
                // The session id is passed as the JMS password under a fixed user name, and the
                // listener routes asynchronous connection failures to handleException.
                m_jmsConnection = topicConnectionFactory.createTopicConnection("session:/", sessionID);
                m_jmsConnection.setExceptionListener(new ExceptionListener() {
                    public void onException(JMSException ex) {
                        handleException(ex);
                    }
                });
            } catch (JMSException e) {
                throw new DunesServerException(e);
            }
        }
    }

    /**
     * Consumers are closed before the connection, which is stopped and then closed; all failures
     * are logged and swallowed so each step still runs.
     */
    public void disconnect() {
        closeMessageConsumer(m_jmsChangesConsumer);
        closeMessageConsumer(m_jmsLogConsumer);
        closeMessageConsumer(m_jmsSdkNotifConsumer);
        closeConnection(m_jmsConnection, true);
        m_jmsConnection = null;
    }

	/**
	 * Each consumer gets its own non-transacted, auto-acknowledge session; with a selector, the
	 * noLocal flag also drops messages published over this same connection.
	 */
	protected MessageConsumer enableTopicConsumer(final VSOFactoryClient client, String topicName, String messageSelector) throws JMSException {
        if (m_jmsConnection == null) {
            throw new NullPointerException("connection is null, create it first");
        }

        Session session = m_jmsConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Destination destination = session.createTopic(topicName);
        MessageConsumer consumer = null;
        if (messageSelector != null) {
            consumer = session.createConsumer(destination, messageSelector, true);
        } else {
            consumer = session.createConsumer(destination);
        }
        consumer.setMessageListener(new MessageListener() {
            public void onMessage(Message m) {
                // Runs on the JMS provider's delivery thread, so client.onMessage must not block
                // for long.
                client.onMessage(m);
            }
        });
        return consumer;
    }

    /**
     * A socket or other I/O cause, or the error code "DISCONNECT" in any case, counts as a lost
     * connection: the JMS objects are torn down first, then fireConnectionLost is raised; any
     * other failure only raises fireConnectionError.
     */
    void handleException(JMSException exception) {
        log.warn("JMS Exception : " + exception.getLocalizedMessage()
                + "\n" + exception.getCause());

        boolean notifyDisconnect = false;
        Throwable cause = exception.getCause();
        if (cause instanceof SocketException) {
            notifyDisconnect = true;
        } else if (cause instanceof IOException) {
            notifyDisconnect = true;
        } else {
            String errorCode = exception.getErrorCode();
            if (null != errorCode && errorCode.equalsIgnoreCase("DISCONNECT")) {
                notifyDisconnect = true;
            }
        }

        if (notifyDisconnect) {
            disconnect();
            client.fireConnectionLost(exception);
        } else {
            client.fireConnectionError(exception);
        }
    }

    private void tryReconnect() {
        for (int ii = 0 ; ii < NUM_RETRIES ; ii++) {
            log.warn("Connection has problems, trying to re-create it, attempt " + (ii+1) + "/" + NUM_RETRIES + " ..." );
            disconnect();
            boolean setupOK = false;
            try {
                connectTopics();
                setupOK = true;
            } catch (Exception ex2) {
                log.warn("Re-creating connection failed, retrying in " + RETRY_WAIT_TIME + " seconds ...", ex2);
                try {
                    Thread.sleep(RETRY_WAIT_TIME * 1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (setupOK) {
                log.info("Connection re-established");
                break;
            }
        }
    }

	/**
	 * Never throws: with stop set, close runs in finally even if stop fails, and an
	 * IllegalStateException is taken to mean the connection was already closed.
	 */
	private void closeConnection(Connection con, boolean stop) {
		if (con != null) {
			try {
				if (stop) {
					try {
						con.stop();
					} finally {
						con.close();
					}
				} else {
					con.close();
				}
			} catch (javax.jms.IllegalStateException ex) {
				log.debug("Ignoring Connection state exception - assuming already closed", ex);
			} catch (JMSException ex) {
				log.debug("Could not close JMS Connection", ex);
			} catch (Throwable ex) {
				log.debug("Unexpected exception on closing JMS Connection", ex);
			}
		}
    }

    private void closeMessageConsumer(MessageConsumer consumer) {
        if (consumer != null) {
            // Clear the interrupt flag while closing and restore it afterwards
            boolean wasInterrupted = Thread.interrupted();
            try {
                consumer.close();
            }
            catch (JMSException ex) {
                // Close failures, including runtime errors from the provider, are only traced so
                // disconnect can go on closing the remaining objects.
                log.trace("Could not close JMS MessageConsumer", ex);
            }
            catch (Throwable ex) {
                // We don't trust the JMS provider: It might throw RuntimeException or Error.
                log.trace("Unexpected exception on closing JMS MessageConsumer", ex);
            }
            finally {
                if (wasInterrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Runs disconnect on a new thread and returns without waiting for the teardown to finish.
     */
    public  void disconnectAsync() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                disconnect();
            }
        });
        thread.start();
    }

    /**
     * Creates a separate connection from the factory stored by the last successful connectTopics,
     * wrapping JMS failures in DunesServerException.
     */
    public Connection createConnection() throws DunesServerException {
        try {
            return connectionFactory.createConnection();
        } catch (JMSException e) {
            log.debug("Unexpected exception on creating JMS Connection", e);
            throw new DunesServerException(e);
        }
    }


}
