/*
 * Runs one NetHttpBase request off the caller's thread, using this thread's own ID as the
 * request's identifier.
 */
package com.brirozo.net;

import com.brirozo.control.ManageCommand;
import com.brirozo.net.interfaces.NetConnectInterface;

import java.util.Map;

class NetHttpThread extends Thread {
	private NetHttpBase httpBase;
	private String url;
	private Map<String, String> params;
	private NetConnectInterface netConnectInterface;

	public NetHttpThread(NetHttpBase httpBase, String url,
			Map<String, String> params, NetConnectInterface netConnectInterface) {
		this.httpBase = httpBase;
		this.url = url;
		this.params = params;
		this.netConnectInterface = netConnectInterface;
	}

	/**
	 * 运行多线程
	 */
	@Override
	public void run() {
		// Registering and storing the ID come before the blocking sendHttp, so both are in place
		// by the time onResult or onError receives the same ID.
		ManageCommand.addCommand(String.valueOf(this.getId()), httpBase);// 添加到命令管理器中
		httpBase.setThreadID(String.valueOf(this.getId()));
		httpBase.sendHttp(url, params, netConnectInterface,
				String.valueOf(this.getId()));
	}
}
