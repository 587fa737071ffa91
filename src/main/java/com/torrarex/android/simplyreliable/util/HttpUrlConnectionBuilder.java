/*
 * A chainable wrapper that opens an HttpURLConnection from a URL string and lets callers set the
 * method, redirect policy and headers before taking the connection out.
 */
package com.torrarex.android.simplyreliable.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class HttpUrlConnectionBuilder {
	
	private HttpURLConnection connection;
	
	public HttpUrlConnectionBuilder(String url) throws IOException {
		// openConnection only creates the connection object; no network traffic happens until the
		// caller uses the connection.
		connection = (HttpURLConnection) new URL(url).openConnection();
	}
	
	public HttpUrlConnectionBuilder setRequestMethod(String method) throws ProtocolException {
		// HttpURLConnection throws ProtocolException for a method that HTTP does not allow, or
		// once the connection is already connected.
		connection.setRequestMethod(method);
		return this;
	}
	
	public HttpUrlConnectionBuilder setInstanceFollowRedirects(boolean followRedirects) {
		connection.setInstanceFollowRedirects(followRedirects);
		return this;
	}
	
	public HttpUrlConnectionBuilder addRequestProperty(String field, String newValue) {
		connection.addRequestProperty(field, newValue);
		return this;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}
}
