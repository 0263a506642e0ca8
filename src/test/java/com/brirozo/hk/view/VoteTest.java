/*
 * Tests the vote tab: openTab builds MainActivity, taps the fourth tab button, and takes the
 * fragment at pager index 3 together with its option list and title view. Expected values come
 * from the server's "toupiao" items. held reads the option values or percentages while holding the
 * server's monitor, and shown builds every option row through the list adapter. Tests wait until
 * the two lists match rather than asserting at once. The network is switched with
 * CommentTest.network, and networkBack turns it on after every test so a test that switched it off
 * ends with it on.
 */
package com.brirozo.hk.view;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.server.ReplacementServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The votes tab (投票). */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {
	/**
	 * All four fields are set by openTab, which runs before each test and is called again by the
	 * offline tests, so later waits read the newest screen.
	 */
	private ReplacementServer server;
	private VoteFragment vote;
	private ListView list;
	private TextView title;

	@Before
	public void openTab() {
		server = Host.serve();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button4).performClick();
		Host.run(100);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Index 3 is the tab opened by button4 above.
		vote = (VoteFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3);
		list = (ListView) vote.getView().findViewById(R.id.contact_list);
		title = (TextView) vote.getView().findViewById(R.id.vote_title);
	}

	@Test
	public void tabShowsTheNewestPollWithPercentagesAndLoadMoreTheNextOnes() {
		List<JSONObject> polls = server.items("toupiao");
		for (int i = 0; i < polls.size(); i++) {
			if (i > 0)
				vote.onLoadMore();	// what XListView calls; the tab turns its footer and pull-up off
			JSONObject poll = polls.get(i);
			Host.waitUntil(() -> title.getText().toString().equals(poll.optString("title"))
					&& shown(R.id.choice_title).equals(held(poll, "value", ""))
					&& shown(R.id.percent).equals(held(poll, "per", "%")));
		}
	}

	@Test
	public void voteIsCountedAndThatPollShowsItsNewPercentagesButASecondVoteIsRefused() throws Exception {
		JSONObject poll = server.items("toupiao").get(0);
		Host.waitUntil(() -> shown(R.id.percent).equals(held(poll, "per", "%")));
		// poll is the server's own object, so reading the same count again after the vote shows
		// whether the server added one.
		int before = poll.getJSONArray("option").getJSONObject(0).getInt("count");
		row(0).findViewById(R.id.vote_btn).performClick();
		Host.waitUntil(() -> vote.getString(R.string.vote_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, poll.getJSONArray("option").getJSONObject(0).getInt("count"));
		Host.waitUntil(() -> shown(R.id.percent).equals(held(poll, "per", "%")));
		assertEquals(poll.getString("title"), title.getText().toString());

		// A snapshot of all option counts, compared after the refused second vote to prove that
		// nothing was counted.
		String counts = poll.getJSONArray("option").toString();
		row(1).findViewById(R.id.vote_btn).performClick();
		assertEquals(vote.getString(R.string.already_vote), ShadowToast.getTextOfLatestToast());
		// Gives any request the refused tap might still have sent time to arrive before the counts
		// are compared.
		Host.run(300);
		assertEquals(counts, poll.getJSONArray("option").toString());
	}

	@Test
	public void withoutNetworkTheCachedPollShows() {
		JSONObject poll = server.items("toupiao").get(0);
		Host.waitUntil(() -> title.getText().toString().equals(poll.optString("title")));
		// Waits so the shown poll can be written to the cache before the network goes away.
		Host.run(300);	// the shown poll goes to the cache
		CommentTest.network(false);
		// Rebuilding the tab offline makes it fall back to the cached poll and toast the network
		// error.
		openTab();
		Host.waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast())
				&& title.getText().toString().equals(poll.optString("title"))
				&& shown(R.id.choice_title).equals(held(poll, "value", "")));
	}

	@Test
	public void voteOnTheCachedPollIsCountedAndThatPollShowsItsNewPercentagesButASecondVoteIsRefused() throws Exception {
		JSONObject poll = server.items("toupiao").get(0);
		Host.waitUntil(() -> title.getText().toString().equals(poll.optString("title")));
		Host.run(300);	// the shown poll goes to the cache
		CommentTest.network(false);
		openTab();
		Host.waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast())
				&& title.getText().toString().equals(poll.optString("title")));
		// The network comes back before voting, so the vote on the poll loaded from the cache
		// reaches the server.
		CommentTest.network(true);
		int before = poll.getJSONArray("option").getJSONObject(0).getInt("count");
		row(0).findViewById(R.id.vote_btn).performClick();
		Host.waitUntil(() -> vote.getString(R.string.vote_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, poll.getJSONArray("option").getJSONObject(0).getInt("count"));
		Host.waitUntil(() -> shown(R.id.percent).equals(held(poll, "per", "%")));
		assertEquals(poll.getString("title"), title.getText().toString());

		row(1).findViewById(R.id.vote_btn).performClick();
		assertEquals(vote.getString(R.string.already_vote), ShadowToast.getTextOfLatestToast());
	}

	@After
	public void networkBack() {
		CommentTest.network(true);
	}

	/** The given text of each option row the tab shows (rows below the screen's edge made as a scroll would). */
	private List<String> shown(int id) {
		List<String> texts = new ArrayList<String>();
		// The count comes from the wrapped adapter, so header and footer views are not counted as
		// options.
		for (int i = 0; i < ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount(); i++) {
			// Positions are shifted by the header count, and a null convertView makes the adapter
			// build a fresh row, including rows that are not on screen.
			View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	private View row(int i) {
		// Maps an option index to an on-screen child: option 0 with one header and first visible
		// position 0 is child 1; only rows on screen can be reached.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** What the server holds for each option of the poll, as the tab should show it. */
	private List<String> held(JSONObject poll, String key, String suffix) {
		List<String> texts = new ArrayList<String>();
		synchronized (server) {
			JSONArray options = poll.optJSONArray("option");
			for (int i = 0; i < options.length(); i++)
				texts.add(options.optJSONObject(i).optString(key) + suffix);
		}
		return texts;
	}
}
