/*
 * Tests the HTTP layer: an HttpServer on a loopback port records each request body by path and
 * answers /missing with 404, /bad with a non-JSON body and any other path with a JSON reply.
 * post() sends through NetClient and turns the main looper until the Listener records a result or
 * an error. Two further tests use a raw ServerSocket so the test writes the reply bytes itself,
 * checking that each NetHttpBase sender closes its connection after a 404 and that NetHttpPost2
 * reports a shortened body as an error.
 */
package com.brirozo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirozo.hk.bean.ResultBean;
import com.brirozo.net.NetHttpBase;
import com.brirozo.net.NetHttpGet;
import com.brirozo.net.NetHttpPost;
import com.brirozo.net.NetHttpPost2;
import com.brirozo.net.interfaces.NetConnectInterface;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The net layer as the screens use it: a POST through NetClient against an endpoint opened here. */
@RunWith(RobolectricTestRunner.class)
public class NetClientTest {
	private HttpServer server;
	private String base;
	/**
	 * Keyed by request path, holding the body as UTF-8 text so a test can check which form fields
	 * were sent.
	 */
	private final Map<String, String> seen = new HashMap<String, String>();

	@Before
	public void open() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			seen.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			int status = path.equals("/missing") ? 404 : 200;
			byte[] body = (path.equals("/bad") ? "<html>" : "{\"code\":200,\"data\":\"7\"}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void close() {
		server.stop(0);
	}

	/** Records what reaches the listener, and on which thread. */
	private class Listener implements NetResultInterface {
		BaseBean result;
		String error;
		Thread resultThread;

		public void onPreLoad() {
		}

		/**
		 * A JSONException returns null here, which the unparsable-reply test expects to end in
		 * onError with an empty message rather than in onResult.
		 */
		public BaseBean onPreResult(String body) {
			ResultBean bean = new ResultBean();
			try {
				bean.fromJson(new JSONObject(body));
			} catch (JSONException e) {
				return null;
			}
			return bean;
		}

		public void onResult(BaseBean resultBean) {
			result = resultBean;
			// Recorded so the test can check that onResult runs on the main looper's thread, not
			// on the thread that did the network work.
			resultThread = Thread.currentThread();
		}

		public void onError(String e) {
			error = e;
		}
	}

	private Listener post(String path) throws InterruptedException {
		Listener listener = new Listener();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "12");
		new NetClient(NetClient.POST).sendMessage(base + path + "?r=api/x", params, listener);
		// At most 500 rounds of 10 ms, about 5 seconds; each round idles the main looper so
		// callbacks posted to it get to run.
		for (int i = 0; i < 500 && listener.result == null && listener.error == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return listener;
	}

	@Test
	public void postResultReachesOnResultOnCallersLooper() throws Exception {
		Listener listener = post("/ok");
		assertNotNull(listener.result);
		assertEquals("7", ((ResultBean) listener.result).getData());
		assertSame(Looper.getMainLooper().getThread(), listener.resultThread);
		// The id parameter must reach the server as a named form part, seen as the text name="id"
		// in the recorded body.
		assertEquals(true, seen.get("/ok").contains("name=\"id\""));
	}

	@Test
	public void non200StatusReachesOnErrorWithStatus() throws Exception {
		// A non-200 reply's error message is a colon followed by the status code, here ":404".
		assertEquals(":404", post("/missing").error);
	}

	@Test
	public void unparsableReplyReachesOnError() throws Exception {
		Listener listener = post("/bad");
		assertEquals(null, listener.result);
		assertEquals("", listener.error);
	}

	/** What a sender hands its NetConnectInterface. */
	private static class Heard implements NetConnectInterface {
		volatile String result, error;

		public void onResult(String body, String id) {
			result = body;
		}

		public void onError(String message, String id) {
			error = message;
		}
	}

	@Test
	public void everySenderClosesItsConnectionAfterAnErrorReply() throws Exception {
		// A backlog of 1 and a 5-second accept timeout make a sender that never connects fail the
		// test instead of hanging it.
		try (ServerSocket port = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port.setSoTimeout(5000);
			// The three senders run in turn against the same listening socket; each must send its
			// request and close before the next one is accepted.
			for (NetHttpBase sender : new NetHttpBase[] {new NetHttpGet(), new NetHttpPost(), new NetHttpPost2()}) {
				sender.doPostHttp("http://127.0.0.1:" + port.getLocalPort() + "/missing?r=api/x", new HashMap<String, String>(), new Heard());
				try (Socket s = port.accept()) {
					s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 9\r\n\r\nnot found".getBytes(StandardCharsets.US_ASCII));
					s.setSoTimeout(5000);
					InputStream in = s.getInputStream();
					while (in.read() != -1) {	// the request, then the client's close; a connection kept open times out
					}
				}
			}
		}
	}

	@Test
	public void post2ReplyBrokenOffReachesOnErrorNotOnResult() throws Exception {
		try (ServerSocket port = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port.setSoTimeout(5000);
			Heard heard = new Heard();
			new NetHttpPost2().doPostHttp("http://127.0.0.1:" + port.getLocalPort() + "/ok?r=api/x", new HashMap<String, String>(), heard);
			try (Socket s = port.accept()) {
				// Content-Length promises 100 bytes but only the 11 bytes of {"code":200 are sent
				// before output is shut down, so the sender meets end of stream in the middle of
				// the body.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\":200".getBytes(StandardCharsets.US_ASCII));
				s.shutdownOutput();
				// Waiting inside the try keeps the socket open, so the callback is caused by the
				// shortened body and not by the socket closing.
				for (int i = 0; i < 500 && heard.result == null && heard.error == null; i++) {
					Thread.sleep(10);
				}
			}
			assertNull(heard.result);
			assertEquals("网络连接异常", heard.error);
		}
	}
}
