/*
 * Reads the distinguishedName attribute; any failure, such as a missing attribute, is logged and
 * yields an empty string.
 */
package com.vmware.o11n.plugin.ad.util;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdUtil {

	protected final static Logger log = LoggerFactory.getLogger(IdUtil.class);

	public static String getDN(Attributes attrib) throws NamingException {
		try {
			return (String) (attrib.get("distinguishedName").get());
		} catch (Exception e) {
			log.error("GetUUID", e);
		}
		return "";
	}
}
