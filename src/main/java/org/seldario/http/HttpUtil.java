/*
 * Wraps HttpURLConnection and Apache DefaultHttpClient for blocking GET, form POST, multipart
 * upload and file download, plus a per-host cookie store. The get, post and upload overloads fill
 * in defaults and then call a variant that takes an SSLContext protocol name, first with "SSL" and
 * again with "TLS" after a failure. Cookies live in the static cookieMap (host to name/value) and
 * in one file per host under cookieDir. Requests read them through sendCookie before sending and
 * store them through receiveCookie after the body is read, while getCookie and setCookie expose
 * the same store to callers and to the WebView CookieManager.
 */
package org.seldario.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class HttpUtil {

	/**
	 * Sent as the User-Agent header by every get, post and upload; as a mutable static, a change
	 * applies to all later requests.
	 */
	public static String userAgent = "Android";

	// java.io.tmpdir is the app's private cache folder on Android, out of other apps' reach
	private static File cookieDir = new File(System.getProperty("java.io.tmpdir")
			+ "/" + ".sjsh" + "/cookie");
	/**
	 * Maps a host name (from URL.getHost, so the port is ignored) to that host's cookie names and
	 * values. Once a host has an entry, sendCookie, getCookie and setCookie use it and no longer
	 * read the host's file; cleanCookie replaces the whole map.
	 */
	private static Map<String, Map<String, String>> cookieMap = new HashMap<String, Map<String, String>>();

	/**
	 * 简单文件下载
	 * 
	 * @param 下载连接
	 * @param 文件
	 */
	public static boolean download(String url, File downfile) {
		// Stays false on a non-200 status or on any I/O error, and becomes true only after the
		// whole body has been copied into downfile.
		boolean success = false;
		DefaultHttpClient dhttpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse;
		try {
			httpResponse = dhttpClient.execute(httpGet);
			// Any status other than 200 returns false before downfile is opened, so an existing
			// file is left as it was.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return success;
			HttpEntity httpentity = httpResponse.getEntity();
			InputStream in = httpentity.getContent();

			FileOutputStream fos = null;
			if (in != null) {
				fos = new FileOutputStream(downfile);
				// Copies in 1024-byte chunks; opening the FileOutputStream truncates an existing
				// downfile.
				byte[] data = new byte[1024];
				int len = -1;
				while ((len = in.read(data)) != -1) {
					fos.write(data, 0, len);
				}
			}
			fos.flush();
			if (fos != null)
				fos.close();
			success = true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 简单文件下载，带有进度条
	 * 
	 * @param 下载连接
	 * @param 文件
	 * @param 进度条
	 */
	public static boolean download(String url, File downfile,
			ProgressDialog progressDialog) {
		boolean success = false;
		DefaultHttpClient dhttpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse;
		try {
			httpResponse = dhttpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return success;
			HttpEntity httpentity = httpResponse.getEntity();
			InputStream in = httpentity.getContent();

			FileOutputStream fos = null;
			if (in != null) {
				fos = new FileOutputStream(downfile);
				byte[] data = new byte[1024];
				int len = -1;
				// Cumulative byte count, so the dialog's maximum must be in bytes for the bar to
				// fill; reads of 1024, 1024 and 500 bytes leave it at 2548.
				int downloadSize = 0;
				while ((len = in.read(data)) != -1) {
					downloadSize += len;
					try {
						// Progress errors are swallowed so that a dismissed or failing dialog does
						// not stop the download.
						progressDialog.setProgress(downloadSize);
					} catch (Exception e) {
					}
					fos.write(data, 0, len);
				}
			}
			fos.flush();
			if (fos != null)
				fos.close();
			success = true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 根据uri发送post请求
	 * 
	 * @param uri
	 * @param params
	 *            请求参数
	 * @return 返回内容
	 */
	public static String post(String uri, Map<String, String> params) {
		// Plain form POST with no list params and no extra headers; cookies are both sent and
		// stored.
		return post(uri, params, null);
	}

	/**
	 * 根据uri发送post请求
	 * 
	 * @param uri
	 * @param params
	 *            请求参数
	 * @param listParams
	 *            请求参数，list
	 * @return 返回内容
	 */
	public static String post(String uri, Map<String, String> params,
			Map<String, List<String>> listParams) {
		return post(uri, params, listParams, null);
	}

	/**
	 * 根据uri发送post请求
	 * 
	 * @param uri
	 * @param params
	 *            请求参数
	 * @param listParams
	 *            请求参数，list
	 * @param headers
	 *            请求头
	 * @return 返回内容
	 */
	public static String post(String uri, Map<String, String> params,
			Map<String, List<String>> listParams, Map<String, String> headers) {
		return post(uri, params, listParams, headers, true, true);
	}

	/**
	 * 根据uri发送post请求，先用SSL，握手失败后改用TLS（别的失败不重发，服务器可能已收到请求）
	 * 
	 * @param uri
	 * @param params
	 *            请求参数
	 * @param listParams
	 *            请求参数，list
	 * @param headers
	 *            请求头
	 * @param isSendCookie
	 *            是否发送Cookie
	 * @param isReceiveCookie
	 *            是否接收cookie
	 * @return 返回内容
	 */
	public static String post(String uri,
			Map<String, String> params, Map<String, List<String>> listParams,
			Map<String, String> headers, boolean isSendCookie,
			boolean isReceiveCookie) {
		String result = "";
		// Only an SSLException triggers the retry with "TLS". Any other failure is wrapped in a
		// bare RuntimeException with the cause only printed, so callers get neither a message nor
		// a cause.
		try {
			result = post(uri, params, listParams, headers, isSendCookie,
					isReceiveCookie, "SSL");
		} catch (SSLException e) {
			try {
				result = post(uri, params, listParams, headers, isSendCookie,
						isReceiveCookie, "TLS");
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new RuntimeException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		return result;
	}

	/**
	 * 根据uri发送post请求
	 * 
	 * @param uri
	 * @param params
	 *            请求参数
	 * @param listParams
	 *            请求参数，list
	 * @param headers
	 *            请求头
	 * @param isSendCookie
	 *            是否发送Cookie
	 * @param isReceiveCookie
	 *            是否接收cookie
	 * @return 返回内容
	 */
	public static String post(String uri,
			Map<String, String> params, Map<String, List<String>> listParams,
			Map<String, String> headers, boolean isSendCookie,
			boolean isReceiveCookie, String ssl) throws Exception {
		URL u = new URL(uri);// 连接网络
		HttpURLConnection ucon = (HttpURLConnection) u.openConnection();
		if (uri.startsWith("https://")) {
			// Builds a fresh context for the named protocol; init with nulls takes the default key
			// managers, trust managers and SecureRandom. For a non-https URL this is skipped and
			// the ssl argument has no effect.
			SSLContext sslContext = SSLContext.getInstance(ssl);
			sslContext.init(null, null, null);
			SSLSocketFactory ssf = sslContext.getSocketFactory();

			((HttpsURLConnection) ucon).setSSLSocketFactory(ssf);
		}
		// 20 seconds each for connecting and for each read.
		ucon.setConnectTimeout(20 * 1000);
		ucon.setReadTimeout(20 * 1000);
		ucon.setRequestProperty("User-Agent", userAgent);
		// Stored cookies are set before the caller's headers, so a caller-supplied Cookie header
		// replaces them, since setRequestProperty overwrites same-named values.
		if (isSendCookie)
			sendCookie(u.getHost(), ucon);
		if (headers != null) {
			for (String key : headers.keySet()) {
				ucon.setRequestProperty(key, headers.get(key));
			}
		}
		ucon.setDoInput(true);
		ucon.setDoOutput(true);
		ucon.setUseCaches(false);
		// All setup must come before getOutputStream, which opens the connection; setting request
		// properties afterwards throws IllegalStateException.
		ucon.setRequestMethod("POST");
		DataOutputStream ds = new DataOutputStream(ucon.getOutputStream());
		String strParams = "";
		// Keys are written raw and values are URL-encoded as UTF-8, in HashMap iteration order;
		// {q="a b", n="1"} gives something like "q=a+b&n=1".
		if (params != null) {
			for (final String key : params.keySet()) {
				if (strParams.equals("")) {
					strParams = (key + "=" + URLEncoder.encode(
							params.get(key), "utf-8"));
				} else {

					strParams += ("&" + key + "=" + URLEncoder.encode(
							params.get(key), "utf-8"));
				}
			}
		}
		// Each list entry repeats its key and is appended after the plain params, so adding
		// {id=["7","8"]} to the example above gives "q=a+b&n=1&id=7&id=8". Null lists are skipped.
		if (listParams != null) {
			for (final String key : listParams.keySet()) {
				List<String> lp = listParams.get(key);
				if (lp != null) {
					for (final String p : lp) {
						if (strParams.equals("")) {
							strParams = (key + "=" + URLEncoder.encode(p,
									"utf-8"));
						} else {
							strParams += ("&" + key + "=" + URLEncoder.encode(
									p, "utf-8"));
						}
					}
				}
			}
		}
		// writeBytes keeps only the low byte of each char; the encoded values are ASCII, so keys
		// must be ASCII to arrive intact.
		ds.writeBytes(strParams);
		ds.flush();
		ds.close();
		// getInputStream sends the request and throws IOException on a 4xx or 5xx status, so error
		// responses reach the caller as exceptions.
		InputStream is = ucon.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		int current = 0;
		// Reads byte by byte into a growable buffer that starts at 50 bytes; the
		// BufferedInputStream keeps this from costing one stream read per byte.
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		// Decoded with the platform default charset, which is UTF-8 on Android, whatever charset
		// the server declares.
		String content = new String(baf.toByteArray());
		// Cookies are stored only after the whole body has been read without error, so a failed
		// request leaves the store unchanged.
		if (isReceiveCookie) {
			receiveCookie(u.getHost(), ucon);
		}
		return content;
	}

	/**
	 * 根据uri发送get请求
	 * 
	 * @param uri
	 * @param params
	 *            请求参数
	 * @return 返回内容
	 */
	public static String get(String uri, Map<String, String> params) {
		// Cookies are both sent and stored.
		return get(uri, params, null, true, true);
	}

	/**
	 * 根据uri发送get请求
	 * 
	 * @param uri
	 * @param params
	 *            请求参数
	 * @param headers
	 *            请求头
	 * @return 返回内容
	 */
	public static String get(String uri, Map<String, String> params,
			Map<String, String> headers) {
		return get(uri, params, headers, true, true);
	}

	/**
	 * 根据uri发送get请求，先用SSL，失败后改用TLS
	 * 
	 * @param uri
	 * @param params
	 *            请求参数
	 * @param headers
	 *            请求头
	 * @param isSendCookie
	 *            是否发送Cookie
	 * @param isReceiveCookie
	 *            是否接收cookie
	 * @return 返回内容
	 */
	public static String get(String uri, Map<String, String> params,
			Map<String, String> headers, boolean isSendCookie,
			boolean isReceiveCookie) {
		String result = "";
		// Unlike post and upload, any exception, not only an SSLException, triggers a second full
		// request with "TLS". If that fails too, the error is logged and "" is returned, the same
		// value as an empty body.
		try {
			result = get(uri, params, headers, isSendCookie, isReceiveCookie,
					"SSL");
		} catch (Exception e) {
			try {
				result = get(uri, params, headers, isSendCookie,
						isReceiveCookie, "TLS");
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.e("HttpUtil", e1.toString());
			}
		}
		return result;
	}

	/**
	 * 根据uri发送get请求
	 * 
	 * @param uri
	 * @param params
	 *            请求参数
	 * @param headers
	 *            请求头
	 * @param isSendCookie
	 *            是否发送Cookie
	 * @param isReceiveCookie
	 *            是否接收cookie
	 * @return 返回内容
	 */
	public static String get(String uri, Map<String, String> params,
			Map<String, String> headers, boolean isSendCookie,
			boolean isReceiveCookie, String ssl) throws Exception {
		String strParams = "";
		if (params != null) {
			for (final String key : params.keySet()) {
				if (strParams.equals("")) {
					strParams = (key + "=" + URLEncoder.encode(
							params.get(key), "utf-8"));
				} else {

					strParams += ("&" + key + "=" + URLEncoder.encode(
							params.get(key), "utf-8"));
				}
			}
			uri += ("?" + strParams);
		}

		URL u = new URL(uri);// 连接网络
		HttpURLConnection ucon = (HttpURLConnection) u.openConnection();
		if (uri.startsWith("https://")) {
			SSLContext sslContext = SSLContext.getInstance(ssl);
			sslContext.init(null, null, null);
			SSLSocketFactory ssf = sslContext.getSocketFactory();

			((HttpsURLConnection) ucon).setSSLSocketFactory(ssf);
		}
		ucon.setConnectTimeout(20 * 1000);
		ucon.setReadTimeout(20 * 1000);
		ucon.setRequestProperty("User-Agent", userAgent);
		if (isSendCookie)
			sendCookie(u.getHost(), ucon);
		if (headers != null) {
			for (String key : headers.keySet()) {
				ucon.setRequestProperty(key, headers.get(key));
			}
		}
		ucon.setDoInput(true);
		// No body is written; setDoOutput(false) keeps the method GET.
		ucon.setDoOutput(false);
		ucon.setUseCaches(false);
		ucon.setRequestMethod("GET");
		// As in post, the request is sent here, a 4xx or 5xx status throws, and cookies are stored
		// only after a complete read.
		InputStream is = ucon.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		String content = new String(baf.toByteArray());
		if (isReceiveCookie) {
			receiveCookie(u.getHost(), ucon);
		}
		return content;
	}

	/**
	 * 根据uri上传文件
	 * 
	 * @param uri
	 * @param uploadBeans
	 *            上传文件
	 * @param params
	 *            请求参数
	 * @param headers
	 *            请求头
	 * @return 返回内容
	 */
	public static String upload(String uri,
			List<UploadBean> uploadBeans, Map<String, String> params,
			Map<String, String> headers) {
		// Cookies are both sent and stored.
		return upload(uri, uploadBeans, params, headers, true, true);
	}

	/**
	 * 根据uri上传文件，先用SSL，握手失败后改用TLS（别的失败不重发，服务器可能已收到请求）
	 * 
	 * @param uri
	 * @param uploadBeans
	 *            上传文件
	 * @param params
	 *            请求参数
	 * @param headers
	 *            请求头
	 * @param isSendCookie
	 *            是否发送Cookie
	 * @param isReceiveCookie
	 *            是否接收cookie
	 * @return 返回内容
	 */
	public static String upload(String uri,
			List<UploadBean> uploadBeans, Map<String, String> params,
			Map<String, String> headers, boolean isSendCookie,
			boolean isReceiveCookie) {
		String result = "";
		// As with post, only an SSLException is retried with "TLS"; every other failure is logged
		// and returns "" rather than throwing.
		try {
			result = upload(uri, uploadBeans, params, headers, isSendCookie,
					isReceiveCookie, "SSL");
		} catch (SSLException e) {
			try {
				result = upload(uri, uploadBeans, params, headers,
						isSendCookie, isReceiveCookie, "TLS");
			} catch (Exception e1) {
				Log.e("HttpUtil", e1.toString());
			}
		} catch (Exception e) {
			Log.e("HttpUtil", e.toString());
		}
		return result;
	}

	/**
	 * 根据uri上传文件
	 * 
	 * @param uri
	 * @param uploadBeans
	 *            上传文件
	 * @param params
	 *            请求参数
	 * @param headers
	 *            请求头
	 * @param isSendCookie
	 *            是否发送Cookie
	 * @param isReceiveCookie
	 *            是否接收cookie
	 * @return 返回内容
	 */
	public static String upload(String uri,
			List<UploadBean> uploadBeans, Map<String, String> params,
			Map<String, String> headers, boolean isSendCookie,
			boolean isReceiveCookie, String ssl) throws Exception {
		String end = "\r\n";
		String twoHyphens = "--";
		// A random UUID with its hyphens removed gives a 32-hex-character boundary, so it is very
		// unlikely to occur inside the file data.
		String boundary = UUID.randomUUID().toString().replace("-", "");
		URL url = new URL(uri);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		if (uri.startsWith("https://")) {
			SSLContext sslContext = SSLContext.getInstance(ssl);
			sslContext.init(null, null, null);
			SSLSocketFactory ssf = sslContext.getSocketFactory();

			((HttpsURLConnection) con).setSSLSocketFactory(ssf);
		}
		con.setRequestProperty("User-Agent", userAgent);
		if (isSendCookie)
			sendCookie(url.getHost(), con);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");

		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Charset", "UTF-8");
		con.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		// Caller headers are applied last, so they can replace the multipart Content-Type or the
		// stored Cookie header.
		if (headers != null) {
			for (String key : headers.keySet()) {
				con.setRequestProperty(key, headers.get(key));
			}
		}

		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		// uploadBeans must be non-null. Each file becomes one part: the boundary line, a
		// Content-Disposition with field name and filename, a Content-Type, a blank line, the raw
		// file bytes and a closing CRLF.
		for (UploadBean uploadBean : uploadBeans) {
			ds.writeBytes(twoHyphens + boundary + end);
			// getBytes encodes with the default charset, so non-ASCII names and filenames keep
			// their UTF-8 bytes, which writeBytes would cut to one byte per char.
			ds.write(("Content-Disposition: form-data; name=\""
					+ uploadBean.getName() + "\";" + " filename=\""
					+ uploadBean.getFilename() + "\"" + end).getBytes());
			ds.writeBytes("Content-Type: " + uploadBean.getType() + end);
			ds.writeBytes(end);

			// Reads from the file path in 1024-byte chunks; a missing file throws before any
			// response is read.
			FileInputStream is = new FileInputStream(uploadBean.getFilePath());
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = is.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			is.close();
		}
		// 设置其他字段参数
		if (params != null) {
			// Plain fields come after all file parts; keys go through writeBytes while values use
			// getBytes, so only values may be non-ASCII.
			for (String key : params.keySet()) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; " + "name=\""
						+ key + "\"" + end);
				ds.writeBytes(end);
				ds.write((params.get(key) + end).getBytes());
			}
		}

		// The closing boundary has two trailing hyphens; without it the server cannot tell where
		// the multipart body ends.
		ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
		ds.flush();
		// The output stream is closed only after the response body is read, and cookies are stored
		// last.
		InputStream is = con.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		String content = new String(baf.toByteArray());
		ds.close();
		if (isReceiveCookie) {
			receiveCookie(url.getHost(), con);
		}
		return content;
	}

	/**
	 * Sets the Cookie header from host's in-memory entry. If there is none, it loads the host's
	 * file into cookieMap and sends the file's line unchanged. Like receiveCookie it is
	 * synchronized on the class, so the two never interleave over cookieMap.
	 */
	private synchronized static void sendCookie(String host,
			HttpURLConnection con) {
		Map<String, String> cookie = cookieMap.get(host);
		if (cookie != null) {
			String strCookie = "";
			// Pairs are joined as "a=1; b=2", the same form receiveCookie writes to the file.
			for (String key : cookie.keySet()) {
				if (strCookie.equals("")) {
					strCookie = (key + "=" + cookie.get(key));
				} else {
					strCookie += ("; " + key + "=" + cookie.get(key));
				}
			}
			if (!strCookie.equals(""))
				con.setRequestProperty("Cookie", strCookie);
		} else {
			File cookieFile = new File(cookieDir, host);
			try {
				if (cookieFile.exists()) {
					FileReader reader = new FileReader(cookieFile);
					BufferedReader breader = new BufferedReader(reader);
					// Only the first line is read, since the file holds one line. An empty file or
					// a read error is swallowed, and the request is then sent without cookies.
					String c = breader.readLine();
					String[] cookies = c.split(";");
					for (String cookie2 : cookies) {
						// Pairs whose '=' is missing or comes first are skipped. Names are trimmed
						// but values are not, so " b= 2" gives the name "b" and the value " 2".
						if (cookie2.indexOf("=") > 0) {
							String name = cookie2.substring(0,
									cookie2.indexOf("=")).trim();
							String value = cookie2.substring(cookie2
									.indexOf("=") + 1);
							Map<String, String> cookieMap2 = cookieMap
									.get(host);
							if (cookieMap2 == null) {
								cookieMap2 = new HashMap<String, String>();
								cookieMap.put(host, cookieMap2);
							}
							cookieMap2.put(name, value);
						}
					}
					if (!c.equals(""))
						con.setRequestProperty("Cookie", c);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Merges every Set-Cookie header of the response into host's map. If anything was merged, it
	 * rewrites the host's file with that host's full map.
	 */
	private synchronized static void receiveCookie(String host,
			HttpURLConnection con) {
		boolean isPut = false;
		Map<String, List<String>> headers = con.getHeaderFields();
		Set<String> keyset = headers.keySet();
		Iterator<String> iterator = keyset.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// HttpURLConnection lists the status line under a null key, hence the null check; the
			// match ignores case.
			if (key != null && key.equalsIgnoreCase("set-cookie")) {
				for (String cookie : headers.get(key)) {
					// Only the first segment, name=value, is kept and attributes such as Path or
					// Expires are dropped, so "sid=abc; Path=/; HttpOnly" stores sid -> "abc" with
					// no expiry tracked.
					String[] cookies = cookie.split(";");
					if (cookies.length > 0
							&& cookies[0].indexOf("=") > 0) {
						String name = cookies[0].substring(0,
								cookies[0].indexOf("=")).trim();
						String value = cookies[0].substring(cookies[0]
								.indexOf("=") + 1);
						Map<String, String> cookiem = cookieMap.get(host);
						if (cookiem == null) {
							cookiem = new HashMap<String, String>();
							cookieMap.put(host, cookiem);
						}
						// A later header with the same name overwrites the earlier value.
						cookiem.put(name, value);
						isPut = true;
					}
				}
			}
		}
		if (isPut) {
			Map<String, String> cookie = cookieMap.get(host);
			if (cookie != null) {
				String strCookie = "";
				for (String key : cookie.keySet()) {
					if (strCookie.equals("")) {
						strCookie = (key + "=" + cookie.get(key));
					} else {
						strCookie += ("; " + key + "=" + cookie.get(key));
					}
				}
				if (!strCookie.equals("")) {
					// The file is rewritten in full; write errors are swallowed, which leaves only
					// the in-memory copy updated.
					cookieDir.mkdirs();
					File cookieFile = new File(cookieDir, host);
					try {
						if (!cookieFile.exists())
							cookieFile.createNewFile();
						FileWriter writer = new FileWriter(cookieFile);
						writer.write(strCookie);
						writer.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 获取cookie
	 * 
	 * @param 活动
	 * @param url
	 * @return cookie
	 */
	public static String getCookie(Activity activity, String uri) {
		// Returns host's cookies from memory or, failing that, from its file, which is then loaded
		// into cookieMap. From memory the pairs come out as "a=1;b=2" after the leading ';' is
		// stripped; from the file the stored line comes back as it is, e.g. "a=1; b=2". Any
		// failure gives "".
		String cc = "";
		try {
			URL u = new URL(uri);
			// CookieSyncManager needs createInstance before getInstance().sync() below; the
			// WebView CookieManager is only initialized here and not read.
			CookieSyncManager.createInstance(activity);
			CookieManager.getInstance();
			String host = u.getHost();
			Map<String, String> cookie = cookieMap.get(host);
			if (cookie != null) {
				for (String key : cookie.keySet()) {
					cc += (";" + key + "=" + cookie.get(key));
				}
			} else {
				File cookieFile = new File(cookieDir, host);
				try {
					if (cookieFile.exists()) {
						FileReader reader = new FileReader(cookieFile);
						BufferedReader breader = new BufferedReader(reader);
						String c = cc = breader.readLine();
						String[] cookies = c.split(";");
						for (String cookie2 : cookies) {
							if (cookie2.indexOf("=") > 0) {
								String name = cookie2.substring(0,
										cookie2.indexOf("=")).trim();
								String value = cookie2.substring(cookie2
										.indexOf("=") + 1);
								Map<String, String> cookieMap2 = cookieMap
										.get(host);
								if (cookieMap2 == null) {
									cookieMap2 = new HashMap<String, String>();
									cookieMap.put(host, cookieMap2);
								}
								cookieMap2.put(name, value);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}
		if (cc.startsWith(";"))
			cc = cc.substring(1);
		return cc;
	}

	/**
	 * 设置cookie
	 * 
	 * @param 活动
	 * @param url
	 */
	public static void setCookie(Activity activity, String uri) {
		try {
			URL u = new URL(uri);
			CookieSyncManager.createInstance(activity);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			String host = u.getHost();
			Map<String, String> cookie = cookieMap.get(host);
			if (cookie != null) {
				for (String key : cookie.keySet()) {
					cookieManager.setCookie(
							u.getProtocol() + "://" + u.getAuthority(), key + "="
									+ cookie.get(key));
				}
			} else {
				File cookieFile = new File(cookieDir, host);
				try {
					if (cookieFile.exists()) {
						FileReader reader = new FileReader(cookieFile);
						BufferedReader breader = new BufferedReader(reader);
						String c = breader.readLine();
						String[] cookies = c.split(";");
						for (String cookie2 : cookies) {
							if (cookie2.indexOf("=") > 0) {
								String name = cookie2.substring(0,
										cookie2.indexOf("=")).trim();
								String value = cookie2.substring(cookie2
										.indexOf("=") + 1);
								Map<String, String> cookieMap2 = cookieMap
										.get(host);
								if (cookieMap2 == null) {
									cookieMap2 = new HashMap<String, String>();
									cookieMap.put(host, cookieMap2);
								}
								cookieMap2.put(name, value);
								// Cookies loaded from the file are pushed to the WebView as they
								// are parsed and are also cached in cookieMap.
								cookieManager.setCookie(
										u.getProtocol() + "://" + u.getAuthority(),
										name + "=" + value);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// Flushes the WebView cookie store to persistent storage.
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}
	}

	/**
	 * 清除cookie
	 * 
	 * @param url
	 * @return 是否成功
	 */
	public static boolean cleanCookie(String url) {
		// Becomes true once the host's file delete has run; File.delete's result is not checked,
		// so true also covers a file that never existed. The in-memory map is replaced for all
		// hosts, not only this one.
		boolean success = false;
		URL u = null;
		try {
			u = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (u != null) {
			try {
				File cookieFile = new File(cookieDir, u.getHost());
				cookieFile.delete();
				cookieMap = new HashMap<String, Map<String, String>>();
				success = true;
			} catch (Exception e) {
			}
		}
		return success;
	}
}
