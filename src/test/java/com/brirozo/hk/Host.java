package com.brirozo.hk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.brirozo.hk.tool.Tool;
import com.brirozo.server.ReplacementServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the host does for the tests and the start: the servers, and the main looper's turns. */
public class Host {

	/**
	 * Starts the replacement server (once per JVM) and points the app's SMS URLs at it. Each test is
	 * a new app process with a new data folder, so what the app keeps in statics for a process is
	 * dropped: ormlite's database helper, the local broadcasts' manager, the lists' "no more pages"
	 * flags and the location fix.
	 */
	public static ReplacementServer serve() {
		OpenHelperManager.setHelper(null);
		try {
			Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
			local.setAccessible(true);
			local.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Tool.commentIsComplete = Tool.qaIsComplete = Tool.dynamicIsComplete = false;
		Tool.mLatitude = Tool.mLongitude = 0;
		ReplacementServer server = ReplacementServer.start();
		ReplacementServer.pointAppAtThisMachine();
		return server;
	}

	/** Runs the main looper, and lets its clock go on, until the condition holds. */
	public static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			run(50);
		}
	}

	/** Lets the main looper run for the given time, for the network and the app's delays. */
	public static void run(long millis) {
		for (long t = 0; t < millis; t += 10) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
