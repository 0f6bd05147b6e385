package com.vmware.o11n.plugin.ssh.model;

/**
 * The ISshConfigurationNotificationListener interface defines actions related to fetching the 
 * current configuration and specifying which element type and id were changed.   
 * 
 */
public interface ISshConfigurationNotificationListener {
  
  /**
   * Notify with the element type & id, that this element was updated. 
   *
   * @param elementType --
   * @param id --
   */
  public void notifyElementUpdated(String elementType,String id);
  
  /**
   * Notify with the element type  and element id that this element has been invalidated.
   *
   * @param elementType --
   * @param id --
   */
  public void notifyElementInvalidate(String elementType,String id);
  
  /**
   * Notify with the element type  and element id, that this element was deleted.
   *
   * @param elementType --
   * @param id --
   */
  public void notifyElementDeleted(String elementType,String id);

}
