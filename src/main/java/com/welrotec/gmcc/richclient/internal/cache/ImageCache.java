package com.welrotec.gmcc.richclient.internal.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Disk cache of the images fetched by GMCCConnector.getImage, keyed by their URL. It is opened on
 * first use with the image_cache_* keys of gmcc.properties: image_cache_size (bytes, default
 * 4 MiB), image_cache_file_location (a folder, under the app's cache folder unless absolute,
 * default "gmccImages"), image_cache_compression_format (PNG, JPEG or WEBP, default PNG) and
 * image_cache_compression_quality (0-100, default 100). Past the size, the least recently used
 * images are dropped.
 */
public final class ImageCache {

	private static final long DEFAULT_SIZE = 4 * 1024 * 1024;
	private static final String DEFAULT_LOCATION = "gmccImages";
	private static final String DEFAULT_FORMAT = "PNG";
	private static final String DEFAULT_QUALITY = "100";

	private static ImageCache instance;

	private DiskLruCache diskCache;
	private Bitmap.CompressFormat format;
	private int quality;

	private ImageCache() {
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Returns the image cached for the url, or null when there is none.
	 */
	public synchronized Bitmap get(String url) throws ImageCacheException {
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = open().get(keyOf(url));
			if (snapshot == null) {
				return null;
			}
			return BitmapFactory.decodeStream(snapshot.getInputStream(0));
		} catch (IOException e) {
			throw new ImageCacheException("Unable to read the cached image", e);
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
	}

	/**
	 * Stores the image under the url, compressed in the configured format. A null image (bytes that
	 * did not decode) is refused.
	 */
	public synchronized void put(String url, Bitmap bitmap) throws ImageCacheException {
		if (bitmap == null) {
			throw new ImageCacheException("The image is empty or could not be decoded");
		}
		DiskLruCache.Editor editor = null;
		try {
			DiskLruCache cache = open();
			editor = cache.edit(keyOf(url));
			// null while another write of the same entry is in progress: that write stores it.
			if (editor == null) {
				return;
			}
			boolean written;
			OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
			try {
				written = bitmap.compress(format, quality, out);
			} finally {
				out.close();
			}
			// Once committed or aborted, the edit must not be aborted again below.
			DiskLruCache.Editor finished = editor;
			editor = null;
			if (written) {
				finished.commit();
			} else {
				finished.abort();
			}
			cache.flush();
			if (!written) {
				throw new ImageCacheException("Unable to compress the image");
			}
		} catch (IOException e) {
			throw new ImageCacheException("Unable to write the image to the cache", e);
		} finally {
			if (editor != null) {
				editor.abortUnlessCommitted();
			}
		}
	}

	private DiskLruCache open() throws ImageCacheException {
		if (diskCache == null || diskCache.isClosed()) {
			AppConfig config = AppConfig.getInstance();
			String size = config.getValue(ConfigKey.image_cache_size);
			String location = config.getValue(ConfigKey.image_cache_file_location);
			String compression = config.getValue(ConfigKey.image_cache_compression_format);
			String compressionQuality = config.getValue(ConfigKey.image_cache_compression_quality);
			try {
				long maxSize = TextUtils.isEmpty(size) ? DEFAULT_SIZE : Long.parseLong(size.trim());
				format = Bitmap.CompressFormat.valueOf(
						(TextUtils.isEmpty(compression) ? DEFAULT_FORMAT : compression.trim()).toUpperCase(Locale.US));
				quality = Integer.parseInt(TextUtils.isEmpty(compressionQuality) ? DEFAULT_QUALITY : compressionQuality.trim());
				File directory = new File(TextUtils.isEmpty(location) ? DEFAULT_LOCATION : location.trim());
				if (!directory.isAbsolute()) {
					directory = new File(AndroidContextResolver.getContext().getCacheDir(), directory.getPath());
				}
				diskCache = DiskLruCache.open(directory, 1, 1, maxSize);
			} catch (IllegalArgumentException e) {
				// also NumberFormatException, and a size that is not positive
				throw new ImageCacheException("Invalid image cache configuration", e);
			} catch (IOException e) {
				throw new ImageCacheException("Unable to open the image cache", e);
			}
		}
		return diskCache;
	}

	/**
	 * Cache keys may hold only [a-z0-9_-], so the url is stored under its MD5 in hex.
	 */
	private static String keyOf(String url) throws ImageCacheException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
			StringBuilder key = new StringBuilder();
			for (byte b : digest) {
				key.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new ImageCacheException("Unable to name the cache entry", e);
		} catch (IOException e) {
			throw new ImageCacheException("Unable to name the cache entry", e);
		}
	}
}
