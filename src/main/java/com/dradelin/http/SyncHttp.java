/*
 * Opens one HttpURLConnection per call and returns its response stream together with the declared
 * length; the caller reads and closes the stream.
 */
package com.dradelin.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP GET, for the download tasks.
 */
public class SyncHttp {

	/**
	 * The body of a response: its stream and its length.
	 */
	public static class Entity {
		private InputStream content;
		private long contentLength;

		Entity(InputStream content, long contentLength) {
			this.content = content;
			this.contentLength = contentLength;
		}

		public InputStream getContent() {
			return content;
		}

		public long getContentLength() {
			return contentLength;
		}
	}

	/**
	 * GETs url, asking only for range (e.g. "bytes=100-200") when it is not null. A missing file
	 * or any other HTTP error throws.
	 */
	public static Entity httpGet(String url, String range) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting waits up to 10 s and each read up to 30 s before a SocketTimeoutException is
		// thrown.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		// getInputStream sends the request and throws for an error status. The length is -1 when
		// the server declares none, and for a range request it is the size of the returned range.
		return new Entity(conn.getInputStream(), conn.getContentLengthLong());
	}
}
