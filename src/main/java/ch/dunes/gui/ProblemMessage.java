package ch.dunes.gui;

/**
 * This class describes a problem that has been encountered
 * in one of the components.
 */
public class ProblemMessage
{
  private String message;
  private String summary;
  private Object fieldSource;
  private Object valueSource;

  /**
   * Creates a simple problem message.
   * @param message the message
   */
  public ProblemMessage(String message)
  {
    // The summary defaults to the full message text, so getSummary never returns null unless the
    // message itself is null.
    this(message, message);
  }

  /**
   * Creates a simple problem message.
   * @param message the message content
   * @param summary the message summary
   */
  public ProblemMessage(String message, String summary)
  {
    // No field source is given, so getFieldSource returns null for messages built this way.
    this(message, summary, null);
  }

  /**
   * Creates a problem message
   * @param message the message content
   * @param summary the message summary
   * @param fieldSource the object that produced this message
   */
  public ProblemMessage(String message, String summary, Object fieldSource)
  {
    this(message, summary, fieldSource, null);
  }

  /**
   * Creates a problem message
   * @param message the message content
   * @param summary the message summary
   * @param fieldSource the object that produced this message
   * @param valueSource the value that caused this message
   */
  public ProblemMessage(String message, String summary, Object fieldSource, Object valueSource)
  {
    // All four values are stored as given, with no null checks, and none of them can be changed
    // after construction.
    this.message = message;
    this.summary = summary;
    this.fieldSource = fieldSource;
    this.valueSource = valueSource;
  }

  /**
   * Gets the message.
   */
  public String getMessage()
  {
    return message;
  }

  /**
   * Gets the summary.
   */
  public String getSummary()
  {
    return summary;
  }

  /**
   * Gets the object that produced the message.
   */
  public Object getFieldSource()
  {
    return fieldSource;
  }

  /**
   * Gets the value that caused the message.
   */
  public Object getValueSource()
  {
    return valueSource;
  }
}
