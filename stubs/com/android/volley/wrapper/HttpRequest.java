/*
 * Stand-in for the Volley request wrapper the app was written against, which no package
 * registry serves: it builds a real form POST through Volley's StringRequest.
 */
package com.android.volley.wrapper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
	private final String url;
	private final Response.Listener<String> listener;
	private final Response.ErrorListener errorListener;
	private final Map<String, String> params = new HashMap<String, String>();

	public HttpRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this.url = url;
		this.listener = listener;
		this.errorListener = errorListener;
	}

	public void addPostParam(String key, String value) {
		params.put(key, value);
	}

	public Request<String> build() {
		return new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
	}
}
