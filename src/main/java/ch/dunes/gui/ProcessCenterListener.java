package ch.dunes.gui;

/**
 * This listener allows you to follow asynchronous processes.
 */
public interface ProcessCenterListener
{
  /**
   * Called from the Process Center when a new processable is started.
   * @param originator the instance that started the processable
   * @param name the processable's name.
   */
  public void startProcessable(Object originator, String name);


  /**
   * Called from the Process Center when a new processable is finished.
   * @param originator the instance that started the processable
   * @param name the processable's name.
   */
  public void endProcessable(Object originator, String name);

  /**
   * Called from the Process Center when a new processable has errors.
   * @param originator the instance that started the processable
   * @param name the processable's name.
   * @param e the error raised by the processable
   */

  public void errorProcessable(Object originator, String name, Exception e);

}
