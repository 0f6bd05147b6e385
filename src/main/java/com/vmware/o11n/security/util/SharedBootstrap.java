/*
 * Lazily builds one Spring application context from every matching context XML file on the
 * classpath and hands out beans from it. All three getBean overloads go through getSharedContext,
 * which creates the context on first use; every later call, from any thread, reuses that same
 * instance. A lookup never throws a bean exception: a missing bean yields null silently, and other
 * bean failures are logged before null is returned.
 */
package com.vmware.o11n.security.util;

import ch.dunes.log.IgnoredException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This class is used to initialize and read the SpringFramework shared library jars. It specifically looks for the *-context.xml files
 * shipped in these jars under META-INF/spring/vmware/, each should have a distinct name schema.
 *
 */
public class SharedBootstrap {

    /**
     * The classpath*: prefix makes Spring collect matching files from every jar and directory on
     * the classpath, not only the first hit.
     */
    private static final String CONFIG_LOCATION = "classpath*:/META-INF/spring/vmware/*-context.xml";
    private static Logger log = LoggerFactory.getLogger(SharedBootstrap.class);

    /**
     * Volatile is needed for the double-checked locking below, so other threads see a fully built
     * context.
     */
    private static volatile ClassPathXmlApplicationContext sharedContext;
    private static final Object LOCK = new Object();

    public static <T> T getBean(Class<T> requiredType) {
        try {
            return getSharedContext().getBean(requiredType);
        } catch (NoSuchBeanDefinitionException e) {
            IgnoredException.ignore(e);
        } catch (BeansException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    public static <T> T getBean(String name, Class<T> requiredType) {
        try {
            return getSharedContext().getBean(name, requiredType);
        } catch (NoSuchBeanDefinitionException e) {
            IgnoredException.ignore(e);
        } catch (BeansException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name, Object... args) {
        try {
            // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
            // assignment, not here.
            return (T) getSharedContext().getBean(name, args);
        } catch (NoSuchBeanDefinitionException e) {
            IgnoredException.ignore(e);
        } catch (BeansException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    private static ClassPathXmlApplicationContext getSharedContext() {
        if (sharedContext == null) {
            synchronized (LOCK) {
                // Checked again under the lock so two threads racing past the first check do not
                // build two contexts.
                if (sharedContext == null) {
                    sharedContext = new ClassPathXmlApplicationContext(CONFIG_LOCATION);
                }
            }
        }
        return sharedContext;
    }

}
