/*
 * Sends a URL-encoded form POST on the calling thread and hands the response text, or an error
 * message, to NetConnectInterface with curThreadID. Unlike NetHttpGet and NetHttpPost it neither
 * sends the shared PHPSESSID cookie nor reads cookies back, and its error messages are fixed
 * strings rather than AppErrorId lookups. The body is read through convertStreamToString, and
 * doPostHttp runs the request on a new NetHttpThread.
 */
package com.brirozo.net;

import com.brirozo.net.interfaces.NetConnectInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * post方式发送http请求类
 * 
 */
public class NetHttpPost2 extends NetHttpBase {
	public static String Tag = "NetHttpPost";
	private String threadID = "";

	/**
	 * 发送http请求
	 */
	@Override
	public void sendHttp(String reqURL, Map<String, String> params,
			NetConnectInterface netConnectInterface, String curThreadID) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		BasicHttpParams httpParams = new BasicHttpParams();
		// Connect timeout is 30 s and read timeout 40 s, in milliseconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 40000);
		httpClient.setParams(httpParams);
		HttpPost httpPost = new HttpPost(reqURL);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

		// Every entry, token included, is sent as a form field; a null map sends an empty form.
		if (params != null) {
			Set<String> keys = params.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, params.get(key)));
			}
		}

		try {
			// This constructor throws UnsupportedEncodingException, an IOException, if the charset
			// is unknown, which lands in the IOException branch below.
			HttpEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			httpPost.setEntity(p_entity);
			HttpResponse response = httpClient.execute(httpPost);

			System.out.println(">>>>>>>>>>>>>>http code = "
					+ response.getStatusLine().getStatusCode());

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();

				// A read failure rethrown by convertStreamToString also ends in the IOException
				// branch, so the caller gets onError instead of onResult.
				String contentStr = convertStreamToString(content);
				System.out.println(reqURL
						+ ">>>>>>>>>>>>>>>>http response  = " + contentStr);

				netConnectInterface.onResult(contentStr, curThreadID);
			} else {
				// The status code is appended to the fixed message, for example ":404".
				netConnectInterface.onError("网络连接异常:"
						+ response.getStatusLine().getStatusCode(), curThreadID);
				// The trailing 1, 2 and 3 in these console lines tell apart a non-200 status, an
				// IllegalStateException and an IOException.
				System.out.println(reqURL + ">>>>>>>>>>>>>>>>http response  = 1");
			}
		} catch (IllegalStateException e) {
			netConnectInterface.onError("网络连接异常", curThreadID);
			System.out.println(reqURL + ">>>>>>>>>>>>>>>>http response  = 2");
		} catch (IOException e) {
			netConnectInterface.onError("网络连接异常", curThreadID);
			System.out.println(reqURL + ">>>>>>>>>>>>>>>>http response  = 3");
		} finally {
			// The per-call client's connections are released on every path.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Decodes with the platform default charset and drops line breaks, since readLine strips them:
	 * "a\nb" becomes "ab". A read error is thrown on to the caller; the stream is always closed.
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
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
