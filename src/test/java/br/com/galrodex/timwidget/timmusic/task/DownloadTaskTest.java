package br.com.galrodex.timwidget.timmusic.task;

import android.os.Bundle;

import br.com.galrodex.timwidget.timmusic.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.LayoutServer;
import stubs.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest implements DownloadTask.Callback {

	private static final String URL = "http://layout.example/layout/3.3/layout.zip";

	private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "layout.zip");
	private LayoutServer server;
	private File done;

	/**
	 * A download cut in the middle goes on from the bytes stored, with the tag the first answer gave
	 * (the stand-in names it "Etag"), and ends with the same zip; when the tag no longer matches, the
	 * whole file comes with 200 and is written from the start. A fresh download over a longer file
	 * leaves none of the old bytes.
	 */
	@Test
	public void resumedDownloadEndsWithSameZip() throws Exception {
		server = StubServer.start().handler("layout.example");
		DownloadTask first = download(null, 0, 0);
		byte[] zip = Files.readAllBytes(file.toPath());
		String tag = first.getResourceTag();
		assertNotNull("no ETag or Last-Modified read", tag);
		assertEquals(zip.length, first.getFileLength());
		int half = zip.length / 2;

		cut(half);
		download(tag, zip.length, half);
		assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
		assertTrue(lastLog(), lastLog().endsWith(" 206 bytes " + half + "-" + (zip.length - 1) + "/" + zip.length));

		cut(half);
		download("\"changed\"", zip.length, half);
		assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
		assertTrue(lastLog(), lastLog().contains(" 200 " + zip.length));

		cut(zip.length + 100);
		download(null, 0, 0);
		assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
	}

	/** Runs a task as LayoutUpdateActivity does, resuming when a tag is given, until it completes. */
	private DownloadTask download(String tag, int length, int bytes) {
		done = null;
		// The task holds its callback weakly: the test itself is the callback.
		DownloadTask task = new DownloadTask(this);
		task.setConnectionTimeouts(15000, 300000);
		Bundle params = new Bundle();
		params.putString("url", URL);
		params.putString("target-dir", file.getParent());
		params.putString("file-name", file.getName());
		if (tag != null) {
			Map<String, String> headers = new HashMap<>();
			headers.put("Range", "bytes=" + bytes + "-");
			headers.put("If-Range", tag);
			task.setRequestHeaders(headers);
			params.putBoolean("resume", true);
			params.putInt("file-length", length);
			params.putInt("file-bytes", bytes);
		}
		task.execute(params);
		Await.until("the download", () -> done != null);
		assertEquals(file, done);
		return task;
	}

	@Override
	public void onDownloadComplete(File f) {
		done = f;
	}

	@Override
	public void onDownloadFail() {
		throw new AssertionError("download failed");
	}

	private void cut(int length) throws Exception {
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(length);
		}
	}

	private String lastLog() {
		List<String> log = server.log();
		return log.get(log.size() - 1);
	}
}
