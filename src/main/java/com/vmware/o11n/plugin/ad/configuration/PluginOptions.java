/*
 * Holds the search settings for directory queries: a default server id, an overall result limit, a
 * per-server result limit and a timeout in seconds. A PluginOptions is created through its nested
 * builder. The builder starts from a private copy of either the shared defaults or a given base.
 * Properties and chained setters then overwrite fields on that copy, and build() hands out another
 * copy.
 */
package com.vmware.o11n.plugin.ad.configuration;

import java.io.Serializable;
import java.util.Properties;

public class PluginOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final long DEF_SEARCH_SIZE_LIMIT = 200;
	private static final long DEF_SEARCH_SIZE_LIMIT_PER_SERVER = 100;
	private static final Long DEF_SEARCH_TIMEOUT_IN_SEC = -1L;
	
	/**
	 * Shared instance that holds the built-in defaults. The builder copies it instead of changing
	 * it, and the private constructor is what gives it those default values.
	 */
	public static final PluginOptions DEFAULT_OPTIONS = new PluginOptions();
	
	private String defaultAdServerId = null;
	private Long searchSizeLimit = DEF_SEARCH_SIZE_LIMIT;
	private Long searchSizeLimitPerServer = DEF_SEARCH_SIZE_LIMIT_PER_SERVER;
	private Long searchTimeoutInSec = DEF_SEARCH_TIMEOUT_IN_SEC;
	
	private PluginOptions() {
	}
	
	/**
	 * Copies each field one by one; the Long and String values are immutable, so the copy and its
	 * source share no changeable state.
	 */
	public PluginOptions(PluginOptions baseOptions) {
		this.defaultAdServerId = baseOptions.defaultAdServerId;
		this.searchSizeLimit = baseOptions.searchSizeLimit;
		this.searchSizeLimitPerServer = baseOptions.searchSizeLimitPerServer;
		this.searchTimeoutInSec = baseOptions.searchTimeoutInSec;
	}
	
	public String getDefaultAdServerId() {
		return defaultAdServerId;
	}

	public Long getSearchSizeLimit() {
		return searchSizeLimit;
	}

	public Long getSearchSizeLimitPerServer() {
		return searchSizeLimitPerServer;
	}

	public Long getSearchTimeoutInSec() {
		return searchTimeoutInSec;
	}

	public static class PluginOptionsBuilder {
		public static final String OPT_DEF_CFG_ID = "DEFAULT_CFG_ID";
		public static final String OPT_SEARCH_SIZE_LIMIT = "SEARCH_SIZE_LIMIT";
		public static final String OPT_SEARCH_SIZE_LIMIT_PER_SERVER = "SEARCH_SIZE_LIMIT_PER_SERVER";
		public static final String OPT_SEARCH_TIMEOUT_IN_SEC = "SEARCH_TIMEOUT_IN_SEC";
		
		private final PluginOptions baseOpt;
		
		public PluginOptionsBuilder() {
			// work on a copy so the shared defaults are never modified
			this.baseOpt = new PluginOptions(PluginOptions.DEFAULT_OPTIONS);
		}
		
		public PluginOptionsBuilder(PluginOptions baseOptions) {
			this.baseOpt = new PluginOptions(baseOptions);
		}

		/**
		 * Overlays values from the properties onto the current ones. An absent size or timeout key
		 * keeps its field, because the current value is passed as the fallback. A present one must
		 * parse as a long, or Long.valueOf throws NumberFormatException. Example:
		 * SEARCH_SIZE_LIMIT=500 gives 500, while no such key keeps 200 from the defaults.
		 */
		public PluginOptionsBuilder options(Properties prop) {
			if (prop.containsKey(OPT_DEF_CFG_ID)) {
				baseOpt.defaultAdServerId = prop.getProperty(OPT_DEF_CFG_ID);
			}

			{
				String searchSizeLimitVal = prop.getProperty(OPT_SEARCH_SIZE_LIMIT, baseOpt.searchSizeLimit.toString());
				
				baseOpt.searchSizeLimit = (searchSizeLimitVal != null) ? Long.valueOf(searchSizeLimitVal)
						: DEF_SEARCH_SIZE_LIMIT;
			}
			
			{
				String searchSizeLimitPerServerVal = prop.getProperty(OPT_SEARCH_SIZE_LIMIT_PER_SERVER, baseOpt.searchSizeLimitPerServer.toString());
				
				baseOpt.searchSizeLimitPerServer = (searchSizeLimitPerServerVal != null) ? Long.valueOf(searchSizeLimitPerServerVal)
						: DEF_SEARCH_SIZE_LIMIT_PER_SERVER;
			}
			
			{
				String searchTimeoutInSec = prop.getProperty(OPT_SEARCH_TIMEOUT_IN_SEC, baseOpt.searchTimeoutInSec.toString());
				
				baseOpt.searchTimeoutInSec = (searchTimeoutInSec != null) ? Long.valueOf(searchTimeoutInSec)
						: DEF_SEARCH_TIMEOUT_IN_SEC;
			}
			
			return this;
		}
		
		/**
		 * These setters can be chained with options(), and for each field the last call wins.
		 */
		public PluginOptionsBuilder defaultServerId(String id) {
			baseOpt.defaultAdServerId = id;
			return this;
		}

		public PluginOptionsBuilder searchSizeLimitPerServer(Long max) {
			baseOpt.searchSizeLimitPerServer = max;
			return this;
		}
		
		public PluginOptionsBuilder searchSizeLimit(Long max) {
			baseOpt.searchSizeLimit = max;
			return this;
		}

		public PluginOptionsBuilder searchTimeoutInSec(Long sec) {
			baseOpt.searchTimeoutInSec = sec;
			return this;
		}
		
		/**
		 * Returns a fresh copy, so later builder calls do not alter options that were already
		 * built.
		 */
		public PluginOptions build() {
			return new PluginOptions(baseOpt);
		}
	}
}
