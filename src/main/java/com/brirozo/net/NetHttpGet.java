/*
 * Sends a GET request on the calling thread, building the query from a parameter map and reporting
 * the body or an error through NetConnectInterface, tagged with the caller's thread ID. The static
 * sessionID from NetHttpBase goes out as a PHPSESSID cookie and is refreshed from the response, so
 * it is shared with NetHttpPost. doPostHttp runs the same request on a new NetHttpThread, which
 * stores that thread's ID here through setThreadID before calling sendHttp.
 */
package com.brirozo.net;

import android.util.Log;

import com.brirozo.net.interfaces.NetConnectInterface;
import com.brirozo.protocol.AppErrorId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * get方式发送http请求类
 * 
 */
public class NetHttpGet extends NetHttpBase {
	public static String Tag = "NetHttpGet";

	private String threadID = "";

	@Override
	public void sendHttp(String reqURL, Map<String, String> params,
			NetConnectInterface netConnectInterface, String curThreadID) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		BasicHttpParams httpParams = new BasicHttpParams();
		// Connect timeout is 60 s and read timeout 40 s, both in milliseconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 40000);
		httpClient.setParams(httpParams);
		String token = "";

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (params != null) {
			Set<String> keys = params.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				// The token entry is kept out of the encoded pairs so it can be appended last and
				// shown as *** in the log line.
				if (!key.equals("token")) {
					pairs.add(new BasicNameValuePair(key, params.get(key)));
				} else {
					token = params.get(key);
				}

			}
		}

		String param = URLEncodedUtils.format(pairs, HTTP.UTF_8);
		HttpGet httpGet = null;
		// reqURL must already carry a query string, since parameters follow "&"; for example
		// params {a=1, token=t} give reqURL + "&a=1&token=t", and a null map gives reqURL + "&".
		if (token.equals("")) {
			Log.e("zhaoming", "param = " + reqURL + "&" + param);
			httpGet = new HttpGet(reqURL + "&" + param);
		} else {
			Log.e("zhaoming", "param = " + reqURL + "&" + param + "&token=***");
			httpGet = new HttpGet(reqURL + "&" + param + "&token=" + token);
		}

		if (sessionID != null) {
			httpGet.setHeader("Cookie", "PHPSESSID=" + sessionID);
		}
		try {
			HttpResponse response = httpClient.execute(httpGet);
			// Only status 200 counts as success; any other code, say 500, is reported as the
			// SERVERGETERROR text plus ":500".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String contentStr = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);
				netConnectInterface.onResult(contentStr, curThreadID);
				// The cookie is read only after onResult returns, so the callback still sees the
				// previous sessionID.
				CookieStore mCookieStore = httpClient.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					// 这里是读取Cookie['PHPSESSID']的值存在静态变量中，保证每次都是同一个值
					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						sessionID = cookies.get(i).getValue();
						break;
					}
				}
			} else {
				netConnectInterface.onError(
						AppErrorId.getError(AppErrorId.SERVERGETERROR) + ":"
								+ response.getStatusLine().getStatusCode(),
						curThreadID);
			}
		} catch (IllegalStateException e) {
			netConnectInterface.onError(
					AppErrorId.getError(AppErrorId.SERVERERROR), curThreadID);
			e.printStackTrace();
		} catch (IOException e) {
			netConnectInterface.onError(
					AppErrorId.getError(AppErrorId.IOERROR), curThreadID);
			e.printStackTrace();
		} finally {
			// A new client is built for each call, so its connection manager is shut down here on
			// every path.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public String getThreadID() {
		return threadID;
	}

	@Override
	public void setThreadID(String threadID) {
		this.threadID = threadID;
	}

	@Override
	public void doPostHttp(String url, Map<String, String> params,
			NetConnectInterface netConnectInterface) {
		NetHttpThread httpThread = new NetHttpThread(this, url, params,
				netConnectInterface);
		httpThread.start();
	}
}
