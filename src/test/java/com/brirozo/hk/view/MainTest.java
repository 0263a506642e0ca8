/*
 * Tests MainActivity's top bar and its update offer against the ReplacementServer from Host.serve.
 * Refresh is checked on a loaded tab, with no network, and with Tool's isPointFragmentWrong flag
 * set; other tests cover the exit dialog, location fixes after destroy, and the version check,
 * both from the activity and from MyService's broadcast. Server items are changed only while
 * holding the server's lock and are put back in finally, because later tests read the same
 * objects; static state on Tool is reset the same way. The offers and shows helpers search the
 * shown dialogs and a view tree for a given text.
 */
package com.brirozo.hk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.NewVersionBean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.MyService;
import com.brirozo.hk.tool.Tool;
import com.brirozo.server.ReplacementServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: refresh, exit, and the version check after the start ad. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * A fresh server for each test; its items are both the data compared and the data the tests
	 * edit.
	 */
	private ReplacementServer server;

	@Before
	public void serve() {
		server = Host.serve();
	}

	@Test
	public void refreshReloadsTheShownTabFromTheServerOrSaysThereIsNoNetwork() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button2).performClick();
		ViewPager tabs = (ViewPager) main.findViewById(R.id.viewpager);
		// button2 selects pager index 1, so the fragment at 1 is the one on screen.
		View articles = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(1).getView();
		JSONObject newest = server.items("pinglun").get(0);
		String summary = newest.getString("zhaiyao");
		// The list shows the summary with "…" appended.
		Host.waitUntil(() -> shows(articles, summary + "…"));
		synchronized (server) {	// the editors change the newest article's summary
			newest.put("zhaiyao", "改过的摘要");
		}
		try {
			// The toast comes at once, before the reload finishes, so it is the wait that follows
			// which proves the new summary was fetched.
			main.findViewById(R.id.refresh).performClick();
			assertEquals(main.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
			Host.waitUntil(() -> shows(articles, "改过的摘要…"));
		} finally {
			synchronized (server) {
				newest.put("zhaiyao", summary);
			}
		}

		// With no active network info the activity must refuse the refresh with the no_net toast.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.refresh).performClick();
		assertEquals(main.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshOnAFirstTabFlaggedWrongRebuildsThatTabOnly() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The collect view appearing marks the first tab as built.
		Host.waitUntil(() -> main.findViewById(R.id.collect) != null);
		// The flag is static and outlives the test, so it is cleared in finally even if the click
		// throws.
		Tool.isPointFragmentWrong = true;
		try {
			main.findViewById(R.id.refresh).performClick();
		} finally {
			Tool.isPointFragmentWrong = false;
		}
		// The first tab is built again; a single bound service connection shows the rebuild did
		// not bind a second time.
		Host.waitUntil(() -> main.findViewById(R.id.collect) != null);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		// On tab index 1 the flag no longer applies, and refresh takes the normal path with the
		// please_wait toast.
		main.findViewById(R.id.button2).performClick();
		main.findViewById(R.id.refresh).performClick();
		assertEquals(main.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closedMainScreenTakesNoMoreLocationFixes() {
		// The activity is fully destroyed before the fix arrives.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Host.run(50);
		// mLatitude staying at 0.0 shows the destroyed screen did not store the 31.2, 121.5 fix.
		assertEquals(0.0, Tool.mLatitude, 0);
	}

	@Test
	public void backAsksWhetherToExitAndOkCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// shadowOf gives the dialog's message text for comparison.
		assertEquals(main.getString(R.string.if_exit), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 50 ms lets the click's handler run before finishing is checked.
		Host.run(50);
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerServerVersionOffersTheUpdateAndUpdateDownloadsItsFile() throws Exception {
		JSONObject version = server.items("version").get(0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);	// 4 s after the start ad failed
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		// The server records each request; the version request must have come over TLS.
		assertTrue(server.lastRequest("r", "api/getNewVersion").getBoolean("secure"));	// the version check over TLS
		assertEquals(version.getString("title"), ((TextView) update.findViewById(R.id.update_title)).getText().toString());
		assertEquals(version.getString("intro"), ((TextView) update.findViewById(R.id.update_message)).getText().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(50);

		DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id is stored under package_name as a string; every "i" is dropped before it
		// is parsed as the DownloadManager id.
		String id = main.getSharedPreferences(Constants.package_name, 0).getString(Constants.package_name, "");
		DownloadManager.Request request = shadowOf(downloads).getRequest(Long.parseLong(id.replace("i", "")));
		// The queued download must point at the server's file_url.
		assertEquals(version.getString("file_url"), shadowOf(request).getUri().toString());
	}

	@Test
	public void serverVersionThatIsNotNewerShowsNothing() throws Exception {
		JSONObject version = server.items("version").get(0);
		String newer = version.getString("version_num");
		synchronized (server) {
			// Version "1.0" must not count as newer than the app's own, so no dialog may appear.
			version.put("version_num", "1.0");
		}
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			// Six seconds covers the 4 s delay after the start ad, with room to spare.
			Host.run(6000);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			synchronized (server) {
				version.put("version_num", newer);
			}
		}
	}

	@Test
	public void onlyTheAppsOwnServiceOffersTheUpdateByBroadcastUntilItIsDestroyed() throws Exception {
		JSONObject version = server.items("version").get(0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewVersionBean bean = new NewVersionBean();
		bean.fromJson(version);
		main.sendBroadcast(new Intent(Constants.VERSION_BROAD_MESSAGE).putExtra("bean", bean));	// as any other app can
		Host.run(50);
		// No dialog after 50 ms means the activity ignored the bean sent this way.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
		// The offer text is update_promt filled in with the server's version_num.
		String offer = main.getString(R.string.update_promt, version.getString("version_num"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));	// the service's first check
		// Exactly one dialog: the service's first check offers the update once.
		Host.waitUntil(() -> offers(offer) == 1);
		// After destroy, no further check may run, so waiting past the next due time must leave
		// the count at one.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));	// when its next check was due
		Host.run(2000);
		assertEquals(1, offers(offer));
	}

	/** How many shown dialogs offer the update with this text. */
	private static int offers(String text) {
		// Dialogs without an update_message view are skipped, so other dialogs never count, while
		// duplicate offers each count, which lets tests demand exactly one.
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View message = d.findViewById(R.id.update_message);
			if (message != null && text.equals(((TextView) message).getText().toString())) {
				n++;
			}
		}
		return n;
	}

	/** Whether a text view under this view shows the text. */
	private static boolean shows(View view, String text) {
		// Depth-first: a TextView is judged by its own text alone, a ViewGroup by any of its
		// descendants, and any other view gives false.
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
