/*
 * Blocking HTTP helper for the older request builders: sends the parameters as a form POST
 * (method 1) or as a query on a GET (method 2) and parses the reply as a JSON object. Returns
 * null when the request fails or the reply is not JSON. Must not be called on the main thread.
 */
package com.app.loadingTempo.JsonFetcher;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class JSONParser {

	private static final int TIMEOUT_MS = 20000;

	public JSONParser() {
	}

	/**
	 * Method 2 sends a GET. Any other value sends a form POST.
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params, int method) {
		HttpURLConnection connection = null;
		try {
			String query = encodeParams(params);
			if (method == 2) {
				String fullUrl = url;
				// Joins the query with the right separator. For example, "a.php?x=1" with "b=2"
				// gives "a.php?x=1&b=2", and "a.php?" gives "a.php?b=2".
				if (query.length() > 0) {
					if (!url.contains("?")) {
						fullUrl = url + "?" + query;
					} else if (url.endsWith("?") || url.endsWith("&")) {
						fullUrl = url + query;
					} else {
						fullUrl = url + "&" + query;
					}
				}
				connection = openConnection(fullUrl);
				connection.setRequestMethod("GET");
			} else {
				// The body is encoded first so that the fixed length set below matches the bytes
				// written.
				byte[] body = query.getBytes("UTF-8");
				connection = openConnection(url);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}

			// Codes of 400 and above are read from the error stream, so a JSON error body from the
			// server is still parsed. A missing error stream returns null.
			InputStream in = connection.getResponseCode() >= 400
					? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				return null;
			}
			StringBuilder text = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				char[] buffer = new char[4096];
				int read;
				while ((read = reader.read(buffer)) != -1) {
					text.append(buffer, 0, read);
				}
			} finally {
				reader.close();
			}
			// A reply that is not a JSON object throws here and ends as null.
			return new JSONObject(text.toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				// Disconnecting in finally releases the connection on every path, including
				// failures.
				connection.disconnect();
			}
		}
	}

	private HttpURLConnection openConnection(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		connection.setUseCaches(false);
		return connection;
	}

	/**
	 * A null list gives an empty query. A null value is sent as "name=" with nothing after it.
	 */
	private String encodeParams(List<NameValuePair> params) throws Exception {
		StringBuilder query = new StringBuilder();
		if (params == null) {
			return "";
		}
		// Pairs keep their list order and are joined with '&'. Names and values are form-encoded
		// as UTF-8.
		for (NameValuePair pair : params) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			query.append('=');
			if (pair.getValue() != null) {
				query.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return query.toString();
	}
}
