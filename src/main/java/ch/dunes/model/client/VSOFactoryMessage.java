package ch.dunes.model.client;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A message from the server: its properties and its text or object value. A property or value
 * that cannot be read is logged and given as absent.
 */
public class VSOFactoryMessage {

    private static final Logger log = LoggerFactory.getLogger(VSOFactoryMessage.class);

    private final Message message;

    public VSOFactoryMessage(Message message) {
        this.message = message;
    }

    /**
     * The int property, -1 when absent or not an int.
     */
    public int getIntProperty(String name) {
        try {
            // Per JMS, reading an absent int property throws NumberFormatException, so absence is
            // checked first and is not logged. A property whose real value is -1 cannot be told
            // apart from an absent one.
            if (message.propertyExists(name)) {
                return message.getIntProperty(name);
            }
        } catch (JMSException e) {
            log.debug("Unable to read the property " + name, e);
        } catch (NumberFormatException e) {
            // A string property that cannot be converted raises NumberFormatException, not
            // JMSException.
            log.debug("Property " + name + " is not an int", e);
        }
        return -1;
    }

    public String getStringProperty(String name) {
        try {
            // JMS gives null for an absent property, so null means either absent or unreadable.
            return message.getStringProperty(name);
        } catch (JMSException e) {
            log.debug("Unable to read the property " + name, e);
            return null;
        }
    }

    /** The text of a text message, else null. */
    public String getTextValue() {
        try {
            return message instanceof TextMessage ? ((TextMessage) message).getText() : null;
        } catch (JMSException e) {
            log.debug("Unable to read the message text", e);
            return null;
        }
    }

    /** The object of an object message, else null. */
    public Object getObjectValue() {
        try {
            return message instanceof ObjectMessage ? ((ObjectMessage) message).getObject() : null;
        } catch (JMSException e) {
            log.debug("Unable to read the message object", e);
            return null;
        }
    }

    /** When the message was sent (now when unknown). */
    long getTimestamp() {
        try {
            long timestamp = message.getJMSTimestamp();
            // The timestamp is 0 when the sender turned timestamps off.
            return timestamp > 0 ? timestamp : System.currentTimeMillis();
        } catch (JMSException e) {
            return System.currentTimeMillis();
        }
    }
}
