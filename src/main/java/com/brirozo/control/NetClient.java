/*
 * Sends HTTP requests through a NetHttpGet or NetHttpPost, chosen once at construction, and relays
 * each step to a NetResultInterface. The relay goes through a Handler, so the callbacks run on the
 * Handler's thread. sendMessage first cancels the previous request's id, then posts a preload
 * step, then starts the request. Network callbacks deliver only while ManageCommand still holds
 * their thread id, and that check consumes the id. Raw results are turned into a BaseBean by
 * onPreResult, and a null from it is reported as a data error.
 */
package com.brirozo.control;

import android.os.Handler;
import android.os.Message;

import com.brirozo.net.NetHttpBase;
import com.brirozo.net.NetHttpGet;
import com.brirozo.net.NetHttpPost;
import com.brirozo.net.interfaces.NetConnectInterface;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.AppErrorId;
import com.brirozo.protocol.BaseBean;

import java.util.Map;

public class NetClient {
	public static String POST = "POST";
	public static String GET = "GET";

	private NetHttpBase netHttpBase;

	private Handler handler;

	/**
	 * Carries one callback step to the handler. actionID 1 means preload. actionID 2 means a
	 * parsed result in resultProtocol. actionID 3 means an error text in result.
	 */
	class NetMessageObj {
		public int actionID;
		public NetResultInterface netResultInterface;
		public String result;
		public BaseBean resultProtocol;
	}

	public NetClient(String method) {
		System.out.println(">>>>>>>>>>>>method=" + method);
		// Any method other than exactly "GET" falls back to POST. A null method throws
		// NullPointerException here.
		if (method.equals(GET)) {
			netHttpBase = new NetHttpGet();
		} else {
			netHttpBase = new NetHttpPost();
		}

		// A Handler built with no Looper argument binds to the constructing thread's Looper, so
		// the client must be created on a thread that has one.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				NetMessageObj netMessageObj = (NetMessageObj) msg.obj;
				switch (netMessageObj.actionID) {
				case 1:
					netMessageObj.netResultInterface.onPreLoad();
					break;
				case 2:
					netMessageObj.netResultInterface
							.onResult(netMessageObj.resultProtocol);
					break;
				case 3:
					netMessageObj.netResultInterface
							.onError(netMessageObj.result);
					break;
				default:
					break;
				}
			}
		};

	}

	public void sendMessage(String url, Map<String, String> params,
			final NetResultInterface netResultInterface) {
		// Once the previous request's thread id is dropped, that request's late callbacks fail the
		// isExistCommand check and are ignored.
		stopHttpClient();
		Message msg = Message.obtain();
		NetMessageObj netMessageObj = new NetMessageObj();
		netMessageObj.actionID = 1;
		netMessageObj.netResultInterface = netResultInterface;
		msg.obj = netMessageObj;
		handler.sendMessage(msg);

		NetConnectInterface netConnectInterface = new NetConnectInterface() {
			public void onResult(String result, String threadId) {
				// isExistCommand removes the id, so only the first of onResult or onError for a
				// request reaches the handler.
				if (ManageCommand.isExistCommand(threadId)) {

					BaseBean baseProtocol = netResultInterface
							.onPreResult(result);
					// A null from onPreResult means the text could not be turned into a bean. It
					// is reported as the DATAERROR message through onError.
					if (baseProtocol == null) {
						Message msg = Message.obtain();
						NetMessageObj netMessageObj = new NetMessageObj();
						netMessageObj.actionID = 3;
						netMessageObj.netResultInterface = netResultInterface;
						netMessageObj.result = AppErrorId.getError(AppErrorId.DATAERROR);
						msg.obj = netMessageObj;
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						NetMessageObj netMessageObj = new NetMessageObj();
						netMessageObj.actionID = 2;
						netMessageObj.netResultInterface = netResultInterface;
						netMessageObj.resultProtocol = baseProtocol;
						msg.obj = netMessageObj;
						handler.sendMessage(msg);
					}

				}
			}

			@Override
			public void onError(String error, String threadId) {
				if (ManageCommand.isExistCommand(threadId)) {
					Message msg = Message.obtain();
					NetMessageObj netMessageObj = new NetMessageObj();
					netMessageObj.actionID = 3;
					netMessageObj.netResultInterface = netResultInterface;
					netMessageObj.result = error;
					msg.obj = netMessageObj;
					handler.sendMessage(msg);
				}
			}
		};

		// GET and POST instances alike are started through doPostHttp.
		netHttpBase.doPostHttp(url, params, netConnectInterface);

	}

	public void stopHttpClient() {
		// Uses the thread id netHttpBase holds at this moment. Removing an id that is not
		// registered does nothing.
		ManageCommand.removeCommand(netHttpBase.getThreadID());
	}

}
