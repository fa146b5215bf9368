/*
 * Carries one request's outcome, with its status code, request id, raw body text, a cache flag and
 * the GrapeHttp callback it belongs to.
 */
package org.seldario.http;

import com.google.gson.Gson;

public class Response {

	public static final int CODE_SUCCESS = 200;
	public static final int CODE_EXCEPTION = 500;

	private String content;
	
	private int code;
	private int requestId;
	private GrapeHttp.HttpCallback callback;

	private boolean isCache = false;

	public Response(int code, int requestId, String content, boolean isCache,
			GrapeHttp.HttpCallback callback) {
		super();
		this.code = code;
		this.requestId = requestId;
		this.content = content;
		this.callback = callback;
		this.isCache = isCache;
	}

	public int getRequestId() {
		return requestId;
	}

	public int getCode() {
		return code;
	}

	public boolean isCache() {
		return isCache;
	}

	public GrapeHttp.HttpCallback getCallback() {
		return callback;
	}

	/**
	 * Parses the stored body as JSON into c with Gson; a null body gives null, and a parse error
	 * is printed and also returns null.
	 */
	public <T> T getModel(Class<T> c) {
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(this.content, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
}
