/*
 * Sends a multipart POST on the calling thread: each map entry becomes a UTF-8 text part, except
 * the "photo" key, whose value is read as a file path and uploaded as a file part. Session
 * handling matches the GET variant: the shared static sessionID goes out as a PHPSESSID cookie and
 * is replaced from the response cookies after a 200. Results and errors go to NetConnectInterface
 * tagged with curThreadID, and doPostHttp moves the whole call onto a new NetHttpThread.
 */
package com.brirozo.net;

import com.brirozo.net.interfaces.NetConnectInterface;
import com.brirozo.protocol.AppErrorId;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * post方式发送http请求类
 * 
 */
public class NetHttpPost extends NetHttpBase {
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
		// Connect timeout is 30 s here, half that of the GET request; read timeout is 40 s.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 40000);
		httpClient.setParams(httpParams);
		HttpPost httpPost = new HttpPost(reqURL);
		MultipartEntity res_entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		if (params != null) {
			try {
				Set<String> keys = params.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {

					String key = i.next();
					// The PHOTO value must be a local file path; for example
					// {photo="/sdcard/a.jpg", name="x"} sends one file part and one text part.
					if (key.equals(PHOTO)) {
						res_entity.addPart(key, new FileBody(new File(params
								.get(key))));
					} else {
						res_entity.addPart(key, new StringBody(
								params.get(key), Charset.forName(HTTP.UTF_8)));
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (sessionID != null) {
			httpPost.setHeader("Cookie", "PHPSESSID=" + sessionID);
		}
		try {
			// The entity is set even when params is null, giving an empty multipart body.
			httpPost.setEntity(res_entity);
			HttpResponse response = httpClient.execute(httpPost);
			// A non-200 code is reported as the SERVERGETERROR text plus ":" and the code; an
			// IllegalStateException maps to SERVERERROR and an IOException to IOERROR.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String contentStr = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);

				netConnectInterface.onResult(contentStr, curThreadID);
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
			// Each call owns its client, so its connections are released here whatever the
			// outcome.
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
