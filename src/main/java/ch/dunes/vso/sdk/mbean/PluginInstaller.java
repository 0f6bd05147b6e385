/*
 * Runs plug-in server installation once, on the first context refresh, by handing the internal
 * server factory client to the scripting SDK. It then reports the outcome through the Spring event
 * publisher: a PluginsInstalledEvent on success, or a CriticalServerErrorEvent wrapping the
 * failure. The publisher must be injected through setApplicationEventPublisher before the first
 * refresh event arrives.
 */
package ch.dunes.vso.sdk.mbean;

import ch.dunes.ejb.client.VSOInternalServerFactoryClient;

import com.vmware.o11n.service.event.CriticalServerErrorEvent;
import com.vmware.o11n.service.event.PluginsInstalledEvent;
import com.vmware.o11n.service.sdk.IScriptingSDK;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class PluginInstaller implements ApplicationListener<ContextRefreshedEvent>,
        ApplicationEventPublisherAware {

  private static final Logger log = LoggerFactory.getLogger(PluginInstaller.class);

  @Autowired
  private IScriptingSDK scriptingSDK;

  @Autowired
  private VSOInternalServerFactoryClient factory;

  /**
   * Guards against further ContextRefreshedEvent deliveries, so installation is attempted at most
   * once per instance.
   */
  private boolean invoked = false;

  private ApplicationEventPublisher applicationEventPublisher;

  @Override
  public void onApplicationEvent(ContextRefreshedEvent event) {
    if(invoked){
      return;
    }
    // Set before the attempt, so a failed installation is not retried on a later refresh.
    invoked = true;
    
    boolean installed = false;
    Exception error = null;
    try {
      scriptingSDK.performPluginServerInstallation(factory);
      installed = true;
    } catch (Exception e) {
      error = e;
      log.error("Unable to perform installation for plug-in. "+e.getClass().getName()+": "+e.getMessage());
      log.trace(e.getMessage(), e);
    }
    finally {
      // Runs whether or not the call threw; installed is true only if
      // performPluginServerInstallation returned normally.
      if(installed){
        applicationEventPublisher.publishEvent(new PluginsInstalledEvent(installed));
      } else {
        // The caught exception becomes the cause; a thrown Throwable that is not an Exception
        // leaves error null here.
        applicationEventPublisher.publishEvent(new CriticalServerErrorEvent(this, new RuntimeException("Unable to perform installation for plug-in.", error)));
      }
    }
  }

  public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
    this.applicationEventPublisher = applicationEventPublisher;
  }
}
