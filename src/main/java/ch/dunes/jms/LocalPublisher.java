package ch.dunes.jms;

import java.io.Serializable;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends messages to a topic of the server's own message broker (found through JNDI as
 * "java:/ConnectionFactory"). A failure to send is logged: the notifications it carries are
 * not worth stopping the sender.
 */
public class LocalPublisher {
	private static final Logger log = LoggerFactory.getLogger(LocalPublisher.class);

	private final String topicName;
	private final boolean persistent;
	private Connection connection;
	private Session session;
	private MessageProducer producer;

	/**
	 * @param persistent whether the broker keeps the messages until delivered
	 */
	public LocalPublisher(String topicName, boolean persistent) {
		this.topicName = topicName;
		this.persistent = persistent;
	}

	/**
	 * Connection is started only after the producer is ready. Any failure goes through disconnect,
	 * so no half-built session is left behind for publish.
	 */
	public synchronized void connect() {
		try {
			ConnectionFactory factory = (ConnectionFactory) new InitialContext().lookup("java:/ConnectionFactory");
			connection = factory.createConnection();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			producer = session.createProducer(session.createTopic(topicName));
			producer.setDeliveryMode(persistent ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT);
			connection.start();
		} catch (Exception e) {
			log.error("Cannot connect to topic " + topicName, e);
			// Clears all three fields, so publish then finds producer null and drops messages
			// instead of using a partial session.
			disconnect();
		}
	}

	/**
	 * Can be called when not connected. The fields are cleared even if close fails, so a later
	 * connect starts fresh.
	 */
	public synchronized void disconnect() {
		if (connection != null) {
			try {
				connection.close();
			} catch (JMSException e) {
				log.warn("Cannot close the connection to topic " + topicName, e);
			}
		}
		connection = null;
		session = null;
		producer = null;
	}

	/**
	 * Sends the value with the properties set on the message.
	 */
	public synchronized void publish(Map<String, Object> properties, Serializable value) {
		// producer is null before connect, after disconnect and after a failed connect.
		if (producer == null) {
			log.warn("Not connected to topic " + topicName + ", message dropped: " + properties);
			return;
		}
		try {
			ObjectMessage message = session.createObjectMessage(value);
			// A property value of a type JMS messages do not accept raises a JMSException here, so
			// the message is logged and not sent.
			for (Map.Entry<String, Object> property : properties.entrySet()) {
				message.setObjectProperty(property.getKey(), property.getValue());
			}
			producer.send(message);
		} catch (JMSException e) {
			log.error("Cannot publish on topic " + topicName, e);
		}
	}
}
