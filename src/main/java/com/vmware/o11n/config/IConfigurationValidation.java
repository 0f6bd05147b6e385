package com.vmware.o11n.config;

/**
 * Marks a configuration service whose settings the server checks at start.
 */
public interface IConfigurationValidation {
}
