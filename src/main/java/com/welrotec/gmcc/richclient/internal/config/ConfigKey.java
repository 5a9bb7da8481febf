/*
 * Lists the configuration property names; each constant's name is used as-is as the Properties key
 * in AppConfig.
 */
package com.welrotec.gmcc.richclient.internal.config;

/**
 * The defined keys for the SDK configuration.
 */
public enum ConfigKey {
	server_url, project_lang, connect_timeout, read_timeout,
	image_cache_size, image_cache_file_location, image_cache_compression_quality, image_cache_compression_format, 
	msisdn_header,tmp_consumer_id,authent_server_url, authent_https_server_url, project_external_id, registration_method, registration_shortcode,
	/**
	 * AppConfig.load fills every key from app onward; the earlier keys come from gmcc.properties
	 * or setValue.
	 */
	registration_port,enable_seeding, app, sdk, sys, os, brand, model, imei, appid, imsi, mno,webview;
}
