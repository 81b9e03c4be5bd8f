/*
 * Sends one POST per call and returns the whole reply body as a UTF-8 string, reading it only
 * after a 200 status.
 */
package com.zenmedex.library.rest;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body to the REST service with HTTP Basic authentication and returns the reply body.
 */
public final class HttpCaller {

	private HttpCaller() {
	}

	/**
	 * @throws IOException when the server can't be reached or answers other than 200
	 */
	public static String call(String url, String action, String username, String password, String json) throws IOException {
		// The action is appended to the base URL as is, so the base must end exactly where the
		// action path begins.
		HttpURLConnection connection = (HttpURLConnection) new URL(url + action).openConnection();
		try {
			// Basic credentials are user:password in UTF-8, Base64-encoded without line breaks,
			// since a wrapped value would split the header.
			String credentials = Base64.encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Authorization", "Basic " + credentials);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			// Asking for the code completes the request; any code other than 200 ends in an
			// IOException instead of a body.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + action);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
			}
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, releasing the connection.
			connection.disconnect();
		}
	}
}
