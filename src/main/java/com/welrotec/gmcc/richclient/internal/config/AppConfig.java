/*
 * Collects the values the client reports about itself into one shared Properties set. The set is
 * filled from package, telephony, build and WebView data, then from the gmcc.properties asset. The
 * single instance is built when the class loads, using whatever context the resolver returns at
 * that moment. If there is no context, properties and assets stay null and getValue returns null.
 * load must run before values are read: it stores the device values through setValue first and
 * reads the asset file last.
 */
package com.welrotec.gmcc.richclient.internal.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.env.Env;
import com.welrotec.gmcc.richclient.htmloffer.GmccOfferWebView;
import com.welrotec.gmcc.richclient.internal.authflow.AuthenticationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Android specific implementation of the application configuration.
 */
public final class AppConfig{
	
	private static final String LOG_TAG = AppConfig.class.getSimpleName();
	
	/**
	 * Built eagerly on class initialisation, so the context must already be resolvable when the
	 * class is first touched.
	 */
	private static AppConfig instance = new AppConfig();
	
	private Properties properties;
	
	private AssetManager assets;
	
	/**
	 * Properties and assets are created only when a context is available.
	 */
	private AppConfig() {
		Context context = AndroidContextResolver.getContext();
		if(context != null) {
			assets = context.getResources().getAssets();
			properties = new Properties();
		}
	}
	
	public static AppConfig getInstance() {
		if(instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	/**
	 * Returns null both for an absent key and when no context was available. The enum's toString()
	 * is the property name.
	 */
	public final String getValue(ConfigKey key) {
		return properties != null ? properties.getProperty(key.toString()) : null;
	}
	
	public final void setValue(ConfigKey key, String value) {
		if(key == null) {
			throw new IllegalArgumentException("Error setting configuration. Key is null");
		}
		// Properties rejects null values, so a missing device value is stored as an empty string
		// instead.
		if(value == null) {
			value = "";
		}
		properties.setProperty(key.toString(), value);
	}
	
	/**
	 * Collects the device and application values, then loads gmcc.properties from the assets.
	 */
	public final void load() throws ConfigException {
		final Context appContext = AndroidContextResolver.getContext();
		final PackageManager pm = appContext.getPackageManager();
	
		String code = null;
		String pkg = null;
		try {
			PackageInfo pi = pm.getPackageInfo(AndroidContextResolver.getContext().getPackageName(), 0);
			code = String.valueOf(pi.versionCode);
			pkg = pi.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			// Surfaces as an unchecked exception rather than ConfigException, and the original
			// cause is not attached.
			throw new IllegalStateException("Unable to retrieve app package name and app version code");
		}
		setValue(ConfigKey.app, code);
		setValue(ConfigKey.appid, pkg);
		
		TelephonyManager telephonyManager = (TelephonyManager) AndroidContextResolver.getContext().getSystemService( Context.TELEPHONY_SERVICE );
		// IMEI and IMSI are read only with the phone-state permission. The operator code below is
		// read in either case.
		if(AuthenticationUtils.hasPhoneStatePermission()){
			final String imei = telephonyManager.getDeviceId();
			setValue(ConfigKey.imei, imei);
			final String imsi = telephonyManager.getSubscriberId();
			setValue(ConfigKey.imsi, imsi);
		}
		final String mno = telephonyManager.getSimOperator();
		setValue(ConfigKey.mno, mno);
		
		final String sdk = Env.LIBRARY_VERSION;
		setValue(ConfigKey.sdk, sdk);
		final String sys = "Android";
		setValue(ConfigKey.sys, sys);
		final String os = Build.VERSION.RELEASE;
		setValue(ConfigKey.os, os);
		final String brand = Build.BRAND;
		setValue(ConfigKey.brand, brand);
		final String model = Build.MODEL;
		setValue(ConfigKey.model, model);
		// A WebView is created only to read its default user agent. If settings are null, the
		// webview key stays unset.
		WebView webview = new GmccOfferWebView(AndroidContextResolver.getContext());
		WebSettings webSettings = webview.getSettings();
		if (webSettings != null){
			final String userAgent = webSettings.getUserAgentString();
			setValue(ConfigKey.webview, userAgent);
		}

		// The file is read from the root of the app assets and closed after. Any read error
		// becomes a ConfigException that keeps the cause.
		try (InputStream is = assets.open("gmcc.properties")) {
			// Loaded after the device values, so an entry in the file replaces a device value with
			// the same key.
			properties.load(is);
		} catch (IOException e) {
			throw new ConfigException(e.getMessage(), e);
		}
	}
	
}
