/*
 * Robolectric tests of the statistics screen, started for module 1. They check the statistics
 * card's header, rows and values, and the empty view and toast when loading fails. They also check
 * the dark theme colours, value truncation, and that a refresh clicked during a load is ignored.
 * Forum flags and extra forum data are passed to startForum before the activity is built.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.diabetic.food.corner.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.ForumStore;
import com.wellaren.model.StatisticsItem;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;

public class ForumStatisticsFragmentTest extends ForumTestBase {
	private ForumStatisticsActivity activity;

	private void start() {
		// The activity hands all its extras to the fragment as arguments, so ARG_MODULE_ID 1
		// reaches it.
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
	}

	private CardViewNative statisticsCard() {
		return activity.findViewById(R.id.card_statistics_stats);
	}

	private View emptyView() {
		return activity.findViewById(R.id.empty);
	}

	/**
	 * Rows are numbered from 1, because child 0 of the card is not a row.
	 */
	private String value(int row) {
		return ((TextView) statisticsCard().getChildAt(row).findViewById(R.id.row_value)).getText().toString();
	}

	@Test
	public void statistics_showGroupedCounters_leaveOutHiddenGuests_rowToastsFullValue() throws Exception {
		// With showGuests set to 0 the Guests row is left out. The added thread brings 1234 posts
		// by member 3, which together with the 4 posts already present gives the expected 1,238,
		// grouped with a comma.
		startForum(flag("showGuests", "0"), data -> {
			JSONArray posts = new JSONArray();
			for (int i = 0; i < 1234; i++) {
				posts.put(new JSONObject().put("author", 3));
			}
			data.getJSONArray("threads").put(new JSONObject().put("title", "Recipes").put("posts", posts));
		});
		start();
		waitFor(() -> statisticsCard().getVisibility() == View.VISIBLE);
		assertEquals("Statistics", header(statisticsCard()).getText().toString());
		assertEquals(asList("Threads", "Posts", "Members", "Active members", "Members online"), rows(statisticsCard()));
		assertEquals(asList("3", "1,238", "3", "3", "0"), asList(value(1), value(2), value(3), value(4), value(5)));
		assertEquals(View.GONE, emptyView().getVisibility());
		// Clicking a row toasts that row's full value; row 2 holds Posts.
		statisticsCard().getChildAt(2).performClick();
		assertEquals("1,238", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
	}

	@Test
	public void longValues_areCutAfter19Characters() throws Exception {
		startForum();
		start();
		// Builds a card straight from the attached fragment, so its items can be set by hand
		// without a forum load.
		ForumStatisticsFragment.StatisticsCard card = ((ForumStatisticsFragment) activity.getSupportFragmentManager().getFragments().get(0)).new StatisticsCard(app);
		StatisticsItem exact = new StatisticsItem();
		exact.label = "Exact";
		// A 20-character value is shown whole; the 21-character one is cut to its first 19
		// characters followed by three dots.
		exact.value = "12345678901234567890";
		StatisticsItem longer = new StatisticsItem();
		longer.label = "Longer";
		longer.value = "123456789012345678901";
		card.items = asList(exact, longer);
		card.w();
		statisticsCard().setCard(card);
		assertEquals("12345678901234567890", value(1));
		assertEquals("1234567890123456789...", value(2));
	}

	@Test
	public void refusedLoad_showsEmptyViewAndToastsForumMessage() throws Exception {
		// With guestStatistics set to 0 the forum refuses the guest, and the refusal's message is
		// toasted.
		startForum(flag("guestStatistics", "0"));
		start();
		waitFor(() -> emptyView().getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, statisticsCard().getVisibility());
		assertEquals("Sign in to see the statistics", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableForum_showsEmptyViewWithoutToast() throws Exception {
		// The socket is bound and then closed at once, leaving nothing to answer on that port. The
		// load fails with an IOException that is not a refusal, so the empty view appears without
		// a toast.
		try (ServerSocket closed = new ServerSocket(0)) {
			app.forumStore = new ForumStore("http://127.0.0.1:" + closed.getLocalPort());
		}
		start();
		waitFor(() -> emptyView().getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, statisticsCard().getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void darkTheme_usesDarkLayouts() throws Exception {
		startForum();
		app.themeSettings.colors.PrimaryBgColor = "DARK";
		start();
		waitFor(() -> statisticsCard().getVisibility() == View.VISIBLE);
		assertEquals(activity.getResources().getColor(R.color.theme_dark_title), header(statisticsCard()).getCurrentTextColor());
		TextView label = statisticsCard().getChildAt(1).findViewById(R.id.row_label);
		assertEquals(Color.parseColor("#EEEEEE"), label.getCurrentTextColor());
	}

	@Test
	public void refresh_isIgnoredWhileLoading_thenReloads_blackIconOnLightBar() throws Exception {
		startForum();
		// #FFEB3B has a brightness of 220, at least 128, so the final check expects the black
		// refresh icon.
		app.themeSettings.colors.ActionBarBgColor = "#FFEB3B";
		// A forum that never answers holds the first load until it is closed; a second load would reach the real one.
		try (ServerSocket silentForum = new ServerSocket(0)) {
			app.forumStore = new ForumStore("http://127.0.0.1:" + silentForum.getLocalPort());
			start();
			try (Socket firstLoad = silentForum.accept()) {
				// Refresh is clicked while the first load waits on the silent socket. The store is
				// then pointed back at the real forum, so any second load would succeed and show
				// the card.
				shadowOf(activity).clickMenuItem(R.id.menu_refresh);
				app.forumStore = new ForumStore(forumUrl);
			}
		}
		// Closing the sockets fails the first load, so the empty view is shown.
		waitFor(() -> emptyView().getVisibility() == View.VISIBLE);
		// The pause and the idle give an ignored refresh time to complete; the empty view still
		// showing proves no second load ran.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, emptyView().getVisibility());
		// With the first load finished, this refresh reaches the real forum and brings up the
		// card.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> statisticsCard().getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
	}
}
